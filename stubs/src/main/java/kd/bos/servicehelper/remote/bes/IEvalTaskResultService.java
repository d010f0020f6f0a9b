package kd.bos.servicehelper.remote.bes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/** Stand-in for the bes evaluation-result service of the HR platform (tasks and relations: see IEvalTaskService). */
public class IEvalTaskResultService {

    /** {taskId, status, total, finished}: the task's status and how many of its relations have finished. */
    public Map<String, Object> getEvalTaskResult(Long taskId) {
        DynamicObject task = EntityStore.find(IEvalTaskService.TASK, taskId);
        List<DynamicObject> relations = EntityStore.select(IEvalTaskService.RELATION,
                new QFilter[]{new QFilter("task", "=", taskId)});
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("taskId", taskId);
        out.put("status", task == null ? null : task.getString("status"));
        out.put("total", relations.size());
        out.put("finished", relations.stream().filter(r -> r.getBoolean("finished")).count());
        return out;
    }
}
