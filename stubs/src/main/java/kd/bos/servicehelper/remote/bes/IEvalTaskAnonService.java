package kd.bos.servicehelper.remote.bes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the bes anonymous-evaluation service of the HR platform. The anonymous
 * configuration is the "bes_anonconfig" row of the in-memory store; accounts are kept as
 * "bes_anonaccount" rows (task, evaluatee, evaluator, account).
 */
public class IEvalTaskAnonService {

    /** The values of the configuration row; empty when there is none. */
    public Map<String, Object> getAnonConfig() {
        List<DynamicObject> rows = EntityStore.rows("bes_anonconfig");
        return rows.isEmpty() ? new LinkedHashMap<>() : new LinkedHashMap<>(rows.get(0).values());
    }

    /** Keeps an account "task-evaluatee-evaluator" for {taskId, evaluatee, evaluator}; answers {success, account}. */
    public Map<String, Object> generateAnonAccount(Map<String, Object> info) {
        String account = info.get("taskId") + "-" + info.get("evaluatee") + "-" + info.get("evaluator");
        DynamicObject row = new DynamicObject(EntityStore.type("bes_anonaccount"));
        row.set("task", info.get("taskId"));
        row.set("evaluatee", info.get("evaluatee"));
        row.set("evaluator", info.get("evaluator"));
        row.set("account", account);
        EntityStore.put("bes_anonaccount", row);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", EntityStore.find(IEvalTaskService.TASK, info.get("taskId")) != null);
        out.put("account", account);
        return out;
    }
}
