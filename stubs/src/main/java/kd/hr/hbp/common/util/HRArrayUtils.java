package kd.hr.hbp.common.util;

/** Stand-in for the platform's array helper. */
public class HRArrayUtils {
    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }
}
