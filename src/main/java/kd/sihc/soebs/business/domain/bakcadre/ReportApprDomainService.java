/*
 * Handles the report-approval bill (soebs_reportappr) for its form plugin and its operations. It
 * fills a new bill from a research task or from an add request, opens the researcher and
 * recommendation forms, checks row selection and duplicate bills, and refreshes attachment counts.
 * On approval, the two update methods set researcher statuses, build to-be-pooled files from each
 * bill and transfer attachments onto them. Unless the move-pool parameter is on, they also call
 * batchCreateBakCadreByReport and finish with SUBMITANDEFFECT. Changing the reporting org is a
 * two-step exchange: changedReportOrg asks for confirmation and caches the old value, and
 * callBackClearResrEntity then either clears the entry rows or restores that value behind a
 * rollback flag in the page cache.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.service.bakcadre.BakCadreApplicationService;
import kd.sihc.soebs.business.application.service.bakcadre.ReportAppr2ResearcherStatusApplicationService;
import kd.sihc.soebs.business.application.service.bakcadre.TobeIntoPoolFileApplicationService;
import kd.sihc.soebs.business.common.utils.AttachmentTransferUtils;
import kd.sihc.soebs.business.domain.attachment.AttachmentService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps no per-instance state; the services and the bill helper are static and shared, and every
 * method receives the view or the records it works on.
 */
public class ReportApprDomainService {
    private static final ResearcherDomainService RESEARCHER_DOMAINSERVICE = ServiceFactory
        .getService(
        ResearcherDomainService.class);
    private static final HRBaseServiceHelper REPORTAPPRHELPER = HRBaseServiceHelper
            .create("soebs_reportappr");
    private static final AttachmentService ATTACHMENT_SERVICE = ServiceFactory
        .getService(
        AttachmentService.class);
    private static final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService =
        ServiceFactory.getService(TobeIntoPoolFileDomainService.class);
    private static final Log LOG = LogFactory.getLog(ReportApprDomainService.class);

    /**
     * Callback id given to the confirm box in changedReportOrg; it is public so a plugin can
     * recognise that box when it closes.
     */
    public static final String CHANGE_REPORT_ORG_CALL_BACK = "CHANGE_REPORT_ORG_CALL_BACK";
    /**
     * Page-cache flag set on Cancel before the old reporting org is restored, so the change event
     * that follows neither asks again nor clears rows; changedReportOrg removes it once seen.
     */
    private static final String ROLLBACK_REPORT_ORG_CACHE = "ROLLBACK_REPORT_ORG_CACHE";
    /**
     * Page-cache key holding the previous reporting org id as a string, or "0" when there was
     * none; it is read back on Cancel.
     */
    private static final String REPORT_ORG_OLD_VALUE_CACHE = "REPORT_ORG_OLD_VALUE_CACHE";
    /**
     * 根究调查表信息，获取调查表下关联的人员信息
     * @param reportApprBill 调查表信息
     * @return 调查表关联的人员
     */
    public DynamicObject[] getResearcherByReportApprBill(DynamicObject reportApprBill) {
        // Researcher ids are read from each entry row's researcher reference, keeping entry order
        // and any duplicates.
        DynamicObjectCollection rsrentity = reportApprBill.getDynamicObjectCollection("rserentity");
        List<Long> ids = rsrentity.stream()
                .map(dy -> dy.getLong("researcher.id"))
                .collect(Collectors.toList());
        return RESEARCHER_DOMAINSERVICE.queryResearchers(ids);
    }

