/*
 * Wraps the HRCS data-rule service. getDataPermResult builds the parameter array for the current
 * user, calls matchDataRule remotely, and re-keys the answer by Long id.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description 数据权限API封装（hrcs 数据规则）
 */
public class SihcHRCSDataPermissionService {

    /**
     * 匹配数据规则
     *
     * @param permParams 用户id、应用id、实体标识、权限项id、过滤条件、扩展参数
     * @return key 数据id，value true有权 false无权
     */
    public Map<Object, Boolean> matchDataRule(Object[] permParams) {
        // The result is returned as the remote service gives it; this method does no conversion or
        // null handling of its own.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule", permParams);
    }

    /**
     * 当前用户对数据的查看权限
     *
     * @param ids          数据id
     * @param appId        应用id
     * @param entityNumber 实体标识
     * @return key 数据id，value true有权 false无权
     */
    public Map<Long, Boolean> getDataPermResult(List<Long> ids, String appId, String entityNumber) {
        long userId = RequestContext.get().getCurrUserId();
        // The permission item id is passed exactly as written; the single filter limits matching
        // to the given ids.
        Object[] permParams = {userId, appId, entityNumber, "47150e89000000ac",
                new QFilter[]{new QFilter("id", "in", ids)}, Collections.emptyMap()};
        Map<Object, Boolean> matchResult = matchDataRule(permParams);
        // The map is sized from ids, but ids the remote result leaves out are simply absent, not
        // false.
        Map<Long, Boolean> dataPermResult = new HashMap<>(ids.size());
        // Keys come back as Object and are turned into Long through their string form; a key that
        // is not a number throws NumberFormatException.
        matchResult.forEach((id, haveAuth) -> dataPermResult.put(Long.valueOf(String.valueOf(id)), haveAuth));
        return dataPermResult;
    }
}
