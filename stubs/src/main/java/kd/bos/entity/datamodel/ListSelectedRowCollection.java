package kd.bos.entity.datamodel;

import java.util.ArrayList;

/** Stand-in for the platform's selected rows of a list: the primary keys of the selected rows, in order. */
public class ListSelectedRowCollection extends ArrayList<Object> {
    public Object[] getPrimaryKeyValues() {
        return toArray();
    }
}
