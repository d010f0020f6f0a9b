/*
 * Holds the type string for report schemes; its one constant maps to "reportrapidaccess".
 */
package kd.sihc.soebs.common.enums;

/**
 * 报表方案类型
 */
public enum ReportTypeEnum {

    /**
     * 快速查询报表
     */
    REPORTRAPIDACCESS("reportrapidaccess");

    private final String type;

    ReportTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
