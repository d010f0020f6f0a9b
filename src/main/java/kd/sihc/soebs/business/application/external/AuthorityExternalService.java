/*
 * Static wrappers over remote permission and organization services. Each method packs its
 * arguments into an Object array in the order the remote method expects and casts the untyped
 * result. Methods that read the current user from RequestContext need a request context on the
 * calling thread. The two-argument getDataRule fills in a fixed permission key and a null custom
 * parameter, then delegates to the four-argument form.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;

/**
 * @className: AuthorityExternalService
 * @description: 权限外部对接统一入口，方便批量查询权限工具类
 **/
public class AuthorityExternalService {
    /**
     * A new empty map is passed as the sixth argument, so the remote call always gets a non-null
     * custom parameter map.
     */
    public static AuthorizedOrgResult getAuthorizedAdminOrgsByFieldName(Long userId, String appId, String entityNumber, String permId, String fieldName){
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
                "hrcs","IHRCSBizDataPermissionService", "getUserAdminOrgs", new Object[]{userId,appId,entityNumber,permId,fieldName,new HashMap<>(16)});
    }

    /**
     * The varargs are forwarded unchanged, so the caller must supply them in the remote method's
     * parameter order.
     */
    public static AuthorizedOrgResult getUserAdminOrgsF7(Object... paras){
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
                "hrcs","IHRCSBizDataPermissionService", "getUserAdminOrgsF7", paras);
    }

    /**
     * Unlike the other methods, this one goes through invokeBizService with the "hrmp" cloud named
     * explicitly. It sends a fixed permission key and the dimension "orgdesign".
     */
    public static DimValueResult getDimValueResult(String appID, String entityNum) {
        return (DimValueResult) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSBizDataPermissionService",
                "getEntityDimValue", new Object[]{ RequestContext.get().getCurrUserId(), appID, entityNum, "47150e89000000ac", "orgdesign" });
    }
    /**
     * Unlike the method of the same name in AdminorgExternalService, this calls the remote
     * "batchGetAllSubOrg" with only the ids and the current time.
     */
    public static List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIdList) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "batchGetAllSubOrg", new Object[]{
                        orgIdList,
                        new Date()
                });
    }
    public static QFilter getDataRule(String entityNum,String appId) {
        return getDataRule(entityNum,appId, "47150e89000000ac",null);
    }

    /**
     * customParam is forwarded as given and may be null, as the shorter overload shows.
     */
    public static QFilter getDataRule(String entityNum, String appId, String permKey,Map<String,Object> customParam){
        long currUserId = RequestContext.get().getCurrUserId();
        Object[] param = {currUserId,appId,entityNum,permKey,customParam};
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", param);
    }
}
