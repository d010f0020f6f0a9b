package kd.sihc.soebs.common.enums;

/**
 * 事件订阅子业务场景
 */
public enum SubBusinessSceneEnum {
    ;

    private final String code;

    SubBusinessSceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
