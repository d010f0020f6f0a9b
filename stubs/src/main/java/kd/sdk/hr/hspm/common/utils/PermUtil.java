package kd.sdk.hr.hspm.common.utils;

/** Stand-in for the person-file permission helper: in the stand-in host the current user may do all. */
public class PermUtil {
    public static boolean hasPerm(String entityName, String permItemId) {
        return true;
    }
}
