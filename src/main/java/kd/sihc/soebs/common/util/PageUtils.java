/*
 * Builds page ids by joining their parts with underscores.
 */
package kd.sihc.soebs.common.util;

/**
 * 页面工具类
 */
public class PageUtils {

    private PageUtils() {
    }

    /**
     * 生成页面id：同一根页面下同一应用、表单与数据只打开一个页面
     *
     * @param id         数据id
     * @param appId      应用
     * @param formId     表单
     * @param rootPageId 根页面id
     * @return 页面id
     */
    public static String getPageId(String id, String appId, String formId, String rootPageId) {
        // For example root page r1, app a, form f and id 100 give "r1_a_f_100"; a null part
        // appears as the text null.
        return rootPageId + "_" + appId + "_" + formId + "_" + id;
    }
}
