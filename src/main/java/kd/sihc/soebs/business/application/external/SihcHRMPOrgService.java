/*
 * Static wrappers that dispatch to the remote "haos" organization services in the "hrmp" cloud,
 * passing arguments in the remote order and casting the untyped result.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

public class SihcHRMPOrgService {

    /**
     * 批量查询下级组织列表
     *
     * @param orgIdList 父组织id列表
     * @param date      查询日期
     */
    public static List<Map<String, Object>> batchQuerySubOrg(List<Long> orgIdList, Date date, Integer level) {
        // level is passed through as given. AdminorgExternalService calls the same remote method
        // with null in this position.
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp", "haos", "IHAOSBatchAdminOrgInfoQueryService",
                "querySubOrgToList", new Object[]{orgIdList, date, level});
    }

    /**
     * 批量查询组织架构信息
     *
     * @param orgIdList 组织id列表
     * @param date      查询日期
     */
    public static Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgIdList, Date date, boolean needLongInfo) {
        // The result is keyed by string, so organization ids come back as string keys, not Long.
        return (Map<String, Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp", "haos",
                "IHAOSBatchAdminOrgStructQueryService",
                "adminOrgStructQuery", new Object[]{orgIdList, date, needLongInfo});
    }
}
