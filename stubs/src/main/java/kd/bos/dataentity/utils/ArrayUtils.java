package kd.bos.dataentity.utils;

/** Stand-in for the platform's array helper; hands on to commons-lang3. */
public class ArrayUtils {
    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isNotEmpty(Object[] a) {
        return !isEmpty(a);
    }

    public static boolean contains(Object[] a, Object value) {
        return org.apache.commons.lang3.ArrayUtils.contains(a, value);
    }
}
