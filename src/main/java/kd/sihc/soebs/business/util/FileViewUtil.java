/*
 * Reads a data-view configuration record by id and turns its group, field and head entries into
 * nested maps. Queries such as getFileViewField, getEntityByPageNumber and getFileViewHeadField
 * rebuild those maps from storage on every call and then pick parts of them by page or group
 * number. Other helpers act on a form view: they collect field controls from nested containers and
 * override a field caption for the current locale. Two more helpers check permissions. One saves
 * an employee head picture through the confirmchange operation after a permission check. The other
 * marks cadre files as allowed or not by combining their business status with a data-permission
 * service result.
 */
package kd.sihc.soebs.business.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.history.param.HisModelOPParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.PermUtil;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;

/**
 * 数据视图工具类
 */
public class FileViewUtil {

    private static final Log logger = LogFactory.getLog(FileViewUtil.class);
    /**
     * Shared helper bound to the data-view configuration entity; every config lookup in this class
     * goes through it.
     */
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_fileviewconfig");



    /**
     * Returns the fields of the first matching group, keyed by field number. isMobile "1" matches
     * formId against each group's pagenumber key, and any other value matches it against
     * groupnumber. An empty map comes back when nothing matches.
     */
    public static  Map<String,Map<String, Object>> getFileViewField(long fileViewId,String formId,String isMobile){

        //根据数据视图id获取对应的主体分录信息
        Map<String, Map<String, Object>> fieldMap = new HashMap<>();

        // An empty list, not null, is returned when the config is missing, so the null check below
        // does not guard that case; the stream then simply yields no groups.
        List<HashMap<String, Object>> mainEntryList = getMainEntryList(fileViewId, isMobile);
        if (mainEntryList != null) {
            List<List<Map<String, Object>>> groups;
            if("1".equals(isMobile)){
                groups= mainEntryList.stream().filter(map -> map.get("pagenumber").toString().equals(formId)).map(map -> (List<Map<String, Object>>) map.get("groups")).collect(Collectors.toList());
            }else{
                groups= mainEntryList.stream().filter(map -> map.get("groupnumber").toString().equals(formId)).map(map -> (List<Map<String, Object>>) map.get("groups")).collect(Collectors.toList());
            }

            List<Map<String, Object>> fieldList = new ArrayList<>();
            // Each matching group contributes its list of field-group maps, flattened here so the
            // first entry can be taken.
            groups.stream().forEach(fieldList::addAll);
            if (!fieldList.isEmpty()) {
                List<ArrayList<Map<String, Object>>> fields = fieldList.stream().map(map -> (ArrayList<Map<String, Object>>) map.get("fields")).collect(Collectors.toList());
                // Only the first field group's fields are used. Field numbers must be unique
                // within it, or toMap throws IllegalStateException.
                fieldMap = fields.get(0).stream().collect(Collectors.toMap(map -> (String) map.get("number"), map -> map));
            }
        }
        return fieldMap;
    }


    /**
     * Returns the list stored under mainentry, or an empty list when the config is missing or has
     * no such key; callers never receive null.
     */
    public static  List<HashMap<String, Object>> getMainEntryList(long fileViewId,String isMobile){

        Map<String,Object> infoGroupConfig=  getConfigDetailInfo(fileViewId);
        if (CollectionUtils.isEmpty(infoGroupConfig)) {
            return Collections.emptyList();
        }
        //返回主体分录实体
        List<HashMap<String, Object>> mainEntryList = (List<HashMap<String, Object>>) infoGroupConfig.get("mainentry");
        if (Objects.nonNull(mainEntryList)) {
            return mainEntryList;
        }
        return Lists.newArrayListWithExpectedSize(0);
    }


