package kd.sdk.sihc.soecadm.business.internal;

import kd.hr.hbp.common.util.InstanceGenUtil;

/** Stand-in for the cadre app's service factory: one shared instance per service class. */
public class ServiceFactory {
    public static <T> T getService(Class<T> serviceClass) {
        return InstanceGenUtil.getSingletonInstance(serviceClass);
    }
}
