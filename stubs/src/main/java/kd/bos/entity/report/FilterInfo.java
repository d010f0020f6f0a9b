package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's report filter: the filter items the report's filter panel holds and
 * the common filters by entity number.
 */
public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private final Map<String, QFilter> commFilter = new HashMap<>();

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    /** The item of that field, or null. */
    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }
}
