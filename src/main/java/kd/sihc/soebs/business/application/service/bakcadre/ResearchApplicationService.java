/*
 * Starts research plans by turning each plan's admin-org entries into research tasks and
 * researcher records, then marking the plans as started. For every plan detail and every entry in
 * its replanentry collection, one task is built from the plan's own fields and is linked to that
 * org's listed employees and to the feedback recipients supplied for that org. The same employees
 * are then resolved to main positions and HR data and turned into researcher objects that point
 * back to both the plan and the new task. Tasks and researchers from all plans are collected first
 * and saved in two batches, and only after both saves succeed are the plans updated.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.ObjectUtils;

public class ResearchApplicationService {

    /**
     * Domain and query services are fetched once from ServiceFactory when the instance is created
     * and shared by all calls.
     */
    private final ResearchPlanDomainService researchPlanDomainService
            = ServiceFactory.getService(ResearchPlanDomainService.class);
    private final ResearchTaskDomainService researchTaskDomainService
            = ServiceFactory.getService(ResearchTaskDomainService.class);
    private final ResearcherDomainService researcherDomainService
            = ServiceFactory.getService(ResearcherDomainService.class);
    private final ResearcherQueryService researcherQueryService
            = ServiceFactory.getService(ResearcherQueryService.class);

    /**
     * The recipients map is keyed by admin org id, and each value lists the recipient base-data
     * ids for the task created for that org. With an empty planIds list no tasks or researchers
     * are built and an empty plan list is passed to the update.
     */
    public void startResearchPlan(List<Long> planIds, Map<Long, List<Long>> recipients) {
        DynamicObject[] planDetails = researchPlanDomainService.queryResearchPlanDetail(planIds);
        // Capacity 2 is only a starting size; both lists gather items across every plan and entry
        // so they can be saved in one batch each.
        List<DynamicObject> researchTaskList = new ArrayList<>(2);
        List<DynamicObject> researcherList = new ArrayList<>(2);
        for (DynamicObject planDetail : planDetails) {
            DynamicObjectCollection replanentry = planDetail.getDynamicObjectCollection("replanentry");
            for (DynamicObject adminOrgEntry : replanentry) {
                DynamicObject adminOrg = adminOrgEntry.getDynamicObject("adminorg");
                // One task is created per admin-org entry, so a plan with three org entries yields
                // three tasks.
                DynamicObject emptyTask = researchTaskDomainService.generateEmptyResearchTaskDynamicObject();
                // The plan copy and the plan, id, number and status assignments that follow run
                // after this, so those later values replace anything the copy carries into the
                // same fields; the code rule number is drawn from the task after its fields are
                // filled.
                emptyTask.set("adminorg", adminOrg);
                //复制基本信息
                HRDynamicObjectUtils.copy(planDetail, emptyTask);
                //考察计划id
                emptyTask.set("researchplan", planDetail.getLong("id"));
                //考察任务id
                emptyTask.set("id", ID.genLongId());
                //考察任务编码
                emptyTask.set("number", CodeRuleServiceHelper.getNumber("soebs_researchtask", emptyTask,null));
                //状态草稿
                emptyTask.set("taskstatus", "0");
                //考察形式
                boolean researchmeet = planDetail.getBoolean("researchmeet");
                boolean researchtalk = planDetail.getBoolean("researchtalk");
                boolean personfilereview = planDetail.getBoolean("personfilereview");
                // The chosen formats are joined as codes wrapped in commas. For example, meeting
                // and file review both true give ",0,2,", and no format chosen leaves just ",".
                StringBuilder formatId = new StringBuilder();
                formatId.append(",");
                // Comparing against Boolean.TRUE.booleanValue() is the same as testing the
                // primitive flag itself.
                if (Boolean.TRUE.booleanValue()==researchmeet) {
                    formatId.append("0,");
                }
                if (Boolean.TRUE.booleanValue()==researchtalk) {
                    formatId.append("1,");
                }
                if (Boolean.TRUE.booleanValue()==personfilereview) {
                    formatId.append("2,");
                }
                emptyTask.set("researchformatid", formatId.toString());
                //报告内容
                boolean baktraininfo = planDetail.getBoolean("baktraininfo");
                boolean bakrecominfo = planDetail.getBoolean("bakrecominfo");
                boolean bakapply = planDetail.getBoolean("bakapply");
                boolean baksurvey = planDetail.getBoolean("baksurvey");
                // Report items use the same comma-wrapped form with codes 0 to 3. For example,
                // training info and survey true give ",0,3,".
                StringBuilder reportContent = new StringBuilder();
                reportContent.append(",");
                if (Boolean.TRUE.booleanValue()==baktraininfo) {
                    reportContent.append("0,");
                }
                if (Boolean.TRUE.booleanValue()==bakrecominfo) {
                    reportContent.append("1,");
                }
                if (Boolean.TRUE.booleanValue()==bakapply) {
                    reportContent.append("2,");
                }
                if (Boolean.TRUE.booleanValue()==baksurvey) {
                    reportContent.append("3,");
                }
                emptyTask.set("reportcontent", reportContent.toString());
                //操作人
                emptyTask.set("operator", RequestContext.get().getCurrUserId());
                //操作时间
                emptyTask.set("operatetime", new Date());
                //考察任务的人员清单
                DynamicObjectCollection replanentity = adminOrgEntry.getDynamicObjectCollection("replanentity");
                // Each employee row of the org entry adds one row to the task's researcher
                // collection, holding the employee object in fbasedataid.
                DynamicObjectCollection emptyTaskResearchers = emptyTask.getDynamicObjectCollection("researcher");
                replanentity.forEach(obj->{
                    DynamicObject dynamicObject1 = emptyTaskResearchers.addNew();
                    dynamicObject1.set("fbasedataid", obj.getDynamicObject("employee"));
                });
                //考察任务反馈接收人
                DynamicObjectCollection recipient = emptyTask.getDynamicObjectCollection("recipient");
                // The map key is unboxed, so org ids are compared by value. An org with no key
                // gets no recipients, and every recipient id for a matching key becomes its own
                // row.
                for (Map.Entry<Long, List<Long>> entry: recipients.entrySet()) {
                    if (adminOrg.getLong("id") == entry.getKey()) {
                        List<Long> value = entry.getValue();
                        for (Long baseDataId: value) {
                            DynamicObject dynamicObject = recipient.addNew();
                            dynamicObject.set("fbasedataid", baseDataId);
                        }
                    }
                }
                // The task's generated id is already set here, and later researchers of this entry
                // reference it through emptyTask.getLong("id").
                researchTaskList.add(emptyTask);
                //考察人员
                List<Long> needAddPersonEmpIds = replanentity.stream().map(
                        dynamicObject1 -> dynamicObject1.getLong("employee_id")
                ).collect(Collectors.toList());
                // Main positions are looked up for all employees of this entry at once. Employees
                // with no main position are skipped in the loop below.
                DynamicObject[] needAddPersonMainPos
                        = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(needAddPersonEmpIds));
                // Keyed by employee_id; if an employee has several main-position rows, the first
                // one is kept by the merge function.
                Map<Long, DynamicObject> needAddEmpPosMap = Arrays.stream(needAddPersonMainPos)
                        .collect(Collectors.toMap(dynamicObject1 -> dynamicObject1.getLong("employee_id"),
                                dynamicObject1 -> dynamicObject1,(k1,k2) -> k1)
                        );
                //根据主岗查询
                List<Long> needAddPersonIds = Arrays.stream(needAddPersonMainPos).
                        map(dynamicObject1 -> dynamicObject1.getLong("employee_id"))
                        .collect(Collectors.toList());
                // Employee and assignment ids are taken from the main positions, not from the
                // entry rows, so the lookups below cover only employees who have one.
                List<Long> assignmentIds = Arrays.stream(needAddPersonMainPos).
                        map(dynamicObject1 -> dynamicObject1.getLong("assignment_id"))
                        .collect(Collectors.toList());


                // Four batch queries load only the named fields: gender, assignment org, service
                // length per assignment, and labor relation per employee. They run once per org
                // entry rather than once per person.
                DynamicObject[] employeesDyns = IEmployeeWrapperService.getInstance()
                        .queryEmployeesByIds(needAddPersonIds, "gender");
                DynamicObject[] assignmentsDyns
                        = IAssignmentWrapperService.getInstance().queryAssignmentsByIds(assignmentIds,"org");
                DynamicObject[] perserlensDyns = IAssignmentWrapperService.getInstance()
                        .queryPerserlensByAssignmentIds(assignmentIds, "assignment,comserviceyear");
                DynamicObject[] empentrelDyns = IEmployeeWrapperService.getInstance()
                        .queryEmpentrelsByEmployeeIds(needAddPersonIds,
                                "employee,laborreltype,laborrelstatus");

                // All four results are indexed for lookup; the first row wins on duplicate keys.
                // Service length is keyed by assignment_id and labor relation by employee_id,
                // matching the mainPos fields used in the loop below.
                Map<Long, DynamicObject> employeesMap = Arrays.stream(employeesDyns)
                        .collect(Collectors.toMap(dynamicObject1 -> dynamicObject1.getLong("id"),
                                dynamicObject1 -> dynamicObject1,(k1,k2) -> k1)
                        );

                Map<Long, DynamicObject> assignmentsMap = Arrays.stream(assignmentsDyns)
                        .collect(Collectors.toMap(dynamicObject1 -> dynamicObject1.getLong("id"),
                                dynamicObject1 -> dynamicObject1,(k1,k2) -> k1)
                        );
                Map<Long, DynamicObject> perserlensMap = Arrays.stream(perserlensDyns)
                        .collect(Collectors.toMap(dynamicObject1 -> dynamicObject1.getLong("assignment_id"),
                                dynamicObject1 -> dynamicObject1,(k1,k2) -> k1)
                        );

                Map<Long, DynamicObject> empentrelMap = Arrays.stream(empentrelDyns)
                        .collect(Collectors.toMap(dynamicObject1 -> dynamicObject1.getLong("employee_id"),
                                dynamicObject1 -> dynamicObject1,(k1,k2) -> k1)
                        );

                // Researchers are built in the order of the entry's employee rows.
                for (DynamicObject employeeDynamicObject : replanentity) {
                    DynamicObject mainPos = needAddEmpPosMap.get(employeeDynamicObject.getLong("employee_id"));
                    if (mainPos == null) {
                        continue;
                    }
                    // Any of these four lookups can come back null when a batch query returned no
                    // row for that id; they are passed on unchanged to the researcher factory.
                    DynamicObject serviceLength = perserlensMap.get(mainPos.getLong("assignment.id"));
                    DynamicObject empentrelDyn = empentrelMap.get(mainPos.getLong("employee.id"));
                    DynamicObject employeeDyn = employeesMap.get(mainPos.getLong("employee.id"));
                    DynamicObject assignmentDyn = assignmentsMap.get(mainPos.getLong("assignment.id"));
                    DynamicObject researcher
                            = researcherDomainService.createResearcherObjectByEmployeeId(mainPos,
                            serviceLength, empentrelDyn, employeeDyn, assignmentDyn);

                    // For a non-collection object ObjectUtils.isEmpty is true only for null, so
                    // this skips just employees for whom no researcher was created.
                    if (!ObjectUtils.isEmpty(researcher)) {
                        //主键id设置
                        researcher.set("id", ID.genLongId());
                        // The researcher keeps the plan's report and format choices as separate
                        // booleans, while the task holds the same choices in encoded string form.
                        researcher.set("baktraininfo", baktraininfo);
                        researcher.set("bakrecominfo", bakrecominfo);
                        researcher.set("bakapply", bakapply);
                        researcher.set("baksurvey", baksurvey);

                        researcher.set("researchmeet", researchmeet);
                        researcher.set("researchtalk", researchtalk);
                        researcher.set("personfilereview", personfilereview);
                        // Links to both the plan and this entry's task tie the researcher to the
                        // records saved in the same run.
                        researcher.set("researchplan", planDetail.getLong("id"));
                        researcher.set("researchtask", emptyTask.getLong("id"));
                        researcher.set("groupleader", planDetail.get("groupleader"));
                        // Every group member of the plan becomes a new row in the researcher's own
                        // groupmember collection, pointing at the same base data object.
                        DynamicObjectCollection groupmember = researcher.getDynamicObjectCollection("groupmember");
                        DynamicObjectCollection planGroupMember = planDetail.getDynamicObjectCollection("groupmember");
                        planGroupMember.forEach(member-> {
                            DynamicObject newMember = groupmember.addNew();
                            newMember.set("fbasedataid", member.getDynamicObject("fbasedataid"));
                        });
                        // Each researcher built here gets these fixed code values for source and
                        // research flag.
                        researcher.set("personsource", "0");
                        researcher.set("ifresearch", "1");
                        researcherList.add(researcher);
                    }
                }
            }
        }
        // Tasks are saved before researchers, which reference task ids. If either save throws, the
        // plan status loop below is never reached and the plans stay unchanged.
        researchTaskDomainService.saveResearchTasks(researchTaskList);
        researcherDomainService.saveResearchers(researcherList);

        //并将已启动的考察计划的状态置为考察中
        for (DynamicObject planDetail : planDetails) {
            // Status, operate time and operator are set on the same plan objects loaded at the
            // start, so no second query is needed before updating.
            planDetail.set("filestatus", "1");
            planDetail.set("operatetime", new Date());
            planDetail.set("operator",RequestContext.get().getCurrUserId());
        }
        // clone copies only the array, so the list passed to updatePlans holds the same modified
        // plan objects.
        researchPlanDomainService.updatePlans(Arrays.asList(planDetails.clone()));
    }
}
