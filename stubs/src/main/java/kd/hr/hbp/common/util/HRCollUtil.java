package kd.hr.hbp.common.util;

import java.util.Collection;

/** Stand-in for the platform's collection helper. */
public class HRCollUtil {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