    /**
     * 功能描述: <br>
     * 调查表人员信息批量更新
     *
     * @Param: [dataEntities, researcherStatusEnum]
     * @Return: void
     */
    public void updateResearcherStatusAndCreateTobePoolFileWhithOutNoTask(
            DynamicObject[] dataEntities, ReportAppr2ResearcherStatusEnum researcherStatusEnum) {
        //批量调查表id
        List<Long> reportApprIds = new ArrayList<>(10);
        // Primary keys are cast to Long, so each bill must carry a Long key.
        Arrays.stream(dataEntities)
                .forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        //批量调查表对应的人员
        ResearcherDomainService researcherDomainService = ServiceFactory
            .getService(ResearcherDomainService.class);
        //包括审批状态的更新，调查状态也要放入更新中
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(
            reportApprIds, researcherStatusEnum);
        //是否状态为移入标准池 移入标准池状态调查结束状态不涉及算法拟合/聘任拟合/拟入池档案 false否 true是
        //人员下生成拟入池档案和基础信息
        boolean movePoolStatus = ServiceFactory.getService(BakParamConfigService.class).getMovePoolStatus();
        // For each bill, its to-be-pooled files are built and given attachments; only when
        // move-pool is false do the cadre creation, file status, generation time and final status
        // steps run.
        Arrays.stream(dataEntities).forEach(entity -> {
            // The returned records supply the id and researcherid used by the attachment transfers
            // and the file updates below.
            DynamicObject[] tobeIntoPoolInfos = TobeIntoPoolFileApplicationService.getInstance()
                    .setTobeIntoPoolInfo(entity);
            //附件转移放在这里处理
            Arrays.stream(tobeIntoPoolInfos).forEach(
                    tobeIntoPoolInfo -> {
                        // This runs synchronously in the caller's thread. It first transfers the
                        // attachments keyed by the researcher id onto the file, then transfers the
                        // bill's attachmentpanel into the file's formattachment panel.
                        AttachmentTransferUtils.attachmentTransfer4ToInPool(
                                tobeIntoPoolInfo.getLong("researcherid"),
                                tobeIntoPoolInfo.getLong("id"), "soebs_intopoolperson");
                        AttachmentTransferUtils
                            .attachmentTransfer("soebs_reportappr", "soebs_intopoolperson",
                                Long.valueOf(entity.getLong("id")),
                                Long.valueOf(tobeIntoPoolInfo.getLong("id")), "attachmentpanel",
                                "formattachment");
                    });
            //是否状态为移入标准池 移入标准池状态调查结束状态不涉及算法拟合/聘任拟合/拟入池档案 false否 true是
            if (!movePoolStatus) {
                // With move-pool true, researchers keep researcherStatusEnum. Otherwise the last
                // step overwrites it, so a batch passed in with any status ends with all its
                // researchers at SUBMITANDEFFECT.
                BakCadreApplicationService.getInstance().batchCreateBakCadreByReport(entity);
                //更新拟入池档案状态
                TobeIntoPoolFileApplicationService.getInstance()
                        .updateFilestatus(Arrays.asList(tobeIntoPoolInfos));
                //更新拟入池档案生成时间
                tobeIntoPoolFileDomainService.updateFileGenerationTime(Arrays.asList(tobeIntoPoolInfos));
                //人员状态改为提交生效
                researcherDomainService.updateSurveryAndApproveStatusByReportapprId(
                    (Long) entity.getPkValue(), ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);
            }
        });
    }


