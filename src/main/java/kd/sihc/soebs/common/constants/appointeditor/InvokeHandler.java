/*
 * Singleton that forwards a microservice call. It unpacks the cloud, app, service and method names
 * from an InvokeParam, passes the argument array unchanged to
 * DispatchServiceHelper.invokeBizService, and returns the raw result for the caller to cast.
 */
package kd.sihc.soebs.common.constants.appointeditor;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 微服务调用处理器：按调用参数调用其他应用的服务
 */
public class InvokeHandler {

    private static final InvokeHandler INSTANCE = new InvokeHandler();

    private InvokeHandler() {
    }

    public static InvokeHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 调用服务
     *
     * @param invokeParam 调用参数
     * @param params      服务方法入参
     * @return 服务返回结果
     */
    public Object invokeService(InvokeParam invokeParam, Object[] params) {
        // A null invokeParam throws NullPointerException before any call is dispatched.
        return DispatchServiceHelper.invokeBizService(invokeParam.getCloudId(), invokeParam.getAppId(),
                invokeParam.getServiceName(), invokeParam.getMethodName(), params);
    }
}
