package kd.hr.hbp.common.util;

import java.util.Map;

/** Stand-in for the platform's map helper. */
public class HRMapUtils {
    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return !isEmpty(m);
    }
}