    /**
     * 更新调查表人员状态，生成拟入池档案并转移附件
     *
     * @param dataEntities 调查表
     * @param researcherStatusEnum 人员状态
     */
    public void updateResearcherStatusAndCreateTobePoolFile(DynamicObject[] dataEntities,
        ReportAppr2ResearcherStatusEnum researcherStatusEnum) {
        //批量调查表id
        List<Long> reportApprIds = new ArrayList<>(10);
        // The same key rule applies here: each bill's primary key must be a Long.
        Arrays.stream(dataEntities)
            .forEach(entity -> reportApprIds.add((Long) entity.getPkValue()));
        //批量调查表对应的人员
        //改变调查子表对应的人员  更新状态
        ReportAppr2ResearcherStatusApplicationService
            reportAppr2ResearcherStatusApplicationService =
            new ReportAppr2ResearcherStatusApplicationService();
        // The whole batch is updated once through ReportAppr2ResearcherStatusApplicationService
        // before any per-bill work.
        reportAppr2ResearcherStatusApplicationService.updateStatusByReportApprIdsWithStatusEnum(
            reportApprIds, researcherStatusEnum);
        // 是否状态为移入标准池 移入标准池状态调查结束状态不涉及算法拟合/聘任拟合/拟入池档案 false否 true是
        boolean movePoolStatus = ServiceFactory.getService(BakParamConfigService.class).getMovePoolStatus();
        for (DynamicObject entity : dataEntities) {
            // Files are built in this thread, so their ids exist before the asynchronous transfer
            // below and before the status steps use them.
            DynamicObject[] tobeIntoPoolInfos = TobeIntoPoolFileApplicationService.getInstance()
                .setTobeIntoPoolInfo(entity);
            //附件转移放在这里处理
            SIHCThreadExecutor.execute(
                () -> Arrays.stream(tobeIntoPoolInfos).forEach(tobeIntoPoolInfo -> {
                    // The transfers are queued on SIHCThreadExecutor, so they may still be running
                    // when this method returns, and the status and cadre steps do not wait for
                    // them. The lambda captures this bill and its file array.
                    AttachmentTransferUtils.attachmentTransfer4ToInPool(
                        tobeIntoPoolInfo.getLong("researcherid"),
                        tobeIntoPoolInfo.getLong("id"), "soebs_intopoolperson");
                    AttachmentTransferUtils
                        .attachmentTransfer("soebs_reportappr", "soebs_intopoolperson",
                            Long.valueOf(entity.getLong("id")),
                            Long.valueOf(tobeIntoPoolInfo.getLong("id")), "attachmentpanel",
                            "formattachment");
                }), SIHCUnifiedTaskTypeEnum.SOEBS_ATTACHMENT_TRANS);
            //包括审批状态的更新，调查状态也要放入更新中
            ResearcherDomainService researcherDomainService = ServiceFactory
                .getService(ResearcherDomainService.class);
            // Sets the requested status for this bill's researchers. When move-pool is false, the
            // block below replaces it with SUBMITANDEFFECT.
            researcherDomainService.updateSurveryAndApproveStatusByReportapprId(
                (Long) entity.getPkValue(), researcherStatusEnum);
            if (!movePoolStatus) {
                // 是否状态为移入标准池 否
                // 人员下生成拟入池档案和基础信息
                BakCadreApplicationService.getInstance().batchCreateBakCadreByReport(entity);
                //更新拟入池档案状态
                TobeIntoPoolFileApplicationService.getInstance()
                        .updateFilestatus(Arrays.asList(tobeIntoPoolInfos));
                //更新拟入池档案生成时间
                tobeIntoPoolFileDomainService.updateFileGenerationTime(Arrays.asList(tobeIntoPoolInfos));
                // 人员状态执行提交生效
                researcherDomainService.updateSurveryAndApproveStatusByReportapprId(
                        (Long) entity.getPkValue(), ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);
            }
        }
    }

    /**
     * 更新调查表 领域层
     * @param reports 调查表
     */
    public void updateReportAppr(List<DynamicObject> reports) {
        // An empty list returns without calling the helper.
        if (reports.isEmpty()) {
            return;
        }
        REPORTAPPRHELPER.update(reports.toArray(new DynamicObject[0]));
    }

    /**
     * 根据id查询调查表
     * @param apprId id
     * @return 调查表
     */
    public DynamicObject queryResearcherAppr(Long apprId) {
        // Loads the full bill by primary key through the shared helper.
        return REPORTAPPRHELPER.loadSingle(apprId);
    }

    /**
     * 描述：初始化场景信息，来源类型为空则直接返回
     *
     * @param: view
     */
    public void initSceneInfo(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // The scene comes from the resourceType custom parameter. A missing parameter, or a key
        // for which getResource gives null, leaves the form untouched.
        Object sourceType = formShowParameter.getCustomParam("resourceType");
        ResourceType resourceType = ResourceType
                .getResource(sourceType != null ? sourceType.toString() : null);
        if (resourceType == null) {
            return;
        }
        // 调查任务
        if (ResourceType.SURVEY_TASK.key.equals(resourceType.key)) {
            // Only SURVEY_TASK and REPORT_APPR_ADD change the form; any other resource type falls
            // through and does nothing.
            initSurveyTask(view, formShowParameter);
        } else if (ResourceType.REPORT_APPR_ADD.key.equals(resourceType.key)) {
            initReportAppAdd(view, formShowParameter);
        }
    }

