package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.RemoteServices;

/** Stand-in for the HR micro-service caller: calls the replacement registered in RemoteServices under app/service/method. */
public class HRMServiceHelper {
    @SuppressWarnings("unchecked")
    public static <T> T invokeHRMPService(String appId, String serviceName, String methodName, Object... params) {
        return (T) RemoteServices.invoke(appId, serviceName, methodName, params);
    }

    /**
     * Ignores cloudId, which the platform uses to locate the service.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }
}
