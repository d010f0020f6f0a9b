/*
 * Serves message template management with lookups of scene variables and rich-text styles, loading
 * of an enabled template, a permission filter on templates, and lists of enabled message channels.
 * Most methods create their own HRBaseServiceHelper for the entity they read.
 * queryTplByAppAdminOrg(String) asks the HR permission service which admin orgs the current user
 * may manage. It then hands those orgs to the list overload, which looks up their parent orgs
 * through the haos service and returns the ids of matching templates. The channel methods delegate
 * to package-private overloads that take a helper, so a caller can supply its own.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 模板管理
 * query service
 *
 **/
public class TempManageQueryService {
    //构建一个前置条件为真的过滤条件
    public static final QFilter EXP_EQ = new QFilter("1", "=", 1);

    //构建一个前置条件为假的过滤条件
    public static final QFilter EXP_NE = new QFilter("1", "!=", 1);
    private static final Log logger = LogFactory.getLog(TempManageQueryService.class);


    /**
     * Returns the variables defined for one use scene, ordered by their number field.
     */
    public DynamicObject[] getTempVariables(Long useSceneId) {

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_msgscenefield");
        //查询字段
        String selectFields = "id, name, fieldname";

        QFilter temSceneFilter = new QFilter("usescene", "=", useSceneId);
        QFilter[] filters = new QFilter[]{temSceneFilter};
        return hrBaseServiceHelper.query(selectFields, filters, "number");

    }

    /**
     * The two filters in the array are combined, so a row must match both the field name and the
     * scene.
     */
    public DynamicObject[] queryVariablesNameByField(String fieldName, Long useSceneId) {

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_msgscenefield");
        //查询字段
        String selectFields = "id, name";

        QFilter filter = new QFilter("fieldname", "=", fieldName);
        QFilter msgSceneFilter = new QFilter("usescene", "=", useSceneId);
        QFilter[] filters = new QFilter[]{filter, msgSceneFilter};
        return hrBaseServiceHelper.query(selectFields, filters);

    }


    /**
     * 查询使用场景中的【初始化内容样式】
     *
     * @param useSceneId 使用场景id
     */
    public String queryInitFormat(Long useSceneId) {

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_usescene");
        //查询字段
        String selectFields = "id, number, temstylerichtext_tag";

        QFilter qFilter = new QFilter ("id", "=", useSceneId);
        DynamicObject[] result = hrBaseServiceHelper.query(selectFields, qFilter.toArray ());
        // Reads the tag text of the first row found, and returns null when the scene id matches no
        // row.
        return result.length > 0 ? result[0].getString ("temstylerichtext_tag"):null;

    }

    /**
     * 查询模板管理中的【内容样式】
     *
     * @param temManageId 模板管理id
     */
    public String queryTemManageStyle(Long temManageId) {

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_temmanage");
        //查询字段
        String selectFields = "id, stylerichtext_tag";

        QFilter qFilter = new QFilter ("id", "=", temManageId);
        DynamicObject[] result = hrBaseServiceHelper.query(selectFields, qFilter.toArray ());

        // As with the scene lookup, this returns null when no template has this id.
        return result.length > 0 ? result[0].getString ("stylerichtext_tag"):null;

    }

    /**
     * 查询启用的模板信息
     * @param tplId 模板id
     * @return 模板信息
     */

    public DynamicObject queryTemManageInfo(Long tplId){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_temmanage");
        // The enable condition makes a template that exists but is disabled not match.
        QFilter qFilter = new QFilter ("id", "=", tplId)
                .and("enable","=","1");
        return hrBaseServiceHelper.loadDynamicObject (qFilter);

    }

