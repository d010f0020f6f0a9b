/*
 * Maps the change-record sub-type of event subscriptions to its key string "hpfs_chgrecord".
 */
package kd.sihc.soebs.common.enums;

/**
 * 事件订阅子业务类型
 */
public enum SubBusinessTypeEnum {

    /**
     * 变动记录（业务键为变动记录id）
     */
    CHG_RECORD("hpfs_chgrecord");

    private final String code;

    SubBusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
