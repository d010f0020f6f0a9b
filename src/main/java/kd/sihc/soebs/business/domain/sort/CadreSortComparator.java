/*
 * Orders entries whose values are field maps by a list of rules, each naming a map key and a
 * direction; the rules are tried in list order and the first one that separates two entries
 * decides.
 */
package kd.sihc.soebs.business.domain.sort;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按排序规则比较数据：依次比较每个规则字段的值，升序或降序按规则配置；
 * 空值排在有值之后，基础资料按其 id 比较
 */
public class CadreSortComparator implements Comparator<Map.Entry<Long, Map<String, Object>>> {

    /**
     * List order is priority order, and an empty list makes every pair compare as equal.
     */
    private final List<CadreRuleConfigBean> cadreRuleConfigBeans;

    public CadreSortComparator(List<CadreRuleConfigBean> cadreRuleConfigBeans) {
        this.cadreRuleConfigBeans = cadreRuleConfigBeans;
    }

    @Override
    public int compare(Map.Entry<Long, Map<String, Object>> o1, Map.Entry<Long, Map<String, Object>> o2) {
        // Entry keys are never compared, so entries that are equal on every rule keep the order a
        // stable sort gives them.
        for (CadreRuleConfigBean cadreRuleConfigBean : cadreRuleConfigBeans) {
            String fieldKey = cadreRuleConfigBean.getFieldKey();
            Object value1 = o1.getValue().get(fieldKey);
            Object value2 = o2.getValue().get(fieldKey);
            if (value1 == null || value2 == null) {
                // 空值排在最后，不受升降序影响
                if (value1 != value2) {
                    // A null always sorts after a value, even for descending rules. For example,
                    // values (null, 3) return 1, which places the null second.
                    return value1 == null ? 1 : -1;
                }
                // When both values are null this rule cannot separate them, so the next rule
                // decides.
                continue;
            }
            int result = compareValue(value1, value2);
            if (result != 0) {
                return cadreRuleConfigBean.isAscending() ? result : -result;
            }
        }
        return 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValue(Object value1, Object value2) {
        if (value1 instanceof DynamicObject) {
            // Reference values are compared by primary key rather than by object identity.
            value1 = ((DynamicObject) value1).getPkValue();
        }
        if (value2 instanceof DynamicObject) {
            value2 = ((DynamicObject) value2).getPkValue();
        }
        // Natural order is used only when value2 has value1's class; otherwise both become
        // strings. For example, Long 10 against Integer 9 compares "10" with "9", and "10" sorts
        // first.
        if (value1 instanceof Comparable && value1.getClass().isInstance(value2)) {
            return ((Comparable) value1).compareTo(value2);
        }
        return String.valueOf(value1).compareTo(String.valueOf(value2));
    }
}
