/*
 * Decides whether the current user may act on a set of records by querying the records' form with
 * permission-derived filters and checking that every requested id comes back. The data rule filter
 * from AuthorityExternalService and the org filter from AppEdiFormService are both widened, so
 * saved records (status A or empty) last modified by the current user still pass.
 * permCheckVariable also limits the query to rows with datavertype and resource equal to 1, and
 * can mark a form operation to skip the platform's own data permission check. bizOpCheckPerm first
 * checks the functional permission item mapped from an operation key, then runs permCheckAppRem,
 * and returns a message instead of a boolean.
 */
package kd.sihc.soebs.business.formservice;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

/**
 * Holds only static helpers; the logger is its only field.
 */
public class PermCheckHelper implements AppEdiFormConstants {
    private static final Log log = LogFactory.getLog(PermCheckHelper.class);

    /**
     * 变量校验：数据权限校验通过时在操作上设置跳过数据权限校验的变量
     *
     * @param formOperate   the current form operate
     * @param idList        待校验的数据id
     * @param billFormId    form id
     * @param permEntityKey 权限实体id
     */
    public static boolean permCheckVariable(final FormOperate formOperate, final List<Long> idList,
        final String billFormId, final String permEntityKey, final String appId) {
        log.info("PermCheckHelper.permCheckVariable, idList: {}, billFormId: {}, permEntityKey: {}",
            idList, billFormId, permEntityKey);
        // 权限项ID
        String permissionItemId = formOperate.getPermissionItemId();
        // When the operation carries no permission item, the check falls back to the item that
        // getPermItemNameByOpKey labels as query.
        if (permissionItemId == null) {
            permissionItemId = "47150e89000000ac";
        }
        final boolean hasRight = permCheckVariable(permissionItemId, idList, billFormId, permEntityKey,
            appId);
        // Only on success is skipCheckDataPermission set to the string true on the operation's
        // option, so later steps of the same operation can skip their data permission check; on
        // failure the option is left as it was.
        if (hasRight) {
            formOperate.getOption().setVariableValue("skipCheckDataPermission", String.valueOf(true));
        }
        return hasRight;
    }

