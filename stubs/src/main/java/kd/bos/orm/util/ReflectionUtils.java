package kd.bos.orm.util;

import java.lang.reflect.Field;

/** Stand-in for the platform's reflection helper: opens a field to reflective reads. */
public class ReflectionUtils {
    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
