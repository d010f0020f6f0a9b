package kd.bos.servicehelper.remote.hrcs;

import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;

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
}