    private static Map<String, Object> getConfigDetailInfo(Long cnfId) {

        // An id of 0 or null means no view is chosen, so an empty map is returned without a query.
        if(cnfId==null || cnfId==0){
            return Collections.emptyMap();
        }


        Map<String, Object> configMap = new HashMap<>(16);
        // Loads a single config row by id; a missing row yields an empty map, which callers treat
        // the same as no view.
        DynamicObject cnfDy = HELPER.loadDynamicObject(new QFilter("id","=",cnfId));
        if (cnfDy == null) {
            return Collections.emptyMap();
        }

        // 获取基本信息
        configMap.put("configId", cnfId);
        configMap.put("number", cnfDy.getString("number"));
        configMap.put("name", cnfDy.getString("name"));
        configMap.put("modifytime", cnfDy.getString("modifytime"));

        // 获取主体分录数据
        List<Map<String, Object>> mainList = new ArrayList<>(10);
        // Main groups and head fields are filled by separate helpers before both lists are stored
        // under their keys.
        List<Map<String, Object>> headList = new ArrayList<>(10);
        getMainEntryDyData( cnfDy,  mainList);

        // 获取头部分录数据
        getHeadEntryDyData( cnfDy,  headList);
        // Both lists are always put for a loaded config, even when they have no entries. Readers
        // therefore see null for these keys only when the view id is 0 or no config is found.
        configMap.put("mainentry", mainList);
        configMap.put("headentity", headList);

        return configMap;
    }

    /**
     * Head fields keep their entry order through LinkedHashMap, so callers that read the map's
     * keys see number, name, isaudit in that order.
     */
    private static void getHeadEntryDyData(DynamicObject cnfDy, List<Map<String, Object>> headList) {
        // 获取头部分录数据
        DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");
        for (DynamicObject headDy : headEntity) {
            Map<String, Object> headMap = new LinkedHashMap<>(16);
            headMap.put("number", headDy.getString("headfieldnumber"));
            headMap.put("name", headDy.getString("headfieldname"));
            headMap.put("isaudit", headDy.getString("headisaudit"));
            headList.add(headMap);
        }
    }

    /**
     * Each group row becomes one map holding the group name, two number keys, a targetkey and a
     * groups list with one field group. The map's pagenumber and targetkey keys take the row's
     * groupnumber, and its groupnumber key takes the row's pagenumber, so lookups by these keys
     * must follow this assignment.
     */
    private static void getMainEntryDyData( DynamicObject cnfDy,  List<Map<String, Object>> mainList) {
        // 获取主体信息分组分录信息
        DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");
        for (DynamicObject groupDy : groupEntity) {
            Map<String, Object> groupMap = new HashMap<>(16);

           String groupName = groupDy.getString("groupname");
           String groupNumber = groupDy.getString("groupnumber");
            String pcGroupNumber = groupDy.getString("pagenumber");
            groupMap.put("groupname", groupName);
            groupMap.put("pagenumber",groupNumber);
            groupMap.put("groupnumber", pcGroupNumber);
            groupMap.put("targetkey", groupNumber);

            // 获取字段信息
            DynamicObjectCollection fields = groupDy.getDynamicObjectCollection("fieldentity");
            List<Map<String, Object>> fieldGroupList = new ArrayList<>(10);
            getFieldList(fields, fieldGroupList,groupName,groupNumber,pcGroupNumber);
            groupMap.put("groups", fieldGroupList);
            mainList.add(groupMap);
        }
    }

    /**
     * Always adds exactly one map to fieldGroupList, carrying the group labels and the list of
     * field maps. The same group name and number are copied onto each field as pname and pnumber.
     */
    private static void getFieldList(DynamicObjectCollection fields,  List<Map<String, Object>> fieldGroupList,String groupName,String groupNumber,String pcGroupNumber) {
        //遍历分组中的字段分录信息
        Map<String, Object> map = new HashMap<>(16);
        map.put("gname", groupName);
        map.put("pagenumber", groupNumber);
        map.put("groupnumber", pcGroupNumber);

        List<Map<String, Object>> fieldList = new ArrayList<>(10);
        map.put("fields", fieldList);


        for (DynamicObject fieldDy : fields) {
            // Values read with get keep their stored type, while maxcount is read as a string.
            Map<String, Object> fieldMap = new HashMap<>(16);
            fieldMap.put("maxcount", fieldDy.getString("shownum"));
            fieldMap.put("isedit", fieldDy.get("isedit"));
            fieldMap.put("isaudit", fieldDy.get("isaudit"));
            fieldMap.put("isrequired", fieldDy.get("isrequired"));
            fieldMap.put("type", fieldDy.get("fieldtype"));
            fieldMap.put("pname", groupName);
            fieldMap.put("pnumber", groupNumber);
            fieldMap.put("number", fieldDy.get("fieldnumber"));

            // The multi-language displayname is preferred, and the field name is the fallback when
            // it is empty.
            String displayname_zh = PropertyHelper.getMultiLanguageValue(fieldDy,"displayname") ;
            if (HRStringUtils.isEmpty(displayname_zh)) {
                fieldMap.put("displayname", PropertyHelper.getMultiLanguageValue(fieldDy,"fieldname"));
            }else{
                fieldMap.put("displayname", displayname_zh);
            }

            fieldMap.put("refkey", fieldDy.get("baseentityid"));
            fieldMap.put("embednumber",fieldDy.get("embednumber"));
            fieldMap.put("entitynumber",fieldDy.get("entitynumber"));
            fieldList.add(fieldMap);
        }
        fieldGroupList.add(map);

    }

