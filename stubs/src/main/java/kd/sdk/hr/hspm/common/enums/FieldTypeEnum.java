package kd.sdk.hr.hspm.common.enums;

/**
 * Stand-in for the person-file field types, keyed by the class name of an entity property. The
 * callers imply no property class and type pair, so no type is known and every lookup finds none.
 */
public enum FieldTypeEnum {
    ;

    private final String code;
    private final String type;

    FieldTypeEnum(String code, String type) {
        this.code = code;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The field type of the given property class name, or null. */
    public static FieldTypeEnum getFieldTypeByCode(String code) {
        for (FieldTypeEnum e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
