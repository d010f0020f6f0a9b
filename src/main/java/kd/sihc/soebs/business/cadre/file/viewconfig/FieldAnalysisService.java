/*
 * Builds a list of the form controls that can be configured in a file view: it reads the runtime
 * layout of an embedded form, walks every control (descending into nested embedded forms) and
 * writes one row per analysable field into "soebs_fileviewfield" entry rows. Each row gets a name,
 * number, category, required flag, editable flag, max count, referenced base entity and field
 * type. Three public entry points share the recursive doAnalysisField walk. One fills the page's
 * entry grid for a tab or region, one returns only required fields and one returns only editable
 * fields. The walk skips system and configured fields, hidden controls and controls outside the
 * requested tab type.
 */
package kd.sihc.soebs.business.cadre.file.viewconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.ext.hr.metadata.field.MulQueryField;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.ImageListAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;

/**
 * description: 字段分析
 * className: FieldAnalysisService<br>
 */
@SuppressWarnings("unchecked")
public class FieldAnalysisService {

    private final static Log LOGGER = LogFactory.getLog(FieldAnalysisService.class);

    /**
     * Built-in keys that are never offered for configuration; filled once in the static block and
     * returned as-is by getFilterFields when no override parameter is set.
     */
    private static final Set<String> SYS_FILTER_FIELDS = new NullableConcurrentHashSet<>(16);
    /**
     * Used only to create detached "entryentity" rows of the soebs_fileviewfield schema when rows
     * must not be appended to a page grid.
     */
    private HRBaseServiceHelper FIELD_SERVICE = new HRBaseServiceHelper("soebs_fileviewfield");

    /**
     * Keys hidden only when the cache holds one of two specific file type ids and the analysed
     * entity is soebs_employee.
     */
    private static List<String> BACK_CADRE_HID_FIELD = Arrays.asList("cadrebirthday", "cadrespeciality", "cadrebeginservicedate", "cadreage");

    /**
     * Snapshot bookkeeping keys, skipped on every entity regardless of configuration.
     */
    private static List<String> SNAP_SYS_FIELDS = Arrays.asList("cadresnaptype", "cadresnapid", "sourceid");



    static {
        // Common base data, audit, control strategy and ordering keys.
        SYS_FILTER_FIELDS.add("creator");
        SYS_FILTER_FIELDS.add("createtime");
        SYS_FILTER_FIELDS.add("modifier");
        SYS_FILTER_FIELDS.add("modifytime");
        SYS_FILTER_FIELDS.add("enable");
        SYS_FILTER_FIELDS.add("createorg");
        SYS_FILTER_FIELDS.add("useorg");
        SYS_FILTER_FIELDS.add("ctrlstrategy");
        SYS_FILTER_FIELDS.add("disabler");
        SYS_FILTER_FIELDS.add("disabledate");
        SYS_FILTER_FIELDS.add("index");
        SYS_FILTER_FIELDS.add("issyspreset");
        SYS_FILTER_FIELDS.add("vid");
        SYS_FILTER_FIELDS.add("issingle");
        SYS_FILTER_FIELDS.add("certificatecategory");

        // Address details plus the version and effective-date bookkeeping of historised entities.
        SYS_FILTER_FIELDS.add("commuaddressdetail");
        SYS_FILTER_FIELDS.add("regresidenceaddressdetail");
        SYS_FILTER_FIELDS.add("liveaddressdetail");
        SYS_FILTER_FIELDS.add("boid");
        SYS_FILTER_FIELDS.add("iscurrentversion");
        SYS_FILTER_FIELDS.add("bsed");
        SYS_FILTER_FIELDS.add("bsled");
        SYS_FILTER_FIELDS.add("datastatus");
        SYS_FILTER_FIELDS.add("sourcevid");
        SYS_FILTER_FIELDS.add("firstbsed");
        SYS_FILTER_FIELDS.add("changebsed");
        SYS_FILTER_FIELDS.add("ismodify");
        SYS_FILTER_FIELDS.add("bred");
        SYS_FILTER_FIELDS.add("brled");
        SYS_FILTER_FIELDS.add("brfd");
        SYS_FILTER_FIELDS.add("hisversion");
        SYS_FILTER_FIELDS.add("changedescription");

        // Person and employee links and data-initialisation markers.
        SYS_FILTER_FIELDS.add("person");
        SYS_FILTER_FIELDS.add("employee");
        SYS_FILTER_FIELDS.add("depemp");
        SYS_FILTER_FIELDS.add("cmpemp");
        SYS_FILTER_FIELDS.add("preemployee");
        SYS_FILTER_FIELDS.add("isinsystem");
        SYS_FILTER_FIELDS.add("issystem");
        SYS_FILTER_FIELDS.add("pernontsprop");
        SYS_FILTER_FIELDS.add("initbatch");
        SYS_FILTER_FIELDS.add("batchno");
        SYS_FILTER_FIELDS.add("initdatasource");
        SYS_FILTER_FIELDS.add("initstatus");


    }


