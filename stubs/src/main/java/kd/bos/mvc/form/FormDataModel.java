package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the platform's form model: holds one data entity. A field the data entity holds or
 * declares is a header field; otherwise it belongs to the entry whose row type declares it or
 * whose rows already hold it. Entry values are read and written by row (row 0 when none is given).
 */
public class FormDataModel implements IDataModel {
    private final DynamicObject dataEntity;

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** Nothing reads a changed mark here, so none is kept. */
    @Override
    public void setDataChanged(boolean dataChanged) {
    }

    /**
     * Entry fields read row 0 here (null when the entry has no rows), and setValue without a row
     * writes row 0, where the platform uses the entry's current focused row.
     */
    @Override
    public Object getValue(String key) {
        DynamicObjectCollection entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        return entry.isEmpty() ? null : entry.get(0).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, 0);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObjectCollection entry = entryOf(key);
        if (entry == null) {
            dataEntity.set(key, value);
        } else {
            entry.get(row).set(key, value);
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        entry.addNew();
        return entry.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    /** No change events are raised here, so there is nothing to hold back while initialising. */
    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    /** The entry the field belongs to, or null for a header field (one the data entity holds or declares). */
    private DynamicObjectCollection entryOf(String key) {
        if (dataEntity.containsProperty(key)) {
            return null;
        }
        if (dataEntity.getDynamicObjectType() != null) {
            for (IDataEntityProperty p : dataEntity.getDynamicObjectType().getProperties()) {
                if (p instanceof DynamicProperty && EntityStore.COLLECTION.equals(((DynamicProperty) p).getRefEntity())) {
                    getEntryEntity(p.getName());
                }
            }
        }
        for (Map.Entry<String, Object> e : dataEntity.values().entrySet()) {
            if (!(e.getValue() instanceof DynamicObjectCollection) || e.getKey().equals(key)) {
                continue;
            }
            DynamicObjectCollection entry = (DynamicObjectCollection) e.getValue();
            if (entry.getDynamicObjectType() != null && entry.getDynamicObjectType().getProperty(key) != null) {
                return entry;
            }
            for (DynamicObject row : entry) {
                if (row.values().containsKey(key)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
