/*
 * Builds per-credential-type lookups of which card images and which form fields apply. A static
 * block fills a fixed map with image paths and field sets for known types, plus a catch-all entry
 * for NUMBER_1150_ID that has only four fields and no images; that same ID also seeds the list of
 * catch-all types. buildFieldMap and buildOtherFieldList copy these defaults, then query the
 * credential types that pass the enable and status filter in queryAudisBasedataIdList. Any queried
 * ID not in the fixed map gets the catch-all treatment.
 */
package kd.sihc.soebs.business.util;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.hr.hspm.common.entity.InfoclassifyPercreField;

/**
 * @Description 证件类型信息
 */
public class InfoClassifyPercreFieldUtil {

    /**
     * Every field set built below also contains "credentialstype", so this default is always part
     * of each type's shown fields.
     */
    public static final Set<String> DEFAULT_SHOW =
            Collections.unmodifiableSet(Sets.newHashSet("credentialstype"));

    /**
     * 固定证件类型信息
     */
    public static final Map<Long, InfoclassifyPercreField> DEFAULT_TYPE_FIELD_MAP;

    /**
     * 其他证件类型
     */
    public static final List<Long> DEFAULT_OTHER_FIELD_LIST = new CopyOnWriteArrayList<>();

    static {
        // Capacity 32 with load factor 0.75 gives a resize threshold of 24, well above the fifteen
        // put calls, so filling the map never triggers a rehash.
        Map<Long, InfoclassifyPercreField> fieldMap = new HashMap<>(32);
        // 居民身份证
        fieldMap.put(HspmCommonConstants.NUMBER_1010_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_sfzzm_200_128.png", "/images/pc/cardbackground/hr_sfzfm_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number", "gender", "birthday",
                "issuedate", "expirationdate", "issuingauthor", "folk", "idcardaddress", "isidentity", "isnofixedterm")));
        // Where the second image argument is null, as here and for the 1080 and 1110 to 1140
        // entries, the field set also leaves out "reverseimage".
        fieldMap.put(HspmCommonConstants.NUMBER_1020_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_hz_200_128.png", null, Sets.newHashSet("credentialstype", "ismajor", "faceimage", "number",
                "countrycode", "percardname", "lastnameen", "firstnameen", "lastnamecn", "firstnamecn", "gender", "birthday", "nationality", "issuedate", "expirationdate", "issuingplace",
                "issuingauthor", "isidentity", "isnofixedterm")));
        // 港澳居住证
        fieldMap.put(HspmCommonConstants.NUMBER_1030_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_gajzz_200_128.png", "/images/pc/cardbackground/hr_gazmbm_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number", "gender", "birthday",
                "issuedate", "expirationdate", "issuingauthor", "folk", "idcardaddress", "isidentity", "isnofixedterm")));
        // 台湾居住证
        fieldMap.put(HspmCommonConstants.NUMBER_1040_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_twjzz_200_128.png", "/images/pc/cardbackground/hr_twzmbm_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number", "gender", "birthday",
                "issuedate", "expirationdate", "issuingauthor", "folk", "idcardaddress", "isidentity", "isnofixedterm")));
        // 外国人永久居住证
        fieldMap.put(HspmCommonConstants.NUMBER_1050_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_yjz_200_128.png", "/images/pc/cardbackground/hr_yjz_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number",
                "gender", "birthday", "nationality", "issuedate", "expirationdate", "isidentity", "isnofixedterm")));
        // 港澳通行证
        fieldMap.put(HspmCommonConstants.NUMBER_1060_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_gat_200_128.png", "/images/pc/cardbackground/hr_gazmbm_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number", "gender", "birthday",
                "issuedate", "expirationdate", "issuingplace", "issuingauthor", "birthplace", "isidentity", "isnofixedterm")));
        // 台湾通行证
        fieldMap.put(HspmCommonConstants.NUMBER_1070_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_twt_200_128.png", "/images/pc/cardbackground/hr_twzmbm_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number", "gender", "birthday",
                "issuedate", "expirationdate", "issuingplace", "issuingauthor", "isidentity", "isnofixedterm")));
        // This type keeps "folk" but has no second image, so only "faceimage" is listed among the
        // image fields.
        fieldMap.put(HspmCommonConstants.NUMBER_1080_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_jgz_200_128.png", null, Sets.newHashSet("credentialstype", "ismajor", "faceimage", "number",
                "issuingauthor", "issuedate", "expirationdate", "percardname", "birthday", "gender", "folk", "isidentity", "isnofixedterm")));
        // This entry and the 1100 entry add "lastnameen" and "firstnameen" to the residence-style
        // set, but not the Chinese-name fields that the 1020 entry lists.
        fieldMap.put(HspmCommonConstants.NUMBER_1090_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_wlgatxz_200_128.png", "/images/pc/cardbackground/hr_gazmbm_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number", "lastnameen", "firstnameen", "birthday",
                "gender", "issuedate", "expirationdate", "issuingauthor", "issuingplace", "isidentity", "isnofixedterm")));
        fieldMap.put(HspmCommonConstants.NUMBER_1100_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_wltwtxz_200_128.png", "/images/pc/cardbackground/hr_twzmbm_200_128.png", Sets.newHashSet("credentialstype", "ismajor", "faceimage", "reverseimage", "percardname", "number", "lastnameen", "firstnameen", "birthday",
                "gender", "issuedate", "expirationdate", "issuingauthor", "issuingplace", "isidentity", "isnofixedterm")));
        // 驾驶证
        fieldMap.put(HspmCommonConstants.NUMBER_1110_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_jsz_200_128.png", null, Sets.newHashSet("credentialstype", "ismajor", "faceimage", "percardname", "number",
                "gender", "nationality", "birthday", "idcardaddress", "isidentity", "isnofixedterm")));
        // 外国人工作许可证（A类）
        fieldMap.put(HspmCommonConstants.NUMBER_1120_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_wgrgzza_200_128.png", null, Sets.newHashSet("credentialstype", "ismajor", "faceimage", "percardname", "number",
                "gender", "nationality", "issuedate", "issuingauthor", "isidentity", "isnofixedterm")));
        // 外国人工作许可证（B类）
        fieldMap.put(HspmCommonConstants.NUMBER_1130_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_wgrgzzb_200_128.png", null, Sets.newHashSet("credentialstype", "ismajor", "faceimage", "percardname", "number",
                "gender", "nationality", "issuedate", "issuingauthor", "isidentity", "isnofixedterm")));
        // 外国人工作许可证（C类）
        fieldMap.put(HspmCommonConstants.NUMBER_1140_ID, new InfoclassifyPercreField("/images/pc/cardbackground/hr_wgrgzzc_200_128.png", null, Sets.newHashSet("credentialstype", "ismajor", "faceimage", "percardname", "number",
                "gender", "nationality", "issuedate", "issuingauthor", "isidentity", "isnofixedterm")));
        // 其他
        addOtherType(fieldMap, HspmCommonConstants.NUMBER_1150_ID);
        // The constant is assigned only after every put, so no reader sees a partly filled map;
        // the map itself is a plain HashMap that callers can still reach.
        DEFAULT_TYPE_FIELD_MAP = fieldMap;
        // The catch-all ID is both a key in the fixed map and the first element of this list, so
        // buildOtherFieldList never adds it twice.
        DEFAULT_OTHER_FIELD_LIST.add(HspmCommonConstants.NUMBER_1150_ID);
    }

    /**
     * Each call creates a new field set, so catch-all entries share no mutable set with each
     * other; an existing key is overwritten.
     */
    private static void addOtherType(Map<Long, InfoclassifyPercreField> fieldMap, Long credentialstypeId) {
        fieldMap.put(credentialstypeId, new InfoclassifyPercreField(null, null, Sets.newHashSet("credentialstype", "number", "isidentity", "isnofixedterm")));
    }

    /**
     * The copy is shallow: the returned map holds the same field objects as the defaults, while
     * keys added here stay out of DEFAULT_TYPE_FIELD_MAP.
     */
    public static Map<Long, InfoclassifyPercreField> buildFieldMap() {
        // ConcurrentHashMap rejects null keys and values, so any null in the source map or the
        // query result makes this method throw.
        Map<Long, InfoclassifyPercreField> fieldMap = new ConcurrentHashMap<>(DEFAULT_TYPE_FIELD_MAP);
        // 查询已启用且已审核的证件类型
        List<Long> credentialstypeIdList = queryAudisBasedataIdList("hbss_credentialstype");
        for (Long credentialstypeId : credentialstypeIdList) {
            // Types with a fixed entry keep their image paths and field sets. For example, a
            // queried ID 9999 with no fixed entry gets only credentialstype, number, isidentity
            // and isnofixedterm.
            if (!fieldMap.containsKey(credentialstypeId)) {
                // 其他
                addOtherType(fieldMap, credentialstypeId);
            }
        }
        return fieldMap;
    }

    /**
     * The result is a new ArrayList, so callers can change it without touching
     * DEFAULT_OTHER_FIELD_LIST.
     */
    public static List<Long> buildOtherFieldList() {
        List<Long> otherList = new ArrayList<>(DEFAULT_OTHER_FIELD_LIST);
        // 查询已启用且已审核的证件类型
        List<Long> credentialstypeIdList = queryAudisBasedataIdList("hbss_credentialstype");
        for (Long credentialstypeId : credentialstypeIdList) {
            // The test uses the fixed map rather than the growing list. For example, a query
            // returning the 1010 ID and 9999 yields [NUMBER_1150_ID, 9999], since 1010 has a fixed
            // entry.
            if (!DEFAULT_TYPE_FIELD_MAP.containsKey(credentialstypeId)) {
                otherList.add(credentialstypeId);
            }
        }
        return otherList;
    }

    public static List<Long> queryAudisBasedataIdList(String entityName) {
        // Both conditions are joined with and, so a record must pass the enable check and the
        // status check to be returned.
        QFilter qFilter = new QFilter("enable", "=", "1").and("status", "=", "C");
        Map<Object, DynamicObject> queryBasedataMap = BusinessDataServiceHelper.loadFromCache(entityName, qFilter.toArray());
        // Each primary key is cast to Long, so an entity whose keys are another type fails here
        // with ClassCastException. The list order follows the key set of the returned map.
        return queryBasedataMap.keySet().stream().map(pkId -> (Long) pkId).collect(Collectors.toList());
    }
}
