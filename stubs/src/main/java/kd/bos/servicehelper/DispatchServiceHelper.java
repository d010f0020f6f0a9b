package kd.bos.servicehelper;

/**
 * Stand-in for the platform's service dispatcher: calls the replacement registered in RemoteServices. A BOS
 * service is the platform's own, served in every app, so it is the "bos" replacement whichever app is named.
 */
public class DispatchServiceHelper {
    /**
     * Ignores cloudId, unlike the platform, which routes by cloud and app.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return RemoteServices.invoke(appId, serviceName, methodName, params);
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        return RemoteServices.invoke("bos", serviceName, methodName, params);
    }
}
