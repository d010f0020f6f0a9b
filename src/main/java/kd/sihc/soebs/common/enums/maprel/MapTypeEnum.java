/*
 * Gives each kind of mapping relation a one-letter code from A to E.
 */
package kd.sihc.soebs.common.enums.maprel;

/**
 * 映射关系类型（按编码排序决定处理顺序）
 */
public enum MapTypeEnum {

    /**
     * 单据到单据
     */
    BILL_2_BILL("A"),

    /**
     * 分录到分录
     */
    ENTRY_2_ENTRY("B"),

    /**
     * 分录到单据
     */
    ENTRY_2_BILL("C"),

    /**
     * 子分录到子分录
     */
    SUBENTRY_2_SUBENTRY("D"),

    /**
     * 子分录到单据
     */
    SUBENTRY_2_BILL("E");

    /**
     * Because every code is one letter, sorting the codes as strings yields the same order as
     * declaration, bill-to-bill first.
     */
    private final String code;

    MapTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
