package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Stand-in for the platform's permission service: the current user may do all. Every permission
 * check passes, and the permitted orgs are all orgs: every row of "bos_org" in the in-memory store.
 */
public class PermissionServiceHelper {
    /**
     * The arguments are ignored; the platform answers from the permissions granted to the user.
     */
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return true;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber,
                                                  String permItemId) {
        return allOrgs();
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        return allOrgs();
    }

    private static HasPermOrgResult allOrgs() {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject org : EntityStore.rows("bos_org")) {
            orgIds.add(DynamicObject.toLong(org.getPkValue()));
        }
        return new HasPermOrgResult(true, orgIds);
    }
}
