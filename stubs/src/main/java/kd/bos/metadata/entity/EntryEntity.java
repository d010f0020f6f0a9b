package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform's entry entity design: its table and its items. */
public class EntryEntity extends EntityItem<DynamicObjectType> {
    private String tableName;
    private final List<EntityItem<?>> items = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
