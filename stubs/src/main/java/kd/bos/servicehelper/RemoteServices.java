package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDException;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the other apps that this app calls: one registry keyed by "app/service/method".
 * Each entry is a small replacement that computes its answer from its arguments and the store.
 * An entry not registered by hand is looked up as the public method of that name and argument
 * count on the class kd.bos.servicehelper.remote.&lt;app&gt;.&lt;service&gt;, which holds the
 * replacements of that app's service.
 */
public final class RemoteServices {
    private static final Map<String, Function<Object[], Object>> SERVICES = new ConcurrentHashMap<>();

    static {
        // soecadm: an activity message is accepted when its bill exists in the bill's entity.
        register("soecadm", "IActivityConsumerService", "onMessage",
                args -> EntityStore.find(String.valueOf(args[0]), args[3]) != null);
    }

    private RemoteServices() {
    }

    private static void register(String app, String service, String method, Function<Object[], Object> body) {
        SERVICES.put(app + "/" + service + "/" + method, body);
    }

    public static Object invoke(String app, String service, String method, Object... args) {
        Object[] params = args == null ? new Object[0] : args;
        Function<Object[], Object> body = SERVICES.get(app + "/" + service + "/" + method);
        if (body != null) {
            return body.apply(params);
        }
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