    // 调查任务
    private void initSurveyTask(IFormView view, FormShowParameter formShowParameter) {
        // The task id is passed by showReportApp as the researchTask custom parameter.
        Object researchTaskId = formShowParameter.getCustomParam("researchTask");
        DynamicObject researchTask = new HRBaseServiceHelper("soebs_researchtask")
                .queryOne(researchTaskId);
        // The org is set only on the first call for this page, so a later re-init keeps whatever
        // org the user picked. The cached task id marks that the first call has happened.
        if (StringUtils.isEmpty(view.getPageCache().get("currentResearchTaskId"))) {
            HasPermOrgResult result = PermissionServiceHelper
                    .getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
            LOG.info("ReportApprDomainService.initSurveyTask result: {}, researchTaskId : {}",
                    result.hasAllOrgPerm(), researchTaskId);
            // Users with all-org permission always get the task's org. Others get it only when it
            // is among their permitted orgs, and otherwise org stays unset.
            if (!result.hasAllOrgPerm()) {
                // The map is used only as a lookup set; the merge function keeps the first entry
                // when an org id repeats.
                Map<Long, Long> orgIdMap = result.getHasPermOrgs().stream()
                        .collect(Collectors.toMap(id -> id, id -> id, (v1, v2) -> v1));
                if (orgIdMap.get(researchTask.getLong("org.id")) != null) {
                    view.getModel().setValue("org", researchTask.get("org"));
                }
            } else {
                view.getModel().setValue("org", researchTask.get("org"));
            }
            view.getPageCache()
                    .put("currentResearchTaskId", researchTaskId.toString());
        }
        // The fields below are refilled on every call. Management org, task and reporting org are
        // locked to the task's values, and the reporting org comes from the task's adminorg.
        view.getModel().setValue("manageorg", researchTask.get("manageorg"));
        view.setEnable(Boolean.FALSE, "manageorg");
        view.getModel().setValue("researchtask", researchTask);
        view.getModel().setValue("researchplan", researchTask.get("researchplan"));
        view.setEnable(Boolean.FALSE, "researchtask");
        view.getModel().setValue("idensubject", researchTask.getString("name"));
        view.getModel().setValue("reportorg", researchTask.get("adminorg"));
        view.setEnable(Boolean.FALSE, "reportorg");
        // 查询并填充表体数据
        HRBaseServiceHelper researcherNewHelper = new HRBaseServiceHelper("soebs_researchernew");
        // Loads the task's researcher records whose researchresult equals "0".
        QFilter qFilter = new QFilter("researchtask", "=", researchTaskId);
        qFilter.and(new QFilter("researchresult", "=", "0"));
        DynamicObject[] researcherNews = researcherNewHelper
                .loadDynamicObjectArray(qFilter.toArray());
        if (researcherNews.length > 0) {
            // All rows are created in one batch first, and initReseEntity then fills them by
            // index, so the i-th loaded researcher lands on row i.
            view.getModel().batchCreateNewEntryRow("rserentity", researcherNews.length);
            initReseEntity(view, researcherNews);
        }
    }

