/*
 * Resolves the employees who hold a role in an administrative organization. getEmployeeByRoles
 * asks a remote permission service for user ids, then queryEmployeeByUserIds maps those users to
 * employee records and returns their distinct ids. The single instance is created by a holder
 * class when getInstance is first called.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchRespCodeEnum;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

/**
 * @className: DisUnitPlanExternalService
 * @description: 按角色获取对应的员工
 **/
public class DisUnitPlanExternalService {

    public List<Long> getEmployeeByRoles(String entityNumber, String roleNumber, Long adminOrgId, String appId) {
        HrApiResponse<Map<String, Object>> apiResponse = (HrApiResponse<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
        "hrcs", "IHRCSBizDataPermissionService", "getUserListByAdminOrg",
                new Object[]{appId, entityNumber, roleNumber, adminOrgId});
        String code = apiResponse.getCode();
        // Any code other than success becomes a KDBizException carrying the remote error message,
        // so the data is read only after a success.
        if (!SearchRespCodeEnum.SUCCESS.getCode().equals(code)) {
            throw new KDBizException(apiResponse.getErrorMessage());
        }
        Map<String, Object> data = apiResponse.getData();
        // The "userIds" entry is cast without a check, so its elements must already be Long.
        List<Long> userIds = (List<Long>) data.get("userIds");
        return queryEmployeeByUserIds(userIds);
    }

    public List<Long> queryEmployeeByUserIds(List<Long> userIds) {
        // 用户对应员工关系转换
        IEmployeeWrapperService instance = IEmployeeWrapperService.getInstance();
        Map<Long, DynamicObject> employeeDict = instance.queryEmployeeByUsers(userIds);
        // distinct removes repeated employee ids when several users map to the same employee. The
        // order follows the map's value iteration.
        return employeeDict.values()
                .stream()
                .map(emp -> emp.getLong("id"))
                .distinct()
                .collect(Collectors.toList());
    }

    private DisUnitPlanExternalService() { }
    /**
     * JVM class initialization creates INSTANCE once, on first access, with no explicit locking.
     */
    private static class Instance {
        private static final DisUnitPlanExternalService INSTANCE = new DisUnitPlanExternalService();
    }

    public static DisUnitPlanExternalService getInstance() {
        return Instance.INSTANCE;
    }

}
