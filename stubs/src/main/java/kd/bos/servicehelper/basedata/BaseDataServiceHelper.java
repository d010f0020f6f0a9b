package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's base-data service: presets the use range of base-data records as
 * rows of "bd_userange" in the in-memory store (entitynumber, tablename, appnumber, dataid,
 * useorg, istree), one row per record, replacing the record's earlier row.
 */
public class BaseDataServiceHelper {
    private static final String ENTITY = "bd_userange";

    public static void presetCtrlOrgUseRangData(String appNumber, String entityNumber, String tableName,
                                                Map<Long, Long> dataOrgMap, boolean isTreeType) {
        for (Map.Entry<Long, Long> e : dataOrgMap.entrySet()) {
            List<DynamicObject> old = EntityStore.select(ENTITY, new QFilter[]{
                    new QFilter("entitynumber", "=", entityNumber), new QFilter("dataid", "=", e.getKey())});
            DynamicObject row = new DynamicObject(EntityStore.type(ENTITY));
            if (!old.isEmpty()) {
                row.set("id", old.get(0).getPkValue());
            }
            row.set("entitynumber", entityNumber);
            row.set("tablename", tableName);
            row.set("appnumber", appNumber);
            row.set("dataid", e.getKey());
            row.set("useorg", e.getValue());
            row.set("istree", isTreeType);
            EntityStore.put(ENTITY, row);
        }
    }
}
