/*
 * Enumerates age-limit types for holding a post, each with a string code and a Chinese
 * description, and offers lookups by either.
 */
package kd.sihc.soebs.common.enums;

/**
 * 任职年龄界限类型
 */
public enum AgeTimeLimitTypeConstants {

    BEFORE_REFORM_60("0", "改革前任职年龄界限为60岁"),

    BEFORE_REFORM_61("1", "改革前任职年龄界限为61岁"),

    BEFORE_REFORM_63("2", "改革前任职年龄界限为63岁"),

    BEFORE_REFORM_64("3", "改革前任职年龄界限为64岁"),

    BEFORE_REFORM_65("4", "改革前任职年龄界限为65岁"),

    BEFORE_REFORM_66("5", "改革前任职年龄界限为66岁"),

    /**
     * Codes follow declaration order, not age order: the 55-year type has code "6", after the
     * 66-year type.
     */
    BEFORE_REFORM_55("6", "改革前任职年龄界限为55岁"),

    LIMIT_63("7", "任职年龄界限为63岁"),

    LIMIT_65("8", "任职年龄界限为65岁"),

    REACHED("9", "已到龄人员");

    private final String code;

    private final String description;

    AgeTimeLimitTypeConstants(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取类型
     *
     * @param code 编码
     * @return 类型，未知编码返回 null
     */
    public static AgeTimeLimitTypeConstants getByCode(String code) {
        // Scans all ten values in order and compares with type.code.equals(code), so a null
        // argument just matches nothing and returns null; e.g. "7" returns LIMIT_63.
        for (AgeTimeLimitTypeConstants type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 按描述取类型
     *
     * @param description 描述
     * @return 类型，未知描述返回 null
     */
    public static AgeTimeLimitTypeConstants getByDescription(String description) {
        // Needs the exact description text, e.g. "已到龄人员" returns REACHED; any other spelling or
        // null returns null.
        for (AgeTimeLimitTypeConstants type : values()) {
            if (type.description.equals(description)) {
                return type;
            }
        }
        return null;
    }
}
