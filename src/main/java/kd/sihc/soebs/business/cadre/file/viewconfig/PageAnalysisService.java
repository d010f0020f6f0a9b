/*
 * Turns the embedded pages of one or two runtime form layouts into display rows, then orders those
 * rows by their position in the layout. doAnalysisPage walks the first form's top-level controls
 * as pass "0". When self is true it also walks the second form's controls as pass "1". Each
 * control goes to analysisPageInfo along with shared state: the order map, the entities seen in
 * the first pass, those given rows in the second pass, and the groups picked through the view's
 * custom parameters. sortShowList then stamps each row with its index and sorts the rows.
 */
package kd.sihc.soebs.business.cadre.file.viewconfig;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.embedform.EmbedFormAp;
import kd.bos.metadata.form.control.embedform.EmbedFormShowParam;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 解析页面中的嵌入页面，生成显示的页面分组
 */
public class PageAnalysisService {
    private static final Log LOGGER = LogFactory.getLog(PageAnalysisService.class);
    /**
     * Shared by all instances; in this class only its getFieldStatusByMeta is used, to test an
     * embed's visible setting.
     */
    private static final FieldAnalysisService SERVICE = new FieldAnalysisService();
    /**
     * Used only when no view is given, to build detached rows of the "entryentity" entry.
     */
    private HRBaseServiceHelper PAGE_SERVICE = new HRBaseServiceHelper("soebs_fileviewinfogroup");

    //私人信息和亲属页面不出现
    private List<String> hidePage = Arrays.asList("soebs_bakcadreinfo_dv", "soebs_empsuprel_ly", "soebs_empsuprelhis_ly");

    // 解析页面实体
    public void analysisPageEntityType(IFormView view, String firstFormId, String secondFormId, DynamicObjectCollection showDys,
        boolean self) {
        doAnalysisPage(view, firstFormId, secondFormId, showDys, self);
    }

