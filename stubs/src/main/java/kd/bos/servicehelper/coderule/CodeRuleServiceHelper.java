package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's code rule: per entity, the entity's name after its app prefix in
 * upper case followed by a six-digit increasing number ("soebs_researchtask" -> RESEARCHTASK000001).
 * The first number of an entity follows the highest such number already in its stored rows
 * ("number" or "billno").
 */
public class CodeRuleServiceHelper {
    private static final Map<String, Long> LAST = new ConcurrentHashMap<>();

    /**
     * The data entity and org are ignored and the count is held only in this process; the platform
     * applies the code rule configured for the entity instead.
     */
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        String prefix = prefix(entityNumber);
        long next = LAST.compute(entityNumber, (k, last) -> (last == null ? highestStored(entityNumber, prefix) : last) + 1);
        return prefix + String.format("%06d", next);
    }

    public static List<String> getNumbers(String entityNumber, List<DynamicObject> dataEntities) {
        List<String> out = new ArrayList<>(dataEntities.size());
        for (DynamicObject dataEntity : dataEntities) {
            out.add(getNumber(entityNumber, dataEntity, null));
        }
        return out;
    }

    private static String prefix(String entityNumber) {
        return entityNumber.substring(entityNumber.indexOf('_') + 1).toUpperCase();
    }

    private static long highestStored(String entityNumber, String prefix) {
        long max = 0L;
        for (DynamicObject row : EntityStore.rows(entityNumber)) {
            for (String field : new String[]{"number", "billno"}) {
                Object v = row.values().get(field);
                if (v instanceof String && ((String) v).startsWith(prefix) && ((String) v).substring(prefix.length()).matches("\\d{1,18}")) {
                    max = Math.max(max, Long.parseLong(((String) v).substring(prefix.length())));
                }
            }
        }
        return max;
    }
}
