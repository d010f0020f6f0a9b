/*
 * Reads the sort configuration bound to a business entity number from "soebs_cadresortmapping" and
 * returns it in several forms. These are rule beans for sorting in memory, an ORDER BY string,
 * "field asc/desc" arrays, and plain field-key arrays. Rule rows come from the "entryentity" of
 * the linked "cadresortrule". Only rows marked effect are used, ordered by sortnum. The string and
 * array forms always end with employee number ascending and creation time descending as final
 * tie-breakers.
 */
package kd.sihc.soebs.business.domain.sort;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description: 表字段配置 设置字段的排序优先级
 */
public class CadreSortRuleMappingEntityService {
    private static final Log log = LogFactory.getLog(CadreSortRuleMappingEntityService.class);

    /**
     * One static helper for the mapping entity is shared by all methods and instances.
     */
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_cadresortmapping");

    public List<CadreRuleConfigBean> getCadreRuleConfigBean(String sortObjKey) {
        // 排序单 排序规则 分录 effect 是否生效 sortnum 排序 ascendingname 是否升序
        DynamicObject sortRuleMapping = HELPER.loadDynamicObject(new QFilter("bizentity.number", "=", sortObjKey));
        DynamicObject sortRuleConf = sortRuleMapping.getDynamicObject("cadresortrule");
        DynamicObjectCollection coll = sortRuleConf.getDynamicObjectCollection("entryentity");
        List<CadreRuleConfigBean> cadreRuleConfigBeans = Lists.newArrayListWithExpectedSize(coll.size());
        // Filtering and sorting happen in memory here, which gives the same rows and order that
        // querySortConfig gets from its query.
        coll.stream().filter(obj -> obj.getBoolean("effect"))
                .sorted(Comparator.comparing(obj -> obj.getInt("sortnum"))).forEach(obj -> {
            CadreRuleConfigBean cadreRuleConfigBean = new CadreRuleConfigBean();
            cadreRuleConfigBean.setFieldKey(obj.getString("fieldkey"));
            // 1 升序 0 降序
            cadreRuleConfigBean.setAscending("1".equals(obj.getString("ascendingname")));
            cadreRuleConfigBeans.add(cadreRuleConfigBean);
        });
        return cadreRuleConfigBeans;
    }

    /**
     * 根据排序对象编码查询排序规则
     */
    public DynamicObject[] getCadreSortRuleConf(String sortObjKey) {

        // Unlike querySortConfig, this returns both effective and non-effective rows under the
        // aliases name and effect, with no requested order.
        return HELPER.queryOriginalArray("cadresortrule.entryentity.sortfiledname name,cadresortrule.entryentity.effect effect",
                new QFilter("bizentity.number", "=", sortObjKey).toArray());
    }

    /**
     * For example, rows (a, "1") and (b, "0") give "a asc,b desc,employee.empnumber asc,createtime
     * desc". With no rows, only the tie-breakers remain.
     */
    public String getSortRuleOrderByVal(String sortObjKey) {
        DynamicObject[] cadreSortObjArr = querySortConfig(sortObjKey);

        StringBuilder sb = new StringBuilder();
        for (DynamicObject cadreSortObj : cadreSortObjArr) {
            String fieldKey = cadreSortObj.getString("fieldkey");
            sb.append(fieldKey);
            String ascendingName = cadreSortObj.getString("ascendingname");
            if ("1".equals(ascendingName)) {
                sb.append(" asc,");
            } else {
                sb.append(" desc,");
            }
        }

        // The trailing comma left by the loop is followed directly by the fixed tie-breakers, so
        // the string never ends with a comma.
        String orderByVal = sb.append("employee.empnumber asc,createtime desc").toString();
        log.info("sortObjKey: {}, orderByVal: {}", sortObjKey, orderByVal);
        return orderByVal;

    }

    /**
     * 排序单字段数组
     *
     * @param sortObjKey 排序单key
     * @return       [sorttype1 asc, sortType2 desc, ...]
     */
    public String[] getSortFieldsArr(String sortObjKey) {
        // Gives the same order and directions as getSortRuleOrderByVal, but as separate array
        // items.
        DynamicObject[] cadreSortObjArr = querySortConfig(sortObjKey);
        List<String> sortFields = Lists.newArrayListWithExpectedSize(4);
        // 排序字段
        for (DynamicObject cadreSortObj : cadreSortObjArr) {
            String fieldKey = cadreSortObj.getString("fieldkey");
            String ascendingName = cadreSortObj.getString("ascendingname");
            if ("1".equals(ascendingName)) {
                sortFields.add(fieldKey + " asc");
            } else {
                sortFields.add(fieldKey + " desc");
            }
        }
        sortFields.add("employee.empnumber asc");
        sortFields.add("createtime desc");
        return sortFields.toArray(new String[0]);
    }

    /**
     * Returns field keys only, in the same order, with the two tie-breaker fields appended, for
     * use as a query field list.
     */
    public String[] getSortFieldsQueryKeyArr(String sortObjKey) {
        DynamicObject[] cadreSortObjArr = querySortConfig(sortObjKey);
        List<String> sortFields = Lists.newArrayListWithExpectedSize(4);
        // 排序字段
        for (DynamicObject cadreSortObj : cadreSortObjArr) {
            sortFields.add(cadreSortObj.getString("fieldkey"));
        }
        sortFields.add("employee.empnumber");
        sortFields.add("createtime");
        return sortFields.toArray(new String[0]);
    }

    private static DynamicObject[] querySortConfig(String sortObjKey) {
        QFilter numberFilter = new QFilter("bizentity.number", "=", sortObjKey);
        // Only effective rule rows match. The query itself orders rows by sortnum, and the
        // fieldkey and ascendingname aliases are the names the callers read.
        QFilter effectFilter = new QFilter("cadresortrule.entryentity.effect", "=", "1");

        return HELPER.queryOriginalArray("cadresortrule.entryentity.fieldkey fieldkey,cadresortrule.entryentity.ascendingname ascendingname",
                new QFilter[]{numberFilter, effectFilter}, "cadresortrule.entryentity.sortnum asc");
    }
}
