package kd.bos.servicehelper.remote.task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the shared-service-centre task service. Tasks are "task_task" rows of the
 * in-memory store (billlongid, billtype whose bindbill.number is the bill's entity, personid,
 * tasklevel, sourcetype, pooltype, state); a new task waits for allocation (pooltype "0", state
 * "created", no personid). Each call answers {success, ...}; success is false when the task asked
 * for does not exist.
 */
public class ITaskService {
    private static final String TASK = "task_task";

    /** Creates a task for {entityNumber, billId, taskLevel, sourceType}; answers {success, taskId}. */
    public Map<String, Object> createTask4HRNotActivity(Map<Object, Object> params) {
        DynamicObject task = new DynamicObject(EntityStore.type(TASK));
        task.set("billlongid", params.get("billId"));
        DynamicObject bill = new DynamicObject(EntityStore.type("bos_entityobject"));
        bill.set("number", params.get("entityNumber"));
        DynamicObject billType = new DynamicObject(EntityStore.type("task_billtype"));
        billType.set("bindbill", bill);
        task.set("billtype", billType);
        task.set("personid", null);
        task.set("tasklevel", params.get("taskLevel"));
        task.set("sourcetype", params.get("sourceType"));
        task.set("pooltype", "0");
        task.set("state", "created");
        EntityStore.put(TASK, task);
        return result(true, "taskId", task.getPkValue());
    }

    /** The tasks of {billId} (their values); answers {success, data}. */
    public Map<String, Object> taskQueryByBillId(Map<String, Object> params) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (DynamicObject task : EntityStore.select(TASK, new QFilter[]{new QFilter("billlongid", "=", params.get("billId"))})) {
            tasks.add(new LinkedHashMap<>(task.values()));
        }
        return result(true, "data", tasks);
    }

    /** Completes the task {taskId}. */
    public Map<String, Object> taskApproveByComplete(Map<String, Object> params) {
        return setState(params, "completed");
    }

    /** Terminates the task {taskId}. */
    public Map<String, Object> taskApproveByTerminate(Map<String, Object> params) {
        return setState(params, "terminated");
    }

    /** Removes the task {taskId}. */
    public Map<String, Object> taskDeleteByTaskId(Map<String, Object> params) {
        return result(EntityStore.remove(TASK, params.get("taskId")), "taskId", params.get("taskId"));
    }

    private static Map<String, Object> setState(Map<String, Object> params, String state) {
        DynamicObject task = EntityStore.find(TASK, params.get("taskId"));
        if (task != null) {
            task.set("state", state);
        }
        return result(task != null, "taskId", params.get("taskId"));
    }

    private static Map<String, Object> result(boolean success, String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", success);
        out.put(key, value);
        return out;
    }
}
