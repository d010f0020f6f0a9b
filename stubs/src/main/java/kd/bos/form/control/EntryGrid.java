package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

/** Stand-in for the platform's entry grid: shows the model's entry of its key and holds the selected row indexes. */
public class EntryGrid extends Control {
    private final IDataModel model;
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IDataModel model) {
        super(key);
        this.model = model;
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int... rows) {
        this.selectRows = rows.clone();
    }

    public EntryData getEntryData() {
        return new EntryData(model.getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }
}