    /**
     * Returns head field maps keyed by field number. The empty map is returned only when the head
     * list is null.
     */
    public static Map<String, LinkedHashMap<String, Object>> getFileViewHeadField(long fileViewId,String isMobile){
        Map<String, LinkedHashMap<String, Object>> fieldMap = new HashMap<>(16);
        Map<String, Object> result = invokeGetFileViewById(fileViewId,isMobile);
        List<LinkedHashMap<String, Object>> headEntryList = (List<LinkedHashMap<String, Object>>) result.get("headentity");
        // Null only when the view id is 0 or no config is found, because the config is then an
        // empty map. Duplicate head field numbers keep the first entry.
        if (headEntryList != null) {
            return headEntryList.stream().collect(Collectors.toMap((item)->
                    (String) item.get("number"), (item)-> item, (item1, item2) ->item1));

        }
        return fieldMap;
    }

    //根据当前formId获取其对应的实体名称
    public static String getEntityByPageNumber(long fileViewId,String formId,String isMobile){
        // Starts as an empty string, but becomes null when the config has groups and none has a
        // groupnumber equal to formId.
        String entity="";
        Map<String, Object> result = invokeGetFileViewById(fileViewId,isMobile);
        List<HashMap<String, Object>>  mainEntryList = (List<HashMap<String, Object>> ) result.get("mainentry");
        if (mainEntryList != null) {
            // Keys and filter both use the groupnumber key, and the value is the pagenumber key.
            // Because of how groups are built, this gives back the row's own groupnumber stored
            // under pagenumber.
            Map<String, String> pageAndEntity = mainEntryList.stream().filter(map -> map.get("groupnumber").toString().equals(formId)).collect(Collectors.toMap((map) -> (String) map.get("groupnumber"), (map) -> (String) map.get("pagenumber"), (o1, o2) -> o1));
            entity=pageAndEntity.get(formId);
        }
        return entity;
    }

    // 直接读取本地数据视图配置，isMobile 未使用
    public static Map<String, Object> invokeGetFileViewById(long fileViewId,String isMobile) {
        return getConfigDetailInfo(fileViewId);
    }


    /**
     * 获取容器内所有的字段
     * @param container FieldEdit、Container
     * @return
     */
    public static List<Control> getAllFieldInContainer(Container container) {
        // Depth-first collection of editable fields, in container item order.
        List<Control> list = new ArrayList<>(8);
        findFieldInContainer(container, list);
        return list;
    }

    /**
     * 把容器内所有的字段塞入list
     * @param container 容器、字段
     * @param list 存入器
     */
    public static void findFieldInContainer(Container container, List<Control> list) {
        // Only FieldEdit controls are collected; nested containers are searched recursively, and
        // any other control is skipped.
        for (Control ctrl : container.getItems()) {
            if (ctrl instanceof FieldEdit) {
                list.add(ctrl);
            } else if (ctrl instanceof Container) {
                FileViewUtil.findFieldInContainer((Container) ctrl, list);
            }
        }
    }


    /**
     * Does nothing when the map has no displayname. Otherwise it overrides only the caption for
     * the current request locale, keyed by the locale's string form.
     */
    public static void  updateFieldName(IFormView view, Map<String, Object> map,String field) {
        //  更新字段的显示名称
        String displayName = (String) map.get("displayname");
        if (HRStringUtils.isNotEmpty(displayName)) {
            Map<String, Object> title = new HashMap<>(2);
            // The caption key must match the language the user is working in, so it is taken from
            // the request context rather than a fixed locale.
            Lang lang = RequestContext.get().getLang();
            Locale locale = lang.getLocale();
            title.put(locale.toString(), displayName);
            Map<String, Object> fieldMap = new HashMap<>(2);
            fieldMap.put("caption", title);
            view.updateControlMetadata(field, fieldMap);
        }
    }

