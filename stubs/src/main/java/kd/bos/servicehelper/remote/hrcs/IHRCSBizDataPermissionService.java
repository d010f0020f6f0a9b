package kd.bos.servicehelper.remote.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.model.DimValueResult;

/**
 * Stand-in for the hrcs business data-permission service of the HR platform. The stand-in host
 * has no data rules and lets the current user do all, so every org question is answered with a
 * result that holds all orgs.
 */
public class IHRCSBizDataPermissionService {

    public AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String appId, String entityNumber, String permItemId,
                                                  String fieldName, Map<String, Object> params) {
        return new AuthorizedOrgResult();
    }

    public AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entityNumber, String permItemId,
                                                String fieldName, Map<String, Object> params) {
        return new AuthorizedOrgResult();
    }

    /** The org teams of the user: all orgs, as every question of this service. */
    public AuthorizedOrgTeamResult getAuthorizedOrgTeams(Long userId, String appId, String entityNumber,
                                                         String permItemId, String propKey) {
        return new AuthorizedOrgTeamResult();
    }

    /** The values of a dimension the user holds: all values. */
    public DimValueResult getEntityDimValue(Long userId, String appId, String entityNumber, String permItemId,
                                            String dimension) {
        return new DimValueResult();
    }

    /**
     * The users that hold the role (number) in the admin org: the "user" of each "perm_userrole"
     * row whose role.number and org match, as data "userIds".
     */
    public HrApiResponse<Map<String, Object>> getUserListByAdminOrg(String appId, String entityNumber,
                                                                    String roleNumber, Long adminOrgId) {
        List<Long> userIds = new ArrayList<>();
        for (DynamicObject row : EntityStore.select("perm_userrole", new QFilter[]{
                new QFilter("role.number", "=", roleNumber), new QFilter("org", "=", adminOrgId)})) {
            userIds.add((Long) EntityStore.key(row.get("user")));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("userIds", userIds);
        return HrApiResponse.success(data);
    }
}
