/*
 * Holds one sort rule: the map key whose value is compared, and the direction applied to that
 * value.
 */
package kd.sihc.soebs.business.domain.sort;

/**
 * 排序规则配置：排序字段及是否升序
 */
public class CadreRuleConfigBean {

    /**
     * 排序字段
     */
    private String fieldKey;

    /**
     * 是否升序
     */
    private boolean ascending;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /**
     * The field defaults to false, so a bean left unset sorts in descending order.
     */
    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