    /**
     * Returns true only when every id in idList is among the ids that form billFormId returns
     * under the combined filters, so an empty idList gives true whatever the query finds. Example:
     * idList [10, 20] with query ids [10, 30] stops at 20 and returns false.
     */
    public static boolean permCheckVariable(final String permissionItemId, final List<Long> idList,
                                            final String billFormId, final String permEntityKey, final String appId) {
        log.info("PermCheckHelper.permCheckVariable, permissionItemId: {}, idList: {}, billFormId: {}, permEntityKey: {}",
                permissionItemId, idList, billFormId, permEntityKey);
        final QFilter noSaveFilter = new QFilter("appremstatus", "!=", "A");
        final QFilter saveFilter = new QFilter("appremstatus", "=", "A")
                .or(new QFilter("appremstatus", "is null", null));
        final QFilter modifierFilter = new QFilter("modifier", "=", RequestContext.get().getCurrUserId());
        // saveFilter ends up as (appremstatus is A or null) and modifier is the current user, that
        // is, a saved record the current user last changed.
        saveFilter.and(modifierFilter);
        noSaveFilter.or(saveFilter);
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
        // 获取数据权限范围生成的QFilter
        QFilter dataRuleFilter = AuthorityExternalService.getDataRule(permEntityKey, appId, permissionItemId, null);
        log.info("PermCheckHelper.permCheckVariable, dataRuleFilter: {}", dataRuleFilter);
        if (dataRuleFilter != null) {
            final String property = dataRuleFilter.getProperty();
            // When the data rule itself is on the authorized org of the authority entry, records
            // with no authority entry and the current user's saved records are let through as
            // well.
            if (HRStringUtils.equals("authorityentry.authorg", property)) {
                dataRuleFilter.or(new QFilter("authorityentry", "=", null));
                dataRuleFilter.or(saveFilter);
            } else {
                // Otherwise only the nested filters are searched for an authorized-org condition,
                // and each one found is widened the same way; a rule with no such condition is
                // kept as it is.
                final List<QFilter.QFilterNest> nests = dataRuleFilter.getNests(true);
                if (HRCollUtil.isNotEmpty(nests)) {
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter nestFilter = nest.getFilter();
                        if (nestFilter != null) {
                            if (HRStringUtils.equals(nestFilter.getProperty(), "authorityentry.authorg")) {
                                nestFilter.or(new QFilter("authorityentry", "=", null));
                                nestFilter.or(saveFilter);
                            }
                        }
                    }
                }
            }
        }
        // 获取有当前操作权限的组织
        QFilter mainOrgFilter = new AppEdiFormService().getUserHasPermOrg(permEntityKey, "org", appId);
        // The org filter is widened with saveFilter too, so it does not hide the current user's
        // saved records; it stays null when the service returns none.
        if (mainOrgFilter != null) {
            mainOrgFilter.or(saveFilter);
        }
        // 这里不管权限项如何都只认为正式正本有权限
        final QFilter dataFilter = new QFilter("datavertype", "=", "1")
                .and(new QFilter("resource", "=", "1"));
        log.info("PermCheckHelper.permCheckVariable, final dataRuleFilter: {}", dataRuleFilter);
        log.info("PermCheckHelper.permCheckVariable, final mainOrgFilter: {}", mainOrgFilter);
        // Only ids are read, because the result serves solely as a set to test membership against.
        final DynamicObject[] dyObjArrByDataRuleFilter = serviceHelper.query("id",
                new QFilter[]{dataRuleFilter, dataFilter, mainOrgFilter});
        final List<Long> dataRuleResultIdList = Arrays.stream(dyObjArrByDataRuleFilter).map(object -> object.getLong("id")).collect(Collectors.toList());
        boolean hasRight = true;
        // Stops at the first id that is missing; contains on a List is a linear scan, so the cost
        // grows with the size of idList times the size of the result.
        for (final Long appRemRegId : idList) {
            if (!dataRuleResultIdList.contains(appRemRegId)) {
                hasRight = false;
                break;
            }
        }
        return hasRight;
    }

    /**
     * 业务操作的权限校验：例如 导出、预览、打印等
     *
     * @return 无权限时的提示信息，有权限时为null
     */
    public static String bizOpCheckPerm(String opKey, List<Long> appRemRegIdList, String billFormId, String appId) {
        // Every item getPermItemByOpKey can return has an entry in getPermItemNameByOpKey, so the
        // operation name used in the message is never null here.
        String permId = getPermItemByOpKey(opKey);
        String permOpName = getPermItemNameByOpKey(permId);
        // 使用权限校验
        boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                appId, "soebs_appediformview", permId);
        // If the user lacks the functional permission on soebs_appediformview, a message naming
        // the operation is returned and the data check never runs.
        if (!isPerm) {
            return ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。",
                    "AppEdiFormService_4",
                    "sihc-soebs-business", permOpName);
        }
        // 再校验数据权限
        QFilter appRemRegIdFilter = new QFilter("billid", "in", appRemRegIdList);
        appRemRegIdFilter.and(new QFilter("resource", "=", "1"));
        appRemRegIdFilter.and(new QFilter("datavertype", "=", "1"));
        DynamicObject[] appEdiRecordArr = HRBaseServiceHelper.create("soebs_appediformview")
                .load("id", appRemRegIdFilter.toArray());
        List<Long> appRecordIds = Arrays.stream(appEdiRecordArr)
                .map(obj -> obj.getLong("id")).collect(Collectors.toList());
        // billFormId is passed as both the queried form and the permission entity. If no row
        // matched above, appRecordIds is empty and this check returns true.
        boolean hasPerm =
                PermCheckHelper.permCheckAppRem(permId, appRecordIds, billFormId, billFormId, appId);
        // A failed data check returns the generic "data has changed" message; null means both
        // checks passed.
        if (!hasPerm) {
            return PermCheckHelper.noPermMessage();
        }
        return null;
    }

    /**
     * Builds a fresh map on each call and returns the permission item for opKey; any key not
     * listed, null included, falls back to the query item. Example: exportappointword maps to the
     * item labelled export docx.
     */
    public static String getPermItemByOpKey(String opKey) {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(5);
        // 查询
        map.put("query", "47150e89000000ac");
        // 生成任免表
        map.put("previewappoint", "47150e89000000ac");
        map.put("previewappointlist", "47150e89000000ac");

        // 修改
        map.put("modify", "4715a0df000000ac");
        // 预览
        map.put("previewdo", "1C8UBNOYX9F0");
        // 导出lrmx
        map.put("exportlrmxlist", "4O+L12LL0ZES");
        map.put("exportlrmx", "4O+L12LL0ZES");
        map.put("donothing_approval", "4O+L12LL0ZES");
        map.put("exportappointdet", "4O+L12LL0ZES");
        map.put("exportappoint", "4O+L12LL0ZES");
        // 导出docx
        map.put("exportword", "4O+KLU90K5IE");
        map.put("donothing_approvaldoc", "4O+KLU90K5IE");
        map.put("exportappointword", "4O+KLU90K5IE");
        return map.getOrDefault(opKey, "47150e89000000ac");
    }

    /**
     * Maps a permission item id to its localized label; any id other than the five listed returns
     * null.
     */
    public static String getPermItemNameByOpKey(String permId) {
        Map<String, String> map = Maps.newHashMapWithExpectedSize(5);
        map.put("47150e89000000ac",
                ResManager.loadKDString("查询", "AppEdiFormService_12", "sihc-soebs-business"));
        map.put("4715a0df000000ac",
                ResManager.loadKDString("修改", "AppEdiFormService_13", "sihc-soebs-business"));
        map.put("1C8UBNOYX9F0",
                ResManager.loadKDString("预览", "AppEdiFormService_14", "sihc-soebs-business"));
        map.put("4O+L12LL0ZES",
                ResManager.loadKDString("导出lrmx", "AppEdiFormService_15", "sihc-soebs-business"));
        map.put("4O+KLU90K5IE",
                ResManager.loadKDString("导出docx", "AppEdiFormService_16", "sihc-soebs-business"));
        return map.get(permId);
    }

    /**
     * Follows the same steps as the five-argument permCheckVariable, except that it adds no
     * datavertype or resource condition and touches no form option, so only the data rule and org
     * filters limit the query.
     */
    public static boolean permCheckAppRem(final String permissionItemId, final List<Long> idList,
                                          final String billFormId, final String permEntityKey, final String appId) {
        log.info("PermCheckHelper.permCheckVariable, permissionItemId: {}, idList: {}, billFormId: {}, permEntityKey: {}",
                permissionItemId, idList, billFormId, permEntityKey);
        final QFilter noSaveFilter = new QFilter("appremstatus", "!=", "A");
        final QFilter saveFilter = new QFilter("appremstatus", "=", "A")
                .or(new QFilter("appremstatus", "is null", null));
        final QFilter modifierFilter = new QFilter("modifier", "=", RequestContext.get().getCurrUserId());
        saveFilter.and(modifierFilter);
        noSaveFilter.or(saveFilter);
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
        // 获取数据权限范围生成的QFilter
        QFilter dataRuleFilter = AuthorityExternalService.getDataRule(permEntityKey, appId, permissionItemId, null);
        log.info("PermCheckHelper.permCheckVariable, dataRuleFilter: {}", dataRuleFilter);
        if (dataRuleFilter != null) {
            final String property = dataRuleFilter.getProperty();
            if (HRStringUtils.equals("authorityentry.authorg", property)) {
                dataRuleFilter.or(new QFilter("authorityentry", "=", null));
                dataRuleFilter.or(saveFilter);
            } else {
                final List<QFilter.QFilterNest> nests = dataRuleFilter.getNests(true);
                if (HRCollUtil.isNotEmpty(nests)) {
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter nestFilter = nest.getFilter();
                        if (nestFilter != null) {
                            if (HRStringUtils.equals(nestFilter.getProperty(), "authorityentry.authorg")) {
                                nestFilter.or(new QFilter("authorityentry", "=", null));
                                nestFilter.or(saveFilter);
                            }
                        }
                    }
                }
            }
        }
        // 获取有当前操作权限的组织
        QFilter mainOrgFilter = new AppEdiFormService().getUserHasPermOrg(permEntityKey, "org", appId);
        if (mainOrgFilter != null) {
            mainOrgFilter.or(saveFilter);
        }
        log.info("PermCheckHelper.permCheckVariable, final dataRuleFilter: {}", dataRuleFilter);
        log.info("PermCheckHelper.permCheckVariable, final mainOrgFilter: {}", mainOrgFilter);
        final DynamicObject[] dyObjArrByDataRuleFilter = serviceHelper.query("id",
                new QFilter[]{dataRuleFilter, mainOrgFilter});
        final List<Long> dataRuleResultIdList = Arrays.stream(dyObjArrByDataRuleFilter).map(object -> object.getLong("id")).collect(Collectors.toList());
        boolean hasRight = true;
        for (final Long appRemRegId : idList) {
            if (!dataRuleResultIdList.contains(appRemRegId)) {
                hasRight = false;
                break;
            }
        }
        return hasRight;
    }


    /**
     * Gives the message returned when a data permission check fails.
     */
    public static String noPermMessage() {
        return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5",
                "sihc-soebs-business");
    }
}
