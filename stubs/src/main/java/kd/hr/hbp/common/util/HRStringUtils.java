package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

/** Stand-in for the platform's string helper; hands on to commons-lang3. */
public class HRStringUtils {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static String substringBeforeLast(String s, String separator) {
        return StringUtils.substringBeforeLast(s, separator);
    }
}
