package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.EntityStore;

/** Stand-in for the platform's row helper: copies values between rows and turns rows into maps. */
public class HRDynamicObjectUtils {
    /** Copies every value but the id from source to target; an entry collection becomes the target's own list of the same rows. */
    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, null);
    }

    public static void copy(DynamicObject source, DynamicObject target, java.util.Collection<String> ignoreFields) {
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            if ("id".equals(e.getKey()) || ignoreFields != null && ignoreFields.contains(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                v = new DynamicObjectCollection(rows.getDynamicObjectType(), target, rows);
            }
            target.set(e.getKey(), v);
        }
    }

    /**
     * Copies every value but the id from source to target; with copyEntries the entry rows are
     * copied as new rows, so the target does not share them with the source.
     */
    public static void copy(DynamicObject source, DynamicObject target, boolean copyEntries) {
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            if ("id".equals(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (copyEntries && v instanceof DynamicObjectCollection) {
                DynamicObjectCollection coll = target.getDynamicObjectCollection(e.getKey());
                coll.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    coll.add(EntityStore.copy(row, null));
                }
                continue;
            }
            target.set(e.getKey(), v);
        }
    }

    public static List<Map<String, Object>> serializeToMap(DynamicObject[] rows, DynamicObjectType type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            out.add(convertDynamicObjectToMap(row));
        }
        return out;
    }

    /** The row's values by property name; a reference gives its id, an entry collection a list of maps. */
    public static Map<String, Object> convertDynamicObjectToMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                v = serializeToMap(((DynamicObjectCollection) v).toArray(new DynamicObject[0]), null);
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            map.put(e.getKey(), v);
        }
        return map;
    }
}
