/*
 * Manages the research plan form's issuing unit ("beloworg") and its survey scope rows
 * ("replanentry" with "adminorg"). It also checks scope permissions and looks up admin orgs.
 * initBelowOrg defaults the issuing unit to the company of the current user's on-duty primary
 * position, and only if the user has admin-org permission on it. initAdminOrg then adds one scope
 * row for each permitted, enabled sub-organization that the org service returns for that unit.
 * changedBelowOrg and callBackClearAdminOrg share state through the page cache, so a cancelled
 * change can be rolled back without asking again.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.SihcHRMPOrgService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;

/**
 * 调研计划Domain Service
 *
 */
public class BakResearchDomainService extends HRBaseServiceHelper {

    private static final Log LOG = LogFactory.getLog(BakResearchDomainService.class);


    /**
     * Callback id for the confirm box shown by changedBelowOrg, so its closed event can be told
     * apart from other message boxes.
     */
    public static final String CHANGE_BELOW_ORG_CALL_BACK = "CHANGE_BELOW_ORG_CALL_BACK";
    
    /**
     * Set on Cancel just before beloworg is restored. The restore fires another change event, and
     * this flag tells changedBelowOrg to treat that event as a rollback.
     */
    private static final String ROLLBACK_ADMINORG_CACHE = "ROLLBACK_ADMINORG_CACHE";
    
    /**
     * Holds the previous issuing unit id as a string ("0" when it was empty), so Cancel can put it
     * back.
     */
    private static final String ADMINORG_OLD_VALUE_CACHE = "ADMINORG_OLD_VALUE_CACHE";

    /**
     * Admin org lookup helper, used only by queryAdminOrgByIds.
     */
    private static final HRBaseServiceHelper ADMORG_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");

    public BakResearchDomainService() {
        super("soebs_researchplan");
    }

    public BakResearchDomainService(String mainEntityName) {
        super(mainEntityName);
    }

    /**
     * 初始化下发单位
     *
     * @param view
     */
    public void initBelowOrg(IFormView view) {

        // An issuing unit that is already filled is kept as is; only an empty field gets a
        // default.
        Object belowOrgValue = view.getModel().getValue("beloworg");
        if (!HRObjectUtils.isEmpty(belowOrgValue)) {
            return;
        }
        DynamicObject userEmployee = IEmployeeWrapperService.getInstance()
                .queryEmployeeByUser(RequestContext.get().getCurrUserId());

        //取主任职经历，根据主任职经历中的任职组织确定默认下发单位
        if (!HRObjectUtils.isEmpty(userEmployee)) {
            DynamicObject empPosOrgRel = IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(userEmployee.getLong("id"), "id,company.id");
            // A missing on-duty primary relation gives company id 0, and 0 fails the check below,
            // so the field stays empty.
            Long company_id = empPosOrgRel == null ? 0L : empPosOrgRel.getLong("company.id");

            LOG.info("BakResearchDomainService.initBelowOrg company_id: {}", company_id);

            String checkRightAppId = view.getFormShowParameter().getCheckRightAppId();

            AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(RequestContext.get().getCurrUserId()
                    , checkRightAppId,
                    view.getFormShowParameter().getFormId(),
                    "47150e89000000ac",
                    "beloworg",
                    new HashMap<>());

            LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
            List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
            //权限组织中是否有该下发单位的管理权限
            if (!(company_id != 0 && (authorizedAdminOrgs.isHasAllOrgPerm() || (!userAdminOrgIdList.isEmpty() && userAdminOrgIdList.contains(company_id))))) {
                return;
            }
            view.getModel().setValue("beloworg", company_id);
        }
    }

