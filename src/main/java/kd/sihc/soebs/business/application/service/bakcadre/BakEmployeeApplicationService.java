/*
 * Resolves which on-the-job employees belong to an admin organisation and all of its
 * sub-organisations. Each lookup expands the org through AdminorgExternalService, may narrow the
 * orgs to those the current user is permitted to see, and asks IEmployeeWrapperService for on-job
 * employees of those orgs. It then returns their ids, their objects or a QFilter. When more than
 * 2,000,000 orgs or employees are found, the methods stop and return null, or in
 * matchDataRuleForIncludesub a constant filter. A separate pair of helpers loads admin org rows
 * and checks one employee's job status.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soebs.business.application.external.AdminorgExternalService;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description : 人员
 *
 */
public class BakEmployeeApplicationService {

    private final SihcIHSPMService sihcIHSPMService = ServiceFactory.getService(SihcIHSPMService.class);
    /**
     * Bound to the haos_adminorghrf7 entity, shared by all instances, and used by
     * getManageorgObjects.
     */
    private static final HRBaseServiceHelper ADMIN_SERVICE = new HRBaseServiceHelper("haos_adminorghrf7");
    private static final Log LOG = LogFactory.getLog(BakEmployeeApplicationService.class);

    /**
     * Returns the ids of on-job employees in orgId's subtree. null is returned for an empty result
     * as well as for either size cap, so callers cannot tell these cases apart from the value.
     */
    public List<Long> matchDataRuleIncludesub(Long orgId) {
        // The cast expects each sub-org map to hold its id under "orgId" as a Long; any other type
        // throws ClassCastException.
        List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
        // 拿到过滤后的所有组织id
        List<Long> orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId")).collect(Collectors.toList());
        if (orgIds.size() > 2000000) {
            return null;
        }


        // 左树上勾选的组织及其子组织的在岗人员列表
        DynamicObject[] employees = IEmployeeWrapperService.getInstance().queryEmployeeWithOnJobPriEmpRelByAdminOrgIds(orgIds, "id");
        if (ArrayUtils.isEmpty(employees)) {
            return null;
        }
        if (employees.length > 2000000) {
            return null;
        }
        return Arrays.stream(employees).map(q -> q.getLong("id")).collect(Collectors.toList());
    }

    /**
     * @descp 查询过滤范围内的员工
     */

    public QFilter matchDataRuleForIncludesub(Long orgId) {
        // 拿到所有子组织的id
        List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
        // 拿到过滤后的所有组织id
        List<Long> orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId")).collect(Collectors.toList());
        if (orgIds.size() > 2000000) {
            // Over the cap, a filter comparing 1 with 1 is returned instead of an id list. When no
            // employees are found, the method returns null, not a filter.
            return new QFilter("1", "=", 1);
        }


        // 组织及其子组织的在岗人员列表
        DynamicObject[] employees = IEmployeeWrapperService.getInstance().queryEmployeeWithOnJobPriEmpRelByAdminOrgIds(orgIds, "id");
        if (ArrayUtils.isEmpty(employees)) {
            return null;
        }
        if (employees.length > 2000000) {
            return new QFilter("1", "=", 1);
        }

        // The ids become an Object[] for the in condition; for example, employees 7 and 9 give id
        // in (7, 9).
        return new QFilter("id", "in", Arrays.stream(employees).map(q -> q.getLong("id")).toArray());
    }

    /**
     * Runs the same pipeline as matchDataRuleIncludesub, but keeps a sub-org only when the user
     * has all-org permission or the org is among getHasPermOrgs for soebs_reportappr and its
     * reportorg field.
     */
    public List<Long> matchAuthorScopeEmployee(Long orgId, String appId) {
        // 数据权限组织和select org
        Object[] params = {
                RequestContext.get().getCurrUserId(),
                appId,
                "soebs_reportappr",
                "47150e89000000ac",
                "reportorg",
                new HashMap<>()
        };
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
        LOG.info("BakEmployeeApplicationService.matchAuthorScopeEmployee  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();

        // 拿到所有子组织的id
        List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
        // 拿到过滤后的所有组织id
        List<Long> orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId"))
                .filter(id -> authorizedAdminOrgs.isHasAllOrgPerm() || userAdminOrgIdList.contains(id))
                .collect(Collectors.toList());
        if (orgIds.size() > 2000000) {
            return null;
        }

        // 组织及其子组织的在岗人员列表
        DynamicObject[] employees = IEmployeeWrapperService.getInstance().queryEmployeeWithOnJobPriEmpRelByAdminOrgIds(orgIds, "id");
        if (ArrayUtils.isEmpty(employees)) {
            return null;
        }
        if (employees.length > 2000000) {
            return null;
        }

        // 在岗的员工列表
        return Arrays.stream(employees).map(q -> q.getLong("id")).collect(Collectors.toList());
    }

    /**
     * @param orgId      左树的组织id
     * @param employeeId 只能勾选在岗的人员，要做一个数据过滤。
     * @return 在岗的员工列表
     * @descp 员工过滤服务
     */
    public List<DynamicObject> filterEmployee(Long orgId, List<Long> employeeId) {
        // When orgId is null or 0, orgIds stays empty and the query is made with that empty list
        // plus the given employee ids.
        List<Long> orgIds = Lists.newArrayListWithExpectedSize(0);
        if (null != orgId && orgId != 0) {
            // 拿到所有子组织的id
            List<Map<String, Object>> orgMaps = AdminorgExternalService.batchGetAllSubOrg(Collections.singletonList(orgId));
            // 拿到过滤后的所有组织id
            orgIds = orgMaps.stream().map(stringObjectMap -> (Long) stringObjectMap.get("orgId")).collect(Collectors.toList());
            if (orgIds.size() > 2000000) {
                return null;
            }
        }

        // 只能选择在岗人员信息。
        DynamicObject[] employees = IEmployeeWrapperService.getInstance().queryEmployeeWithOnJobPriEmpRelByAdminOrgAndEmployeeIds(orgIds, employeeId, "id");

        if (ArrayUtils.isEmpty(employees)) {
            return null;
        }
        if (employees.length > 2000000) {
            return null;
        }

        // Returns a fixed-size view over the array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(employees);
    }

    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        // Matches rows with datastatus, iscurrentversion and enable all equal to "1", and ids in
        // orgIds.
        QFilter qFilter = new QFilter("datastatus", "=", "1")
                .and("id", "in", orgIds)
                .and("iscurrentversion", "=", "1")
                .and("enable", "=", "1");
        return ADMIN_SERVICE.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    public Boolean filterEmployee(Long employeeId) {
        // Returns true when the employee is not on the job, the reverse of what "filter" returns
        // in the list variant.
        return !IEmployeeWrapperService.getInstance().isOnJobByEmployeeId(employeeId);
    }
}
