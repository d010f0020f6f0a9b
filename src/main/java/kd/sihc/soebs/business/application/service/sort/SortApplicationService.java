/*
 * Produces the list of records to save after reordering by a sort scheme. sortByRuleConf has
 * CadreSortDomainService compute rule sequence numbers for the queried records and then renumber
 * their user sequence numbers. For the cadre-file history case it can also drop records whose
 * numbers did not change. DEFAULT_FILTER_FUN is a shared builder for grouping filters over the
 * field values found in a batch.
 */
package kd.sihc.soebs.business.application.service.sort;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soebs.business.domain.sort.CadreSortDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 排序应用服务：按排序方案计算规则顺序号、重排用户顺序号，返回待保存的数据
 */
public class SortApplicationService {

    /**
     * 分组过滤条件：字段值取自数据的并集，如 manageorg.id in (数据的管理机构id)
     */
    public static final BiFunction<String, DynamicObject[], QFilter> DEFAULT_FILTER_FUN = (fieldKey, objs) -> {
        // Values are collected into a set, so duplicates collapse; records with manageorg.id 5, 5
        // and 7 give the filter manageorg.id in {5, 7}.
        Set<Long> values = Arrays.stream(objs).map(obj -> obj.getLong(fieldKey)).collect(Collectors.toSet());
        return new QFilter(fieldKey, "in", values);
    };

    /**
     * Resolved once per instance through ServiceFactory and used for both numbering steps.
     */
    private final CadreSortDomainService cadreSortDomainService = ServiceFactory.getService(CadreSortDomainService.class);

    /**
     * 根据排序方案排序
     *
     * @param entityKey             对象标识
     * @param sortConfKey           排序对象 key
     * @param dataFilter            对象过滤条件
     * @param queryFields           要查询的排序字段
     * @param isRemoveNoChangeData  是否移除顺序号无变化的数据（干部档案历史数据）
     * @return 待保存的数据
     */
    public List<DynamicObject> sortByRuleConf(String entityKey, String sortConfKey, List<QFilter> dataFilter,
                                              String queryFields, boolean isRemoveNoChangeData) {
        // 计算规则顺序号
        List<DynamicObject> sortObjs = cadreSortDomainService.setRuleSortNum(entityKey, sortConfKey, queryFields, dataFilter);
        // 重排用户顺序号
        cadreSortDomainService.setUserSortNum(sortObjs);
        // The filter runs only after both numbering steps, so "no change" is judged on the final
        // rule and user numbers.
        if (isRemoveNoChangeData) {
            // This service is looked up only when removal is requested, through its implementation
            // class.
            CadreFileDomainService cadreFileDomainService = ServiceFactory.getService(CadreFileDomainServiceImpl.class);
            return cadreFileDomainService.removeNoChangeData(sortObjs);
        }
        return sortObjs;
    }
}
