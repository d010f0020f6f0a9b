/*
 * Assigns a one-letter code, A to E, to each kind of field mapping, from direct field copy to
 * ignoring the field.
 */
package kd.sihc.soebs.common.enums.maprel;

/**
 * 字段映射类型
 */
public enum FldMapTypeEnum {

    /**
     * 字段映射
     */
    FIELD_MAPPING("A"),

    /**
     * 值映射
     */
    VALUE_MAPPING("B"),

    /**
     * 上一级字段映射
     */
    ONEUP_MAPPING("C"),

    /**
     * 上两级字段映射
     */
    TWOUP_MAPPING("D"),

    /**
     * 忽略映射
     */
    IGNORE_MAPPING("E");

    private final String code;

    FldMapTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
