/*
 * Decides whether a cadre CV field or entry row may be overwritten by comparing this run's source
 * data with the JSON stored in sourcejson. Single-field checks read the stored value under the
 * field key. Entry checks find the stored row with the same id under the data-source key mapped
 * from the entry name. Both sides pass through normalize before comparison, so values and parsed
 * JSON are compared in the same form.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;

import org.apache.commons.collections4.CollectionUtils;

/**
 * description:干部履历数据变更比对服务
 * 干部履历的 sourcejson 保存上次生成时使用的数据源：单体字段的数据源存在字段标识下，分录的数据源存在人员信息表标识下。
 * 本次数据源与保存的数据源相同时，履历中的值（包括手工修改的值）保留；不同、或履历还没有保存过数据源时，可以覆盖。
 */
public class CadreCVDataChangeService {

    /**
     * 分录标识 -> 分录数据源在 sourcejson 中的标识
     */
    private static final Map<String, String> ENTRY_SOURCE_KEY = new HashMap<>(4);

    static {
        // Entries not listed here have no stored source key, so their stored rows are never found.
        ENTRY_SOURCE_KEY.put("othmementry", "hrpi_familymemb");
        ENTRY_SOURCE_KEY.put("eduexpentry", "hrpi_pereduexp");
    }

    /**
     * 单体字段与单条数据源比较
     *
     * @param cadreCVDyn 干部履历
     * @param field      字段标识
     * @param source     本次数据源
     * @return true 可以覆盖；false 保留履历中的值
     */
    public boolean compareSingle2SingleFields(DynamicObject cadreCVDyn, String field, Map<String, Object> source) {
        // Shares isSourceChanged with the multi-source variant; only the type of source differs.
        return isSourceChanged(cadreCVDyn, field, source);
    }

    /**
     * 单体字段与多条数据源比较
     *
     * @param cadreCVDyn 干部履历
     * @param field      字段标识
     * @param sourceList 本次数据源
     * @return true 可以覆盖；false 保留履历中的值
     */
    public boolean compareMulit2SingleFields(DynamicObject cadreCVDyn, String field, List<Map<String, Object>> sourceList) {
        return isSourceChanged(cadreCVDyn, field, sourceList);
    }

    /**
     * 分录比较：数据源中与上次保存的数据源相同的行不需要再处理
     *
     * @param context    干部履历生成上下文
     * @param entryName  分录标识
     * @param sourceList 本次分录数据源
     * @return 不需要处理的数据源行id
     */
    public List<Long> compareEntries(CadreCVDataContext context, String entryName, List<Map<String, Object>> sourceList) {
        List<Long> boIdList = new ArrayList<>(10);
        // A new CV or an empty source list skips nothing, so every row is processed.
        if (context.isNewCadreCV() || CollectionUtils.isEmpty(sourceList)) {
            return boIdList;
        }
        Map<String, Object> storedSource = getStoredSource(context.getCadreCVDyn());
        if (storedSource == null) {
            return boIdList;
        }
        for (Map<String, Object> source : sourceList) {
            Object storedRow = getStoredRow(storedSource, entryName, source);
            // A row is skipped only when a stored row with the same id exists and has the same
            // normalized content.
            if (storedRow != null && Objects.equals(normalize(storedRow), normalize(source))) {
                // Assumes each source row has an id whose text is a valid long.
                boIdList.add(Long.valueOf(source.get("id").toString()));
            }
        }
        return boIdList;
    }

    /**
     * 分录字段比较：分录行的数据源与上次保存的同一行数据源比较
     *
     * @param cadreCVDyn 干部履历
     * @param entryName  分录标识
     * @param entryRow   分录行
     * @param field      分录字段标识
     * @param source     本次分录行数据源
     * @return true 可以覆盖；false 保留分录中的值
     */
    public boolean comapreEntryFields(DynamicObject cadreCVDyn, String entryName, DynamicObject entryRow, String field,
                                      Map<String, Object> source) {
        Map<String, Object> storedSource = getStoredSource(cadreCVDyn);
        if (storedSource == null) {
            return true;
        }
        Object storedRow = getStoredRow(storedSource, entryName, source);
        // A missing stored row counts as changed, so new rows are always overwritable.
        return storedRow == null || !Objects.equals(normalize(storedRow), normalize(source));
    }

    private boolean isSourceChanged(DynamicObject cadreCVDyn, String field, Object source) {
        Map<String, Object> storedSource = getStoredSource(cadreCVDyn);
        if (storedSource == null) {
            return true;
        }
        // A stored "name":"A" against source "A" is equal after normalization, so the method
        // returns false and the CV value is kept.
        return !Objects.equals(normalize(storedSource.get(field)), normalize(source));
    }

    /**
     * 上次保存的数据源，履历没有保存过数据源时为 null
     */
    private Map<String, Object> getStoredSource(DynamicObject cadreCVDyn) {
        String sourceJson = cadreCVDyn.getString("sourcejson");
        if (HRStringUtils.isBlank(sourceJson)) {
            return null;
        }
        // Parsed on every call, so each comparison reads the current field value.
        return JSON.parseObject(sourceJson);
    }

    /**
     * 上次保存的分录数据源中与本次数据源行id相同的行
     */
    private Object getStoredRow(Map<String, Object> storedSource, String entryName, Map<String, Object> source) {
        Object storedRows = storedSource.get(ENTRY_SOURCE_KEY.get(entryName));
        // A missing or non-list stored entry, a null source or a source without an id all give no
        // match.
        if (!(storedRows instanceof List) || source == null || source.get("id") == null) {
            return null;
        }
        String id = source.get("id").toString();
        for (Object storedRow : (List<?>) storedRows) {
            // Ids are compared as strings, so a numeric stored id matches a source id held as a
            // number or as text.
            if (storedRow instanceof JSONObject && id.equals(String.valueOf(((JSONObject) storedRow).get("id")))) {
                return storedRow;
            }
        }
        return null;
    }

    /**
     * 转成与 sourcejson 解析结果相同的形式（日期为毫秒数，数字、文本按 JSON 解析），以便比较
     */
    private Object normalize(Object value) {
        // Circular-reference detection is off, so repeated objects are written out in full instead
        // of as references that would not compare equal.
        return JSON.parse(JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect));
    }
}
