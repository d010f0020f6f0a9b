/*
 * Builds common query filters: shared constants that require current version, data status and
 * business status to be "1", an id "in" filter, and two fresh lists that combine the constants.
 */
package kd.sihc.soebs.business.common.utils;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 公共方法
 *
 */
public class FilterUtils {

    /**
     * 当前版本
     */
    public static final QFilter CUR_VER_FILTER = new QFilter("iscurrentversion", "=", "1");

    /**
     * 数据状态
     */
    public static final QFilter DATA_STATUS_FILTER = new QFilter("datastatus", "=", "1");

    /**
     * 业务状态
     */
    public static final QFilter BUS_FILTER = new QFilter("businessstatus", "=", "1");

    /**
     * Filters on id being in the given list; the list is handed to QFilter as it is.
     */
    public static <T> QFilter getIdInFilter(List<T> idList) {
        return new QFilter("id", "in", idList);
    }

    /**
     * 获取当前版本生效状态过滤
     * @return {@link List}
     */
    public static List<QFilter> getCurVerEffectFilter() {
        // Each call returns a new list, but the filters inside it are the shared constants.
        return Lists.newArrayList(CUR_VER_FILTER, DATA_STATUS_FILTER, BUS_FILTER);
    }

    /**
     * 获取当前版本状态过滤
     * @return {@link List}
     */
    public static List<QFilter> getCurVerFilter() {
        return Lists.newArrayList(CUR_VER_FILTER, DATA_STATUS_FILTER);
    }
}
