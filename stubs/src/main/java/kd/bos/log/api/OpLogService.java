package kd.bos.log.api;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in implementation of the operation log service (handed out by kd.bos.service.ServiceFactory):
 * keeps each entry as a row of "bos_log_operation" in the in-memory store (user, bizapp, bizobj,
 * optime, clienttype, clientip, opkey, opname, opdesc, opdescargs).
 */
public class OpLogService implements ILogService {
    private static final String ENTITY = "bos_log_operation";

    @Override
    public void addLog(OpLogAppInfo info) {
        DynamicObject row = new DynamicObject(EntityStore.type(ENTITY));
        row.set("user", info.userID);
        row.set("bizapp", info.bizAppID);
        row.set("bizobj", info.bizObjID);
        row.set("optime", info.opTime);
        row.set("clienttype", info.clientType);
        row.set("clientip", info.clientIP);
        row.set("opkey", info.opKey);
        row.set("opname", info.opName);
        row.set("opdesc", info.opDesc);
        row.set("opdescargs", info.opDescArgs == null ? null : Arrays.asList(info.opDescArgs));
        EntityStore.put(ENTITY, row);
    }
}
