/*
 * Describes one Word template cell to fill: its key and table, row and column position, which are
 * fixed at construction, plus a fill type and value that are set afterwards.
 */
package kd.sihc.soebs.common.entity.word;

/**
 * Word 模板单元格参数：单元格位置（表格、行、列）与填充的值
 */
public class WordDownCellParam {

    /**
     * 参数标识
     */
    private String key;

    /**
     * 表格序号
     */
    private int page;

    /**
     * 行号
     */
    private int row;

    /**
     * 列号
     */
    private int col;

    /**
     * 填充类型
     */
    private String type;

    /**
     * 填充值
     */
    private Object value;

    /**
     * Only the position is set here; type and value stay null until their setters are called.
     */
    public WordDownCellParam(String key, int page, int row, int col) {
        this.key = key;
        this.page = page;
        this.row = row;
        this.col = col;
    }

    public String getKey() {
        return key;
    }

    public int getPage() {
        return page;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
