/*
 * Stateless singleton with the lookups that filter-condition transfer needs. It finds field beans
 * by a comma-separated path and descends into sub-rows. It works out which entity a filter row
 * refers to, either from the row itself or from a base-data property in its dotted field name. It
 * queries the records selected by a filter row's values, along with the entity's unique-key
 * fields. Entity metadata comes from EntityMetadataCache through getMainEntityType, which turns
 * any lookup failure into a KDBizException.
 */
package kd.sihc.soebs.business.application.transferconf;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class SihcTransferConfService {
    private static final Log LOGGER = LogFactory.getLog(SihcTransferConfService.class);
    /**
     * 私有的构造，外部无法通过new关键字生成实例.
     */
    private SihcTransferConfService(){}
    /**
     * 用户返回自身的静态内部类实例.
     * Instance 本静态内部类，封装实例对象.
     */
    private static class Instance{
        /**
         * Holder idiom: the JVM creates INSTANCE when get() first touches the nested class, and
         * class initialization makes that happen once.
         */
        private static final SihcTransferConfService INSTANCE = new SihcTransferConfService();
    }
    /**
     * 获取实例.
     */
    public static SihcTransferConfService get(){
        return Instance.INSTANCE;
    }
    /**
     * 获取FieldBean列表.递归
     *
     * @param fieldName 字段名称
     * @param fieldBeanList fieldbean信息
     * @return FieldBean列表
     */
    public List<FieldBean> getResultFieldBean(String fieldName, List<FieldBean> fieldBeanList) {
        // An empty path yields an empty list, so callers loop over nothing.
        if (HRStringUtils.isEmpty(fieldName)) {
            return Collections.emptyList();
        }
        // 去除首尾的","
        while (fieldName.startsWith(",")) {
            fieldName = fieldName.substring(1);
        }
        while (fieldName.endsWith(",")) {
            fieldName = fieldName.substring(0, fieldName.length() - 1);
        }
        String[] split = fieldName.split(",");
        String firstName = split[0];
        FieldBean resultFieldBean = fieldBeanList.stream()
                .filter(fieldBean -> HRStringUtils.equals(firstName, fieldBean.getFieldName())).findFirst().orElse(null);
        if (null != resultFieldBean) {
            Object fieldValue = resultFieldBean.getFieldValue();
            // A List value with path segments left is treated as sub-rows. Each sub-row is
            // searched for the rest of the path and the results are concatenated in sub-row order;
            // "entry,filter" gives the "filter" bean of every "entry" sub-row.
            if (fieldValue instanceof List && split.length > 1) {
                List<RowDataBean> subRows = (List<RowDataBean>) fieldValue;
                String[] newSplit = Arrays.copyOfRange(split, 1, split.length);
                List<FieldBean> fieldBeans = Lists
                        .newArrayListWithExpectedSize(10);
                for (RowDataBean subRow : subRows) {
                    // 递归处理子行中的剩余字段
                    List<FieldBean> subResultFieldBeans = getResultFieldBean(String.join(",", newSplit),
                            subRow.getFieldBeanList());
                    fieldBeans.addAll(subResultFieldBeans);
                }
                return fieldBeans;
            }
            // Reached when the path ends here or the value isn't a list, so the bean itself is
            // returned even if segments remain.
            return Collections.singletonList(resultFieldBean);
        }
        // When no bean matches, this returns a one-element list holding null, which callers must
        // skip.
        return Collections.singletonList(resultFieldBean);
    }

    /**
     * 获取单条FieldBean.
     *
     * @param fieldName 字段名称
     * @param fieldBeanList fieldbean信息
     * @return 获取单条FieldBean
     */
    public FieldBean getResultSingleFieldBean(String fieldName, List<FieldBean> fieldBeanList) {
        // Exact name match on one level only, with no path splitting; gives the first match or
        // null.
        return fieldBeanList.stream().
                filter(fieldBean -> HRStringUtils.equals(fieldName, fieldBean.getFieldName())).findFirst().orElse(null);
    }


    /**
     * 根据筛选行的值查询数据.
     *
     * @param simpleFilterRow 行筛选器
     * @param fieldName value字段
     * @param entityUniqueKey 带查询实体的唯一key
     * @return 查询结果
     */
    public DynamicObject[] getFilterIdQueryData(String entityNumber, SimpleFilterRow simpleFilterRow,
                                                 String fieldName, String entityUniqueKey) {
        // 筛选行的值
        List<FilterValue> filterValues = simpleFilterRow.getValue();
        // 存在时即为基础资料或枚举
        List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
        // 获取查询字段
        final String[] fieldNames = fieldName.split("\\.");
        // The last segment of the dotted name is the queried field, e.g. "org.number" gives
        // "number".
        String valFieldName = fieldNames[fieldNames.length - 1];
        // 基础资料或枚举则使用id
        if (HRCollUtil.isNotEmpty(baseDataIds)) {
            // A row with base-data ids is queried by id using those ids instead of the displayed
            // values.
            valFieldName = "id";
            filterValues = baseDataIds;
        }
        return queryDataByFilterValues(entityNumber,valFieldName,filterValues,entityUniqueKey);
    }

    /**
     * 根据查询过滤器查询数据.
     *
     * @param entityNumber 实体编号
     * @param valFieldName 要查询的字段
     * @param filterValues 过滤条件
     * @param entityUniqueKey 带查询实体的唯一key
     * @return 查询结果.
     */
    public DynamicObject[] queryDataByFilterValues(String entityNumber,
                                                   String valFieldName,
                                                   List<FilterValue> filterValues,
                                                   String entityUniqueKey) {
        List<Object> valueList = filterValues.stream()
                .map(FilterValue::getValue)
                .collect(Collectors.toList());
        // 查询实体
        MainEntityType entityIdType = getMainEntityType(entityNumber);
        // 获取主键类型
        String pkType = entityIdType.getPrimaryKey().getPropertyType() == String.class ? "string" : "long";
        String selectPro = "id";
        // Querying by a plain field selects it next to id. Querying by id selects name instead,
        // and with a long key each value is parsed from a String, so values must be numeric
        // strings.
        if (!"id".equals(valFieldName)) {
            selectPro += "," + valFieldName;
        } else {
            if (HRStringUtils.equals(pkType, "long")) {
                valueList = valueList.stream()
                        .map(val -> Long.parseLong((String)val))
                        .collect(Collectors.toList());
            }
            selectPro += "," + "name";
        }
        QFilter fieldFilter = new QFilter(valFieldName, "in", valueList);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        // 去除首尾的","
        while (entityUniqueKey.startsWith(",")) {
            entityUniqueKey = entityUniqueKey.substring(1);
        }
        while (entityUniqueKey.endsWith(",")) {
            entityUniqueKey = entityUniqueKey.substring(0, entityUniqueKey.length() - 1);
        }
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(
                selectPro + "," + entityUniqueKey,
                fieldFilter.toArray());
        return dynamicObjects;
    }

    /**
     * 获取筛选行的实体.
     *
     * @param simpleFilterRow 筛选行
     * @param baseEntityNumber 关联实体
     * @return 筛选行实体
     */
    public String getFilterRowEntityNumber(SimpleFilterRow simpleFilterRow, String baseEntityNumber) {
        String entityNumber = simpleFilterRow.getEntityNumber();
        // An entity number set on the filter row itself takes precedence over anything derived
        // from the field name.
        if (HRStringUtils.isNotEmpty(entityNumber)) {
            return entityNumber;
        }
        String fieldName = simpleFilterRow.getFieldName();
        String[] fieldNames = fieldName.split("\\.");
        // "entity.prop.field" uses the base entity of prop on the named entity, and "prop.field"
        // looks prop up on baseEntityNumber. Other shapes, or a prop that isn't base data, return
        // the row's own empty entity number, which callers skip.
        if (fieldNames.length == 3) {
            MainEntityType mainEntityType = getMainEntityType(fieldNames[0]);
            DynamicProperty property = mainEntityType.getProperty(fieldNames[1]);
            if (property instanceof BasedataProp) {
                entityNumber = ((BasedataProp) property).getBaseEntityId();
            }
        } else if (fieldNames.length == 2) {
            MainEntityType mainEntityType = getMainEntityType(baseEntityNumber);
            DynamicProperty property = mainEntityType.getProperty(fieldNames[0]);
            if (property instanceof BasedataProp) {
                entityNumber = ((BasedataProp) property).getBaseEntityId();
            }
        }
        return entityNumber;
    }

    /**
     * 根据实体编码获取对应的实体元数据.
     *
     * @param entityNumber 实体编码
     * @return 实体元数据
     */
    public MainEntityType getMainEntityType(String entityNumber) {
        // An empty entity number gives null rather than a lookup.
        if (HRStringUtils.isEmpty(entityNumber)) {
            return null;
        }
        Map<String, MainEntityType> mainEntityTypeMap = Maps.newHashMapWithExpectedSize(16);
        MainEntityType mainEntityType = mainEntityTypeMap.get(entityNumber);
        if (mainEntityType == null) {
            try {
                // Any metadata failure is logged and rethrown as KDBizException with a message
                // naming the entity.
                mainEntityType = (MainEntityType)EntityMetadataCache.getDataEntityType(entityNumber);
            } catch (Exception ex) {
                LOGGER.error("SihcDataTransferConfHelper Error while getting the main entity type, entityNumber: {}",
                        entityNumber, ex);
                throw new KDBizException(ex, new ErrorCode("", entityNumber + " entity type error."));
            }
            mainEntityTypeMap.put(entityNumber,mainEntityType);
        }
        return mainEntityType;
    }
}
