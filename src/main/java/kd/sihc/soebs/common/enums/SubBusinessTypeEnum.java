package kd.sihc.soebs.common.enums;

/**
 * 事件订阅子业务类型
 */
public enum SubBusinessTypeEnum {
    ;

    private final String code;

    SubBusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
