/*
 * Lists the common document property names, as lowercase keys, that mapping by matching property
 * name skips.
 */
package kd.sihc.soebs.common.enums.maprel;

/**
 * 同名属性映射时忽略的属性：由映射处理自行赋值的单据公共字段
 */
public enum IgnorePropertyEnum {

    BILLNO("billno"),

    BILLSTATUS("billstatus"),

    CREATOR("creator"),

    MODIFIER("modifier"),

    AUDITOR("auditor"),

    CREATETIME("createtime"),

    MODIFYTIME("modifytime"),

    AUDITDATE("auditdate");

    private final String code;

    IgnorePropertyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        // Returns the property key, e.g. CREATETIME gives "createtime".
        return code;
    }
}
