/*
 * Collects organizations for management use: the ids of administrative organizations in a
 * structure project, the org teams the current user is authorized for, and the current user's HR
 * business unit. The lookups are independent. The methods that read RequestContext need a request
 * context on the thread.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;

import org.apache.commons.lang3.ArrayUtils;

public class ManageOrgExternalService {

    // 管理组织
    public List<Long> queryManagerOrgIds() {
        return queryAdminIdsByStructId(1040L);
    }

    public List<Long> queryAdminIdsByStructId(long structId) {
        HRBaseServiceHelper adminOrgStructure = HRBaseServiceHelper.create("haos_adminorgstruct");
        QFilter structFilter = new QFilter("structproject.id", QCP.equals, structId);
        QFilter curVerFilter = new QFilter("iscurrentdata",QCP.equals,"1");

        // Only current rows of the given structure project are read, and each row's "adminorg"
        // value is taken as a long id.
        DynamicObject[] adminOrgStructObjs = adminOrgStructure
                .queryOriginalArray("adminorg", new QFilter[]{structFilter, curVerFilter});
        // ArrayUtils.isEmpty treats null as empty, so a missing result also gives an immutable
        // empty list.
        if (ArrayUtils.isEmpty(adminOrgStructObjs)) {
            return Collections.emptyList();
        }
        return Arrays.stream(adminOrgStructObjs).map(obj -> obj.getLong("adminorg")).collect(Collectors.toList());
    }


    public static AuthorizedOrgTeamResult getOrg(String imp, String appId){
        // imp is passed as the entity number, with a fixed permission key and the dimension
        // "manageorg".
        return (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService(
                "hrcs","IHRCSBizDataPermissionService", "getAuthorizedOrgTeams", new Object[]{RequestContext.get().getCurrUserId(),appId,imp, "47150e89000000ac","manageorg"});
    }

    // 获取当前用户的第一个人资业务组织
    public static DynamicObject getCurrentUserFirstHrBu(){

        // The organization in the request context is tried first and returned directly if it is
        // flagged.
        DynamicObject bu = BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getOrgId(), "bos_org");
        // The instanceof test makes a missing or non-Boolean "fishrpa" count as false instead of
        // reaching getBoolean.
        if(bu.get("fishrpa") instanceof Boolean && bu.getBoolean("fishrpa")){
            return bu;
        }else{
            // 当前用户有权限的人资业务组织
            HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
            // Only id and "fishrpa" are loaded. The first flagged organization in the map's
            // iteration order is returned, not the first by any sort, and null is returned when
            // none is flagged.
            Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bos_org", "id,fishrpa", new QFilter[]{new QFilter("id", QCP.in, result.getHasPermOrgs())});

            for (Iterator<Object> i = map.keySet().iterator(); i.hasNext(); ) {
                DynamicObject value = map.get(i.next());
                if(value.get("fishrpa") instanceof Boolean && value.getBoolean("fishrpa")){
                    return value;
                }
            }
        }
        return null;
    }
}
