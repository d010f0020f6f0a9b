package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDException;

/**
 * Stand-in for the other apps that this app calls, keyed by app, service and method: the
 * replacement is the public method of that name and argument count on the class
 * kd.bos.servicehelper.remote.&lt;app&gt;.&lt;service&gt;, which computes its answer from its
 * arguments and the in-memory store.
 */
public final class RemoteServices {
    private RemoteServices() {
    }

    public static Object invoke(String app, String service, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        try {
            Class<?> type = Class.forName("kd.bos.servicehelper.remote." + app + "." + service);
            for (Method m : type.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == params.length) {
                    return m.invoke(type.getDeclaredConstructor().newInstance(), params);
                }
            }
        } catch (ClassNotFoundException e) {
            // falls through to "not found"
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDException(e.toString());
        }
        throw new KDException("service not found: " + app + "/" + service + "/" + method);
    }
}
