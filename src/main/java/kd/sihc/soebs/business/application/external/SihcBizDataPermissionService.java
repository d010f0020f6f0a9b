/*
 * Turns remote data-permission results into lists of long ids. getEntityDimValueAdminOrg builds
 * the parameters for the current user, the entity "soebs_cadrefile" and the "adminorgteam"
 * dimension. invokeGetEntityDimValue makes the remote call and converts the result.
 */
package kd.sihc.soebs.business.application.external;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * @Description 业务数据权限API封装
 */
public class SihcBizDataPermissionService {

    public List<Long> getEntityDimValueAdminOrg(String appId) {
        long userId = RequestContext.get().getCurrUserId();
        Object[] permParams = {userId, appId, "soebs_cadrefile", "47150e89000000ac", "adminorgteam"};
        return invokeGetEntityDimValue(permParams);
    }

    public List<Long> invokeGetEntityDimValue(Object[] params) {
        DimValueResult result = (DimValueResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService",
                "getEntityDimValue", params);
        // A null result and an "all" result both give an empty list, so callers cannot tell no
        // permission from full permission by the list alone.
        if (result == null) {
            return Collections.emptyList();
        } else {
            if (!result.isAll()) {
                List<Long> idList = Lists.newArrayListWithExpectedSize(result.getDimValueIds().size());
                // Each dimension value is converted with HRJSONUtils.getLongValOfCustomParam,
                // keeping the original order.
                result.getDimValueIds().forEach(item -> idList.add(HRJSONUtils.getLongValOfCustomParam(item)));
                return idList;
            } else {
                return Collections.emptyList();
            }
        }
    }
}
