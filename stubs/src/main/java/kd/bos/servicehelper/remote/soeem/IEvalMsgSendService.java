package kd.bos.servicehelper.remote.soeem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the soeem evaluation-message service: keeps one "soeem_evalmsg" row (task,
 * evaluator, scene, app) in the in-memory store for each evaluator of the tasks who has not
 * finished (relations: "bes_evalrelation" rows task, evaluator, finished); answers {success, count}.
 */
public class IEvalMsgSendService {

    public Map<String, Object> send(List<Long> taskIds, Long sceneId, String appNumber) {
        List<Long> sent = new ArrayList<>();
        for (Long taskId : taskIds) {
            for (DynamicObject relation : EntityStore.select("bes_evalrelation", new QFilter[]{
                    new QFilter("task", "=", taskId), new QFilter("finished", "!=", Boolean.TRUE)})) {
                DynamicObject msg = new DynamicObject(EntityStore.type("soeem_evalmsg"));
                msg.set("task", taskId);
                msg.set("evaluator", relation.get("evaluator"));
                msg.set("scene", sceneId);
                msg.set("app", appNumber);
                EntityStore.put("soeem_evalmsg", msg);
                sent.add((Long) msg.getPkValue());
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", true);
        out.put("count", sent.size());
        return out;
    }
}
