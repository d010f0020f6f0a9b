package kd.hrmp.hrpi.business.infrastructure.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * Stand-in for the person app's row-to-map helper. Each property becomes a key; a reference
 * gives its name under the property ("education") and its id under property + "_id"
 * ("education_id"); a multi-language text gives its current text; a date gives a
 * java.sql.Timestamp (callers cast it to Date and also parse its text as "yyyy-MM-dd"); an entry
 * collection gives a list of maps.
 */
public class DynamicTransformUtil {
    public static Map<String, Object> dynamicObjectToMap(DynamicObject row) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            DynamicObject ref = v instanceof DynamicObjectCollection ? null : row.getDynamicObject(key);
            if (v instanceof DynamicObjectCollection) {
                map.put(key, dynamicAllPropListToMap((DynamicObjectCollection) v));
            } else if (ref != null) {
                map.put(key, ref.getLocaleString("name").getLocaleValue());
                map.put(key + "_id", ref.getPkValue());
            } else if (v instanceof ILocaleString) {
                map.put(key, ((ILocaleString) v).getLocaleValue());
            } else if (v instanceof java.util.Date) {
                map.put(key, new java.sql.Timestamp(((java.util.Date) v).getTime()));
            } else {
                map.put(key, v);
            }
        }
        return map;
    }

    public static List<Map<String, Object>> dynamicAllPropListToMap(List<DynamicObject> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            out.add(dynamicObjectToMap(row));
        }
        return out;
    }
}
