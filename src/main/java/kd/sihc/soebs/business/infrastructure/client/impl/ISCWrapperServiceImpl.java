/*
 * Calls an external API through the isc cloud's IscApicService.invokeExternalApi2, sending the app
 * key, then the parameter map, then the invoker key, with a null or empty invoker key sent as an
 * empty string.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IISCWrapperService;

public class ISCWrapperServiceImpl implements IISCWrapperService {

    @Override
    public Object callInterfance(String appKey, String invokerKey, Map<String, Object> map) {

        return DispatchServiceHelper.invokeBizService("isc", "iscb", "IscApicService",
                "invokeExternalApi2", new Object[]{appKey, map, HRStringUtils.isEmpty(invokerKey)?"":invokerKey});
    }
}
