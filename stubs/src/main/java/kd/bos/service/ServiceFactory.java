package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogService;

/** Stand-in for the platform's service registry: the platform service behind each interface the app asks for. */
public class ServiceFactory {
    /**
     * Only ILogService is registered here; the platform supplies many more services.
     */
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ILogService.class, new OpLogService());
    }

    public static Object getService(Class<?> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new KDException("service not found: " + type.getName());
        }
        return service;
    }
}
