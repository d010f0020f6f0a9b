/*
 * Gives records a shared rank from a configured sort scheme, then normalises the user sequence
 * numbers inside each rank. setRuleSortNum loads the scheme and the filtered records.
 * runSortRuleSetRuleSortNum collects each record's sort-field values by id and orders them with
 * CadreSortComparator. It then writes dense ranks into "rulesortnum", where records whose sort
 * values are all equal get the same rank. setUserSortNum groups records by "rulesortnum", so it
 * depends on those ranks being set first.
 */
package kd.sihc.soebs.business.domain.sort;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

public class CadreSortDomainService {
    private static final Log log = LogFactory.getLog(CadreSortDomainService.class);

    /**
     * Supplies the scheme: the effective rule fields in priority order, each with a direction.
     */
    private final CadreSortRuleMappingEntityService ruleConfigEntityService = ServiceFactory.getService(CadreSortRuleMappingEntityService.class);

    /**
     * 按排序方案计算规则顺序号
     *
     * @param entityKey  对象标识
     * @param sortConfKey   排序对象 key
     * @param customerQueryFields   要查询的排序字段
     * @param dataFilter  对象过滤条件
     */
    public List<DynamicObject> setRuleSortNum(String entityKey, String sortConfKey, String customerQueryFields, List<QFilter> dataFilter) {
        // 获取排序方案
        List<CadreRuleConfigBean> cadreRuleConfig = ruleConfigEntityService.getCadreRuleConfigBean(sortConfKey);
        // With no scheme, every loaded record is returned with rulesortnum 0, so they all form one
        // group for setUserSortNum.
        if (CollectionUtils.isEmpty(cadreRuleConfig)) {
            // 无排序方案时顺序号置 0
            DynamicObject[] waitSortObjs = HRBaseServiceHelper.create(entityKey)
                    .loadDynamicObjectArray(dataFilter.toArray(new QFilter[0]));
            Arrays.stream(waitSortObjs).forEach(obj -> obj.set("rulesortnum", 0));
            return Lists.newArrayList(waitSortObjs);
        }
        // 获取查询字段
        String ruleQueryFields = getQueryFields(cadreRuleConfig);
        String queryFields = customerQueryFields + "," + ruleQueryFields;

        DynamicObject[] waitSortObjs = HRBaseServiceHelper.create(entityKey)
                .loadDynamicObjectArray(dataFilter.toArray(new QFilter[0]));
        // Records are loaded with the same filter as in the no-scheme branch and then ranked in
        // memory.
        return runSortRuleSetRuleSortNum(Lists.newArrayList(waitSortObjs), cadreRuleConfig);
    }

    /**
     * 根据排序规则对对象进行排序 赋予顺序号
     */
    public List<DynamicObject> runSortRuleSetRuleSortNum(List<DynamicObject> objs, List<CadreRuleConfigBean> cadreInfoSortList) {
        // key 数据 id，value 排序字段值
        Map<Long, Map<String, Object>> sortDataMap = buildSortDataMap(objs.toArray(new DynamicObject[0]), cadreInfoSortList);
        // 进行排序
        ArrayList<Map.Entry<Long, Map<String, Object>>> entries = Lists.newArrayList(sortDataMap.entrySet());
        // Only these entries are reordered; the caller's list keeps its original order.
        entries.sort(new CadreSortComparator(cadreInfoSortList));

        // 确定排序号 相同排序 顺序号按照第一个来
        calcSetRuleSortNum(entries, objs);
        // The same list is returned. Its objects have been changed in place to carry rulesortnum,
        // but their order is unchanged.
        return objs;
    }

    /**
     * Dense ranking over the sorted entries. Each entry is compared field by field with the
     * previous one, and any differing field raises the rank by one. sameFlag therefore means
     * "differs". For example, sorted values A, A, B, C give ranks 1, 1, 2, 3.
     */
    private static void calcSetRuleSortNum(ArrayList<Map.Entry<Long, Map<String, Object>>> entries, List<DynamicObject> objs) {
        int ruleSortNum = 1;

        Map<Long, Integer> ruleSortNumMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Object> preMap = null;
        for (Map.Entry<Long, Map<String, Object>> entry : entries) {
            Map<String, Object> curMap = entry.getValue();
            boolean sameFlag = false;
            // The first entry has no predecessor, so it keeps rank 1.
            if (preMap != null) {
                for (Map.Entry<String, Object> compEntry : preMap.entrySet()) {
                    String key = compEntry.getKey();
                    Object curVal = curMap.get(key);
                    Object preVal = preMap.get(key);
                    // Objects.equals treats two nulls as equal, so records that both lack a value
                    // share a rank.
                    if (!Objects.equals(curVal, preVal)) {
                        sameFlag = true;
                        break;
                    }
                }
            }

            if (sameFlag) {
                ruleSortNum++;
            }
            // Each rank is stored by id so it can be written back without relying on the order of
            // objs.
            ruleSortNumMap.put(entry.getKey(), ruleSortNum);
            preMap = entry.getValue();
        }

        // 给数据 赋予排序号
        for (DynamicObject obj : objs) {
            // buildSortDataMap added every object's id, so each lookup finds a rank. Objects that
            // share an id share a single entry and therefore a single rank.
            long id = obj.getLong("id");
            Integer ruleSorNum = ruleSortNumMap.get(id);
            obj.set("rulesortnum", ruleSorNum);
        }
    }