    private void doAnalysisPage(IFormView view, String firstFormId, String secondFormId, DynamicObjectCollection showDys, boolean self) {
        // 同个实体的排序
        Map<String, Integer> embedAndFlexMap = new HashMap<>(16);
        //界面扩展取出的页面分组
        Set<String> selectSet = new HashSet<>();
        if (view != null) {
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            // The "selectgroup" parameter is a comma-separated list of form numbers, so "a,b"
            // gives {"a","b"}. Forms in this list are recorded in the first pass but get no row.
            if (customParams.containsKey("selectgroup")) {
                String field = (String) customParams.get("selectgroup");
                if (HRStringUtils.isNotEmpty(field)) {
                    String[] split = field.split(",");
                    selectSet = new HashSet<>(Arrays.asList(split));
                }
            }
        }
        // Entity numbers of embeds seen in the first pass; the second pass skips them, so the same
        // entity is not listed twice.
        Set<String> existFormId = new HashSet<>(16);
        // Entity numbers that were given a row in the second pass, so repeats within the second
        // form are skipped too.
        Set<String> pcExistFormId = new HashSet<>(16);
        // Resolves the form number to its metadata id and then loads the runtime layout. Anything
        // that is not FormMetadata adds no rows.
        String keyId = MetadataDao.getIdByNumber(firstFormId, MetaCategory.Form);
        AbstractMetadata formMetadata = MetadataDao.readRuntimeMeta(keyId, MetaCategory.Form);

        if (formMetadata instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata)formMetadata).getItems();
            // An empty first layout returns at once: the second pass and the sorting never happen.
            if (CollectionUtils.isEmpty(apList)) {
                return;
            }
            for (ControlAp ap : apList) {
                // Each control is parsed on its own. A failure is logged and the loop moves on, so
                // a bad control loses only its own row.
                try{
                    analysisPageInfo(firstFormId, view, showDys, selectSet, existFormId, pcExistFormId, ap, "0", embedAndFlexMap);
                }catch (Exception e){
                    LOGGER.error("解析页面出错",e);
                }
            }
        }
        // Without self only the first form adds rows; they are sorted and the second form is never
        // read.
        if (!self) {
            sortShowList(showDys, embedAndFlexMap,"number" );
            return;
        }
        String pcKey = MetadataDao.getIdByNumber(secondFormId, MetaCategory.Form);
        AbstractMetadata pcFormMetadata = MetadataDao.readRuntimeMeta(pcKey, MetaCategory.Form);
        if (pcFormMetadata instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata)pcFormMetadata).getItems();
            // As with the first form, an empty second layout returns before the rows are sorted.
            if (CollectionUtils.isEmpty(apList)) {
                return;
            }
            for (ControlAp ap : apList) {
                try{
                    analysisPageInfo(firstFormId, view, showDys, selectSet, existFormId, pcExistFormId, ap, "1", embedAndFlexMap);
                }catch (Exception e){
                    LOGGER.error("解析页面出错",e);
                }
            }
        }
        sortShowList(showDys, embedAndFlexMap,"number" );
    }

    /**
     * 按页面顺序排序显示的行
     * @param showDys 显示的行
     * @param embedAndFlexMap 页面标识与顺序
     * @param embedNumber 行中页面标识的字段
     **/
    public void sortShowList(DynamicObjectCollection showDys, Map<String, Integer> embedAndFlexMap, String embedNumber) {
        try {
            for (DynamicObject showDy : showDys) {
                // embedseq gets the layout index of the row's page, or null when the page number
                // has no entry in the map.
                Integer integer = embedAndFlexMap.get(showDy.getString(embedNumber));
                showDy.set("embedseq", integer);
            }
            // Rows are sorted by ascending index, and a missing index counts as 0. For example,
            // indexes 3, none and 1 sort as none, 1, 3.
            showDys.sort(Comparator.comparingInt(dy -> {
                Integer index = embedAndFlexMap.get(dy.getString(embedNumber));
                return index == null ? 0 : index;
            }));
        } catch (Exception ec) {
            LOGGER.error("sortShowList_error", ec);
            // The error is logged and rethrown unchecked, so the caller sees the failure.
            throw new RuntimeException(ec);
        }
    }


    /**
     * Handles one control. An embed either becomes a row or is dropped by the checks below, while
     * flex panels and tab pages only record their own index for the embeds directly inside them.
     * Type "0" marks the first form's pass and "1" marks the second's.
     */
    private void analysisPageInfo(String firstFormId, IFormView view, DynamicObjectCollection dys, Set<String> selectSet, Set<String> existFormId, Set<String> pcExistFormId, ControlAp ap, String type, Map<String,Integer> embedAndFlexMap) {
        // Invisible controls are skipped entirely, so embeds inside an invisible panel record no
        // index either.
        if (ap.isInvisible()) {
            // 字段隐藏
            return;
        }
        if (ap instanceof EmbedFormAp) {
            EmbedFormAp embedFormAp = (EmbedFormAp)ap;
            EmbedFormShowParam showParam = embedFormAp.getShowParam();
            String refEntityNumber = showParam.getRefEntityNumber();
            //表单实体
            String showFormId = showParam.getRefFormNumber();

            // For the two filing-library forms and for soebs_cadrefileinfo, pages in hidePage get
            // neither an order entry nor a row.
            if ((firstFormId.equals("soebs_bakcadreviewinfo") || firstFormId.equals("soebs_bakcadresnapinfo"))&& hidePage.contains(showFormId)) {
                //备案库没有私人信息页面
                return;
            }
            if (HRStringUtils.equals(firstFormId, "soebs_cadrefileinfo") && hidePage.contains(showFormId)) {
                return;
            }
            if (HRStringUtils.equals(firstFormId, "soebs_cadrefilesnapinfo") && HRStringUtils.equals(showFormId, "soebs_cadrerestrack_ly")) {
                //快照不要这个
                return;
            }
            //展示类型，1-表单，2-单据列表
            String showType = showParam.getShowType();
            // Any show type other than "form", including null, maps to "2".
            String showTypeValue = "2";
            if ("form".equals(showType)) {
                showTypeValue = "1";
            } else if ("list".equals(showType)) {
                showTypeValue = "2";
            }
            int index = embedFormAp.getIndex();
            // This branch keeps only the first index it sees, while the panel and tab branches
            // always overwrite. So a panel or tab index wins no matter which control comes first.
            if (!embedAndFlexMap.containsKey(showFormId)) {
                // 解析FlexPanelAp重新赋值
                embedAndFlexMap.put(showFormId, index);
            }
            // Header embeds still record their order above but never become rows.
            if ("soebs_fileheadcadre".equals(refEntityNumber) || "hspm_headmobile".equals(refEntityNumber)
                || "hspm_myermanfileheadref".equals(refEntityNumber)){
            	//不要人员头信息
                return;
            }
            // The check covers the new, edit, view and init statuses. When it returns true, the
            // embed is left before it is recorded in either set.
            boolean visible = SERVICE.getFieldStatusByMeta("new,edit,view,init", ap.getVisible());
            if (visible) {
                return;
            }
            if ("0".equals(type)) {
                // The entity is recorded before the selectgroup check, so a selected group still
                // blocks the same entity in the second pass.
                existFormId.add(refEntityNumber);
                if (selectSet.contains(showFormId)) {
                    return;
                }
            } else if ("1".equals(type)) {
                // The second pass skips entities already met in the first pass or already given a
                // row in this pass.
                if (existFormId.contains(refEntityNumber) || pcExistFormId.contains(refEntityNumber)) {
                    return;
                }
            }
            LocaleString name = embedFormAp.getName();
            String localeValue = name.getLocaleValue();
            // A row needs an entity number. Without one nothing is added, and the entity is not
            // marked in pcExistFormId.
            if (HRStringUtils.isNotEmpty(refEntityNumber)) {
                // The new row is already part of dys, so setting its fields is all that is needed.
                DynamicObject showDy = createEmptyDy(view, dys);
                showDy.set("name", localeValue);
                showDy.set("number", showFormId);
                showDy.set("sourcenumber",refEntityNumber);
                showDy.set("showtype", showTypeValue);
                if ("1".equals(type)) {
                    pcExistFormId.add(refEntityNumber);
                }
            }
        } else if (ap instanceof FlexPanelAp) {
            FlexPanelAp flexPanelAp = (FlexPanelAp)ap;
            List<ControlAp<?>> childItems = flexPanelAp.getItems();
            if (HRCollUtil.isEmpty(childItems)) {
                return;
            }
            // Only direct children are checked; embeds nested deeper in the panel get no panel
            // index here.
            for (ControlAp childControlAp : childItems) {
                if (childControlAp instanceof EmbedFormAp) {
                    EmbedFormAp embedFormAp = (EmbedFormAp)childControlAp;
                    EmbedFormShowParam showParam = embedFormAp.getShowParam();
                    // Keyed by the form number, as the top-level embed branch and sortShowList.
                    String refEntityNumber = showParam.getRefFormNumber();
                    embedAndFlexMap.put(refEntityNumber, flexPanelAp.getIndex());
                }
            }
        } else if (ap instanceof TabPageAp) {
            // Same as the flex panel branch, but using the tab page's index.
            TabPageAp tabPageAp = (TabPageAp)ap;
            List<ControlAp<?>> childItems = tabPageAp.getItems();
            if (HRCollUtil.isEmpty(childItems)) {
                return;
            }
            for (ControlAp childControlAp : childItems) {
                if (childControlAp instanceof EmbedFormAp) {
                    EmbedFormAp embedFormAp = (EmbedFormAp)childControlAp;
                    EmbedFormShowParam showParam = embedFormAp.getShowParam();
                    String refEntityNumber = showParam.getRefFormNumber();
                    embedAndFlexMap.put(refEntityNumber, tabPageAp.getIndex());
                }
            }
        }
    }

    /**
     * Returns a new row that is already in dys. With no view it builds the row from the
     * "entryentity" entry type; otherwise dys creates the row itself.
     */
    private DynamicObject createEmptyDy(IFormView view, DynamicObjectCollection dys) {
        DynamicObject fieldData = null;
        if (view == null) {
            fieldData = PAGE_SERVICE.generateEmptyEntryDynamicObject("entryentity");
            dys.add(fieldData);
        } else {
            fieldData = dys.addNew();
        }
        return fieldData;
    }

}