    public static OperationResult updateHeadPic(Object newValue,long employeeId, boolean isEmployee){

        String entityName = "soebs_employee";
        // 校验权限
        String permId = "4715a0df000000ac";
        // Without the permission, a failed result with a localized message is returned and nothing
        // is loaded or saved.
        boolean hasPermission = PermUtil.hasPerm(entityName, permId);
        if (!hasPermission) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            String errorMessage = ResManager.loadKDString("没有员工的修改权限",
                    "FileViewUtil_0", "hr-hspm-business", new Object[0]);
            operationResult.setMessage(errorMessage);
            return operationResult;
        }

        QFilter qFilter = new QFilter("id", "=", employeeId);
        DynamicObject[] dynamicObjectArray = HRBaseServiceHelper.create("soebs_employee").loadDynamicObjectArray(new QFilter[]{qFilter});
        // Takes the first loaded employee and expects the id to match a stored row.
        DynamicObject dynamicObject = dynamicObjectArray[0];

        //  头像上传
        dynamicObject.set("headsculpture", newValue);
        //  保存数据，并提交申请业务数据
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption option = OperateOption.create();
        HisModelOPParam hisModelOPParam = new HisModelOPParam();
        // Marks the save as a business-object change in the history model options passed to the
        // operation.
        hisModelOPParam.setBoChange(true);
        option.setVariableValue("hisOpParam", SerializationUtils.toJsonString(hisModelOPParam));

        String operationKey = "confirmchange";
        // The picture is stored through the confirmchange operation rather than a direct save, so
        // that operation's validations and plug-ins run and its result is returned to the caller.
        return operationService.localInvokeOperation(operationKey, dynamicObjectArray, option);

    }


    /**
     * 校验档案管理范围数据权限
     * @param cadreFileIdList 数据Id集合
     * @param appId 所属应用
     * @return 结果集合Map(key:数据Id,value:是否具备操作权限)
     */
    public static Map<Long,Boolean> validateManageOrg(List<Object> cadreFileIdList,String appId){
        // Result keys come only from loaded records and the permission service, so an id with no
        // stored record gets an entry only if the service returns one.
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soebs_cadrefile");
        DynamicObject[] cadreFileDOArr = serviceHelper
            .loadDynamicObjectArray(cadreFileIdList.toArray(new Object[0]));
        Map<Long,Boolean> result = new HashMap<>(cadreFileIdList.size());
        List<Long> failIdList = new ArrayList<>(cadreFileIdList.size());
        // Files whose businessstatus is not "1" are marked false at once and left out of the
        // permission query.
        for(DynamicObject cadreFileDO:cadreFileDOArr){
            // 非入档的数据直接返回不具备权限
            if(!HRStringUtils.equals(cadreFileDO.getString("businessstatus"),"1")){
                failIdList.add(cadreFileDO.getLong("id"));
                result.put(cadreFileDO.getLong("id"), Boolean.FALSE);
            }
        }
        // 调用hrcs集成权限校验数据范围权限
        logger.info("FileViewUtil.validateManageOrg.cadreFileInvalid:{}",failIdList);
        // Ids are compared as Longs parsed from their string form, because the input list holds
        // plain Objects. Only the remaining ids are sent to the matchDataRule service, together
        // with the current user, the app id and the entity.
        Map<Long,Boolean> permResult = (Map<Long,Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule",
            new Object[]{RequestContext.get().getCurrUserId(),appId,"soebs_cadrefile","47150e89000000ac",new QFilter[]{new QFilter("id","in",
                cadreFileIdList.stream().filter(idObj->!failIdList.contains(Long.parseLong(String.valueOf(idObj)))).collect(Collectors.toList()))},Maps.newHashMapWithExpectedSize(1)});
        logger.info("FileViewUtil.validateManageOrg.hrcsPermResult:{}",permResult);
        // Service entries are added after the status failures, so a service value for the same id
        // would replace the earlier false.
        result.putAll(permResult);
        return result;
    }
}
