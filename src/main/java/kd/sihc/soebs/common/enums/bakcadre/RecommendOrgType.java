/*
 * Encodes whether a recommending organization is inner or outer, with code and display name, and
 * NONE as the fallback.
 */
package kd.sihc.soebs.common.enums.bakcadre;

/**
 * 推荐组织类型（1 外部组织：推荐组织与推荐人为文本）
 */
public enum RecommendOrgType {

    /**
     * 无
     */
    NONE("", ""),

    /**
     * 内部组织
     */
    INNER("0", "内部组织"),

    /**
     * 外部组织
     */
    OUTER("1", "外部组织");

    /**
     * 编码
     */
    public final String code;

    /**
     * 名称
     */
    public final String name;

    RecommendOrgType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 按编码或名称取推荐组织类型
     *
     * @param value 编码或名称
     * @return 推荐组织类型，未知值返回 NONE
     */
    public static RecommendOrgType getEnum(String value) {
        // Checks code and name of each value in declaration order, so "0" or "内部组织" gives INNER,
        // while null or unknown text returns NONE.
        for (RecommendOrgType type : values()) {
            if (type.code.equals(value) || type.name.equals(value)) {
                return type;
            }
        }
        return NONE;
    }
}
