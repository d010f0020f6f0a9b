package kd.hr.hbp.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission service's dimension-value result. In the stand-in host the current
 * user has all values of every dimension, so the list of single values stays empty.
 */
public class DimValueResult {
    private final boolean all = true;
    private final List<Object> dimValueIds = new ArrayList<>();

    public boolean isAll() {
        return all;
    }

    public List<Object> getDimValueIds() {
        return dimValueIds;
    }
}
