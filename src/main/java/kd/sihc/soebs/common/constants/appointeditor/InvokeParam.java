/*
 * Immutable set of the four identifiers a cross-app service call needs. The final fields are set
 * once in the constructor with no checks, so null or blank names pass through to InvokeHandler
 * unchanged.
 */
package kd.sihc.soebs.common.constants.appointeditor;

/**
 * 微服务调用参数：云、应用、服务、方法
 */
public class InvokeParam {

    private final String cloudId;

    private final String appId;

    private final String serviceName;

    private final String methodName;

    public InvokeParam(String cloudId, String appId, String serviceName, String methodName) {
        this.cloudId = cloudId;
        this.appId = appId;
        this.serviceName = serviceName;
        this.methodName = methodName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getMethodName() {
        return methodName;
    }
}
