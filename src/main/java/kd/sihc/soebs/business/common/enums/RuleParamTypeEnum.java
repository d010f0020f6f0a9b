/*
 * Lists the parameter types a rule condition can take, each paired with the string code that
 * getValue returns.
 */
package kd.sihc.soebs.business.common.enums;

/**
 * 规则条件参数类型
 */
public enum RuleParamTypeEnum {
    /**
     * bool类型
     */
    BOOLEAN("boolean"),
    /**
     * 时间类型
     */
    DATE("date"),
    /**
     * 字符串类型
     */
    STRING("string"),
    /**
     * 数字类型
     */
    NUMBER("number"),

    /**
     * 枚举类型
     */
    ENUM("enum"),

    /**
     * 基础资料类型
     */
    DYNAMICOBJECT("dynamicObject");

    /**
     * Fixed for each constant, for example "dynamicObject" for DYNAMICOBJECT.
     */
    private String value;

    RuleParamTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
