/*
 * Loads current-version cadre files whose beginservicedate is empty and maps each file to its
 * employee. It fetches those employees' primary assignments and then the service-length records
 * tied to those assignments. Each file takes the joinworktime of the first service-length record
 * with the same employee. All loaded files are saved, and the schedule record is disabled even
 * when no file was found.
 */
package kd.sihc.soebs.business.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;

/**
 * 更新起始任职时间数据，完成后停用本调度计划
 */
public class UpdateBeginServiceDateTask extends AbstractTask {

    private static final HRBaseServiceHelper REPOSITORY_JOB_PLAN = HRBaseServiceHelper.create("sch_schedule");
    private static final HRBaseServiceHelper REPOSITORY_CADRE = HRBaseServiceHelper.create("soebs_cadrefile");
    private static final HRBaseServiceHelper REPOSITORY_HRPI = HRBaseServiceHelper.create("hrpi_perserlen");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        DynamicObject[] cadreFileDOArr = REPOSITORY_CADRE.loadDynamicObjectArray(new QFilter[]{
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("beginservicedate", "is null", null)});

        // The merge function keeps the first value if a file id repeats, so toMap cannot throw on
        // a duplicate key.
        Map<Long, Long> cadreFileId2EmployeeId = Arrays.stream(cadreFileDOArr).collect(Collectors.toMap(
                cadreFileDO -> cadreFileDO.getLong("id"), cadreFileDO -> cadreFileDO.getLong("employee.id"),
                (v1, v2) -> v1));



        // Passes the distinct mapped employee ids and an empty string to the assignment service.
        DynamicObject[] assignmentDOArr = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentsByEmployeeIds(Lists.newArrayList(cadreFileId2EmployeeId.values()), "");

        // Service-length rows are matched by assignment id, then read back only with employee and
        // joinworktime for the matching below.
        DynamicObject[] perSerLenDOArr = REPOSITORY_HRPI.queryOriginalArray(
                "employee,joinworktime",
                new QFilter[]{
                        new QFilter("assignment", "in",
                                Arrays.stream(assignmentDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toSet()))
                });

        for (DynamicObject cadreFileDO : cadreFileDOArr) {
            long employeeId = cadreFileDO.getLong("employee.id");
            // This is a linear scan per file; a file with no matching row keeps its empty date but
            // is still included in the save.
            Arrays.stream(perSerLenDOArr).filter(dy -> employeeId == dy.getLong("employee")).findFirst()
                    .ifPresent(dy -> cadreFileDO.set("beginservicedate", dy.get("joinworktime")));
        }
        REPOSITORY_CADRE.save(cadreFileDOArr);
        disableJobPlan();
    }


    private void disableJobPlan() {
        // The schedule record to disable is identified by this fixed id; changing the target
        // schedule means changing it here.
        Object jobPlanId ="4RF8Q=EIUFSO";
        DynamicObject jobPlanDO = REPOSITORY_JOB_PLAN.loadSingle(jobPlanId);
        // Setting status to "0" and saving is the step that disables the schedule record, so the
        // task does not keep running.
        jobPlanDO.set("status", "0");
        REPOSITORY_JOB_PLAN.saveOne(jobPlanDO);
    }

}
