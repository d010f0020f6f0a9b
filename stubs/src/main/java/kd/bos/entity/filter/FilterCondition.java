package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's filter condition (a JSON bean): its filter rows. */
public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }
}
