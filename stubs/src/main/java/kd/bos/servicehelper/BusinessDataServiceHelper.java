package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's business data loader, working on the in-memory store: loads hand
 * back copies of stored rows (with a select list, only those properties and the id), keyed by id.
 */
public class BusinessDataServiceHelper {
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        for (DynamicObject row : EntityStore.load(entityName, selectProperties, filters, null)) {
            out.put(row.getPkValue(), row);
        }
        return out;
    }

    /** A copy of the stored row with this id, or null. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObject row = EntityStore.find(entityName, pk);
        return row == null ? null : EntityStore.copy(row, null);
    }

    /** A new, unsaved row of the entity. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityStore.type(entityName));
    }
}
