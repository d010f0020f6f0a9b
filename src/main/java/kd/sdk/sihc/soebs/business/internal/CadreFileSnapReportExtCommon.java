package kd.sdk.sihc.soebs.business.internal;

import java.util.Date;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 干部档案快照报表查询条件扩展支持
 * 标准产品不追加任何扩展条件，也不给出扩展历史查询日期
 */
public class CadreFileSnapReportExtCommon {

    /**
     * 追加扩展查询条件
     *
     * @param filterInfo 报表过滤信息
     * @param filter     已含全部标准条件的查询条件
     */
    public static void addExtQueryFilter(FilterInfo filterInfo, QFilter filter) {
        // 标准产品无扩展查询条件
    }

    /**
     * 扩展历史查询日期
     *
     * @param filterInfo 报表过滤信息
     * @return 扩展的历史查询日期；标准产品为 null，由调用方取结束日期
     */
    public static Date addExtHisQueryDate(FilterInfo filterInfo) {
        return null;
    }
}
