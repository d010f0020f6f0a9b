package kd.sdk.sihc.soebs.business.extpoint.report;

import java.util.Date;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 干部档案快照报表查询条件扩展插件
 */
public interface ICadreFileSnapReportExtPlugin {

    /**
     * 追加扩展查询条件
     *
     * @param filterInfo 报表过滤信息
     * @param filter     已含全部标准条件的查询条件，扩展条件直接追加到该条件上
     */
    void addExtQueryFilter(FilterInfo filterInfo, QFilter filter);

    /**
     * 扩展历史查询日期
     *
     * @param filterInfo 报表过滤信息
     * @return 历史查询日期；返回 null 时由标准产品取结束日期
     */
    Date addExtHisQueryDate(FilterInfo filterInfo);
}
