package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.EntityItem;

/** Stand-in for the platform's multi-select base-data field design: it keeps its rows in a table of its own. */
public class MulBasedataField extends EntityItem<MulBasedataProp> {
    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