    /**
     * 初始化调研范围
     *
     * @param view
     */
    public void initAdminOrg(IFormView view) {
        IDataModel iDataModel = view.getModel();
        DynamicObject model = (DynamicObject) iDataModel.getDataEntity();
        DynamicObject belowOrg = model.getDynamicObject("beloworg");
        if (belowOrg == null) {
            return;
        }
        LOG.info("BakResearchDomainService.initAdminOrg org : {}", belowOrg.getLong("id"));

        //下发单位为前端录入单位，管理范围限制在该组织下
        List<Map<String, Object>> orgList =
                SihcHRMPOrgService.batchQuerySubOrg(Collections.singletonList(belowOrg.getLong("id")), null, 1);
        LOG.info("BakResearchDomainService.initAdminOrg orgList : {}", orgList);
        String appId = view.getFormShowParameter().getAppId();
        // 有权限的行政组织列表
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(RequestContext.get().getCurrUserId()
                , appId,
                view.getFormShowParameter().getFormId(),
                "47150e89000000ac",
                "adminorg",
                new HashMap<>());

        LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();

        LOG.info("BakResearchDomainService.initAdminOrg userAdminOrgIdList size : {}", userAdminOrgIdList != null ? userAdminOrgIdList.size() : 0);
        // Stops when no sub-orgs come back or no permission list exists; an empty permission list
        // still goes on, because all-org permission may apply.
        if (!(orgList != null && !orgList.isEmpty() && userAdminOrgIdList != null)) {
            return;
        }
        // Sorts by the length of structLongNumber, so an org whose long number has 6 characters is
        // added before one with 12.
        orgList.sort((map1, map2) -> {
            int orgNumberLength_1 = map1.get("structLongNumber").toString().length();
            int orgNumberLength_2 = map2.get("structLongNumber").toString().length();
            return Integer.compare(orgNumberLength_1, orgNumberLength_2);
        });
        // Counts only rows actually created, so the row index stays in step even when orgs are
        // skipped for permission or disabled status.
        int indexFlag = 0;
        for (Map<String, Object> orgItemMap : orgList) {
            if ((userAdminOrgIdList.contains(Long.parseLong(orgItemMap.get("orgId").toString())) || authorizedAdminOrgs.isHasAllOrgPerm())) {
                // 已禁用的不展示
                if ("0".equals(orgItemMap.get("businessStatus").toString())) {
                    continue;
                }
                view.getModel().createNewEntryRow("replanentry");
                view.getModel().setValue("adminorg", orgItemMap.get("orgId"), indexFlag++);
            }
        }
        // Clears the changed flag, so rows filled in automatically are not counted as edits by the
        // user.
        view.getModel().setDataChanged(false);
    }

