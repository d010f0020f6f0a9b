package kd.bos.entity.report;

/** Stand-in for the platform's report filter item: a filter field's name and the value chosen for it. */
public class FilterItemInfo {
    private final String propName;
    private final Object value;

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }
}
