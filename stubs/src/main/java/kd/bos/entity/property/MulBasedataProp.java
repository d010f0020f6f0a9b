package kd.bos.entity.property;

/** Stand-in for the platform's multi-select base-data property: its name and the base entity its rows refer to. */
public class MulBasedataProp extends FieldProp {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
