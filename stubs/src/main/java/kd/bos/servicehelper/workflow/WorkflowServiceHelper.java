package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's workflow service. Process instances are rows of
 * "wf_processinstance" in the in-memory store (id, businesskey, entitynumber, state). Aborting
 * records state "aborted" on the row; an aborted instance is no longer found for its bill.
 */
public class WorkflowServiceHelper {
    private static final String ENTITY = "wf_processinstance";

    /** The id of the bill's running process instance, or null. */
    public static Long getProInsIdByBusinessKeyAndEntityNumber(String businessKey, String entityNumber) {
        List<DynamicObject> rows = EntityStore.select(ENTITY, new QFilter[]{new QFilter("businesskey", "=", businessKey),
                new QFilter("entitynumber", "=", entityNumber), new QFilter("state", "!=", "aborted")});
        return rows.isEmpty() ? null : DynamicObject.toLong(rows.get(0).getPkValue());
    }

    public static void abortProcessInstance(Long processInstanceId) {
        DynamicObject row = EntityStore.find(ENTITY, processInstanceId);
        if (row == null) {
            row = new DynamicObject(EntityStore.type(ENTITY));
            row.set("id", processInstanceId);
        }
        row.set("state", "aborted");
        EntityStore.put(ENTITY, row);
    }
}
