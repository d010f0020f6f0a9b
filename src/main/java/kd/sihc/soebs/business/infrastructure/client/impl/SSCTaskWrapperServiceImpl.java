/*
 * Connects HR bills to the task service in the ssc cloud's task app. Task creation runs only when
 * HRBaseDataConfigUtil reports the HR shared-service switch open, and then makes one remote call
 * per bill. The query, approve, terminate and delete calls pass a parameter map straight through.
 * getTasksByBillId instead reads the task_task entity directly and splits the tasks by pool type.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.Pair;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.sihc.soebs.business.infrastructure.client.ISSCTaskWrapperService;

public class SSCTaskWrapperServiceImpl implements ISSCTaskWrapperService {

    /**
     * Shared helper for the task_task entity, used only by getTasksByBillId.
     */
    private static final HRBaseServiceHelper TASKBASESERVICEHELPER = new HRBaseServiceHelper("task_task");

    @Override
    public void createTask4HRNotActivity(String entityNumber, List<Long> billIds) {

        boolean openHrSsc = HRBaseDataConfigUtil.getOpenhrssc();
        // With the switch off nothing is created and no error is raised.
        if (!openHrSsc) {
            return;
        }

        // Each bill gets its own map and call, so an empty list makes no calls, and a failure
        // partway leaves earlier bills' calls already made.
        for (Long billId : billIds) {
            Map<Object, Object> paramMap = new HashMap<>(16);
            paramMap.put("entityNumber", entityNumber);
            paramMap.put("billId", billId);
            paramMap.put("taskLevel", 1);
            paramMap.put("sourceType", "1");
            DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService",
                "createTask4HRNotActivity", new Object[]{paramMap});
        }
    }

    @Override
    public Map<String, Object> taskQueryByBillId(Map<String, Object> paramMap) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService",
                "taskQueryByBillId", new Object[]{paramMap});
    }

    @Override
    public Map<String, Object> taskApproveByComplete(Map<String, Object> paramMap) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService",
                "taskApproveByComplete", new Object[]{paramMap});
    }

    @Override
    public Map<String, Object> taskApproveByTerminate(Map<String, Object> paramMap) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService",
                "taskApproveByTerminate", new Object[]{paramMap});
    }

    @Override
    public Map<String, Object> taskDeleteByTaskId(Map<String, Object> paramMap) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ssc", "task", "ITaskService",
                "taskDeleteByTaskId", new Object[]{paramMap});
    }

    @Override
    public Pair<Map<Long,Long>,Map<Long,Long>> getTasksByBillId(List<Long> billIds, String entityNumber) {
        //查询task_task服务中心数据，按任务池类型分为待分配任务与处理中任务
        QFilter filter=new QFilter("billlongid",QCP.in,billIds);
        // The bill-type filter keeps only tasks bound to entityNumber, so matching bill ids of
        // other entity types are excluded.
        filter.and(new QFilter("billtype.bindbill.number",QCP.equals,entityNumber));
        DynamicObject[] tasks = TASKBASESERVICEHELPER.query("id,billlongid,pooltype,personid", filter.toArray());
        // Pool type "0" tasks go to the first map and "1" tasks to the second, each keyed by task
        // id with the personid id as value; tasks of any other pool type appear in neither map.
        Map<Long, Long> toAllocationTaskMap =Arrays.stream(tasks).filter(task -> "0".equals(task.getString("pooltype")))
                .collect(Collectors.toMap(task -> task.getLong("id"), task -> task.getLong("personid.id")));
        Map<Long, Long> processTaskMap =Arrays.stream(tasks).filter(task -> "1".equals(task.getString("pooltype")))
                .collect(Collectors.toMap(task -> task.getLong("id"), task -> task.getLong("personid.id")));
       // The Pair holds the pool-type "0" map first and the "1" map second.
       return  new Pair<>(toAllocationTaskMap,processTaskMap);

    }

}