    private void initReseEntity(IFormView view, DynamicObject[] researcherNews) {
        // 填充人员、附件数量和推荐信息
        List<String> researcherIdList = Arrays.stream(researcherNews)
                .map(dy -> dy.getString("id"))
                .collect(Collectors.toList());
        if (researcherIdList.isEmpty()) {
            return;
        }
        // Two lookups keyed by researcher id serve the whole list: counts from getAttNumberMap
        // with type "3", and counts from getAppAttachment.
        Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(researcherIdList, "3");
        Map<Long, Long> appAttachmentMap = ATTACHMENT_SERVICE.getAppAttachment(researcherIdList);
        for (int i = 0; i < researcherNews.length; i++) {
            view.getModel().setValue("researcher", researcherNews[i].getPkValue(), i);
            // A researcher absent from the map counts as 0. For example, 2 attachments give the
            // label formatted with 2, and none gives it with 0.
            Long attachmentNum = Optional.ofNullable(attNumberMap.get(researcherNews[i].getLong("id"))).orElse(0L);
            String attName = ResManager.loadKDString("附件%s", "ResearcherDomainService_4", "sihc-soebs-business", attachmentNum);
            view.getModel().setValue("attachment", attName, i);
            // The count can be null when the researcher is absent; it is passed on as is to build
            // the recommendation text.
            Long appAttachmentNum = appAttachmentMap.get(researcherNews[i].getLong("id"));
            String bakRecommendInfo = RESEARCHER_DOMAINSERVICE.getRecommendResultNoBakApply(researcherNews[i], appAttachmentNum);
            view.getModel().setValue("bakrecominfo", bakRecommendInfo, i);
        }
    }

    // 调查表新增
    private void initReportAppAdd(IFormView view, FormShowParameter formShowParameter) {
        IDataModel model = view.getModel();
        // A bill opened from the add scene starts with surverystatus "B" and the org passed in the
        // custom parameters.
        model.setValue("surverystatus", "B");
        model.setValue("org", formShowParameter.getCustomParam("org"));
    }

