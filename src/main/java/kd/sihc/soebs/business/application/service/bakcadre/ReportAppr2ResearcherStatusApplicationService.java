/*
 * Carries status changes of annual assessment forms (年度考核表) over to the research subjects and
 * research tasks linked to them, and closes research plans once their work is done. Each method
 * first updates the subjects, then resolves task ids through ReportApprQueryService and applies
 * the same status enum to those tasks. updateStatusWithOtherService also checks every plan reached
 * through the tasks. It marks a plan finished only when none of its tasks remains open and no
 * to-be-pool file under it lacks a result. The query and domain services are static fields fetched
 * once from ServiceFactory.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.sihc.soebs.business.domain.bakcadre.ReportApprDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.queryservice.ReportApprQueryService;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * @descp 年度考核表与考察对象/考察任务状态联动的公用逻辑
 */
public class ReportAppr2ResearcherStatusApplicationService {

    private static final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    private static final ResearchTaskDomainService researchTaskDomainService = ServiceFactory.getService(ResearchTaskDomainService.class);

    private static final ReportApprQueryService reportApprQueryService = ServiceFactory.getService(ReportApprQueryService.class);

    private static final ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);

    private static final ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);

    private static final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);


    /**
     * @param reportApprIds 年度考核表id
     * @description 保存操作, 修改考察对象和考察任务状态
     */
    public void updateStatusWhenSave(List<Long> reportApprIds) {
        //1、修改考察对象状态
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, ReportAppr2ResearcherStatusEnum.SAVE);
        //2、查询考察任务id
        List<Long> researchTaskIds = reportApprQueryService.getResearchTaskIds(reportApprIds);
        if (!reportApprIds.isEmpty()) {
            //3、修改考察任务的状态
            researchTaskDomainService.updateTaskStatus(researchTaskIds, ReportAppr2ResearcherStatusEnum.SAVE);
        }
    }

    /**
     * @param dataEntities 年度考核表
     * @param statusEnum   需要修改到的状态枚举
     * @descp 按照考察任务, 更新考察对象 / 考察任务 的状态, 并在考察任务均结束时标记考察计划完成
     */
    public void updateStatusWithOtherService(DynamicObject[] dataEntities, ReportAppr2ResearcherStatusEnum statusEnum) {
        //1、修改考察对象状态 + 创建档案入库
        ReportApprDomainService reportApprDomainService = new ReportApprDomainService();
        // A new ReportApprDomainService updates the subjects and creates the to-be-pool files in
        // one step, before any task ids are looked up.
        reportApprDomainService.updateResearcherStatusAndCreateTobePoolFile(dataEntities, statusEnum);

        //2、查询年度考核表对应的考察任务id
        List<Long> reportApprIds = Arrays.stream(dataEntities).map(entity -> ((Long) entity.getPkValue())).collect(Collectors.toCollection(() -> new ArrayList<>(10)));
        List<Long> researchTaskIds = reportApprQueryService.getResearchTaskIds(reportApprIds);

        // As a fallback, each form's researchtask.id is used instead. The mapping yields one entry
        // per form, so the return below is reached only when dataEntities is empty, after the
        // subject update above has already run.
        if (researchTaskIds.isEmpty()) {
            //未查到时, 从年度考核表上取考察任务id
            researchTaskIds = Arrays.asList(dataEntities).stream().map(entity -> entity.getLong("researchtask.id"))
                    .collect(Collectors.toList());

            if (researchTaskIds.isEmpty()) {
                return;
            }
        }

        //3、修改考察任务的状态
        researchTaskDomainService.updateTaskStatus(researchTaskIds, statusEnum);
        //4、查询考察任务所对应的考察计划(可能会涉及到多个)
        DynamicObject[] researchTasks = researchTaskQueryService.queryResearchTasks(researchTaskIds);
        // Plan ids are not deduplicated, so a plan shared by several tasks is checked and saved
        // once per task.
        List<Long> researchplanIds = Arrays.stream(researchTasks)
                .map(task -> task.getDynamicObject("researchplan").getLong("id"))
                .collect(Collectors.toList());
        //5、计划下存在状态不为3/4的考察任务时, 考察计划不能标记为已完成
        researchplanIds.forEach(researchplanId -> {
            DynamicObject[] tasksByplan = researchTaskQueryService.queryTaskByPlanId(researchplanId);
            // taskstatus is true when any task of the plan has a status other than "3" or "4":
            // statuses ["3","4"] give false, and ["3","1"] give true.
            boolean taskstatus = Arrays.stream(tasksByplan)
                    .anyMatch(task -> !"3".equals(task.getString("taskstatus")) &&
                            !"4".equals(task.getString("taskstatus")));
            //查询是否存在已成录未形成档案入库的
            DynamicObject[] noResult = tobeIntoPoolFileQueryService.queryAlreadNoResultTobePoolFilesByPlanId(researchplanId);
            // The plan is closed only when both conditions hold: no open task and no result-less
            // to-be-pool file.
            if (!taskstatus && ArrayUtils.isEmpty(noResult)) {
                List<Long> collect = Arrays.stream(tasksByplan).map(task -> task.getLong("researchplan.id")).collect(Collectors.toList());
                DynamicObject[] plans = researchPlanDomainService.queryResearchPlanDetail(collect);
                for (DynamicObject updatePlan : plans) {
                    // Each loaded plan gets filestatus "2" and the current time as its actual end
                    // date, and all of them are saved in one updatePlans call.
                    updatePlan.set("filestatus", "2");
                    updatePlan.set("actualenddate", new Date());
                }
                researchPlanDomainService.updatePlans(Arrays.asList(plans));
            }
        });
    }

    /**
     * @param reportApprIds 年度考核表id
     * @param statusEnum    状态变更结果
     * @descp 根据年度考核表id, 修改考察对象状态和考察任务状态
     */
    public void updateStatusByReportApprIdsWithStatusEnum(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        //1、修改考察对象状态
        researcherDomainService.updateSurveryAndApproveStatusByReportapprIds(reportApprIds, statusEnum);
        //2、查询考察任务id
        List<Long> researchTaskIds = reportApprQueryService.getResearchTaskIds(reportApprIds);
        //3、修改考察任务的状态
        if (!researchTaskIds.isEmpty()) {
            // This step is skipped when the forms have no linked tasks; the subject update above
            // has already run.
            researchTaskDomainService.updateTaskStatus(researchTaskIds, statusEnum);
        }
    }

    /**
     * @param reportApprIds 年度考核表id
     * @param statusEnum    状态变更结果
     * @descp 根据年度考核表id, 废弃考察对象的调查及审批状态
     */
    public void discardReportApprIds(List<Long> reportApprIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        // Only the subjects are touched here; task and plan statuses are left as they are.
        researcherDomainService.discardSurveryAndApproveStatusByReportapprIds(reportApprIds, statusEnum);
    }
}
