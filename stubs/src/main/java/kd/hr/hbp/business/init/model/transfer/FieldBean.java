package kd.hr.hbp.business.init.model.transfer;

/** Stand-in for one field of a transferred data row: its name, its value and a value the helpers attach. */
public class FieldBean {
    private final String fieldName;
    private Object fieldValue;
    private Object customValue;

    public FieldBean(String fieldName, Object fieldValue) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }

    public Object getCustomValue() {
        return customValue;
    }

    public void setCustomValue(Object customValue) {
        this.customValue = customValue;
    }
}
