/*
 * Wraps HR data-permission checks in the hrcs app through HRMServiceHelper.invokeHRMPService. It
 * covers the admin organisations a user may access, matching records against data rules, and
 * building a rule filter. Three of the four operations have two forms. One takes an explicit user
 * and permission item. The other, a CurUser form, reads the user id from RequestContext and fixes
 * the permission item to one constant id. Every call ends its argument array with an empty
 * extra-parameter map.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sihc.soebs.business.infrastructure.client.IHRPersissionWrapperService;

public class HRPermissionWrapperServiceImpl implements IHRPersissionWrapperService {

    @Override
    public AuthorizedOrgResult getAuthorizedAdminOrgs(Long userId, String app, String entityNumber, String permId) {
        // Unlike the F7 variant, this calls getUserAdminOrgs and inserts the fixed string
        // "authorg" before the options map.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserAdminOrgs", new Object[]{userId, app, entityNumber, permId, "authorg", new HashMap<>(16)});
    }

    @Override
    public Map<Object, Boolean> matchDataRule(long userId, String app, String entityNumber, String permItemId, QFilter[] qFilters) {
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule",
                        new Object[]{userId, app, entityNumber, permItemId, qFilters, new HashMap<>(16)});
    }

    @Override
    public Map<Object, Boolean> matchCurUserViewDataRule(String app, String entityNumber, List<Long> ids){
        // The ids are turned into an id-in filter, so only those records are matched; the user is
        // whoever RequestContext reports for the calling thread.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "matchDataRule",
                new Object[]{RequestContext.get().getCurrUserId(), app, entityNumber, "47150e89000000ac", new QFilter[]{new QFilter("id", QCP.in, ids)}, new HashMap<>(16)});
    }

    @Override
    public AuthorizedOrgResult getUserAdminOrgsF7(Long userId, String app, String entityNumber, String permItemId, String propKey) {
        // Here the options map is made by Guava's newHashMapWithExpectedSize(0), which is still an
        // empty mutable HashMap, like the other methods' maps.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
                new Object[]{userId, app, entityNumber, permItemId, propKey, Maps.newHashMapWithExpectedSize(0)});
    }

    @Override
    public AuthorizedOrgResult getCurUserViewAdminOrgsF7(String app, String entityNumber, String propKey) {
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgsF7",
            new Object[]{RequestContext.get().getCurrUserId(), app, entityNumber, "47150e89000000ac", propKey, Maps.newHashMapWithExpectedSize(0)});
    }

    @Override
    public QFilter getDataRule(long userId, String app, String entityNum, String permItemId) {
        // Returns a filter rather than a per-record verdict, so callers can add it to their own
        // queries instead of checking ids one by one.
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                new Object[]{userId, app, entityNum, permItemId, Collections.emptyMap()});
    }

    @Override
    public QFilter getCurUserViewDataRule(String app, String entityNum){
        return HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                new Object[]{RequestContext.get().getCurrUserId(), app, entityNum, "47150e89000000ac", Collections.emptyMap()});
    }
}
