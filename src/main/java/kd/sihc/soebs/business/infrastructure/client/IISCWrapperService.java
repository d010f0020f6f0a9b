/*
 * Exposes one call-through that invokes a named method of a named service with a parameter map;
 * getInstance obtains ISCWrapperServiceImpl through InstanceGenUtil.getInstance.
 */
package kd.sihc.soebs.business.infrastructure.client;

import java.util.Map;

import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.ISCWrapperServiceImpl;

/**
 * ISC组件包装服务
 */
public interface IISCWrapperService {

    static IISCWrapperService getInstance() {
        return InstanceGenUtil.getInstance(ISCWrapperServiceImpl.class);
    }

    /**
     * 调用接口
     * @param serviceName
     * @param methodName
     * @param params
     * @return
     */
    Object callInterfance(String serviceName, String methodName, Map<String, Object> params);

}
