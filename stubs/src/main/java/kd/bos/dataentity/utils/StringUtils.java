package kd.bos.dataentity.utils;

/** Stand-in for the platform's string helper; hands on to commons-lang3. */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return org.apache.commons.lang3.StringUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(s);
    }

    public static boolean isBlank(Object s) {
        return s == null || org.apache.commons.lang3.StringUtils.isBlank(s.toString());
    }

    public static boolean isNotBlank(String s) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(s);
    }

    public static boolean equals(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static String left(String s, int len) {
        return org.apache.commons.lang3.StringUtils.left(s, len);
    }

    public static String remove(String s, String part) {
        return org.apache.commons.lang3.StringUtils.remove(s, part);
    }
}
