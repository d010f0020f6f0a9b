package kd.bos.form.operate;

/** Stand-in for the platform's mutex settings: there is no mutex service here, so intent locks are not open. */
public class CoreMutexHelper {
    public static boolean isOpenIntentLocks() {
        return false;
    }
}
