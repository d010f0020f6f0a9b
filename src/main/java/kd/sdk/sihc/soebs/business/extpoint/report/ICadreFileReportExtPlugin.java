package kd.sdk.sihc.soebs.business.extpoint.report;

import java.util.List;
import java.util.Map;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 干部档案报表查询条件扩展插件
 */
public interface ICadreFileReportExtPlugin {

    /**
     * 追加扩展查询条件
     *
     * @param filterInfo 报表过滤信息
     * @param filter     已含全部标准条件的查询条件，扩展条件直接追加到该条件上
     */
    void addExtQueryFilter(FilterInfo filterInfo, QFilter filter);

    /**
     * 追加或调整扩展关联实体条件
     *
     * @param filterInfo  报表过滤信息
     * @param relationMap 关联实体标识与其有效期条件
     */
    void addExtReletionFilter(FilterInfo filterInfo, Map<String, List<QFilter>> relationMap);
}
