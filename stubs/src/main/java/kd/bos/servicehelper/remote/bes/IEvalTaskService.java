package kd.bos.servicehelper.remote.bes;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the bes evaluation-task service of the HR platform. Tasks are "bes_evaltask" rows
 * of the in-memory store (the task information given, plus anonymous, status and enddate);
 * evaluation relations are "bes_evalrelation" rows (task, evaluator, finished). A change answers
 * {success, taskIds} with the ids it changed; success is false when an id has no task.
 */
public class IEvalTaskService {
    static final String TASK = "bes_evaltask";
    static final String RELATION = "bes_evalrelation";

    /** Creates a real-name task from the task information; answers {success, taskId}. */
    public Map<String, Object> createEvalTaskPerRealName(Map<String, Object> taskInfo) {
        return create(taskInfo, false);
    }

    /** Creates an anonymous task from the task information; answers {success, taskId}. */
    public Map<String, Object> createEvalTaskPerAnonymous(Map<String, Object> taskInfo) {
        return create(taskInfo, true);
    }

    public Map<String, Object> startUpEvalTask(List<Long> taskIds) {
        return change(taskIds, "status", id -> "running");
    }

    public Map<String, Object> completeEvalTask(List<Long> taskIds) {
        return change(taskIds, "status", id -> "completed");
    }

    /** Terminates each task of the map; its value is kept as the task's terminatereason. */
    public Map<String, Object> terminateEvalTask(Map<Long, Object> reasons) {
        change(new ArrayList<>(reasons.keySet()), "terminatereason", reasons::get);
        return change(new ArrayList<>(reasons.keySet()), "status", id -> "terminated");
    }

    /** Removes the tasks and their relations. */
    public Map<String, Object> deleteEvalTask(List<Long> taskIds) {
        List<Long> done = new ArrayList<>();
        for (Long taskId : taskIds) {
            if (EntityStore.remove(TASK, taskId)) {
                done.add(taskId);
                for (DynamicObject relation : EntityStore.select(RELATION, new QFilter[]{new QFilter("task", "=", taskId)})) {
                    EntityStore.remove(RELATION, relation.getPkValue());
                }
            }
        }
        return result(done.size() == taskIds.size(), done);
    }

    public Map<String, Object> adjustTaskEndDate(Map<Long, Date> endDates) {
        return change(new ArrayList<>(endDates.keySet()), "enddate", endDates::get);
    }

    /** For each task, the evaluators of its relations that have not finished. */
    public Map<Long, Object> getIncompleteEvaluator(List<Long> taskIds) {
        Map<Long, Object> out = new LinkedHashMap<>();
        for (Long taskId : taskIds) {
            List<Long> evaluators = new ArrayList<>();
            for (DynamicObject relation : EntityStore.select(RELATION, new QFilter[]{
                    new QFilter("task", "=", taskId), new QFilter("finished", "!=", Boolean.TRUE)})) {
                evaluators.add(relation.getLong("evaluator"));
            }
            out.put(taskId, evaluators);
        }
        return out;
    }

    private static Map<String, Object> create(Map<String, Object> taskInfo, boolean anonymous) {
        DynamicObject task = new DynamicObject(EntityStore.type(TASK));
        taskInfo.forEach(task::set);
        task.set("id", null);
        task.set("anonymous", anonymous);
        task.set("status", "created");
        EntityStore.put(TASK, task);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("taskId", task.getPkValue());
        return out;
    }

    private static Map<String, Object> change(List<Long> taskIds, String field, java.util.function.Function<Long, Object> value) {
        List<Long> done = new ArrayList<>();
        for (Long taskId : taskIds) {
            DynamicObject task = EntityStore.find(TASK, taskId);
            if (task != null) {
                task.set(field, value.apply(taskId));
                done.add(taskId);
            }
        }
        return result(done.size() == taskIds.size(), done);
    }

    static Map<String, Object> result(boolean success, Object taskIds) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", success);
        out.put("taskIds", taskIds);
        return out;
    }
}
