/*
 * Describes one Word template substitution: the variable to replace, its value, the replacement
 * type and optional font styling. It is Serializable, so it can be passed between services.
 */
package kd.sdk.sihc.soebs.common;

import java.io.Serializable;

/**
 * Word模板替换参数
 */
public class WordDownParam implements Serializable {
    // 序列化
    private static final long serialVersionUID = 1L;
    /**
     * 模板变量
     */
    private String key;
    /**
     * 替换值：文本、图片路径或列表
     */
    private Object value;
    /**
     * 替换类型
     */
    private String type;
    /**
     * 是否加粗
     */
    private boolean bold;
    /**
     * 字体
     */
    private String fontFamily;
    /**
     * 字号，0 表示沿用模板
     */
    private int fontSize;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Defaults to false, so text is not bolded unless a caller sets it.
     */
    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * Null when not set; the field's own comment gives no default font for that case.
     */
    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    /**
     * An int that defaults to 0, which the field comment treats as keeping the template's size;
     * any other value overrides it.
     */
    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
