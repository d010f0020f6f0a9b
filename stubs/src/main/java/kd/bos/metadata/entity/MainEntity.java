package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

/** Stand-in for the platform's main entity design: its table, split tables and items (fields and entries). */
public class MainEntity extends EntityItem<MainEntityType> {
    private String tableName;
    private final List<SplitTable> splitTables = new ArrayList<>();
    private final List<EntityItem<?>> items = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<SplitTable> getSplitTables() {
        return splitTables;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
