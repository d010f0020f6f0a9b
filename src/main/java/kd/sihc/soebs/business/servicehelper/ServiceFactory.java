/*
 * Hands out one shared instance per service class, caching them in a static map guarded by that
 * map's own lock.
 */
package kd.sihc.soebs.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;

/**
 * 服务工厂：每个服务类一个共享实例。类加载时互相引用的服务也能取得实例（不在创建中加锁）。
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(16);

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        synchronized (SERVICES) {
            Object service = SERVICES.get(serviceClass);
            if (service != null) {
                return (T) service;
            }
        }
        // Creation runs outside the lock, so two threads can both build an instance; putIfAbsent
        // keeps the first one stored, every caller gets that one, and the other is dropped.
        T created = InstanceGenUtil.getInstance(serviceClass);
        synchronized (SERVICES) {
            Object old = SERVICES.putIfAbsent(serviceClass, created);
            return old != null ? (T) old : created;
        }
    }
}
