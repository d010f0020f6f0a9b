package kd.bos.xdb.tablemanager.meta;

/**
 * Stand-in for the platform's table column: name, SQL data type, length (0 for none) and default.
 * A default given as a string is SQL text when it is quoted or a number, otherwise a string value.
 */
public class Column {
    private String columnName;
    private String dataType;
    private long dataLength;
    private Object dataDefault;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public Object getDataDefault() {
        return dataDefault;
    }

    public void setDataDefault(Object dataDefault) {
        this.dataDefault = dataDefault;
    }
}
