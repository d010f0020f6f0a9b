package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDException;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the other apps that this app calls: one registry keyed by "app/service/method".
 * Each entry is a small replacement that computes its answer from its arguments and the store.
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

    public static void register(String app, String service, String method, Function<Object[], Object> body) {
        SERVICES.put(app + "/" + service + "/" + method, body);
    }

    public static Object invoke(String app, String service, String method, Object... args) {
        Function<Object[], Object> body = SERVICES.get(app + "/" + service + "/" + method);
        if (body == null) {
            throw new KDException("service not found: " + app + "/" + service + "/" + method);
        }
        return body.apply(args == null ? new Object[0] : args);
    }
}
