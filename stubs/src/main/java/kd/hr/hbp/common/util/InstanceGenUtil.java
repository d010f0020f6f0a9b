package kd.hr.hbp.common.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the platform's instance factory: builds a class by its no-argument constructor; singletons are kept. */
public class InstanceGenUtil {
    private static final Map<Class<?>, Object> SINGLETONS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSingletonInstance(Class<T> type) {
        synchronized (SINGLETONS) {
            Object o = SINGLETONS.get(type);
            if (o != null) {
                return (T) o;
            }
        }
        T created = getInstance(type);
        synchronized (SINGLETONS) {
            Object old = SINGLETONS.putIfAbsent(type, created);
            return old != null ? (T) old : created;
        }
    }
}
