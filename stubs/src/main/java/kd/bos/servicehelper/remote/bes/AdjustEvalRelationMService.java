package kd.bos.servicehelper.remote.bes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the bes evaluation-relation service of the HR platform: relations are
 * "bes_evalrelation" rows (task, evaluator, finished) of the in-memory store (see IEvalTaskService).
 */
public class AdjustEvalRelationMService {

    /**
     * Adds a relation for each {taskId, evaluator} not held yet; answers, per task, {success,
     * relationIds} with the relations added (success false for a task that does not exist).
     */
    public Map<Long, Map<String, Object>> adjustEvalRelation(List<Map<String, Object>> relations) {
        Map<Long, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> relation : relations) {
            Long taskId = DynamicObject.toLong(relation.get("taskId"));
            Map<String, Object> result = out.computeIfAbsent(taskId, id -> {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("success", EntityStore.find(IEvalTaskService.TASK, id) != null);
                r.put("relationIds", new ArrayList<Long>());
                return r;
            });
            if (!(Boolean) result.get("success") || !find(taskId, relation.get("evaluator")).isEmpty()) {
                continue;
            }
            DynamicObject row = new DynamicObject(EntityStore.type(IEvalTaskService.RELATION));
            row.set("task", taskId);
            row.set("evaluator", relation.get("evaluator"));
            row.set("finished", false);
            EntityStore.put(IEvalTaskService.RELATION, row);
            ((List<Long>) result.get("relationIds")).add((Long) row.getPkValue());
        }
        return out;
    }

    /** For each {taskId, evaluator}: the same values and canDelete, true when the evaluator has not finished. */
    public List<Map<String, Object>> deleteEvalRelaVerify(List<Map<String, Object>> accounts) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> account : accounts) {
            Map<String, Object> verified = new LinkedHashMap<>(account);
            verified.put("canDelete", find(DynamicObject.toLong(account.get("taskId")), account.get("evaluator"))
                    .stream().noneMatch(r -> r.getBoolean("finished")));
            out.add(verified);
        }
        return out;
    }

    private static List<DynamicObject> find(Long taskId, Object evaluator) {
        return EntityStore.select(IEvalTaskService.RELATION, new QFilter[]{new QFilter("task", "=", taskId),
                new QFilter("evaluator", "=", evaluator)});
    }
}
