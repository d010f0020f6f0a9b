package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's operation service: runs an operation on rows (or ids) of an entity
 * in the in-memory store. "save" and "confirmchange" store the rows (a new row gets its id),
 * "delete" removes them; any other operation key changes nothing. Every run is recorded; the
 * result succeeds with the ids.
 */
public class OperationServiceHelper {
    /** One operation that was run: its key, entity and ids. */
    public record Executed(String operationKey, String entityNumber, List<Object> ids) {
    }

    private static final List<Executed> EXECUTED = Collections.synchronizedList(new ArrayList<>());

    /**
     * The option is ignored and no validation or operation plugin runs, so the result always
     * succeeds; the platform's operation can fail validation and report it in its result.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        List<Object> ids = new ArrayList<>();
        for (Object data : dataEntities) {
            if ("save".equals(operationKey) || "confirmchange".equals(operationKey)) {
                if (data instanceof DynamicObject) {
                    EntityStore.put(entityNumber, (DynamicObject) data);
                }
            } else if ("delete".equals(operationKey)) {
                EntityStore.remove(entityNumber, data);
            }
            ids.add(data instanceof DynamicObject ? ((DynamicObject) data).getPkValue() : data);
        }
        result.getSuccessPkIds().addAll(ids);
        result.setSuccess(true);
        EXECUTED.add(new Executed(operationKey, entityNumber, ids));
        return result;
    }

    /** The operations run so far, in order. */
    public static List<Executed> executed() {
        return EXECUTED;
    }
}