    /**
     * <p>调查表检查推荐数据是否可推荐</p>
     */
    public void checkRecommendData(IFormView view, BeforeDoOperationEventArgs args) {
        EntryGrid entryGrid = view.getControl("rserentity");
        int[] selectRows = entryGrid.getSelectRows();
        // The operation goes ahead only with exactly one selected row. Zero rows or two or more
        // rows cancel it, each with its own tip.
        if (selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "ResearcherDomainService_2",
                    "sihc-soebs-business"));
            args.setCancel(true);
        } else if (selectRows.length > 1) {
            view.showTipNotification(ResManager.loadKDString("仅支持一条数据操作。", "ResearcherDomainService_3",
                    "sihc-soebs-business"));
            args.setCancel(true);
        }
    }

    public void showResearcher(AfterDoOperationEventArgs eventArgs, IFormView view, IFormPlugin iFormPlugin) {
        // Opens the researcher form in a new main tab in edit status. Its close is reported to the
        // plugin under "customadd", and this page's id and entity id are passed along with the
        // REPORT_APPR_ADD scene.
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setFormId("soebs_researchernew");
        formShowParameter.setCaption(ResManager.loadKDString("新增呈报人员", "ReportApprDomainService_0", "sihc-soebs-business"));
        formShowParameter.setCloseCallBack(new CloseCallBack(iFormPlugin, "customadd"));
        formShowParameter.setCustomParam("resourceType", ResourceType.REPORT_APPR_ADD.key);
        formShowParameter.setCustomParam("pageId", view.getPageId());
        formShowParameter.setCustomParam("formKey", view.getEntityId());
        formShowParameter.setCustomParam("reportorg", view.getModel().getDataEntity().getLong("reportorg.id"));
        formShowParameter.setCustomParam("org", view.getModel().getDataEntity().getLong("org.id"));
        // When the bill has a non-empty reporting org object, its id replaces the value set a few
        // lines above.
        if (view.getModel().getDataEntity().containsProperty("reportorg") && !HRObjectUtils.isEmpty(view.getModel().getDataEntity().getDynamicObject("reportorg"))) {
            Long reportOrg = view.getModel().getDataEntity().getDynamicObject("reportorg").getLong("id");
            formShowParameter.setCustomParam("reportorg", reportOrg);
        }
        view.showForm(formShowParameter);
    }

    public void showRecommendInfo(AfterDoOperationEventArgs eventArgs, IFormView view, IFormPlugin formPlugin) {

        EntryGrid entryGrid = view.getControl("rserentity");

        int[] selectRows = entryGrid.getSelectRows();
        // Takes the first selected row. This relies on checkRecommendData having run first and
        // left exactly one row selected.
        int selectRow = selectRows[0];

        // 获取人员id
        DynamicObject cellData = entryGrid.getEntryData().getDataEntitys()[selectRow];

        // The modal opens on the researcher referenced by that row, not on the entry row itself.
        long dataId = cellData.getLong("researcher.id");

        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("soebs_researchernewenter");
        formShowParameter.setPkId(dataId);

        // 记录操作场景
        formShowParameter.setCustomParam("resourceType", ResourceType.RECOMMENDATION.key);
        // 记录行的位置
        formShowParameter.setCustomParam("selectRow", selectRow);

        // 传入呈报单位
        if (view.getModel().getDataEntity().containsProperty("reportorg") && !(HRObjectUtils.isEmpty(view.getModel().getDataEntity().getDynamicObject("reportorg")))) {
            Long reportOrg = view.getModel().getDataEntity().getDynamicObject("reportorg").getLong("id");
            formShowParameter.setCustomParam("reportorg", reportOrg);
        }
        // 设置返回刷新列表
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "CLOSE_VIEW"));
        view.showForm(formShowParameter);
    }

    public void showReportApp(IFormView formView, Object researchTaskId) {
        BillShowParameter billShowParameter = new BaseShowParameter();
        billShowParameter.setFormId("soebs_reportappr");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 传递资源信息标识
        billShowParameter.setCustomParam("resourceType", ResourceType.SURVEY_TASK.key);
        // 设置自定义参数
        billShowParameter.setCustomParam("researchTask", researchTaskId);
        // The page id is the parent page id with the task id appended, for example "p1" and 42
        // give "p1" followed by 42. Each task therefore gets its own page, and reopening the same
        // task reuses it.
        billShowParameter.setPageId(formView.getPageId() + researchTaskId);
        formView.showForm(billShowParameter);
    }

    /**
     * 调查表校验，同一个调查任务下，只能存在一个调查表，并且调查状态为不能为关闭状态
     * @param billId id
     * @param taskId 调查任务id
     * @return 重复调查表
     */
    public DynamicObject checkValidReportBill(long billId, long taskId) {
        // Looks for another bill under the same task whose billstatus isn't "F".
        QFilter qFilter = new QFilter("researchtask", "=", taskId);
        qFilter.and(new QFilter("billstatus", "!=", "F"));
        // An id of 0 means the bill isn't saved yet, so no self-exclusion is needed. Otherwise the
        // bill's own id is excluded, so editing it doesn't match itself.
        if (billId != 0L) {
            qFilter.and(new QFilter("id", "!=", billId));
        }
        return REPORTAPPRHELPER.queryOne("id,billstatus", qFilter.toArray());
    }

    /**
     * 刷新调查表中人员嵌套附件页签的附件数量
     * @param view 视图
     */
    public void initAttachmentTotal(IFormView view) {
        // 非新增状态则刷新
        if (OperationStatus.ADDNEW.getValue() != view.getFormShowParameter().getStatus().getValue()) {
            // Runs only outside ADDNEW status, comparing status values.
            DynamicObjectCollection rseEntity = view.getModel().getEntryEntity("rserentity");
            List<String> researcherIdList = rseEntity.stream()
                    .map(dy -> dy.getString("researcher.id"))
                    .collect(Collectors.toList());
            if (researcherIdList.isEmpty()) {
                return;
            }
            // The attachment counts are fetched in one call for all researchers in the entry.
            Map<Long, Long> attNumberMap = ATTACHMENT_SERVICE.getAttNumberMap(researcherIdList, "3");
            rseEntity.forEach(entity -> {
                // Missing counts become 0. The label is written straight onto the entry object
                // rather than through setValue.
                Long attachmentNum = Optional.ofNullable(attNumberMap.get(entity.getLong("researcher.id"))).orElse(0L);
                String attName = ResManager.loadKDString("附件%s", "ReportApprDomainService_1", "sihc-soebs-business", attachmentNum);
                entity.set("attachment", attName);
            });
            if (rseEntity.size() > 0) {
                // Marks the model unchanged, so refreshing the labels alone doesn't count as a
                // user edit.
                view.getModel().setDataChanged(false);
            }
        }
    }

    public void setFieldVisible(long researchTaskId, IFormView view) {
        // A task id of 0 means the bill has no task, and only the recommendation field is hidden.
        if (researchTaskId == 0L) {
            view.setVisible(Boolean.FALSE, "bakrecominfo");
        } else {
            DynamicObject researchTask = new HRBaseServiceHelper("soebs_researchtask").queryOne(researchTaskId);
            DynamicObject researchPlanObj = researchTask.getDynamicObject("researchplan");
            // The button and the field are hidden only when all three plan flags are false. For
            // example, a plan with just bakapply set keeps them visible.
            if (!(researchPlanObj.getBoolean("baktraininfo") | researchPlanObj.getBoolean("bakrecominfo") | researchPlanObj.getBoolean("bakapply"))) {
                view.setVisible(Boolean.FALSE, "btnbakrecominfo", "bakrecominfo");
            }
        }
    }

    public void batchRemoveAttach(String formKey, List<Object> taskResearcherIds) {
        // Removes the attachments of the given ids under formKey in one batch call.
        AttachmentServiceHelper.batchRemove(formKey, taskResearcherIds);
    }

    public void changedReportOrg(IFormView view, PropertyChangedArgs args) {
        // 切换所属主体单位之后表体分录清除已添加的人员信息
        Object oldValue = args.getChangeSet()[0].getOldValue();
        DynamicObjectCollection rseEntity = view.getModel().getEntryEntity("rserentity");
        String rollbackAdminOrg = view.getPageCache().get(ROLLBACK_REPORT_ORG_CACHE);
        // Asks for confirmation only when rows exist and this change isn't the rollback restoring
        // the old value. With an empty entry the new org is simply kept.
        if (!(rseEntity.isEmpty()) && (rollbackAdminOrg == null)) {
            // The old value is cached before the dialog opens, because the callback runs in a
            // later request.
            String orgId = (oldValue != null) ? ((DynamicObject) oldValue).getString("id") : "0";
            view.getPageCache().put(REPORT_ORG_OLD_VALUE_CACHE, orgId);
            view.showConfirm(ResManager.loadKDString("切换“呈报单位”将清除已添加的呈报人员信息，是否继续操作？", "ResearcherDomainService_5", "sihc-soebs-business"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CHANGE_REPORT_ORG_CALL_BACK));
        }
        // Consuming the flag here means only the one restore event is skipped.
        if (rollbackAdminOrg != null) {
            view.getPageCache().remove(ROLLBACK_REPORT_ORG_CACHE);
        }
    }

    public void callBackClearResrEntity(IFormView view, MessageBoxClosedEvent messageBoxClosedEvent) {
        // yes 清除已经添加的无关联调查表信息的人员
        if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
            DynamicObjectCollection rserEntity = view.getModel().getEntryEntity("rserentity");
            // Only researchers whose reportapprid is 0, meaning not yet tied to a bill, are
            // deleted from storage.
            List<Long> noAssociationIds = rserEntity.stream()
                    .filter(dy -> dy.getLong("researcher.reportapprid") == 0L)
                    .map(dy -> dy.getLong("researcher.id"))
                    .collect(Collectors.toList());
            if (!noAssociationIds.isEmpty()) {
                RESEARCHER_DOMAINSERVICE.deleteTempResearchers(noAssociationIds);
            }
            // All entry rows are removed, whether or not their researcher was deleted.
            view.getModel().deleteEntryData("rserentity");
        } else if ("Cancel".equals(messageBoxClosedEvent.getResultValue())) {
            // The flag is set before setValue, so the change event that the restore fires skips
            // the confirm.
            view.getPageCache().put(ROLLBACK_REPORT_ORG_CACHE, "rollBack");
            view.getModel().setValue("reportorg", view.getPageCache().get(REPORT_ORG_OLD_VALUE_CACHE));
        }
    }
}
