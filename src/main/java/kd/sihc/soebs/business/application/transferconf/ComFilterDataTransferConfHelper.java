/*
 * Moves common-filter field values between two environments in two passes.
 * specialFieldPackagingForCommonFilter parses each filter JSON string found at a comma-separated
 * field path and queries, in the source, the records each filter row points to. It stores those
 * records in the bean's custom value, keyed by filter-row id, and tags each record with its
 * entity's unique-key field list. validConverDataCommonFilter reads the records back and looks
 * each one up in the target by id or by its unique-key values. It then rewrites the filter's ids
 * and display values to the matching target records and collects an error for any row whose
 * records can't be matched. Validation skips every bean whose custom value is null, so it depends
 * on the packaging pass having filled it first.
 */
package kd.sihc.soebs.business.application.transferconf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 特殊字段处理类.
 *
 */
@SuppressWarnings({"unchecked"})
public class ComFilterDataTransferConfHelper {
    private static final Log LOGGER = LogFactory.getLog(ComFilterDataTransferConfHelper.class);
    // Supplies each entity's unique-key field list and builds the final validation result from the
    // rows and their collected errors.
    private ITransferConfPostMicroService transferConfService;
    // Shared stateless singleton that does the field-path lookup, entity resolution and source
    // queries.
    private final SihcTransferConfService sihcTransferHelper = SihcTransferConfService.get();
    // Key under which every packaged record stores its entity's comma-separated unique-key field
    // list; validation reads it back to build target filters and composite keys.
    public static final String UNIQUE_KEY = "uniquekey";

    public ComFilterDataTransferConfHelper(final ITransferConfPostMicroService transferConfService) {
        this.transferConfService = transferConfService;
    }

