/*
 * Holds the fixed cell layout and text-sizing rules for the 15- and 99-edition cadre résumé
 * templates. Each layout entry is a WordDownCellParam of key, table index, row and column. The two
 * edition lists share baseCells and differ only in their row-2 and row-3 cells. Fillers call
 * getFontSize with a key and its text to shrink long text, and getRowMax to know how many rows a
 * list may span.
 */
package kd.sihc.soebs.business.domain.word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sihc.soebs.common.entity.word.WordDownCellParam;

/**
 * 干部履历表（15版、99版）Word模板参数：单元格位置、字号与简历行数。
 * 两版模板都是第一张表填基本信息（第7列为照片），第二张表第2行起填简历，每行一条。
 */
public class DownLoadWordParamService {

    /**
     * 简历所在的表格
     */
    private static final int RESUME_PAGE = 1;

    /**
     * 简历表可填写的行数
     */
    private static final int RESUME_ROW_MAX = 5;

    /**
     * 默认字号（小四）
     */
    private static final int FONT_SIZE = 12;

    /**
     * 单元格在默认字号下一行能容纳的字数
     */
    private static final Map<String, Integer> CELL_CHARS = new HashMap<>(32);

    static {
        // Characters that fit on one line at size 12. Keys absent here, such as headportrait,
        // always get size 12.
        CELL_CHARS.put("fullname", 4);
        CELL_CHARS.put("gendertext", 4);
        CELL_CHARS.put("birthday", 7);
        CELL_CHARS.put("flok", 4);
        CELL_CHARS.put("nativeplace", 6);
        CELL_CHARS.put("birthplace", 6);
        CELL_CHARS.put("politicalstatus", 6);
        CELL_CHARS.put("education", 6);
        CELL_CHARS.put("degree", 6);
        CELL_CHARS.put("fteducation", 6);
        CELL_CHARS.put("ftmajor", 6);
        CELL_CHARS.put("ojeducation", 6);
        CELL_CHARS.put("ojmajor", 6);
        CELL_CHARS.put("workunitposition", 6);
        CELL_CHARS.put("resume", 38);
    }

    /**
     * 15版干部履历表的单元格（每次调用新建，调用方可写入值）
     */
    public static List<WordDownCellParam> getWordDown15Cell() {
        List<WordDownCellParam> cells = baseCells();
        cells.add(new WordDownCellParam("fteducation", 0, 2, 1));
        cells.add(new WordDownCellParam("ftmajor", 0, 2, 3));
        cells.add(new WordDownCellParam("politicalstatus", 0, 2, 5));
        cells.add(new WordDownCellParam("ojeducation", 0, 3, 1));
        cells.add(new WordDownCellParam("ojmajor", 0, 3, 3));
        cells.add(new WordDownCellParam("workunitposition", 0, 3, 5));
        return cells;
    }

    /**
     * 99版干部履历表的单元格（每次调用新建，调用方可写入值）
     */
    public static List<WordDownCellParam> getWordDown99Cell() {
        List<WordDownCellParam> cells = baseCells();
        // The same keys can sit in different columns per edition: politicalstatus is column 1 here
        // but column 5 in the 15 edition.
        cells.add(new WordDownCellParam("politicalstatus", 0, 2, 1));
        cells.add(new WordDownCellParam("education", 0, 2, 3));
        cells.add(new WordDownCellParam("degree", 0, 2, 5));
        cells.add(new WordDownCellParam("workunitposition", 0, 3, 1));
        return cells;
    }

    private static List<WordDownCellParam> baseCells() {
        List<WordDownCellParam> cells = new ArrayList<>(16);
        cells.add(new WordDownCellParam("fullname", 0, 0, 1));
        cells.add(new WordDownCellParam("gendertext", 0, 0, 3));
        cells.add(new WordDownCellParam("birthday", 0, 0, 5));
        cells.add(new WordDownCellParam("headportrait", 0, 0, 6));
        cells.add(new WordDownCellParam("flok", 0, 1, 1));
        cells.add(new WordDownCellParam("nativeplace", 0, 1, 3));
        cells.add(new WordDownCellParam("birthplace", 0, 1, 5));
        // The résumé starts at row 1 of table RESUME_PAGE; together with getRowMax it spans rows 1
        // through 5.
        cells.add(new WordDownCellParam("resume", RESUME_PAGE, 1, 0));
        return cells;
    }

    /**
     * 按最长一行的字数取字号：不超过单元格容量用小四（12），超出不到一半用10，再长用9
     *
     * @param key   单元格参数标识
     * @param value 填写的文本
     * @return 字号
     */
    public static int getFontSize(String key, String value) {
        Integer cellChars = CELL_CHARS.get(key);
        if (cellChars == null || value == null) {
            return FONT_SIZE;
        }
        int length = 0;
        // Length is counted in Java chars, and only the longest line matters, however short the
        // other lines are.
        for (String line : value.split("\n")) {
            length = Math.max(length, line.length());
        }
        if (length <= cellChars) {
            return FONT_SIZE;
        }
        // Example with capacity 4: 5 characters give 10 because 10 ≤ 12, and 7 give 9 because 14 >
        // 12. For the résumé's 38, up to 57 characters give 10.
        return length * 2 <= cellChars * 3 ? 10 : 9;
    }

    /**
     * 表格中多行列表可填写的行数：简历表为5行，其余表格只填本行
     *
     * @param page 表格序号
     * @return 行数
     */
    public static int getRowMax(int page) {
        // Only the résumé table spans several rows; every other table fills just its starting row.
        return page == RESUME_PAGE ? RESUME_ROW_MAX : 1;
    }
}
