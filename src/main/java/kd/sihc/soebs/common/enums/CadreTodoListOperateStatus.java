/*
 * Maps the ignored state of a cadre to-do to its code "3"; it is the only constant defined here.
 */
package kd.sihc.soebs.common.enums;

/**
 * 干部待办操作状态（1 待处理，2 已处理，3 已忽略，4 已失效）
 */
public enum CadreTodoListOperateStatus {

    /**
     * 已忽略
     */
    IGNORE("3");

    private final String code;

    CadreTodoListOperateStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
