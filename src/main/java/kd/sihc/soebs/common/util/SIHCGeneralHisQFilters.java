/*
 * Shares two ready-made query filters for history models, one selecting the current version and
 * one selecting effective data, each comparing its field with the string "1".
 */
package kd.sihc.soebs.common.util;

import kd.bos.orm.query.QFilter;

/**
 * 历史模型通用过滤条件
 */
public class SIHCGeneralHisQFilters {

    private SIHCGeneralHisQFilters() {
    }

    /**
     * 当前版本
     */
    public static final QFilter CURRENTVERSION = new QFilter("iscurrentversion", "=", "1");

    /**
     * 已生效
     */
    public static final QFilter EFFECTED = new QFilter("datastatus", "=", "1");
}
