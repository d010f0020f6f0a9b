package kd.bos.servicehelper.remote.hrcs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;

/**
 * Stand-in for the hrcs activity-workflow query service of the HR platform. A bill's workflow is
 * its running process instance, a "wf_processinstance" row (see WorkflowServiceHelper) found by
 * the bill's id and entity number. The flow nodes it hands out are remembered with the instance
 * they stand for.
 */
public class IHRCSActivityWfQueryService {
    private static final Map<WFFlowNode, Long> NODES = new WeakHashMap<>();

    /** One flow node for each bill that has a running process instance. */
    public List<WFFlowNode> queryWFFlowNodes(List<DynamicObject> bills) {
        List<WFFlowNode> out = new ArrayList<>();
        for (DynamicObject bill : bills) {
            Long instanceId = instanceId(bill);
            if (instanceId != null) {
                WFFlowNode node = new WFFlowNode();
                synchronized (NODES) {
                    NODES.put(node, instanceId);
                }
                out.add(node);
            }
        }
        return out;
    }

    /** The process instance a node of this service stands for, as JSON; null for another node. */
    public String turnToPaintableData(WFFlowNode node) {
        Long instanceId;
        synchronized (NODES) {
            instanceId = NODES.get(node);
        }
        return instanceId == null ? null : JSON.toJSONString(EntityStore.find("wf_processinstance", instanceId).values());
    }

    /** The bill's running process instance (its values), or an empty map. */
    public Map<String, Object> queryRuntimeActivityNode(DynamicObject bill) {
        Long instanceId = instanceId(bill);
        return instanceId == null ? new LinkedHashMap<>()
                : new LinkedHashMap<>(EntityStore.find("wf_processinstance", instanceId).values());
    }

    static Long instanceId(DynamicObject bill) {
        return WorkflowServiceHelper.getProInsIdByBusinessKeyAndEntityNumber(String.valueOf(bill.getPkValue()),
                bill.getDynamicObjectType().getName());
    }
}
