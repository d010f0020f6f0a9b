/*
 * Forwards administrative-organization queries to the haos service of the hrmp application and
 * casts the untyped results to the declared return types. adminOrgInfoQuery goes through
 * HRMServiceHelper.invokeHRMPService, and every other method goes through
 * DispatchServiceHelper.invokeBizService. Arguments travel as positional Object arrays, so their
 * order must match the remote method's parameter order. No method keeps state between calls.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IAdminOrgWrapperService;

/**
 * 行政组织封装服务类
 */
public class AdminOrgWrapperServiceImpl  extends BaseWrapperServiceImpl implements IAdminOrgWrapperService {


    @Override
    public Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> adminOrgIdList, Date queryDate) {
        return (Map<String, Map<String, Object>>)HRMServiceHelper
                .invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService",
                        "adminOrgInfoQuery", new Object[]{adminOrgIdList,queryDate});
    }

    @Override
    public Map<String, Map<String, Object>> queryAllOrgsByStructId(Long structProjectId) {
        // The arguments are positional: a null first slot, the current time as the query date, the
        // structure project id and a fixed 15. The meaning of each slot is set by
        // queryStructInfoByProIdAndLevel.
        Object[] params = {null, new Date(), structProjectId, 15};
        return (Map<String, Map<String, Object>>)DispatchServiceHelper.invokeBizService("hrmp",
                "haos", "IHAOSStructProjectService", "queryStructInfoByProIdAndLevel",
                params);
    }

    @Override
    public List<Map<String, Object>> batchQuerySubOrg(List<Long> parentOrgIdList, List<String> ignoreAdminOrgType,
                                                      Integer queryLevel, Date queryDate){
        return  (List<Map<String, Object>>)DispatchServiceHelper
                .invokeBizService("hrmp", "haos",
                        "IHAOSBatchAdminOrgInfoQueryService", "batchQuerySubOrg",
                        new Object[]{parentOrgIdList,ignoreAdminOrgType,queryLevel,queryDate});
    }

    @Override
    public DynamicObject[] queryOrgDetailDys(String selectProperties, QFilter qFilter, String orderby) {
        // Both overloads reach the same remote method name; this one sends fields, filter and
        // ordering, while the other sends only the filter.
        return (DynamicObject[])DispatchServiceHelper
                .invokeBizService("hrmp", "haos",
                        "IHAOSBatchAdminOrgInfoQueryService", "queryOrgDetailDys",
                        new Object[]{selectProperties,qFilter,orderby});
    }

    @Override
    public DynamicObject[] queryOrgDetailDys(QFilter qFilter) {
        return (DynamicObject[])DispatchServiceHelper
                .invokeBizService("hrmp", "haos",
                        "IHAOSBatchAdminOrgInfoQueryService", "queryOrgDetailDys",
                        new Object[]{qFilter});
    }

    @Override
    public DynamicObject[] queryAdminOrgHisByBoids(List<Long> adminorgIdList) {
        return (DynamicObject[])DispatchServiceHelper
                .invokeBizService("hrmp", "haos",
                        "IHAOSBatchAdminOrgInfoQueryService", "queryAdminOrgHisByBoids",
                        new Object[]{adminorgIdList});
    }


}
