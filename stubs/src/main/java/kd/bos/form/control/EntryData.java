package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform's data of an entry grid: the rows it shows. */
public class EntryData {
    private final DynamicObject[] dataEntitys;

    public EntryData(DynamicObject[] dataEntitys) {
        this.dataEntitys = dataEntitys;
    }

    public DynamicObject[] getDataEntitys() {
        return dataEntitys;
    }
}