    /**
     * Returns a filter, not rows. Full permission gives the always-true EXP_EQ, no permitted orgs
     * gives the always-false EXP_NE, and anything else gives an id-in filter built from the
     * template ids that the list overload resolves.
     */
    public QFilter queryTplByAppAdminOrg(String appId) {
        QFilter orgQFilter = EXP_EQ;
        // The arguments are passed by position in the order the remote permission service expects:
        // the current user, the app, the entity, the permission item, the org field, and an empty
        // extra map.
        Object[] permParams = new Object[]{
                RequestContext.get().getCurrUserId(), appId, "soebs_temmanage",
                "47150e89000000ac", "admorg", Collections.emptyMap()
        };
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getUserAdminOrgs", permParams);
        logger.info("TempManageQueryService.queryTplByAppAdminOrg.result->{}", result);
        //全部管理范围
        if (result.isHasAllOrgPerm()) {
            return orgQFilter;
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        //无管理范围
        if (ObjectUtils.isEmpty(hasPermOrgs)) {
            // A user with no permitted orgs gets a filter that matches nothing, so no templates
            // are shown, rather than a filter with no restriction.
            return EXP_NE;
        }
        QFilter qFilter = new QFilter("id", "in", queryTplByAppAdminOrg(hasPermOrgs, "soebs_temmanage"));
        qFilter.and(orgQFilter);
        logger.info("TempManageQueryService.queryTplByAppAdminOrg.qFilter->{}", qFilter);
        return qFilter;
    }

    public List<Long> queryTplByAppAdminOrg(List<Long> adminOrgIdList, String entityKey) {
        //上级组织id
        List<Long> supAdminOrgId = null;
        // Asks the haos service for each org's parent in the cooperation relation as of the
        // current time. Each returned map carries the parent id under coopOrgTeamId.
        List<Map<String, Object>> res = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgInfoQueryService", "queryCooprelationParentToList",
                new Object[]{adminOrgIdList, new Date(), 1010L});
        // When no parents come back, the orgs themselves stand in as the parent set, so the parent
        // test below reduces to the direct test.
        if (ObjectUtils.isEmpty(res)) {
            supAdminOrgId = adminOrgIdList;
        } else {
            supAdminOrgId = res.stream()
                    .map(stringObjectMap -> (Long) stringObjectMap.get("coopOrgTeamId"))
                    .collect(Collectors.toList());
        }
        // The query first narrows templates to those whose entry rows name either a parent org or
        // a permitted org. The finer checks below run in memory.
        QFilter qFilter = new QFilter("appadmorgentry.adminorg.id", "in", supAdminOrgId)
                .or("appadmorgentry.adminorg.id", "in", adminOrgIdList);
        DynamicObject[] temManages = HRBaseServiceHelper.create(entityKey)
                .query("appadmorgentry.adminorg,  appadmorgentry.iscontainsu ", new QFilter[]{qFilter});
        List<Long> temManageIdList = new ArrayList<>(temManages.length);
        for (DynamicObject temManage : temManages) {
            DynamicObjectCollection appAdmOrgColl = temManage.getDynamicObjectCollection("appadmorgentry");
            for (DynamicObject appAdmOrg : appAdmOrgColl) {
                Long appAdmOrgId = appAdmOrg.getLong("adminorg.id");
                // A template is taken either when an entry row names a permitted org directly, or
                // when the row names a parent org and its iscontainsu flag is set. For example,
                // with permitted org A whose parent is P, a row naming P is taken only if its
                // iscontainsu is true. A template with several matching rows is added once per
                // row.
                if (adminOrgIdList.contains(appAdmOrgId)) {
                    temManageIdList.add(temManage.getLong("id"));
                } else {
                    //由于无法关联上级而不能使用qfilter，只能逐个比较
                    boolean iscontainsu = appAdmOrg.getBoolean("iscontainsu");
                    if (iscontainsu && supAdminOrgId.contains(appAdmOrgId)) {
                        temManageIdList.add(temManage.getLong("id"));
                    }
                }
            }
        }
        return temManageIdList;
    }

    public DynamicObject[] queryMsgChannel() {
        return queryMsgChannel(new HRBaseServiceHelper("msg_channel"));
    }

    DynamicObject[] queryMsgChannel(final HRBaseServiceHelper hrBaseServiceHelper) {
        QFilter filter = new QFilter("enable", "=", "1");
        // Enabled channels are returned except the three with the numbers email, sms and
        // sysnotice.
        QFilter excludeFixed = new QFilter("number", "not in", new String[]{"email", "sms", "sysnotice"});

        return hrBaseServiceHelper.load("id,number,name,category", new QFilter[]{filter, excludeFixed}, "number asc");
    }

    public Map<String, DynamicObject> queryAllEnabledMsgChannel() {
        return queryAllEnabledMsgChannel(new HRBaseServiceHelper("msg_channel"));
    }

    Map<String, DynamicObject> queryAllEnabledMsgChannel(final HRBaseServiceHelper hrBaseServiceHelper) {
        QFilter filter = new QFilter("enable", "=", "1");
        DynamicObject[] channels = hrBaseServiceHelper.load("id,number,name,category", new QFilter[]{filter}, "number asc");
        Map<String, DynamicObject> result = new HashMap<>();
        // Channels are keyed by their number. If two channels share a number, the one loaded later
        // replaces the earlier one.
        if (channels != null) {
            for (DynamicObject channel : channels) {
                result.put(channel.getString("number"), channel);
            }
        }
        return result;
    }
}
