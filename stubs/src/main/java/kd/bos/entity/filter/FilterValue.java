package kd.bos.entity.filter;

/** Stand-in for the platform's filter value: one value of a filter row (a JSON bean). */
public class FilterValue {
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
