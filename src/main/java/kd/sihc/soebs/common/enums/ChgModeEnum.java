/*
 * Gives the string codes for how a change record changed: "0" for newly added, "1" for modified.
 */
package kd.sihc.soebs.common.enums;

/**
 * 变动记录变动方式
 */
public enum ChgModeEnum {

    /**
     * 新增
     */
    ADD_NEW("0"),

    /**
     * 修改
     */
    MODIFY("1");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