    /**
     * 对特殊字段进行加工处理.
     *
     * @param rowDataBeanList 行信息源数据
     * @param conditionBaseEntityNumbers 条件实体
     */
    public void specialFieldPackagingForCommonFilter(String jsonField,
                                                     final List<RowDataBean> rowDataBeanList,
                                                     final List<String> conditionBaseEntityNumbers) {
        // 存储所有单据的唯一key
        Map<String, String> uniqueKeys = Maps.newHashMapWithExpectedSize(16);
        // index also selects this row's base entity from conditionBaseEntityNumbers, so that list
        // must be at least as long as rowDataBeanList.
        for (int index = 0; index < rowDataBeanList.size(); index++) {
            // 转换行信息
            final RowDataBean transferRowDataBean = rowDataBeanList.get(index);
            // The path can fan out through sub-rows into many beans, or give a single null entry
            // when the field is absent; that is why null entries are skipped.
            List<FieldBean> resultFieldBeans = sihcTransferHelper.getResultFieldBean(jsonField,
                    transferRowDataBean.getFieldBeanList());
            for (FieldBean resultFieldBean : resultFieldBeans) {
                if (Objects.isNull(resultFieldBean)) {
                    continue;
                }
                Object fieldValue = resultFieldBean.getFieldValue();
                // 只处理String类型
                if (!(fieldValue instanceof String)) {
                    continue;
                }
                String jsonStrVal = (String)fieldValue;
                if (HRStringUtils.isEmpty(jsonStrVal)) {
                    continue;
                }
                // Base entity used to resolve filter rows that carry no entity number of their
                // own, for example a two-part field name such as "org.name".
                String baseEntityNumber = conditionBaseEntityNumbers.get(index);
                // 获取筛选对象信息
                FilterCondition filterCondition = (FilterCondition)SerializationUtils
                        .fromJsonString(jsonStrVal, FilterCondition.class);
                // 获取行筛选器
                List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
                // 存储行筛选符合条件的数据
                Map<String, List<Map<String, Object>>> filterRowParam = Maps.newHashMapWithExpectedSize(filterRow.size());
                // Each filter row adds one list of records keyed by its id; a row whose entity or
                // field name can't be resolved adds nothing.
                for (SimpleFilterRow simpleFilterRow : filterRow) {
                    String entityNumber = sihcTransferHelper.getFilterRowEntityNumber(simpleFilterRow, baseEntityNumber);
                    String fieldName = simpleFilterRow.getFieldName();
                    if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(fieldName)) {
                        continue;
                    }
                    // uniqueKeys caches key lists per entity within this call only. The first row
                    // of an entity fetches the list and gets it with its first and last character
                    // dropped. Later rows of that entity get the stored value exactly as the
                    // service returned it; the query code strips leading and trailing commas from
                    // either form.
                    String entityUniqueKey = uniqueKeys.get(entityNumber);
                    // 存储该单据的唯一key
                    if (HRStringUtils.isEmpty(entityUniqueKey)) {
                        entityUniqueKey = getSetUniqueKey(entityNumber, uniqueKeys);
                    }
                    LOGGER.info("specialFieldPackagingForCommonFilter entityUniqueKey = {}", entityUniqueKey);
                    // 获取行筛选id
                    String filterRowId = simpleFilterRow.getId();
                    // 根据id获取对应数据
                    DynamicObject[] filterIdQueryData = sihcTransferHelper
                            .getFilterIdQueryData(entityNumber, simpleFilterRow, fieldName, entityUniqueKey);
                    // 数据处理,实体+唯一key+id用于信息比对
                    List<Map<String, Object>> dyToMapList = Lists
                            .newArrayListWithExpectedSize(filterIdQueryData.length);
                    // Each record becomes a field map plus the key list, so validation can rebuild
                    // both the id filter and the unique-key filter from the map alone.
                    for (DynamicObject filterIdQueryDatum : filterIdQueryData) {
                        Map<String, Object> dyToMap = HRDynamicObjectUtils
                                .convertDynamicObjectToMap(filterIdQueryDatum);
                        dyToMap.put(UNIQUE_KEY, entityUniqueKey);
                        dyToMapList.add(dyToMap);
                    }
                    filterRowParam.put(filterRowId, dyToMapList);
                }
                // The custom value is replaced only when at least one filter row was resolved;
                // otherwise any earlier value stays.
                if (HRMapUtils.isNotEmpty(filterRowParam)) {
                    resultFieldBean.setCustomValue(filterRowParam);
                }
            }
        }
    }

    // Queries the service for this one entity and merges the whole result into the shared cache.
    // It returns the entity's value with the first and last character removed, e.g. ",number,"
    // becomes "number".
    private String getSetUniqueKey (String entityNumber, Map<String, String> uniqueKeys) {
        Map<String, String> getUniqueKeys = transferConfService
                .queryEntityKeyFields(Sets.newHashSet(entityNumber));
        uniqueKeys.putAll(getUniqueKeys);
        String key = getUniqueKeys.get(entityNumber);
        return key.substring(1, key.length() - 1);
    }

    /**
     * 对特殊字段进行加工处理.
     *
     * @param rowDataBeanList 行信息源数据
     * @param conditionBaseEntityNumber 条件实体
     */
    public void specialFieldPackagingForCommonFilter(String jsonField,
                                                     final List<RowDataBean> rowDataBeanList,
                                                     final String conditionBaseEntityNumber) {
        // Repeats the single base entity once per row so the list overload can index it by row
        // position.
        List<String> conditionBaseEntityNumbers = Lists.newArrayListWithExpectedSize(rowDataBeanList.size());
        for (int i = 0; i < rowDataBeanList.size(); i++) {
            conditionBaseEntityNumbers.add(conditionBaseEntityNumber);
        }
        specialFieldPackagingForCommonFilter(jsonField,rowDataBeanList, conditionBaseEntityNumbers);
    }

    /**
     * 校验转换前后特殊字段.
     *
     * @param rowDataBeanList 转换前信息
     * @param conditionBaseEntityNumber 条件实体
     * @return 校验结果
     */
    public HRMServiceResult validConverDataCommonFilter(String jsonField,List<RowDataBean> rowDataBeanList, String conditionBaseEntityNumber) {
        // Repeats the single base entity once per row so the list overload can index it by row
        // position.
        List<String> conditionBaseEntityNumbers = Lists.newArrayListWithExpectedSize(rowDataBeanList.size());
        for (int i = 0; i < rowDataBeanList.size(); i++) {
            conditionBaseEntityNumbers.add(conditionBaseEntityNumber);
        }
        return validConverDataCommonFilter(jsonField,rowDataBeanList, conditionBaseEntityNumbers);
    }

    /**
     * 校验转换前后特殊字段.
     *
     * @param rowDataBeanList 转换前信息
     * @param conditionBaseEntityNumbers 条件实体
     * @return 校验结果
     */
    public HRMServiceResult validConverDataCommonFilter(String jsonField,
                                                      final List<RowDataBean> rowDataBeanList,
                                                      final List<String> conditionBaseEntityNumbers) {
        // Errors are grouped by RowDataBean; a row gets one message for each field bean that
        // failed.
        Map<Object, List<TransferFieldErrPromptBo>> errorMsg = Maps.newHashMapWithExpectedSize(16);
        // 遍历源数据行
        LOGGER.info("SihcDataTransferConfHelper.validationConversionData rowDataBeanList size = {}"
                ,rowDataBeanList.size());
        // 遍历源数据
        for (int index = 0; index < rowDataBeanList.size(); index++) {
            // 转换行信息
            final RowDataBean rowDataBean = rowDataBeanList.get(index);
            List<FieldBean> resultFieldBeans = sihcTransferHelper.getResultFieldBean(jsonField,
                    rowDataBean.getFieldBeanList());
            for (FieldBean resultFieldBean : resultFieldBeans) {
                if (Objects.isNull(resultFieldBean)) {
                    continue;
                }
                Object fieldValue = resultFieldBean.getFieldValue();
                if (!(fieldValue instanceof String)) {
                    continue;
                }
                String jsonStrVal = (String)fieldValue;
                if (HRStringUtils.isEmpty(jsonStrVal)) {
                    continue;
                }
                // These are the records stored by the packaging pass; a bean without them has
                // nothing to validate.
                Object customValue = resultFieldBean.getCustomValue();
                if (Objects.isNull(customValue)) {
                    continue;
                }
                // A Map custom value is used as a fastjson JSONObject. Any other type becomes an
                // empty object, so every filter row below finds no records and is skipped.
                JSONObject srcCustomValue = (customValue instanceof Map) ? (JSONObject)customValue : new JSONObject();
                String baseEntityNumber = conditionBaseEntityNumbers.get(index);
                // 获取筛选对象信息
                FilterCondition filterCondition = (FilterCondition)SerializationUtils
                        .fromJsonString(jsonStrVal, FilterCondition.class);
                // 行筛选器
                List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
                // compareAndSetSrcAndTarget edits the filter rows in place. After the loop the
                // whole condition is serialized back into the field value, including after a
                // break, so rewrites made before a failure are kept.
                for (SimpleFilterRow simpleFilterRow : filterRow) {
                    String filterRowId = simpleFilterRow.getId();
                    // A filter row with no stored records, or an id missing from the map, gives
                    // null and is skipped by the emptiness check.
                    JSONArray srcDataList = (JSONArray)srcCustomValue.get(filterRowId);
                    // 获取筛选实体
                    String entityNumber = sihcTransferHelper.getFilterRowEntityNumber(simpleFilterRow, baseEntityNumber);
                    if (HRCollUtil.isEmpty(srcDataList)) {
                        continue;
                    }
                    String fieldName = simpleFilterRow.getFieldName();
                    if (HRStringUtils.isEmpty(entityNumber) || HRStringUtils.isEmpty(fieldName)) {
                        continue;
                    }
                    // 根据传入字段进行查询
                    String[] fieldNames = fieldName.split("\\.");
                    // The last segment of the dotted field name is the displayed field, e.g.
                    // "org.name" gives "name"; it is selected in the target and copied into
                    // display values.
                    String valFieldName = fieldNames[fieldNames.length - 1];
                    // 根据传入数据在目标继续查询
                    DynamicObject[] targetDataList = queryDataInTarget(entityNumber, srcDataList, valFieldName);
                    // 校验查询结果
                    if (HRArrayUtils.isEmpty(targetDataList)) {
                        // The first failure records one error for this field and stops checking
                        // its remaining filter rows.
                        addErrorMsg(entityNumber, rowDataBean, resultFieldBean,errorMsg);
                        break;
                    } else {
                        boolean hasError = compareAndSetSrcAndTarget(srcDataList, targetDataList, simpleFilterRow,
                                entityNumber, valFieldName);
                        if (hasError) {
                            addErrorMsg(entityNumber, rowDataBean, resultFieldBean,errorMsg);
                            break;
                        }
                    }
                }
                // 重新设置新旧信息
                resultFieldBean.setFieldValue(SerializationUtils.toJsonString(filterCondition));
            }
        }
        // The service combines the rows and their grouped errors into the returned result.
        return transferConfService.buildReturnData(rowDataBeanList,errorMsg);
    }

    /**
     * 根据筛选器信息进行查询.
     *
     * @param entityNumber 要查询的实体
     * @param srcDataList 要匹配的数据
     * @param valFieldName 要查询的字段
     */
    private DynamicObject[] queryDataInTarget(String entityNumber, final JSONArray srcDataList, String valFieldName) {
        // Builds "id in (all source ids)", then ORs one AND-group of unique-key equalities per
        // source record onto it. A target record therefore matches either by the same id or by the
        // same key values.
        List<Object> ids = (List<Object>)srcDataList.stream()
                .map(data -> ((JSONObject)data).get("id"))
                .collect(Collectors.toList());
        // 根据id进行查询
        QFilter idFilter = new QFilter("id", "in", ids);
        // 存储所有单据唯一key过滤器
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(srcDataList.size());
        for (Object obj : srcDataList) {
            JSONObject srcJson = (JSONObject)obj;
            // The key list is comma-trimmed and split. With ",number,org," and a record whose
            // number is "A" and org is 5, this gives number = "A" and org = 5.
            String uniqueKey = srcJson.getString(UNIQUE_KEY);
            // 去除首尾的","
            while (uniqueKey.startsWith(",")) {
                uniqueKey = uniqueKey.substring(1);
            }
            while (uniqueKey.endsWith(",")) {
                uniqueKey = uniqueKey.substring(0, uniqueKey.length() - 1);
            }
            String[] keys = uniqueKey.split(",");
            QFilter uniqueFilter = null;
            for (String key : keys) {
                if (uniqueFilter == null) {
                    uniqueFilter = new QFilter(key, "=", srcJson.get(key));
                } else {
                    uniqueFilter.and(key, "=", srcJson.get(key));
                }
            }
            if (null != uniqueFilter) {
                qFilters.add(uniqueFilter);
            }
        }
        // Each per-record group is OR-ed onto idFilter; only idFilter is passed to the query.
        for (QFilter uniqueFilter : qFilters) {
            idFilter.or(uniqueFilter);
        }
        // 只需取一条即可,因为所有的单据唯一key都是一样的
        String selectPro = ((JSONObject) srcDataList.get(0)).getString(UNIQUE_KEY);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        while (selectPro.startsWith(",")) {
            selectPro = selectPro.substring(1);
        }
        while (selectPro.endsWith(",")) {
            selectPro = selectPro.substring(0, selectPro.length() - 1);
        }
        String sqlField;
        // The select list is id, then the key fields, then the display field, e.g.
        // "id,number,org,name".
        sqlField = "id" + "," + selectPro;
        if (HRStringUtils.isNotEmpty(valFieldName)) {
            sqlField += "," + valFieldName;
        }
        return serviceHelper.queryOriginalArray(
                sqlField,
                idFilter.toArray());
    }

    /**
     * 源和目标信息比较.
     *
     *
     * @param srcDataList 源数据
     * @param targetDataByFilterRow 目标数据
     * @return 是否有误
     */
    private boolean compareAndSetSrcAndTarget(JSONArray srcDataList,
                                           DynamicObject[] targetDataByFilterRow,
                                           SimpleFilterRow simpleFilterRow,
                                           String entityNumber,
                                           String showFielaName) {
        LOGGER.info("compareAndSetSrcAndTarget.entityNumber = {}", entityNumber);
        // 存储目标数据的id与数据的字典
        Map<String, DynamicObject> targetIdDataDict = Arrays.stream(targetDataByFilterRow).
                collect(Collectors.toMap(tar -> tar.getString("id"), tar -> tar, (k1, k2) -> k2));
        // 存储目标数据的uniqueKey和数据的字典
        String uniqueKey = ((JSONObject)srcDataList.get(0)).getString(UNIQUE_KEY);
        // 多个字段时去除首尾的","
        while (uniqueKey.startsWith(",")) {
            uniqueKey = uniqueKey.substring(1);
        }
        while (uniqueKey.endsWith(",")) {
            uniqueKey = uniqueKey.substring(0, uniqueKey.length() - 1);
        }
        String[] uniqueKeySplit = uniqueKey.split(",");
        Map<String, DynamicObject> targetUniqueDataDict = getTargetUniqueDataDict(uniqueKeySplit, targetDataByFilterRow);
        // 遍历源数据
        for (Object obj : srcDataList) {
            JSONObject srcData = (JSONObject)obj;
            // 源id
            String srcIdStr = srcData.getString("id");
            // 获取目标id比较
            DynamicObject idOfTarget = targetIdDataDict.get(srcIdStr);
            // A record whose id also exists in the target needs no rewrite; its filter value stays
            // as it is.
            if (!HRObjectUtils.isEmpty(idOfTarget)) {
                continue;
            }
            // 获取uniqueKey比较
            String srcUniqueKey = getUniqueKey(uniqueKeySplit, srcData);
            // A record with an empty composite key is skipped rather than reported.
            if (HRStringUtils.isEmpty(srcUniqueKey)) {
                LOGGER.info("compareAndSetSrcAndTarget srcUniqueKey is null continue");
                continue;
            }
            DynamicObject targetDataBySrcKey = targetUniqueDataDict.get(srcUniqueKey);
            // 有任何一条数据找不到在目标中的数据均为错误
            if (HRObjectUtils.isEmpty(targetDataBySrcKey)) {
                // The first record found neither by id nor by key fails the whole filter row;
                // rewrites already made to earlier records remain.
                return true;
            } else {
                // 符合填充源数据中的对应字段,以便调用转换时重新设置转换值和显示值
                List<FilterValue> baseDataIds = simpleFilterRow.getBaseDataIds();
                String targetId = targetDataBySrcKey.getString("id");
                int index = 0;
                // Finds the source id's position in baseDataIds and replaces it with the target
                // id. The same position is then used in the display values, so the two lists must
                // line up. Example: baseDataIds [10, 11] and source id 11 give index 1, and value
                // 1 gets the target's display field.
                for (FilterValue baseDataId : baseDataIds) {
                    if (srcIdStr.equals(String.valueOf(baseDataId.getValue()))) {
                        baseDataId.setValue(targetId);
                        break;
                    }
                    index++;
                }
                List<FilterValue> displayValues = simpleFilterRow.getValue();
                displayValues.get(index).setValue(targetDataBySrcKey.getString(showFielaName));
            }
        }
        return false;
    }

    /**
     * 根据数据获取唯一key.
     *
     * @param targetDataByFilterRow 数据
     * @return map
     */
    private Map<String, DynamicObject> getTargetUniqueDataDict(String[] uniqueKeySplit,
                                                               DynamicObject[] targetDataByFilterRow) {
        // Target records keyed by composite key; when keys repeat, the last record wins.
        Map<String, DynamicObject> targetUniqueDataDict = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject targetData : targetDataByFilterRow) {
            String uniqueKey = getUniqueKey(uniqueKeySplit, targetData);
            targetUniqueDataDict.put(uniqueKey, targetData);
        }
        return targetUniqueDataDict;
    }

    /**
     * 根据json对象获取唯一key.
     *
     * @param object 数据
     * @return 唯一key
     */
    private String getUniqueKey(String[] uniqueKeySplit, Object object) {
        // Joins the key fields' values with "|" in field order, e.g. number "A" and org 5 give
        // "A|5". A missing JSONObject value appends "null". The same format is used for source and
        // target records, so their keys compare equal.
        if (HRArrayUtils.isEmpty(uniqueKeySplit)) {
            return "";
        }
        StringBuilder keyBuilder = new StringBuilder();
        for (String key : uniqueKeySplit) {
            if (object instanceof JSONObject) {
                JSONObject json = (JSONObject) object;
                keyBuilder.append(json.getString(key)).append("|");
            } else if (object instanceof DynamicObject) {
                DynamicObject dynamicObject = (DynamicObject) object;
                keyBuilder.append(dynamicObject.getString(key)).append("|");
            }
        }
        // Drops the trailing "|". An object that is neither a JSONObject nor a DynamicObject
        // appends nothing and yields "".
        if (keyBuilder.length() > 0) {
            return keyBuilder.substring(0, keyBuilder.length() - 1);
        }
        return "";
    }
    private void addErrorMsg(String entityNumber,
                             RowDataBean rowDataBean,
                             FieldBean fieldBean,
                             Map<Object, List<TransferFieldErrPromptBo>> errorMsg){
        // Localized message naming the entity in which no matching data was found.
        String msg = String.format(ResManager.loadKDString("目标环境中未找到“%s”中与筛选条件对应的数据。",
                "ComFilterDataTransferConfHelper_0", "sihc-soebs-business"), entityNumber);
        // Creates the row's error list on first use and adds one prompt under the failing field's
        // name.
        errorMsg.computeIfAbsent(rowDataBean, key -> Lists.newArrayListWithExpectedSize(1))
                .add(new TransferFieldErrPromptBo(fieldBean.getFieldName(), msg));
    }
}