    /**
     * 查询所有必填字段
     * @return 所有必填字段
     */
    public DynamicObjectCollection getMustInputFields(IFormView view, String embedNumber, String entityNumber) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // Defaults to 0 when the page cache has no file type id, so the file-type-specific hiding
        // in doAnalysisField cannot match; a non-numeric cached value throws
        // NumberFormatException.
        Long erfiletypeId = 0L;
        if (view.getPageCache().get("erfiletypeId") != null) {
            erfiletypeId =  Long.parseLong(view.getPageCache().get("erfiletypeId"));
        }
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // must=true makes every row detached, so nothing is appended to the throwaway grid
        // collection. A null tab type disables tab filtering. Only rows whose isrequired ends up
        // true land in dynamicObjects.
        this.doAnalysisField(new DynamicObjectCollection(), "groupfield", embedNumber, entityNumber, null,
            new HashSet<>(), formShowParameter, new HashSet<>(), dynamicObjects, new DynamicObjectCollection(), true, erfiletypeId);
        return dynamicObjects;
    }

    /**
     * 子表可编辑字段
     */
    public DynamicObjectCollection getEditFields(IFormView view, String embedNumber, String entityNumber) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        Long erfiletypeId = 0L;
        if (view.getPageCache().get("erfiletypeId") != null) {
            erfiletypeId =  Long.parseLong(view.getPageCache().get("erfiletypeId"));
        }
        // Same walk as getMustInputFields, but the result is the edit collection, which
        // createFieldData fills with every row whose isedit came out true.
        this.doAnalysisField(new DynamicObjectCollection(), "groupfield", embedNumber, entityNumber, null,
            new HashSet<>(), formShowParameter, new HashSet<>(), new DynamicObjectCollection(), dynamicObjects, true, erfiletypeId);
        return dynamicObjects;
    }


    /**
     * 分析类型的字段数据
     * @param view 环境
     */
    public void analysisDataEntityType(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // The custom params name the region type, the embedded form to scan and the entity that
        // supplies field properties.
        String regionPage = (String) formShowParameter.getCustomParam("fieldregiontype");
        String embedFormId = (String) formShowParameter.getCustomParam("analyregion");
        String entityFormId = (String) formShowParameter.getCustomParam("analyregionentityaumber");
        String tabType = (String) formShowParameter.getCustomParam("tabtype");
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Set<String> selectSet = new HashSet<>();
        // Keys already chosen by the user arrive as a comma-separated list and are skipped in the
        // walk, so they are not offered twice.
        if (customParams.containsKey("selectfield")) {
            String selectfield = (String) customParams.get("selectfield");
            if (HRStringUtils.isNotEmpty(selectfield)) {
                String[] split = selectfield.split(",");
                selectSet = new HashSet<>(Arrays.asList(split));
            }
        }
        // In the "fieldfield" region createFieldData returns before setting isedit, so the
        // required and editable columns are hidden there.
        if ("fieldfield".equals(regionPage)) {
            view.setVisible(false, "isrequired", "isedit");
        }
        String entryKey = (String) formShowParameter.getCustomParam("entryentity");
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // Rows are written straight into the page grid: the named entry if the caller gave one,
        // otherwise "entryentity".
        if (HRStringUtils.isNotEmpty(entryKey)) {
            dynamicObjects = (DynamicObjectCollection) view.getModel().getEntryEntity(entryKey);
        } else {
            dynamicObjects = (DynamicObjectCollection) view.getModel().getEntryEntity("entryentity");
        }
        // Cleared first so repeated analysis replaces the grid contents instead of appending
        // duplicates.
        dynamicObjects.clear();
        Long erfiletypeId = 0L;
        if (view.getPageCache().get("erfiletypeId") != null) {
            erfiletypeId =  Long.parseLong(view.getPageCache().get("erfiletypeId"));
        }
        // must=false makes createEmptyDy call addNew on the grid collection, so each analysed
        // field becomes a visible row immediately.
        this.doAnalysisField(dynamicObjects, regionPage, embedFormId, entityFormId, tabType,  selectSet, formShowParameter,
            new HashSet<>(), new DynamicObjectCollection(), new DynamicObjectCollection(), false, erfiletypeId);
    }


    /**
     * Recursive core of the analysis. modeDys, mustDys, editDys and allFields are shared by all
     * recursion levels, so nested embedded forms append to the same results. A field's property is
     * looked up by control key in entityFormId's entity type.
     */
    private void doAnalysisField(DynamicObjectCollection modeDys, String regionPage, String embedFormId, String entityFormId, String tabType,
                                  Set<String> selectSet,FormShowParameter formShowParameter,  Set<String> allFields, DynamicObjectCollection mustDys,
                                  DynamicObjectCollection editDys,  boolean  must, Long erfiletypeId) {
        //所有视图的字段
        List<ControlAp<?>> allAp  = new ArrayList<>(16);
        try{
            //先找视图表单
            String keyId = MetadataDao.getIdByNumber(embedFormId, MetaCategory.Form);
            // Controls come from the runtime form layout of embedFormId; a form with no items
            // contributes nothing here.
            AbstractMetadata formMetadata = MetadataDao.readRuntimeMeta(keyId, MetaCategory.Form);
            if (formMetadata instanceof FormMetadata) {
                List<ControlAp<?>> apList = ((FormMetadata) formMetadata).getItems();
                if (!CollectionUtils.isEmpty(apList)) {
                    allAp.addAll(apList);
                }
            }
            //再找附件存放表单
            AbstractMetadata entityMetadata = MetadataDao.readRuntimeMeta(keyId, MetaCategory.Entity);
            // When the embedded form has no entity metadata of its own, the entity form is read
            // instead. Only its attachment panels whose keys are not already present are added,
            // since attachments live on the entity form.
            if (entityMetadata == null) {
                String entityKeyId = MetadataDao.getIdByNumber(entityFormId, MetaCategory.Form);
                entityMetadata = MetadataDao.readRuntimeMeta(entityKeyId, MetaCategory.Entity);
                AbstractMetadata entityData  = MetadataDao.readRuntimeMeta(entityKeyId, MetaCategory.Form);
                if (entityData instanceof FormMetadata) {
                    List<ControlAp<?>> apList = ((FormMetadata) entityData).getItems();
                    // Keys already collected, used to avoid adding an attachment panel twice when
                    // both layouts contain it.
                    Set<String> existKey = allAp.stream().map(ap -> ap.getKey()).collect(Collectors.toSet());
                    if (!CollectionUtils.isEmpty(apList)) {
                        for (ControlAp ap : apList) {
                            String key = ap.getKey();
                            if (ap instanceof AttachmentPanelAp  && !existKey.contains(key)) {
                                allAp.add(ap);
                            }
                        }
                    }
                }
            }
            // All fields of the entity, keyed by field key; getSpecailFieldPropAp then adds
            // synthetic base data properties to this map, so the lookup below also finds them.
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityFormId);
            Map<String, IDataEntityProperty> propertyMap = dataEntityType.getAllFields();
            //特殊字段的扩展元数据
            Map<String, Object> customEntityMetaMap = new HashMap<>(16);
            // Must run before the loop: it fills customEntityMetaMap with multi-query bill forms
            // ("querycusprop") and date range control ids ("timerangeprop") that later steps read.
            this.getSpecailFieldPropAp(entityMetadata, propertyMap, customEntityMetaMap);
            //这里再找可修改字段
            for (ControlAp ap : allAp) {
                String key = ap.getKey();
                // Filters run in order: already selected, configured system fields, invisible, not
                // visible in all four form states, file-type-specific hidden fields, snapshot
                // fields.
                if(selectSet.contains(key)) {
                    continue;
                }
                //过滤掉不用分析的字段
                if (getFilterFields().contains(key)) {
                    continue;
                }
                //隐藏字段
                boolean isVisible = ap.isInvisible();
                // Despite the variable name, this holds isInvisible, so true means the control is
                // hidden and skipped.
                if (isVisible) {
                    continue;
                }
                // Skips the control unless its visible-state list contains all of new, edit, view
                // and init; an empty list also counts as hidden.
                if (getFieldStatusByMeta("new,edit,view,init", ap.getVisible())) {
                    continue;
                }
                // Both long literals are compared with the unboxed cached id; 0 from a missing
                // cache entry never matches.
                if ((erfiletypeId == 1789042322663604224L || erfiletypeId == 1824701747554163712L )&& entityFormId.equals("soebs_employee") && BACK_CADRE_HID_FIELD.contains(key)) {
                    continue;
                }
                // Snapshot bookkeeping fields are dropped for every entity.
                if (SNAP_SYS_FIELDS.contains(key)) {
                    continue;
                }
                //找到子表单，穿透解析
                if (ap instanceof EmbedFormAp) {
                    // Nested forms are analysed with their own form and entity numbers but the
                    // same shared collections. The embed control itself then continues through the
                    // type filter and property lookup below.
                    EmbedFormAp embedFormAp = (EmbedFormAp) ap;
                    EmbedFormShowParam showParam = embedFormAp.getShowParam();
                    String refEntityNumber = showParam.getRefEntityNumber();
                    String embedNumber = showParam.getRefFormNumber();
                    this.doAnalysisField(modeDys, regionPage, embedNumber, refEntityNumber, tabType, selectSet, formShowParameter, allFields, mustDys, editDys, must, erfiletypeId);
                }
                // Null for layout-only controls such as images, attachment panels or date ranges
                // that have no property under their key.
                IDataEntityProperty property = propertyMap.get(key);
                //过滤掉不同类型的字段
                boolean fieldPropFilter = this.filterCurrFieldType(tabType, ap ,property);
                // true means the control does not belong to the requested tab type.
                if (fieldPropFilter) {
                    continue;
                }
                // Controls without an entity property become rows only through createSpecialField,
                // which handles images, date ranges and attachment panels; any other control is
                // dropped.
                if (property == null) {
                    //一些特殊的 先拿出来
                    this.createSpecialField(customEntityMetaMap, regionPage, ap, must, embedFormId, entityFormId, allFields, modeDys, formShowParameter, editDys);
                    continue;
                }
                // Row creation, basic data and then the property-driven values.
                // setControlCustomProp runs after createFieldData, so its category, max count and
                // field type override the defaults set there.
                DynamicObject showDy = this.createEmptyDy( must, modeDys);
                this.createFieldData( showDy, regionPage,  embedFormId,  entityFormId, ap,  formShowParameter, editDys);
                //设置字段扩展属性
                this.setControlCustomProp(customEntityMetaMap, ap, property, showDy);
                // isrequired was just set by setControlCustomProp, so the cast never sees an unset
                // value here.
                if ((boolean)showDy.get("isrequired")) {
                    mustDys.add(showDy);
                }
                // Records the key of each field that produced a row, across all recursion levels.
                allFields.add(key);
            }
        } catch (Exception ex){
            // Any failure is logged and rethrown wrapped; in nested calls the outer level wraps it
            // again.
            LOGGER.error("doAnalysisField_error", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * 元数据转换 布局 及 控制状态
     * @param showFieldVisibleParam 自己设置的
     * @param att 页面获取的
     */
    public boolean getFieldStatusByMeta(String showFieldVisibleParam, String att){
        // Returns true when the control's state list is empty.
        if(HRStringUtils.isEmpty(att)){
            return true;
        }
        // Returns true when the control's state list lacks at least one required state. Example:
        // required "new,edit" with control list "new,edit,view" gives false; with "view" it gives
        // true.
        if(HRStringUtils.isNotEmpty(showFieldVisibleParam) && HRStringUtils.isNotEmpty(att)){
            String[] split = att.split(",");
            Set<String> pageAttSet = new HashSet<>(Arrays.asList(split));
            String[] cusSplit = showFieldVisibleParam.split(",");
            Set<String> customVisibleSet = new HashSet<>(Arrays.asList(cusSplit));
            return !pageAttSet.containsAll(customVisibleSet);
        }
        // Reached only when the required list is empty and the control list is not, giving false.
        return false;
    }

    /**
     * Fills the property-driven columns. The branches are else-if, so only the first matching
     * instanceof applies.
     */
    private void setControlCustomProp(Map<String, Object> customEntityMetaMap, ControlAp ap, IDataEntityProperty property, DynamicObject showDy) {
        // Synthetic properties from getSpecailFieldPropAp were created with mustInput false, so
        // they are never required.
        showDy.set("isrequired", this.getFieldMustInput(property));
        if (property instanceof PictureProp) {
            showDy.set("category", "2");
            showDy.set("maxcount", ((PictureProp) property).getMaxImgSize());
        } else if (property instanceof AttachmentProp) {
            showDy.set("category", "3");
            showDy.set("maxcount", ((AttachmentProp) property).getMaxAtmCount());
        } else if (property instanceof QueryProp) {
            showDy.set("baseentityid", ((QueryProp) property).getBillFormId());
        } else if (property instanceof BasedataProp) {
            showDy.set("baseentityid", ((BasedataProp) property).getBaseEntityId());
            Set<String> customPropertyKeys = ((BasedataProp) property).getCustomPropertyKeys();
            // Marks the synthetic base data properties built in getSpecailFieldPropAp as not
            // editable, overriding the isedit set in createFieldData.
            if (customPropertyKeys.contains("filebase_propcustomfieldone")) {
                showDy.set("isedit", false);
            }
        } else if (property instanceof MulQueryProp) {
            // A multi-query control can carry its own bill form in entity metadata, keyed by
            // control id. It wins over the property's base entity when present and non-empty.
            if (customEntityMetaMap.containsKey("querycusprop")) {
                Map<String, String> queryMap = (Map<String, String>) customEntityMetaMap.get("querycusprop");
                if (HRMapUtils.isNotEmpty(queryMap) && HRStringUtils.isNotEmpty(queryMap.get(ap.getId()))) {
                    showDy.set("baseentityid", queryMap.get(ap.getId()));
                } else {
                    showDy.set("baseentityid", ((MulQueryProp) property).getBaseEntityId());
                }
            } else {
                showDy.set("baseentityid", ((MulQueryProp) property).getBaseEntityId());
            }
        } else if (property instanceof MulBasedataProp) {
            showDy.set("baseentityid", ((MulBasedataProp) property).getBaseEntityId());
        }
        // The enum is looked up by the property's class name. An unknown class leaves fieldtype
        // unchanged, e.g. "18" for an attachment panel.
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldTypeByCode(property.getClass().getName());
        if (fieldTypeEnum != null) {
            showDy.set("fieldtype", fieldTypeEnum.getType());
        }
    }

    /**
     * Writes the basic columns shared by every row. category defaults to "1", and callers may
     * replace it afterwards.
     */
    private DynamicObject createFieldData(DynamicObject showDy,String regionPage,  String embedId, String analFormId, ControlAp ap, FormShowParameter formShowParameter, DynamicObjectCollection editDys) {
        String key = ap.getKey();
        LocaleString displayName = ap.getName();
        String localeValue = displayName.getLocaleValue();
        showDy.set("fieldname", localeValue);
        showDy.set("fieldnumber", key);
        showDy.set("embednumber", embedId);
        showDy.set("entitynumber", analFormId);
        showDy.set("category", "1");
        // The field-only region needs just name and number, so edit state and edit collection
        // membership are skipped and null is returned.
        if ("fieldfield".equals(regionPage)) {
            return null;
        }
        // Editable unless the control is locked in both new and edit states. For example, lock
        // "new,edit" gives false, and an empty lock gives true.
        boolean edit = this.getFieldStatusByMeta("new,edit", ap.getLock());
        showDy.set("isedit", edit);
        // Attachment panels carry their limit on the control, so category and type are set here
        // rather than from a property.
        if (ap instanceof AttachmentPanelAp) {
            showDy.set("maxcount", ((AttachmentPanelAp) ap).getMaxAtmCount());
            showDy.set("category", "3");
            showDy.set("fieldtype", "18");
        }
        // Rows are added to editDys at creation, so later changes to the same object, such as
        // isedit set false by setControlCustomProp, are visible in the collection.
        if (edit) {
            editDys.add(showDy);
        }
        return showDy;
    }

    /**
     * Handles controls with no entity property. It creates rows only for image controls, date
     * range controls listed in "timerangeprop" and attachment panels. These rows never reach
     * mustDys.
     */
    private void createSpecialField(Map<String, Object> customEntityMetaMap, String regionPage, ControlAp ap
        ,  boolean must, String embedId, String analFormId, Set<String> allFields, DynamicObjectCollection modeDys, FormShowParameter formShowParameter, DynamicObjectCollection editDys) {
        String key = ap.getKey();
        Set<String> dataRangeSet = new HashSet<>(16);
        // Date range controls are matched by control id, as collected in getSpecailFieldPropAp.
        if (customEntityMetaMap.containsKey("timerangeprop")) {
            dataRangeSet = (Set<String>) customEntityMetaMap.get("timerangeprop");
        }
        // Image rows are forced to category "2" and never required. Only image lists provide a max
        // count, so a single image row keeps maxcount unset.
        if (ap instanceof ImageAp || ap instanceof ImageListAp) {
            //非必录  类别是2 最大数量单独处理
            DynamicObject fieldData = this.createEmptyDy(must, modeDys);
            this.createFieldData(fieldData, regionPage, embedId, analFormId, ap, formShowParameter, editDys);
            fieldData.set("isrequired", false);
            fieldData.set("category", "2");
            if (ap instanceof ImageListAp) {
                fieldData.set("maxcount", ((ImageListAp) ap).getMaxImgSize());
            }
            allFields.add(key);
        } else if ((!CollectionUtils.isEmpty(dataRangeSet) && dataRangeSet.contains(ap.getId())) || ap instanceof  AttachmentPanelAp) {
            DynamicObject fieldData = this.createEmptyDy(must, modeDys);
            this.createFieldData(fieldData, regionPage, embedId, analFormId, ap, formShowParameter, editDys);
            allFields.add(key);
        }
    }

    /**
     * With must=true the row is detached from any grid. Otherwise it is appended to modeDys, so
     * just creating it already adds it to the page.
     */
    private DynamicObject createEmptyDy(boolean must,  DynamicObjectCollection modeDys) {
        DynamicObject fieldData = null;
        if (must) {
            fieldData = FIELD_SERVICE.generateEmptyEntryDynamicObject("entryentity");
        } else {
            fieldData = modeDys.addNew();
        }
        return fieldData;
    }


    /**
     * filter
     * @param tabType type
     * @param ap 字段
     * @param property property
     */
    private boolean filterCurrFieldType(String tabType, ControlAp ap, IDataEntityProperty property) {
        // Returns true to exclude a control. An empty tab type keeps everything, which is the case
        // for the required and editable lookups that pass null.
        if (HRStringUtils.isNotEmpty(tabType)) {
            //图片页签,附件页签,文本页签,
            //图片
            if ("tabimg".equals(tabType) && isImage(property, ap)) {
                return false;
            }
            //附件
            if ("tabattach".equals(tabType) && isAttach(property, ap)) {
                return false;
            }
            // The text tab keeps any control that is neither an image nor an attachment.
            if ("tabtext".equals(tabType) && (!isImage(property,ap) && !isAttach(property, ap))){
                return false;
            }
            // A tab type that matches none of the three values excludes every control.
            return true;
        }
        return false;
    }

    /**
     * The control type is checked first, so attachment panels without a property still count;
     * otherwise the property type decides.
     */
    private boolean isAttach(IDataEntityProperty property, ControlAp ap) {
        if (ap instanceof AttachmentPanelAp) {
            return true;
        }
        if (property != null) {
            return  property instanceof AttachmentProp;
        }
        return false;
    }

    /**
     * Image and image-list controls count regardless of property; otherwise a picture property is
     * required.
     */
    private boolean isImage(IDataEntityProperty property, ControlAp ap) {
        if (ap instanceof ImageAp || ap instanceof ImageListAp) {
            return true;
        } else {
            if (property != null) {
                return  property instanceof PictureProp;
            }
        }
        return false;
    }

    private static boolean getFieldMustInput(IDataEntityProperty field) {
        // MulBasedataProp is tested before BasedataProp and FieldProp, so it is read through its
        // own accessor. Properties of other types report not required.
        if (field instanceof MulBasedataProp) {
            return ((MulBasedataProp) field).isMustInput();
        } else if (field instanceof BasedataProp) {
            return ((BasedataProp) field).isMustInput();
        } else if (field instanceof FieldProp) {
            return ((FieldProp) field).isMustInput();
        }  else if (field instanceof  AttachmentProp) {
            return ((AttachmentProp) field).isMustInput();
        }
        return false;
    }

    /**
     * 获取动态字段
     * @param entityMetadata 字段
     * @param propertyMap 实体字段属性
     * @param customEntityMetaMap 动态修改字段
     */
    private void getSpecailFieldPropAp(AbstractMetadata entityMetadata,  Map<String, IDataEntityProperty> propertyMap, Map<String, Object> customEntityMetaMap) {
        List<BasedataField> baseDataFieldList = new ArrayList<>(10);
        List<BasedataPropField> propList = new ArrayList<>(10);
        List<DateRangeField> dateRangePropList = new ArrayList<>(10);
        List<MulQueryField> queryPropList = new ArrayList<>(10);
        Set<String> dataRangeSet = new HashSet<>(16);
        // Sorts the entity's metadata items into base data property fields, base data fields, date
        // ranges and multi-query fields. The results land in customEntityMetaMap and propertyMap.
        // Metadata of another kind leaves both maps untouched.
        if (entityMetadata instanceof EntityMetadata) {
            List<EntityItem<?>> items = ((EntityMetadata) entityMetadata).getItems();
            if (!CollectionUtils.isEmpty(items)) {
                for (EntityItem field : items) {
                    // BasedataPropField is tested before BasedataField so these items go to
                    // propList rather than to the base data list.
                    if (field instanceof BasedataPropField) {
                        propList.add((BasedataPropField) field);
                    } else if (field instanceof BasedataField) {
                        baseDataFieldList.add((BasedataField) field);
                    } else if (field instanceof DateRangeField) {
                        dateRangePropList.add((DateRangeField) field);
                    } else if (field instanceof MulQueryField) {
                        queryPropList.add((MulQueryField) field);
                    }
                }
            }
            // Maps each multi-query control id to its bill form; Collectors.toMap throws
            // IllegalStateException if two items share an id.
            Map<String, String> billFormMap = queryPropList.stream().collect(Collectors.toMap(AbstractElement::getId, MulQueryField::getBillFormId));
            if (HRMapUtils.isNotEmpty(billFormMap)) {
                customEntityMetaMap.put("querycusprop", billFormMap);
            }
            Iterator<DateRangeField> iterator = dateRangePropList.iterator();
            while (iterator.hasNext()) {
                DateRangeField dateRangeField = iterator.next();
                dataRangeSet.add(dateRangeField.getId());
            }
            // Stored only when at least one date range exists, so createSpecialField falls back to
            // an empty set otherwise.
            if (!CollectionUtils.isEmpty(dataRangeSet)) {
                customEntityMetaMap.put("timerangeprop", dataRangeSet);
            }
            // Base data fields by element id, so that a property field's reference id can be
            // resolved to the base data field it displays.
            Map<String, BasedataField> baseDataMap = baseDataFieldList.stream().collect(Collectors.toMap(AbstractElement::getId, dy -> dy));
            List<BasedataProp> props = new ArrayList<>(10);
            Iterator<BasedataPropField> iterator2 = propList.iterator();
            while (iterator2.hasNext()) {
                BasedataPropField basedataPropField = iterator2.next();
                // Each base data property field gets a synthetic, never-required BasedataProp
                // keyed by its own field key. The marker custom property lets setControlCustomProp
                // make it not editable.
                String refBaseFieldId = basedataPropField.getRefBaseFieldId();
                BasedataProp basedataProp = new BasedataProp();
                basedataProp.setMustInput(false);
                basedataProp.setCustomProperty("filebase_propcustomfieldone", "filebase_propcustomfieldone");
                basedataProp.setName(basedataPropField.getKey());
                basedataProp.setDisplayName(basedataPropField.getName());
                BasedataField basedataField = baseDataMap.get(refBaseFieldId);
                // A property field whose referenced base data field is not found gets no synthetic
                // property, so its control later goes down the createSpecialField path.
                if (basedataField != null) {
                    String key = basedataField.getKey();
                    IDataEntityProperty property = propertyMap.get(key);
                    if (property instanceof BasedataProp) {
                        basedataProp.setBaseEntityId(((BasedataProp) property).getBaseEntityId());
                    }
                    props.add(basedataProp);
                }
            }
            // Adding the synthetic properties under their keys lets the main loop find a property
            // for these controls. An existing entry with the same key is replaced.
            for (BasedataProp prop : props) {
                propertyMap.put(prop.getName(), prop);
            }
        }
    }

    private Set<String> getFilterFields() {
        Set<String> ignoreSet = new HashSet<>(16);
        try{
            String hasSysField = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey("filesystemfieldinfo");
            // The "filesystemfieldinfo" parameter chooses the filter list. Empty or "1" keeps the
            // built-in set. Any other value is split on commas and used instead of that set, not
            // added to it.
            if (HRStringUtils.isEmpty(hasSysField) || "1".equals(hasSysField)) {
                return SYS_FILTER_FIELDS;
            } else {
                String[] split = hasSysField.split(",");
                ignoreSet = new HashSet<>(Arrays.asList(split));
                return ignoreSet;
            }

        } catch (Exception ex) {
            // Lookup failures are logged and rethrown wrapped, which aborts the whole field
            // analysis.
            LOGGER.error("getFilterFields_error", ex);
            throw new RuntimeException(ex);
        }
    }
}