    /**
     * 清空已添加的调研范围
     *
     * @param view
     */
    public void callBackClearAdminOrg(IFormView view, MessageBoxClosedEvent messageBoxClosedEvent) {
        // Confirm deletes all scope rows and rebuilds them from the new issuing unit.
        if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
            view.getModel().deleteEntryData("replanentry");
            // 重新获取管理范围
            this.initAdminOrg(view);
        } else if ("Cancel".equals(messageBoxClosedEvent.getResultValue())) {
            // The flag must go in before setValue, because setValue fires changedBelowOrg again.
            // That call sees the flag, skips the prompt and removes it.
            view.getPageCache().put(ROLLBACK_ADMINORG_CACHE, "rollBack");
            view.getModel().setValue("beloworg", view.getPageCache().get(ADMINORG_OLD_VALUE_CACHE));
        }
    }

    /**
     * 下发单位变动处理
     *
     * @param view
     * @param args
     */
    public void changedBelowOrg(IFormView view, PropertyChangedArgs args) {
        // The old value comes from the first change set entry; it is a DynamicObject, or null when
        // the unit was empty.
        Object whereChangedOrg = args.getChangeSet()[0].getOldValue();
        // 若调研范围已填写内容
        Object adminOrgEntryValue = view.getModel().getValue("adminorg");
        String rollBackFlag = view.getPageCache().get(ROLLBACK_ADMINORG_CACHE);
        // There are three cases. Scope filled and no rollback flag: store the old id and ask for
        // confirmation. Scope empty: rebuild the rows directly. Scope filled during a rollback:
        // change nothing.
        if (adminOrgEntryValue != null && rollBackFlag == null) {
            String oldValueId = whereChangedOrg != null ? ((DynamicObject) whereChangedOrg).getString("id") : "0";
            view.getPageCache().put(ADMINORG_OLD_VALUE_CACHE, oldValueId);
            view.showConfirm(ResManager.loadKDString("下发单位发生变化，将清除已添加的调研范围及调研人员，请确认是否继续操作？", "BakResearchDomainService_0", "sihc-soebs-business"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHANGE_BELOW_ORG_CALL_BACK));
        }
        // 若调研范围未填写内容，根据新下发单位获取调研范围
        else if (adminOrgEntryValue == null) {
            view.getModel().deleteEntryData("replanentry");
            this.initAdminOrg(view);
        }
        // The flag is removed in this same call, so it suppresses only the one change event caused
        // by the restore.
        if (rollBackFlag != null) {
            view.getPageCache().remove(ROLLBACK_ADMINORG_CACHE);
        }
    }

    /**
     * 校验调研范围条目是否有权限
     *
     * @param pkId
     * @param appId
     */
    public List<DynamicObject> checkAdminOrgPower(long pkId, String appId){
        // A zero id, an unknown plan and an empty entry each give an empty list rather than null.
        if(pkId == 0){
            return Collections.emptyList();
        }
        DynamicObject researchPlanObj = this.queryOne(pkId);
        if(researchPlanObj == null){
            return Collections.emptyList();
        }
        DynamicObjectCollection orgPlanEntry = researchPlanObj.getDynamicObjectCollection("replanentry");
        if(orgPlanEntry.isEmpty()){
            return Collections.emptyList();
        }
        LOG.info("BakResearchDomainService.checkAdminOrgPower appId : {} ", appId);
        // Reads permissions for the saved plan's "adminorg" field, using a fixed form id instead
        // of the view's form id.
        AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(RequestContext.get().getCurrUserId()
                , appId,
                "soebs_researchplan",
                "47150e89000000ac",
                "adminorg",
                new HashMap<>());
        LOG.info("BakResearchDomainService.initAdminOrg  authorizedAdminOrgs -> {}", authorizedAdminOrgs);

        List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
        List<DynamicObject> noPermOrgList = new ArrayList<>(orgPlanEntry.size());
        for(DynamicObject orgObj : orgPlanEntry){
            // A row counts as unpermitted only when the user lacks all-org permission and the
            // row's adminorg id is not in the permitted list.
            if((!authorizedAdminOrgs.isHasAllOrgPerm() && !userAdminOrgIdList.contains(orgObj.getLong("adminorg.id")))){
                noPermOrgList.add(orgObj);
            }
        }
        return noPermOrgList;
    }


    /**
     * Sorts the form's scope rows in place by the length of adminorg.structlongnumber, matching
     * the order initAdminOrg uses; the view is not refreshed here.
     */
    public void sortReplanEntry(IFormView view) {
        view.getModel().getDataEntity().getDynamicObjectCollection("replanentry").sort((dy1, dy2) -> {
            int orgNumberLength_1 = dy1.get("adminorg.structlongnumber").toString().length();
            int orgNumberLength_2 = dy2.get("adminorg.structlongnumber").toString().length();
            return Integer.compare(orgNumberLength_1, orgNumberLength_2);
        });

    }


    public List<DynamicObject> queryAdminOrgByIds(List<Long> ids) {
        // Keeps only records that are the current version, have datastatus "1" and have one of the
        // given ids.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("id", "in", ids));
        qFilter.and(new QFilter("datastatus", "=", "1"));

        // Loads only structlongnumber and id, which are all the sort below needs.
        DynamicObject[] longNumberDys = ADMORG_HELPER.queryOriginalArray("structlongnumber,id", qFilter.toArray());

        // Returns the records in ascending order of long number length; returns null when the
        // query gives none.
        if (longNumberDys != null) {
            return Arrays.stream(longNumberDys)
                    .sorted(Comparator.comparing(dynamicObject -> dynamicObject.getString("structlongnumber").length(), Comparator.naturalOrder()))
                    .collect(Collectors.toList());
        }
        return null;
    }
}
