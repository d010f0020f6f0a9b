package kd.sdk.sihc.soebs.business.internal;

import java.util.List;
import java.util.Map;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 干部档案报表查询条件扩展支持
 * 标准产品不追加任何扩展条件，查询条件保持传入时的内容
 */
public class CadreFileReportExtSupport {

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
     * 追加或调整扩展关联实体条件
     *
     * @param filterInfo  报表过滤信息
     * @param relationMap 关联实体标识与其有效期条件
     */
    public static void addExtReletionFilter(FilterInfo filterInfo, Map<String, List<QFilter>> relationMap) {
        // 标准产品无扩展关联实体条件
    }
}
