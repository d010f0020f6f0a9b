package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's data set: an iterable of query rows taken from the store or a list. */
public class DataSet implements Iterable<DynamicObject> {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public Iterator<DynamicObject> iterator() {
        return rows.iterator();
    }
}