    private String getQueryFields(List<CadreRuleConfigBean> cadreRuleConfig) {
        // For example, rule fields a and b give "a,b,rulesortnum,createtime".
        String queryFields = cadreRuleConfig.stream().map(CadreRuleConfigBean::getFieldKey).collect(Collectors.joining(","));
        // 追加顺序号、创建时间字段
        return queryFields + ",rulesortnum,createtime";
    }

    /**
     * 对用户顺序号进行重排
     */
    public void setUserSortNum(List<DynamicObject> objs) {
        // 按照顺序号分组
        Map<Integer, List<DynamicObject>> ruleGroupObjs = objs.stream().collect(Collectors.groupingBy(obj -> obj.getInt("rulesortnum")));
        // 依次处理数据
        for (List<DynamicObject> groupObjs : ruleGroupObjs.values()) {
            // 用户顺序号有重复时 按工号全部重新编号
            long count = groupObjs.stream().filter(obj -> obj.getInt("usersortnum") != 0).map(obj -> obj.getInt("usersortnum")).count();
            // Counts nonzero user numbers and the number of distinct ones. If the two counts
            // differ, the group contains a duplicate.
            Set<Integer> distinctCount = groupObjs.stream().filter(obj -> obj.getInt("usersortnum") != 0).map(obj -> obj.getInt("usersortnum")).collect(Collectors.toSet());
            // Any duplicate causes the whole group to be renumbered 1..n in employee-number order.
            // For example, 2, 2, 0 becomes 1, 2, 3.
            if (count != distinctCount.size()) {
                List<DynamicObject> userSortNumEmptyObjs = groupObjs.stream().sorted(employeeNumberComparator).collect(Collectors.toList());
                for (int seq = 0; seq < userSortNumEmptyObjs.size(); seq++) {
                    userSortNumEmptyObjs.get(seq).set("usersortnum", seq + 1);
                }
                continue;
            }

            // With no duplicates, only the records numbered 0 receive new numbers, and existing
            // numbers are kept.
            List<DynamicObject> userSortNumEmptyObjs = groupObjs.stream().filter(obj -> obj.getInt("usersortnum") == 0)
                    .sorted(employeeNumberComparator).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(userSortNumEmptyObjs)) {
                // 找到用户本次排序的最大值
                Optional<Integer> max = groupObjs.stream().map(obj -> obj.getInt("usersortnum")).filter(userSortNum -> userSortNum != 0).max(Integer::compareTo);
                // New numbers continue after the group's highest existing number. For example, 3,
                // 5, 0, 0 gives the zeros 6 and 7. If every number is 0, numbering starts at 1.
                Integer curMaxUserNum = max.orElse(0);
                for (DynamicObject userSortNumEmptyObj : userSortNumEmptyObjs) {
                    userSortNumEmptyObj.set("usersortnum", ++curMaxUserNum);
                }
            }
        }
    }

    /**
     * Orders by employee number as a string. A record without an employee compares as the empty
     * string and sorts first.
     */
    private final Comparator<DynamicObject> employeeNumberComparator = Comparator.comparing(obj -> {
        DynamicObject employeeObj = obj.getDynamicObject("employee");
        if (employeeObj == null) {
            return "";
        }
        return employeeObj.getString("empnumber");
    });

    /**
     * Builds a map from record id to a map of rule field key and value. It holds one inner map per
     * record and one entry per configured rule field.
     */
    private Map<Long, Map<String, Object>> buildSortDataMap(DynamicObject[] objs, List<CadreRuleConfigBean> cadreRuleConfigBeans) {
        Map<Long, Map<String, Object>> retMap = Maps.newHashMapWithExpectedSize(objs.length);
        for (DynamicObject obj : objs) {
            long id = obj.getLong("id");
            Map<String, Object> comparatorMap = Maps.newHashMapWithExpectedSize(cadreRuleConfigBeans.size());
            // Records with a repeated id overwrite the earlier inner map, so the last record's
            // values are the ones used.
            retMap.put(id, comparatorMap);

            for (CadreRuleConfigBean cadreInfoSortBean : cadreRuleConfigBeans) {
                String fieldKey = cadreInfoSortBean.getFieldKey();
                Object fieldObj = obj.get(fieldKey);
                // Multilingual values are replaced by their text for the current locale, so
                // comparison and equality work on plain strings.
                if (fieldObj instanceof OrmLocaleValue) {
                    OrmLocaleValue ormLocaleValue = (OrmLocaleValue) fieldObj;
                    comparatorMap.put(cadreInfoSortBean.getFieldKey(), ormLocaleValue.getLocaleValue());
                } else {
                    comparatorMap.put(cadreInfoSortBean.getFieldKey(), obj.get(fieldKey));
                }
            }
        }
        return retMap;
    }

}
