/*
 * Fills and checks an appointment and removal approval form (任免审批表) from person data. Person
 * values arrive either as XML parsed by reflection (buildPersonObj) or from a real-time lookup.
 * They are written onto the form model or onto stored form objects. Resume text moves between a
 * fixed-column string and entry rows in both directions, display dates are derived from date
 * strings and written back, and retirement month and age descriptions are computed. The
 * comma-separated modfieldjson field records which fields the user changed, and the refresh
 * methods skip those fields. The two checkPermission methods combine function permission from
 * PERMISSION_MAP with data-rule and organization filters before an operation runs.
 */
package kd.sihc.soebs.business.formservice;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.IBillView;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.IResumeInfoExtPlugin;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.FileViewUtil;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;
import kd.sihc.soebs.common.util.DateUtils;
import kd.sihc.soebs.common.util.PageUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 任免审批表服务
 */
public class AppEdiFormService implements AppEdiFormConstants {
    private static final Log LOG = LogFactory.getLog(AppEdiFormService.class);
    /**
     * Data helper for the soebs_appediform entity. It reads the stored notes_tag when the rebuilt
     * resume is compared, and it loads or tests approval form rows under the permission filters in
     * checkPermission.
     */
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");
    /**
     * Resolved once through ServiceFactory. setPageHideFieldInfo uses it to find the cadre file of
     * an employee.
     */
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);

    /**
     * Reads the bos_datalock entity. checkHasMutex queries it by entity key, operation key and
     * object id.
     */
    private static final HRBaseServiceHelper DATA_LOCK_HELPER = new HRBaseServiceHelper("bos_datalock");

    /**
     * Maps operation keys to permission item ids. The static block fills it once and it is only
     * read afterwards. Several keys share one item, so modify, modificationdo, savedonothing and
     * saveplafilever all check the same permission. A key that is missing from the map yields
     * null, and that null is handed straight to the permission lookups.
     */
    private static final Map<String, String> PERMISSION_MAP = new ConcurrentHashMap<>(16);

    static {
        // 任免审批表权限：key 为操作编码，value 为权限项 id
        PERMISSION_MAP.put("modificationdo", "4715a0df000000ac");
        // saveplafilever is checked against this shared edit item first; checkPermission then also
        // requires the plafiledo item for it.
        PERMISSION_MAP.put("savedonothing", "4715a0df000000ac");
        PERMISSION_MAP.put("saveplafilever", "4715a0df000000ac");
        PERMISSION_MAP.put("viewplafilever", "3W693GED0/KN");
        PERMISSION_MAP.put("previewdo", "1C8UBNOYX9F0");
        PERMISSION_MAP.put("plafiledo", "3W692TXC8L+F");
        PERMISSION_MAP.put("exportlrmx", "4O+L12LL0ZES");
        PERMISSION_MAP.put("exportword", "4O+KLU90K5IE");
        // The donothing_approval and donothing_approvaldoc keys reuse the two export items, so
        // they are gated exactly like exportlrmx and exportword.
        PERMISSION_MAP.put("donothing_approval", "4O+L12LL0ZES");
        PERMISSION_MAP.put("donothing_approvaldoc", "4O+KLU90K5IE");
        PERMISSION_MAP.put("modify", "4715a0df000000ac");
        PERMISSION_MAP.put("importouter", "4730fc9f000003ae");
        PERMISSION_MAP.put("exportlrmxlist", "4O+L12LL0ZES");
        PERMISSION_MAP.put("import", "4730fc9f000003ae");
        // donothing_delete, donothing_del and delete all map to one item, so granting it covers
        // every delete entry point.
        PERMISSION_MAP.put("donothing_delete", "4715e1f1000000ac");
        PERMISSION_MAP.put("donothing_del", "4715e1f1000000ac");
        PERMISSION_MAP.put("refresh", "47150e89000000ac");
        // print shares its item with previewdo, and refresh and query share theirs.
        PERMISSION_MAP.put("print", "1C8UBNOYX9F0");
        PERMISSION_MAP.put("verlistexportlrmx", "4O+L12LL0ZES");
        PERMISSION_MAP.put("verlistexportword", "4O+KLU90K5IE");
        PERMISSION_MAP.put("query", "47150e89000000ac");
        PERMISSION_MAP.put("delete", "4715e1f1000000ac");
    }

    /**
     * 简历更新条件获取
     *
     * @param view 任免审批表视图
     */
    public void getResIsUpdate(IFormView view) {
        // The plugin proxy lets an extension supply the resume text. callReplace returns a list of
        // plugin results, and only its first element is used below.
        PluginProxy<IResumeInfoExtPlugin> pluginProxy = PluginProxy.create(IResumeInfoExtPlugin.class,
                "kd.sdk.sihc.soebs.business.extpoint.appointeditor.IResumeInfoExtPlugin");
        // Resume rows currently on the form. They are compared with the system resume to decide
        // whether the update labels appear.
        DynamicObjectCollection conEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        Long employeeId = view.getModel().getDataEntity().getLong("employee.id");
        Map<String, Object> info = AppointEditorHelper.generateInfo(employeeId);
        // A non-empty plugin result takes precedence and is parsed with the same fixed-column
        // format as the form text; otherwise the experiences come from AppointEdiFormHelper for
        // the employee.
        List<String> resumeList = pluginProxy.callReplace(pluginCall -> pluginCall.onGenerateResume(info));
        List<Experience> resumeExpList;
        if (CollectionUtils.isNotEmpty(resumeList)) {
            resumeExpList = setEditResEntity(resumeList.get(0));
        } else {
            resumeExpList = AppointEdiFormHelper.getResumeExpList(employeeId);
        }
        // With no resume rows on the form, the labels are shown only when the system has at least
        // one experience. Nothing is put into the page cache in that case.
        if (conEntity.size() == 0) {
            if (resumeExpList.size() > 0) {
                view.setVisible(Boolean.TRUE, new String[]{"labupdate", "labconupdflag"});
            } else {
                view.setVisible(Boolean.FALSE, new String[]{"labupdate", "labconupdflag"});
            }
        } else {
            view.setVisible(Boolean.FALSE, new String[]{"labupdate", "labconupdflag"});
            // The first row's start date seeds the running maximum. If that row has no start date,
            // the method returns with the labels already hidden, even if later rows carry dates.
            DynamicObject conDynObj = conEntity.get(0);
            Date initStrDate = conDynObj.getDate("constartdate");
            if (initStrDate == null) {
                return;
            }
            LOG.info("getResIsUpdate initStrDate1 :{}", initStrDate.toString());
            // Keeps the latest start date among the rows. Example: rows starting 2015.03 and
            // 2019.08 leave initStrDate at 2019.08.
            for (DynamicObject conEnt : conEntity) {
                if (conEnt.get("constartdate") != null && initStrDate.before(conEnt.getDate("constartdate"))) {
                    // 取最大的开始日期
                    initStrDate = conEnt.getDate("constartdate");
                }
            }
            LOG.info("getResIsUpdate initStrDate2 :{}", initStrDate.toString());
            boolean isShowUpdate = false;
            // An experience counts as new when it starts in or after the latest form row's month.
            // With a maximum of 2019.08, experiences starting 2019.08 or 2020.01 show the labels,
            // and one starting 2018.12 does not. Experiences without a start string are ignored.
            for (Experience experience : resumeExpList) {
                if (experience.getStartDateTime() != null && conDynObj.get("constartdate") != null) {
                    Date date = DateUtils.parseDate(experience.getStartDateTime(), "yyyy.MM");
                    if (date.compareTo(initStrDate) >= 0) {
                        view.setVisible(Boolean.TRUE, new String[]{"labupdate", "labconupdflag"});
                        isShowUpdate = true;
                    }
                }
            }
            // The latest row month, formatted as yyyy.MM, is stored under resumeUpdateMaxDate only
            // when the labels were turned on.
            if (isShowUpdate) {
                view.getPageCache().put("resumeUpdateMaxDate", HRDateTimeUtils.format(initStrDate, "yyyy.MM"));
            }
        }
    }

    /**
     * 家庭成员信息更新条件获取
     *
     * @param view 任免审批表视图
     */
    public void getFamIsUpdate(IFormView view) {
        // System family members of the employee on the form. The form's own member rows live in
        // entryentity.
        List<FamilyMember> familyMemberList = AppointEdiFormHelper.getFamilyMemberList(view.getModel().getDataEntity().getLong("employee.id"));
        DynamicObjectCollection famEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // For an empty form, any system member means the whole list is offered and cached as JSON
        // under cache_fammem. With no system members, the cache is left untouched.
        if (famEntity.size() == 0) {
            if (familyMemberList.size() > 0) {
                // 系统中存在家庭成员信息需要显示，同时缓存家庭成员信息，用于同步
                view.setVisible(Boolean.TRUE, new String[]{"famupdbtnflex"});
                String famStr = JSON.toJSONString(familyMemberList);
                view.getPageCache().put("cache_fammem", famStr);
            } else {
                view.setVisible(Boolean.FALSE, new String[]{"famupdbtnflex"});
            }
        } else {
            List<FamilyMember> incFamMemberList = new ArrayList<>();
            view.setVisible(Boolean.FALSE, new String[]{"famupdbtnflex"});
            // For each system member, flag stays true unless some form row matches it on title,
            // name, birth date, political status and unit together.
            for (FamilyMember familyMember : familyMemberList) {
                boolean flag = true;
                for (DynamicObject famDyn : famEntity) {
                    // Rows with no title, or with a different title or name, are skipped. A member
                    // whose title and name match a row but whose other fields differ stays
                    // flagged, so changed members are offered just like new ones.
                    if (famDyn.get("memtitle") == null || !familyMember.getChengWei().equals(famDyn.getString("memtitle"))
                            || !familyMember.getXingMing().equals(famDyn.getString("menname"))) {
                        continue;
                    }
                    String famDynMembirth = getValueFromObj(famDyn, "membirth");
                    String famDynMempolitlook = getValueFromObj(famDyn, "mempolitlook");
                    String famDynmMmunit = getValueFromObj(famDyn, "memunit");
                    // 添加打印日志：记录 familyMemberJson的内容
                    LOG.info("AppEdiFormService.getFamIsUpdate: familyMemberJson:{}", familyMember.toString());
                    // 为 null 的字段置为空字符串
                    if (familyMember.getChuShengRiQi() == null) {
                        familyMember.setChuShengRiQi("");
                    }
                    if (familyMember.getZhengZhiMianMao() == null) {
                        familyMember.setZhengZhiMianMao("");
                    }
                    if (familyMember.getGongZuoDanWeiJiZhiWu() == null) {
                        familyMember.setGongZuoDanWeiJiZhiWu("");
                    }
                    if (familyMember.getChuShengRiQi().equals(famDynMembirth)
                            && familyMember.getZhengZhiMianMao().equals(famDynMempolitlook)
                            && familyMember.getGongZuoDanWeiJiZhiWu().equals(famDynmMmunit)) {
                        flag = false;
                        break;
                    }
                }
                // A flagged member goes into the incremental list and reveals the update button.
                // One flagged member is enough to show it.
                if (flag) {
                    // 系统信息与家庭成员中的信息不一致，需要更新
                    incFamMemberList.add(familyMember);
                    view.setVisible(Boolean.TRUE, new String[]{"famupdbtnflex"});
                }
            }
            // Only the incremental list is cached in this branch. It is an empty JSON array when
            // every system member matched a row.
            view.getPageCache().put("cache_fammem", JSON.toJSONString(incFamMemberList));
        }
    }

    /**
     * 根据动态Obj获取字段
     *
     * @param obj   动态Obj
     * @param field 字段
     * @return 字段值，为空时返回空字符串
     */
    private static String getValueFromObj(DynamicObject obj, String field) {
        // Returns the field as a string, or an empty string when the value is null, so comparisons
        // with FamilyMember values never meet null.
        String res = "";
        if (obj.get(field) != null) {
            res = obj.getString(field);
        }
        return res;
    }

    /**
     * 校验简历分录格式，存在错误时弹出操作结果提示
     */
    public void checkResEntryException(IFormView view, CloseCallBack closeCallBack) {
        // A row is invalid when it has no start date or its content is empty. The message uses the
        // 1-based row number, so the row at index 2 reports 第3行.
        DynamicObjectCollection conEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        List<String> errorMsgList = new ArrayList<>(16);
        for (int num = 0; num < conEntity.size(); num++) {
            if (conEntity.get(num).get("constartdate") == null
                    || StringUtils.isEmpty(conEntity.get(num).getString("concontent"))) {
                errorMsgList.add(ResManager.loadKDString("简历的第%s行内容格式错误。",
                        "AppEdiFormService_6", "sihc-soebs-business", num + 1));
            }
        }
        // The result dialog opens only when at least one row failed. When all rows are valid,
        // nothing is shown and the close callback is never registered.
        if (errorMsgList.size() > 0) {
            FormShowParameter bosOperationResultFormShowParam = new FormShowParameter();
            bosOperationResultFormShowParam.setFormId("bos_operationresult");
            bosOperationResultFormShowParam.setShowTitle(false);
            // 标题
            bosOperationResultFormShowParam.setCustomParam("title", ResManager.loadKDString("简历的部分信息格式错误，请重新调整。", "AppEdiFormService_7", "sihc-soebs-business"));
            // 错误信息列表
            bosOperationResultFormShowParam.setCustomParam("errorMsg", errorMsgList);
            // Shown modally, with the caller's close callback attached, so the caller continues
            // its flow when the user closes the error list.
            bosOperationResultFormShowParam.getOpenStyle().setShowType(ShowType.Modal);
            bosOperationResultFormShowParam.setCloseCallBack(closeCallBack);
            view.showForm(bosOperationResultFormShowParam);
        }
    }

    /**
     * 表单值置入
     *
     * @param view view
     */
    public void setAppEdiFormValue(IFormView view, Person person) {
        // Copies the Person values onto the form header through setValue. The date fields are
        // stored as raw strings here, and their display dates are derived by dateSplFieldPro
        // further down.
        view.getModel().setValue("picturefield", person.getTouXiangUrl()); // 头像
        view.getModel().setValue("username", person.getXingMing()); // 姓名
        view.getModel().setValue("gender", person.getXingBie()); // 性别
        view.getModel().setValue("birthdate", person.getChuShengNianYue()); // 出生年月
        view.getModel().setValue("nation", person.getMinZu()); // 民族
        view.getModel().setValue("nativeplace", person.getJiGuan()); // 籍贯
        view.getModel().setValue("birthplace", person.getChuShengDi()); // 出生地
        view.getModel().setValue("joinpartydate", person.getRuDangShiJian()); // 入党时间
        view.getModel().setValue("heacondition", person.getJianKangZhuangKuang()); // 健康状况
        view.getModel().setValue("proprofession", person.getZhuanYeJiShuZhiWu()); // 专业技术职务
        view.getModel().setValue("specialty", person.getShuXiZhuanYeYouHeZhuanChang()); // 熟悉专业有何专长
        view.getModel().setValue("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi()); // 全日制学历
        view.getModel().setValue("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei()); // 全日制学位
        view.getModel().setValue("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi()); // 全日制毕业院校系
        view.getModel().setValue("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi()); // 专业
        view.getModel().setValue("inserviceedu", person.getZaiZhiJiaoYu_XueLi()); // 在职学历
        view.getModel().setValue("inserviceedr", person.getZaiZhiJiaoYu_XueWei()); // 在职学位
        view.getModel().setValue("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());// 在职毕业院校系
        view.getModel().setValue("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());// 在职专业

        view.getModel().setValue("curposition", person.getXianRenZhiWu()); // 现任职务
        // oldcurposition keeps the position exactly as received. setRealTimeAppEdiFormValue later
        // compares it with the source to detect a changed position.
        view.getModel().setValue("oldcurposition", person.getXianRenZhiWu()); // 原现任职务
        // 拟任职务
        view.getModel().setValue("proposition", person.getNiRenZhiWu());
        view.getModel().setValue("proremposition", person.getNiMianZhiWu()); // 拟免职务
        view.getModel().setValue("notes_tag", person.getJianLi()); // 简历
        view.getModel().setValue("rewandpun", person.getJiangChengQingKuang());// 奖惩情况
        view.getModel().setValue("assreasons", person.getNianDuKaoHeJieGuo()); // 年度考核结果
        view.getModel().setValue("appremreasons", person.getRenMianLiYou());// 任免理由
        view.getModel().setValue("repunit", person.getChengBaoDanWei()); // 承办单位
        view.getModel().setValue("calagetime", person.getJiSuanNianLingShiJian()); // 计算年龄时间
        view.getModel().setValue("writtenby", person.getTianBiaoRen()); // 填表人
        view.getModel().setValue("idcard", person.getShenFenZheng()); // 身份证号
        view.getModel().setValue("personnum", person.getGongHao());
        view.getModel().setValue("resource", person.getResource());

        // 以下为日期类型特殊字段的处理
        dateSplFieldPro(view, person);

        // 设置简历数据
        String resume = person.getJianLi();
        // An empty resume leaves the existing resume rows alone; a non-empty one replaces them all
        // through setEditResEntity.
        if (StringUtils.isNotEmpty(resume)) {
            setEditResEntity(view, resume);
        }

        // 设置家庭成员数据
        List<FamilyMember> jiaTingChengYuan = person.getJiaTingChengYuan();
        // Without a family list the method ends here, after all header and date fields are already
        // set.
        if (jiaTingChengYuan == null) {
            return;
        }
        // At most ten members are written, by row index. For example, 12 members fill rows 0 to 9
        // and the last two are dropped.
        int famSize = Math.min(jiaTingChengYuan.size(), 10);
        if (famSize > 0) {
            for (int num = 0; num < famSize; num++) {
                view.getModel().setValue("memtitle", jiaTingChengYuan.get(num).getChengWei(), num);
                view.getModel().setValue("menname", jiaTingChengYuan.get(num).getXingMing(), num);
                view.getModel().setValue("membirth", jiaTingChengYuan.get(num).getChuShengRiQi(), num);
                // The display birth date of a member is parsed with yyyyMM only, while
                // setEditFamEntity also accepts yyyyMMdd strings.
                if (StringUtils.isNotEmpty(jiaTingChengYuan.get(num).getChuShengRiQi())) {
                    Date date = DateUtils.parseDate(jiaTingChengYuan.get(num).getChuShengRiQi(), "yyyyMM");
                    view.getModel().setValue("membirthdis", date, num);
                }
                view.getModel().setValue("mempolitlook", jiaTingChengYuan.get(num).getZhengZhiMianMao(), num);
                view.getModel().setValue("memunit", jiaTingChengYuan.get(num).getGongZuoDanWeiJiZhiWu(), num);
            }
        }
    }

    /**
     * 实时获取人员数据并设置界面对应字段
     *
     * @param view 主视图实例
     */
    public void setRealTimeAppEdiFormValue(IFormView view, Person person) {
        // modfieldjson is a comma-separated list of fields the user changed. Each guarded
        // assignment below is skipped when the string contains that field's name, so user edits
        // survive a refresh from the person data.
        String modJson = view.getModel().getDataEntity(true).getString("modfieldjson");
        view.getModel().setValue("username", person.getXingMing()); // 姓名
        if (StringUtils.isEmpty(modJson) || !modJson.contains("gender")) {
            // Written directly on the data entity instead of through the model's setValue.
            // workdate, heacondition, rewandpun, assreasons and idcard are written the same way.
            view.getModel().getDataEntity().set("gender", person.getXingBie()); // 性别
        }
        // 出生年月
        view.getModel().setValue("birthdate", person.getChuShengNianYue());
        view.getModel().setValue("nation", person.getMinZu()); // 民族
        view.getModel().setValue("nativeplace", person.getJiGuan()); //籍贯
        view.getModel().setValue("birthplace", person.getChuShengDi()); // 出生地
        // 入党时间
        if (StringUtils.isEmpty(modJson) || !modJson.contains("joinpartydate")) {
            view.getModel().setValue("joinpartydate", person.getRuDangShiJian());
        }
        // workdate is overwritten on every refresh here with no modfieldjson check, whereas
        // setField guards it.
        view.getModel().getDataEntity().set("workdate", person.getCanJiaGongZuoShiJian()); // 参加工作时间
        if (StringUtils.isEmpty(modJson) || !modJson.contains("heacondition")) {
            view.getModel().getDataEntity().set("heacondition", person.getJianKangZhuangKuang()); // 健康状况
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proprofession")) {
            view.getModel().setValue("proprofession", person.getZhuanYeJiShuZhiWu()); // 专业技术职务
        }
        // 熟悉专业有何专长
        view.getModel().setValue("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        // 全日制教育
        view.getModel().setValue("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi()); // 学历
        view.getModel().setValue("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei()); // 学位
        // 全日制毕业院校系
        view.getModel().setValue("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        // 专业
        view.getModel().setValue("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        // 在职教育
        view.getModel().setValue("inserviceedu", person.getZaiZhiJiaoYu_XueLi()); // 学历
        view.getModel().setValue("inserviceedr", person.getZaiZhiJiaoYu_XueWei()); // 学位
        // 在职毕业院校系
        view.getModel().setValue("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        // 专业
        view.getModel().setValue("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        // oldcurposition holds the position last taken from the person data, set by
        // setAppEdiFormValue or by an earlier refresh.
        String oldCurPosition = view.getModel().getDataEntity(true).getString("oldcurposition");
        // A position that changed at the source replaces both fields, whatever modfieldjson says.
        // Example: old 'A' and person 'B' gives curposition and oldcurposition 'B'.
        if (StringUtils.isNotEmpty(oldCurPosition) && !oldCurPosition.equals(person.getXianRenZhiWu())) {
            // 原现任职务不为空且与人员现任职务不一致时，以人员现任职务为准
            view.getModel().setValue("curposition", person.getXianRenZhiWu());
            view.getModel().setValue("oldcurposition", person.getXianRenZhiWu());
            // 人员现任职务为空时，保留原现任职务
            if (HRStringUtils.isEmpty(person.getXianRenZhiWu()) && HRStringUtils.isNotEmpty(oldCurPosition)) {
                view.getModel().setValue("curposition", oldCurPosition);
                view.getModel().setValue("oldcurposition", oldCurPosition);
            }
        } else {
            // With an empty or unchanged old position, curposition is refreshed only when the user
            // has not edited it.
            if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")) {
                view.getModel().setValue("curposition", person.getXianRenZhiWu()); // 现任职务
            }
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("rewandpun")) {
            view.getModel().getDataEntity().set("rewandpun", person.getJiangChengQingKuang());// 奖惩情况
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("assreasons")) {
            view.getModel().getDataEntity().set("assreasons", person.getNianDuKaoHeJieGuo()); // 年度考核结果
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("idcard")) {
            view.getModel().getDataEntity().set("idcard", person.getShenFenZheng()); // 身份证号
        }
        // 以下为日期类型特殊字段的处理
        dateSplFieldPro(view, person);
        // All retirement month handling is skipped once agetime appears in modfieldjson.
        if (StringUtils.isEmpty(modJson) || !modJson.contains("agetime")) {
            String chuShengNianYue = person.getChuShengNianYue();
            String ageLimitType = (String) view.getModel().getValue("agelimittype");
            // 到龄年月不为空时，处理截止年月
            if (HRStringUtils.isNotEmpty(person.getDaoLingNianYue())) {
                // Inside the enclosing check this is true when the limit type is empty or a single
                // space. In that case the person's to-age month (yyyyMM) is stored directly;
                // otherwise the month is computed from the birth month and the limit type.
                if (HRStringUtils.isEmpty(ageLimitType) || " ".equals(ageLimitType)
                        && HRStringUtils.isNotEmpty(person.getDaoLingNianYue())) {
                    try {
                        view.getModel().setValue("agetime", HRDateTimeUtils.parseDate(person.getDaoLingNianYue(), "yyyyMM"));
                    } catch (ParseException e) {
                        // A to-age string that does not parse as yyyyMM surfaces as an unchecked
                        // exception wrapping the ParseException.
                        throw new RuntimeException(e);
                    }
                } else {
                    // 更新两个字段
                    updateAgeTime(view, chuShengNianYue, ageLimitType, modJson);
                }
            }
        }
    }

    /**
     * 根据出生年月与退休计算类型来计算对应的退休时间
     *
     * @param view         视图
     * @param birthday     出生年月
     * @param ageLimitType 退休计算类型
     */
    public void updateAgeTime(IFormView view, String birthday, String ageLimitType, String modJson) {
        // The helper returns a map holding agetime (a yyyyMM string, possibly empty) and
        // agetimedesc. Both are computed from the birth month and the constant resolved from the
        // limit type code.
        Map<String, String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(birthday, AgeTimeLimitTypeConstants.getByCode(ageLimitType));
        LOG.info("AppEdiFormService.updateAgeTime param_birthday:{},param_ageLimitType:{},result:{}", birthday, ageLimitType, retireAge);
        // Both values are written only while agetime is absent from modJson. The three-argument
        // overload passes an empty string, so its result is always written.
        if (HRStringUtils.isEmpty(modJson) || !modJson.contains("agetime")) {
            // The two writes happen between beginInit and endInit, and both controls are then
            // refreshed explicitly with updateView.
            view.getModel().beginInit();
            String ageTimeStr = retireAge.get("agetime");
            Date ageTime;
            try {
                // An empty agetime from the helper clears the field instead of being parsed.
                ageTime = HRStringUtils.isEmpty(ageTimeStr) ? null : HRDateTimeUtils.parseDate(ageTimeStr, "yyyyMM");
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            view.getModel().setValue("agetime", ageTime); // 截止年月
            view.getModel().setValue("agetimedesc", retireAge.get("agetimedesc"));
            view.getModel().endInit();
            view.updateView("agetime");
            view.updateView("agetimedesc");
        }
    }

    /**
     * 根据传入的退休日期，获取对应的退休年龄描述
     *
     * @param view       主视图
     * @param newAgeTime 新的退休日期
     * @param modJson    初始字符串
     */
    public void updateAgeTimeByPropChange(IFormView view, String newAgeTime, String modJson) {
        // An emptied month resets the description to the blank （ 岁 个月） template and leaves
        // modfieldjson as it was.
        if (HRStringUtils.isEmpty(newAgeTime)) {
            view.getModel().setValue("agetimedesc", ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business"));
            return;
        }
        // Accepts exactly six digits whose month is 01 to 12. For example, 202512 passes, while
        // 202513 and 2025-12 fail.
        String regex = "^\\d{4}(0[1-9]|1[0-2])$";
        // 当前如果是空白一个字符，则不需要做什么处理
        if (" ".equals(newAgeTime)) {
            return;
        }
        // A value that fails the pattern clears agetime and returns without recording the edit in
        // modfieldjson.
        if (!Pattern.matches(regex, newAgeTime)) {
            // 当前新的退休年月格式有误，清空截止年月
            view.getModel().setValue("agetime", null);
            return;
        }
        // 获取当前的出生日期
        Date birthday = (Date) view.getModel().getValue("birthdatedis");
        // The age at retirement is computed from the display birth date formatted as yyyyMM and
        // the new month. Without a birth date the blank template is shown, but the edit is still
        // recorded below.
        if (birthday != null) {
            String birthdayStr = HRDateTimeUtils.format(birthday, "yyyyMM");
            String age = DateUtils.calculate(birthdayStr, newAgeTime);
            view.getModel().setValue("agetimedesc", age); // 提示 -- 退休年龄描述
        } else {
            view.getModel().setValue("agetimedesc", ResManager.loadKDString("（ 岁 个月）", "AppEdiFormService_17", "sihc-soebs-business"));
        }
        // agetime 字段修改，同步字段到变更字段中
        setModJsonField(view, "agetime", modJson);
    }

    /**
     * 向 modfieldjson 中添加新的变更字段
     *
     * @param view     视图
     * @param fieldNum 需要新增的字段
     * @param modJson  原来的字段
     */
    private void setModJsonField(IFormView view, String fieldNum, String modJson) {
        // Appends fieldNum after a comma unless the string already contains it. For example,
        // 'gender' becomes 'gender,agetime', an empty value becomes 'agetime', and
        // 'gender,agetime' is kept. The test is a contains check on the whole string.
        if (HRStringUtils.isNotEmpty(modJson)) {
            if (!modJson.contains(fieldNum)) {
                view.getModel().setValue("modfieldjson", modJson + "," + fieldNum);
            }
        } else {
            view.getModel().setValue("modfieldjson", fieldNum);
        }
    }

    /**
     * 根据出生年月与退休计算类型来计算对应的退休时间
     *
     * @param view         视图
     * @param birthday     出生年月
     * @param ageLimitType 退休计算类型
     */
    public void updateAgeTime(IFormView view, String birthday, String ageLimitType) {
        // An empty modJson means the agetime guard never blocks, so the computed retirement values
        // are always written.
        this.updateAgeTime(view, birthday, ageLimitType, "");
    }

    /**
     * 设置简历编辑，数据源
     *
     * @param view   任免审批表视图
     * @param resume 简历
     */
    public void setEditResEntity(IFormView view, String resume) {
        // Each resume line is fixed-column. Characters 0 to 15 hold 'yyyy.MM--yyyy.MM', and the
        // content starts at index 18 after two padding characters, the same layout
        // setDateEduDegResHideValue builds. Carriage returns are removed first, so \r\n and \n
        // endings split alike.
        String resumeRep = resume.replace("\r", "");
        String[] resumeInfo = resumeRep.split("\\n");
        // split returns at least one element, so both entries are always cleared and rebuilt with
        // one row per line. Trailing empty lines are not counted, because split drops trailing
        // empty strings.
        if (resumeInfo.length > 0) {
            view.getModel().deleteEntryData("conentryentity");
            view.getModel().deleteEntryData("conviewentryentity");
            view.getModel().batchCreateNewEntryRow("conentryentity", resumeInfo.length);
            view.getModel().batchCreateNewEntryRow("conviewentryentity", resumeInfo.length);
            for (int resNum = 0; resNum < resumeInfo.length; resNum++) {
                try {
                    // 取当前行，第18字符开始，到本行最后的内容
                    String conStr = resumeInfo[resNum].substring(18);
                    view.getModel().setValue("concontent", conStr, resNum);
                    view.getModel().setValue("viewconcontent", conStr, resNum);
                    // 取当前行，第0字符开始，取到第16个字符的内容
                    String dateStr = resumeInfo[resNum].substring(0, 16);
                    view.getModel().setValue("viewdatestr", dateStr, resNum);
                    // An open-ended entry such as '2014.07--' padded with spaces to 16 characters
                    // splits into '2014.07' and blanks, so the end date is cleared. If the date
                    // part does not split into exactly two, no dates are set for the row.
                    String[] split = dateStr.split("--");
                    if (split.length == 2) {
                        view.getModel().setValue("constartdate", DateUtils.parseDate(split[0], "yyyy.MM"), resNum);
                        if (StringUtils.isNotEmpty(split[1]) && split[1].trim().length() > 0) {
                            view.getModel().setValue("conenddate", DateUtils.parseDate(split[1], "yyyy.MM"), resNum);
                        } else {
                            view.getModel().setValue("conenddate", null, resNum);
                        }
                    }
                } catch (Exception exception) {
                    LOG.error("AppEdiForm.setEditResEntity.exception.error:", exception);
                }
            }
        }
    }

    /**
     * 设置简历编辑，数据源
     *
     * @param resume 简历
     */
    public List<Experience> setEditResEntity(String resume) {
        // Uses the same fixed-column parse as the view overload but keeps the date parts as
        // strings in Experience objects. Lines that fail to parse are logged and left out, so the
        // list is empty when no line parses.
        String resumeRep = resume.replace("\r", "");
        String[] resumeInfo = resumeRep.split("\\n");
        List<Experience> experiences = new ArrayList<>(16);
        if (resumeInfo.length > 0) {
            for (int resNum = 0; resNum < resumeInfo.length; resNum++) {
                try {
                    Experience experience = new Experience();
                    // 取当前行，第18字符开始，到本行最后的内容
                    String conStr = resumeInfo[resNum].substring(18);
                    experience.setSinExperience(conStr);
                    // 取当前行，第0字符开始，取到第16个字符的内容
                    String dateStr = resumeInfo[resNum].substring(0, 16);
                    String[] split = dateStr.split("--");
                    // Start and end are set only when the date part splits into two. Other
                    // experiences keep null dates, and getResIsUpdate skips them.
                    if (split.length == 2) {
                        // 开始日期
                        experience.setStartDateTime(split[0]);
                        experience.setEndDateTime(split[1]);
                    }
                    experiences.add(experience);
                } catch (Exception exception) {
                    LOG.error("AppEdiForm.setEditResEntity.error:", exception);
                }
            }
        }
        return experiences;
    }

    /**
     * 设置家庭成员特殊处理的字段
     *
     * @param view 视图
     */
    public void setEditFamEntity(IFormView view) {
        // Derives each row's display birth date from the membirth string. Six characters parse as
        // yyyyMM, any other length as yyyyMMdd, and rows with an empty membirth are skipped.
        DynamicObjectCollection famDynObjColl = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        for (int famNum = 0; famNum < famDynObjColl.size(); famNum++) {
            if (ObjectUtils.isEmpty(famDynObjColl.get(famNum).get("membirth"))) {
                continue;
            }
            if (famDynObjColl.get(famNum).getString("membirth").length() == 6) {
                Date memBirth = DateUtils.parseDate(famDynObjColl.get(famNum).getString("membirth"), "yyyyMM");
                famDynObjColl.get(famNum).set("membirthdis", memBirth);
            } else {
                Date memBirth = DateUtils.parseDate(famDynObjColl.get(famNum).getString("membirth"), "yyyyMMdd");
                famDynObjColl.get(famNum).set("membirthdis", memBirth);
            }
        }
    }

    /**
     * 日期类型字段数据处理
     *
     * @param view 任免审批表视图
     */
    public void dateSplFieldPro(IFormView view, Person person) {
        // 出生日期
        if (!ObjectUtils.isEmpty(person.getChuShengNianYue())) {
            // The birth display date is set between beginInit and endInit, then refreshed with
            // updateView. A 6-character value parses as yyyyMM (e.g. 198005) and any other length
            // as yyyyMMdd.
            view.getModel().beginInit();
            if (person.getChuShengNianYue().length() == 6) {
                view.getModel().setValue("birthdatedis", DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMM"));
            } else {
                view.getModel().setValue("birthdatedis", DateUtils.parseDate(person.getChuShengNianYue(), "yyyyMMdd"));
            }
            view.getModel().endInit();
            view.updateView("birthdatedis");
        }
        // 入党时间
        if (!ObjectUtils.isEmpty(person.getRuDangShiJian())) {
        }
        // The work start display date goes straight onto the data entity, following the same
        // length rule.
        if (!ObjectUtils.isEmpty(person.getCanJiaGongZuoShiJian())) {
            if (person.getCanJiaGongZuoShiJian().length() == 6) {
                view.getModel().getDataEntity().set("workdatedis", DateUtils.parseDate(person.getCanJiaGongZuoShiJian(), "yyyyMM"));
                LOG.info("dateSplFieldPro1 FIELD_WORKDATEDIS： {}", person.getCanJiaGongZuoShiJian());
            } else {
                view.getModel().getDataEntity().set("workdatedis", DateUtils.parseDate(person.getCanJiaGongZuoShiJian(), "yyyyMMdd"));
                LOG.info("dateSplFieldPro2 FIELD_WORKDATEDIS： {}", person.getCanJiaGongZuoShiJian());
            }
        }
        // When the person gives no age-calculation date, the current date is used, so the age is
        // computed as of today.
        if (!ObjectUtils.isEmpty(person.getJiSuanNianLingShiJian())) {
            if (person.getJiSuanNianLingShiJian().length() == 6) {
                view.getModel().setValue("calagetimedis", DateUtils.parseDate(person.getJiSuanNianLingShiJian(), "yyyyMM"));
            } else {
                view.getModel().setValue("calagetimedis", DateUtils.parseDate(person.getJiSuanNianLingShiJian(), "yyyyMMdd"));
            }
        } else {
            view.getModel().setValue("calagetimedis", new Date());
        }
        if (!ObjectUtils.isEmpty(person.getTianBiaoShiJian())) {
            if (person.getTianBiaoShiJian().length() == 6) {
                view.getModel().setValue("writedatedis", DateUtils.parseDate(person.getTianBiaoShiJian(), "yyyyMM"));
            } else {
                view.getModel().setValue("writedatedis", DateUtils.parseDate(person.getTianBiaoShiJian(), "yyyyMMdd"));
            }
        }
        // Runs after birthdatedis and calagetimedis are set, because calculationYear reads both
        // back from the data entity. Example: birth 1980-05-01 and calculation date 2024-04-30
        // give （43岁）.
        if (!ObjectUtils.isEmpty(person.getChuShengNianYue())) {
            view.getModel().setValue("yeardis", calculationYear(view.getModel().getDataEntity().getDate("birthdatedis"),
                    view.getModel().getDataEntity().getDate("calagetimedis")));
        }
        // 拼接当前字段
        String separator = ConfigurationUtil.getString("line.separator");
        // Education and degree are joined with the line separator from ConfigurationUtil, e.g. 本科,
        // separator, 学士, and setSplitFields later splits the field back. When the first part is
        // empty, only the second part is stored, which may be null.
        if (!ObjectUtils.isEmpty(person.getQuanRiZhiJiaoYu_XueLi())) {
            String fullTime = person.getQuanRiZhiJiaoYu_XueLi() + separator + person.getQuanRiZhiJiaoYu_XueWei();
            view.getModel().setValue("fulltime", fullTime);
        } else {
            view.getModel().setValue("fulltime", person.getQuanRiZhiJiaoYu_XueWei());
        }
        // 全日制毕业院校系
        if (!ObjectUtils.isEmpty(person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi())) {
            String fullSchool = person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + separator + person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi();
            view.getModel().setValue("fullschool", fullSchool);
        } else {
            view.getModel().setValue("fullschool", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        }
        // 在职教育
        if (!ObjectUtils.isEmpty(person.getZaiZhiJiaoYu_XueLi())) {
            String inService = person.getZaiZhiJiaoYu_XueLi() + separator + person.getZaiZhiJiaoYu_XueWei();
            view.getModel().setValue("inservice", inService);
        } else {
            view.getModel().setValue("inservice", person.getZaiZhiJiaoYu_XueWei());
        }
        // 在职毕业院校系
        if (!ObjectUtils.isEmpty(person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi())) {
            String fullSchool = person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi() + separator + person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi();
            view.getModel().setValue("inschool", fullSchool);
        } else {
            view.getModel().setValue("inschool", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        }
    }

    /**
     * 换算传入日期与当前日期的年数
     *
     * @param birDate 起始日期
     * @param talDate 结束日期
     * @return 计算后的日期字符
     */
    public String calculationYear(Date birDate, Date talDate) {
        // Returns null when birDate is null. Otherwise it counts the whole years from birDate to
        // talDate with Period.between, using today when talDate is null.
        int year = 0;
        String suffix = ResManager.loadKDString("岁", "AppEdiFormService_0", "sihc-soebs-formplugin");
        try {
            // 获取当前日期
            LocalDate currentDate = LocalDate.now();
            if (talDate != null) {
                currentDate = talDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            }
            if (birDate == null) {
                return null;
            }
            // 将传入的日期转换为LocalDate对象
            LocalDate localDate = birDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            // 计算两个日期之间的年数差
            Period age = Period.between(localDate, currentDate);
            year = age.getYears();
        } catch (Exception ignored) {
        }
        // Zero or negative years, or an exception swallowed above, give the blank text （  岁）. A
        // birth date after talDate, for example, yields a negative period and therefore this blank
        // text.
        if (year > 0) {
            return "（" + year + suffix + "）";
        } else {
            return "（  " + suffix + "）";
        }
    }

    /**
     * 设置不显示的时间、学历、学位字段赋值
     *
     * @param view 任免审批表视图
     */
    public void setDateEduDegResHideValue(IFormView view) {
        // Reverses dateSplFieldPro by writing the display dates back into their string fields.
        // Birth and work dates use yyyyMM, the calculation and fill-in dates use yyyyMMdd, and an
        // empty display date clears its string field.
        setHideDateFields(view, "birthdatedis", "birthdate", "yyyyMM");
        setHideDateFields(view, "workdatedis", "workdate", "yyyyMM");
        setHideDateFields(view, "calagetimedis", "calagetime", "yyyyMMdd");
        setHideDateFields(view, "writedatedis", "writedate", "yyyyMMdd");
        String fullTime = view.getModel().getDataEntity().getString("fulltime");
        // The combined education fields are split back into their two parts. Each part is capped
        // at 54 characters for education and degree, and at 90 for school and major.
        setSplitFields(view, fullTime, "fulltimedu", "fulltimedegr", 54);
        // 全日制毕业院校系
        String fullSchool = view.getModel().getDataEntity().getString("fullschool");
        setSplitFields(view, fullSchool, "fullschooledu", "fullschooldegr", 90);
        // 在职教育
        String inService = view.getModel().getDataEntity().getString("inservice");
        setSplitFields(view, inService, "inserviceedu", "inserviceedr", 54);
        // 在职毕业院校系
        String inSchool = view.getModel().getDataEntity().getString("inschool");
        setSplitFields(view, inSchool, "inschooledu", "inschooledr", 90);
        // Rebuilds the resume text from the rows in the layout setEditResEntity reads: a
        // start--end date range, two spaces, then the content. The line separator follows every
        // row, including the last.
        DynamicObjectCollection conEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("conentryentity");
        String separator = ConfigurationUtil.getString("line.separator");
        StringBuilder buf = new StringBuilder();
        for (DynamicObject con : conEntity) {
            String dateStr = AppointEdiFormHelper.getFormatTime(con.getDate("constartdate"), "yyyy.MM")
                    + "--"
                    + AppointEdiFormHelper.getFormatTime(con.getDate("conenddate"), "yyyy.MM") + "  ";
            buf.append(dateStr);
            buf.append(con.getString("concontent"));
            buf.append(separator);
        }
        view.getModel().setValue("notes_tag", buf.toString());
        // 简历与库中数据不一致时，记录到变更字段中
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // The rebuilt text is compared with the notes_tag stored in the database for this id. Any
        // difference marks conentryentity as edited in modfieldjson.
        long id = dataEntity.getLong("id");
        DynamicObject obj = HELPER.queryOriginalOne("notes_tag", new QFilter("id", "=", id));
        String noteTag = obj.getString("notes_tag");
        if (!buf.toString().equals(noteTag)) {
            setModJsonField(view, dataEntity.getString("modfieldjson"));
        }
    }

    /**
     * 简历有变化时，向 modfieldjson 中添加 conentryentity
     *
     * @param view    任免审批表视图
     * @param modJson 变更字段
     */
    private void setModJsonField(IFormView view, String modJson) {
        // Same append rule as the three-argument version with the field fixed to conentryentity;
        // for example, 'gender' becomes 'gender,conentryentity'.
        if (kd.bos.util.StringUtils.isNotEmpty(modJson)) {
            if (!modJson.contains("conentryentity")) {
                view.getModel().setValue("modfieldjson", modJson + "," + "conentryentity");
            }
        } else {
            view.getModel().setValue("modfieldjson", "conentryentity");
        }
    }

    /**
     * 设置隐藏日期字段的值
     *
     * @param view         视图
     * @param dateDisField 日期字段
     * @param dateField    真实值字段
     * @param format       日期显示格式
     */
    private void setHideDateFields(IFormView view, String dateDisField, String dateField, String format) {
        // Formats the display date with the given pattern into the string field, e.g. 1980-05-01
        // with yyyyMM gives 198005; an empty display date stores an empty string.
        if (!ObjectUtils.isEmpty(view.getModel().getDataEntity().get(dateDisField))) {
            String date = DateUtils.getLocalDateStr(view.getModel().getDataEntity().getDate(dateDisField), format);
            view.getModel().setValue(dateField, date);
        } else {
            view.getModel().setValue(dateField, "");
        }
    }

    /**
     * 将字符按照 \n 分割开，分为2节，并截取相应的长度
     *
     * @param splitStr 待分割字符
     * @param firField 分割的第一个段字段
     * @param secField 分割的第二个段字段
     * @param length   分割的长度
     */
    private void setSplitFields(IFormView view, String splitStr, String firField, String secField, int length) {
        // Example with length 54: '本科\n学士' sets 本科 and 学士, while '本科\n' or '本科' sets 本科 and null,
        // because split drops trailing empty strings. Parts after the second are ignored, and
        // longer parts are cut to length characters.
        String replace = splitStr.replace("\r", "");
        String[] split = replace.split("\\n");
        if (split.length > 1) {
            view.getModel().setValue(firField, split[0].length() > length ? split[0].substring(0, length) : split[0]);
            view.getModel().setValue(secField, split[1].length() > length ? split[1].substring(0, length) : split[1]);
        } else {
            view.getModel().setValue(firField, split[0].length() > length ? split[0].substring(0, length) : split[0]);
            view.getModel().setValue(secField, null);
        }
    }

    /**
     * 打开表单弹窗
     *
     * @param pageNum       表单id
     * @param closeCallBack 关闭回调
     * @param map           参数
     * @return FormShowParameter
     */
    public FormShowParameter showFormParamPage(String pageNum, CloseCallBack closeCallBack, Map<String, Object> map) {
        // Builds a modal form parameter carrying the given custom params and close callback. It
        // does not open the form; the caller passes the result to showForm.
        FormShowParameter param = new FormShowParameter();
        param.setFormId(pageNum);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParams(map);
        param.setCloseCallBack(closeCallBack);
        return param;
    }

    /**
     * 打开存档版本列表页面
     *
     * @param pageNum 列表单据标识
     * @param view    视图
     * @return ListShowParameter
     */
    public ListShowParameter showListFormParamPage(String pageNum, IFormView view) {
        // Shows the archived versions in the bos_listf7 list form, on a new main tab captioned
        // with the person's name.
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(pageNum);
        param.setFormId("bos_listf7");
        String name = view.getModel().getDataEntity(true).getString("username");
        param.setCaption(ResManager.loadKDString("%s的存档版本", "AppEdiFormService_1", "sihc-soebs-business", name));
        // 设置pageId
        param.setPageId(PageUtils.getPageId(view.getModel().getDataEntity(true).getString("id"), "soebs",
                "soebs_appfileversion", view.getFormShowParameter().getRootPageId()));
        // The page id comes from PageUtils, built from the record id, soebs, soebs_appfileversion
        // and the root page id. The list also receives the form id, resource, billid and outsider
        // id as custom params.
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 追加入参：id
        param.setCustomParam("id", view.getModel().getDataEntity(true).getLong("id"));
        param.setCustomParam("resource", view.getModel().getDataEntity(true).get("resource"));
        param.setCustomParam("billid", view.getModel().getDataEntity(true).get("billid"));
        param.setCustomParam("outsider", view.getModel().getDataEntity(true).getLong("outsider.id")); // 人员基础信息id
        return param;
    }

    /**
     * 根据临时文件中的XML构建人员对象
     *
     * @param url 临时文件地址
     * @return Person
     */
    public Person buildPersonObj(String url) {
        // Reads the XML stored in the temp file cache under url and maps it onto a Person by
        // reflection. The three parser features turn off external general entities, external
        // parameter entities and external DTD loading before any parsing.
        SAXReader reader = new SAXReader();
        Document document;
        InputStream inputStream;
        try {
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            inputStream = cache.getInputStream(url);
            document = reader.read(inputStream);
            // 获取根元素
            Element rootElement = document.getRootElement();
            // 创建Person对象实例
            Person person = new Person();
            // 获取类所有成员
            Class<? extends Person> personClazz = person.getClass();
            // Only fields declared on Person itself are matched, because getDeclaredFields leaves
            // out inherited fields.
            Field[] personFields = personClazz.getDeclaredFields();
            @SuppressWarnings("unchecked")
            Class<Person> personClass = (Class<Person>) person.getClass();
            List<String> personCollect = Arrays.stream(personFields).map(Field::getName).collect(Collectors.toList());
            List<FamilyMember> familyMembers = new ArrayList<>(16);
            // 获取根元素下所有子元素
            List<Element> children = rootElement.elements();
            // Each root child's tag name becomes a field name by lower-casing its first letter,
            // e.g. <XingMing> gives xingMing and setXingMing(String). Tags without a matching
            // field are ignored.
            for (Element child : children) {
                // 获取子元素标签对应字段字符串名称
                String fieldName = Character.toLowerCase(child.getName().charAt(0)) + child.getName().substring(1);
                // 判断标签是否存在与实体类字段中
                if (!personCollect.contains(fieldName)) {
                    continue;
                }
                // These three fields take Long setters. Blank text, after removing newlines and
                // trimming, gives 0L; any other text goes unchanged to Long.valueOf, so it must be
                // digits only with no surrounding spaces.
                if ("employeeId".equals(fieldName) || "billId".equals(fieldName) || "globalPersonId".equals(fieldName)) {
                    // 获取对应set方法
                    Method method = personClass.getMethod("set" + toFirstCharUpper(fieldName), Long.class);
                    // 反射调用set方法并传值
                    if (StringUtils.isEmpty(child.getText().replace("\n", "").trim())) {
                        method.invoke(person, 0L);
                    } else {
                        method.invoke(person, Long.valueOf(child.getText()));
                    }
                } else if ("jiaTingChengYuan".equals(fieldName)) {
                    // 获取"jiaTingChengYuan"下所有子节点
                    List<Element> items = child.elements("Item");
                    // Each <Item> under the family tag becomes one FamilyMember, filled through
                    // String setters with the same blank-to-empty rule. All items are collected
                    // into one list that is set on the person.
                    for (Element item : items) {
                        // 创建FamilyMember对象实例
                        FamilyMember familyMember = new FamilyMember();
                        // 获取FamilyMember类所有成员
                        Class<? extends FamilyMember> familyClazz = familyMember.getClass();
                        Field[] familyFields = familyClazz.getDeclaredFields();
                        @SuppressWarnings("unchecked")
                        Class<FamilyMember> familyMemberClass = (Class<FamilyMember>) familyMember.getClass();
                        List<String> familyCollect = Arrays.stream(familyFields).map(Field::getName).collect(Collectors.toList());
                        // 获取"Item"下所有子节点
                        List<Element> elements = item.elements();
                        for (Element element : elements) {
                            // 构造当前节点字段名称
                            String subFieldName = Character.toLowerCase(element.getName().charAt(0)) + element.getName().substring(1);
                            // 判断当前字段是否在familyMember中存在
                            if (!familyCollect.contains(subFieldName)) {
                                continue;
                            }
                            // 获取FamilyMember类对应set方法并传值 参数类型必须与FamilyMember类中类型一致
                            Method method = familyMemberClass.getMethod("set" + toFirstCharUpper(subFieldName), String.class);
                            // 反射调用set方法并传值
                            // 如果筛选掉"\n"后为空，则给familyMember对应字段赋空值
                            if (StringUtils.isEmpty(element.getText().replace("\n", "").trim())) {
                                method.invoke(familyMember, "");
                            } else {
                                method.invoke(familyMember, element.getText());
                            }
                        }
                        // 将每次生成的familyMember添加到familyMembers集合
                        familyMembers.add(familyMember);
                    }
                    // 设置家庭成员
                    person.setJiaTingChengYuan(familyMembers);
                } else {
                    // 获取对应set方法
                    Method method = personClass.getMethod("set" + toFirstCharUpper(fieldName), String.class);
                    // 反射调用set方法并传值
                    if (StringUtils.isEmpty(child.getText().replace("\n", "").trim())) {
                        // Text that is only whitespace, such as a newline and indentation, stores
                        // an empty string. Other text is stored untrimmed.
                        method.invoke(person, "");
                    } else {
                        method.invoke(person, child.getText());
                    }
                }
            }
            // 返回人员对象
            return person;
        } catch (Exception ex) {
            // Any failure, such as a missing setter, a bad number, unreadable XML or a missing
            // cache entry, is rethrown as a KDException whose code is this class's simple name.
            throw new KDException(ex, new ErrorCode(this.getClass().getSimpleName(), ex.getMessage()));
        }
    }

    /**
     * 字符串首字母转大写
     *
     * @param input 字符串
     * @return 字符串
     */
    public static String toFirstCharUpper(String input) {
        // Null and empty input are returned unchanged; 'xingMing' becomes 'XingMing'.
        if (input == null || input.isEmpty()) {
            return input;
        }
        return Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }

    /**
     * 设置页面基础信息值
     *
     * @param view         视图
     * @param employeeId   人员id
     */
    public void setPageHideFieldInfo(IFormView view, Long employeeId) {
        // When the employee has a cadre file, the employee, organization, job, position and
        // category references are copied from it as ids, using 0 when a reference is absent, and
        // isexicadrefile becomes 1. Otherwise only manageorg and org get the admin and HR root
        // organizations and isexicadrefile becomes 0.
        DynamicObject cadre = CADRE_FILE_QUERY_SERVICE.getCadreByEmployeeId(employeeId);
        // 如果中干档案存在，则从中干档案中获取相应的组织信息
        if (!HRObjectUtils.isEmpty(cadre)) {
            view.getModel().setValue("employee", cadre.getDynamicObject("employee") != null ? cadre.getDynamicObject("employee").getLong("id") : 0L);
            view.getModel().setValue("cadrefileid", cadre.getLong("id"));
            // 管理组织
            view.getModel().setValue("manageorg", cadre.getDynamicObject("manageorg") != null ? cadre.getDynamicObject("manageorg").getLong("id") : 0L);
            // 任职组织
            view.getModel().setValue("org", cadre.getDynamicObject("org") != null ? cadre.getDynamicObject("org").getLong("id") : 0L);
            // 公司
            view.getModel().setValue("company", cadre.getDynamicObject("company") != null ? cadre.getDynamicObject("company").getLong("id") : 0L);
            // 行政组织
            view.getModel().setValue("adminorg", cadre.getDynamicObject("adminorg") != null ? cadre.getDynamicObject("adminorg").getLong("id") : 0L);
            // 职务
            view.getModel().setValue("job", cadre.getDynamicObject("job") != null ? cadre.getDynamicObject("job").getLong("id") : 0L);
            // 岗位
            view.getModel().setValue("position", cadre.getDynamicObject("position") != null ? cadre.getDynamicObject("position").getLong("id") : 0L);
            // 干部分类
            view.getModel().setValue("cadrecategory", cadre.getDynamicObject("cadrecategory") != null ? cadre.getDynamicObject("cadrecategory").getLong("id") : 0L);
            // 是否中干档案
            view.getModel().setValue("isexicadrefile", "1");
            // datavertype is set to 1 in both branches.
            view.getModel().setValue("datavertype", "1");
        } else {
            // 默认组织赋值
            // 管理组织
            view.getModel().setValue("manageorg", OrgServiceUtil.getAdminRootOrgId());
            view.getModel().setValue("org", OrgServiceUtil.getHRRootOrgId());
            // 是否中干档案
            view.getModel().setValue("isexicadrefile", "0");
            view.getModel().setValue("datavertype", "1");
        }
    }

    /**
     * 根据操作键检测当前登录人是否具备对应的权限
     *
     * @param operateKey 操作键
     * @param pkId       待管控权限ID
     * @return 无权限时的提示信息，有权限时返回 null
     */
    public String checkPermission(FormOperate formOperate, String operateKey, long pkId, String appId) {
        // Two checks run in order: the user's function permission on soebs_appediformview for the
        // item mapped from operateKey, then PermCheckHelper's data check for pkId. The first
        // failure's message is returned, and null means both passed.
        boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, "soebs_appediformview", PERMISSION_MAP.get(operateKey));
        // The item name is looked up before the result is tested, so the message can name the
        // missing permission.
        String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
        if (!isPerm) {
            return ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", permItemName);
        }
        boolean hasRight = PermCheckHelper.permCheckVariable(formOperate, Lists.newArrayList(pkId), "soebs_appediformview", "soebs_appediformview", appId);
        if (!hasRight) {
            return PermCheckHelper.noPermMessage();
        }
        return null;
    }

    /**
     * 根据操作键检测当前登录人是否具备对应的权限
     *
     * @param operateKey 操作键
     * @return 无权限时的提示信息，有权限时返回 null
     */
    public String checkPermission(String operateKey, IFormView view) {
        // 判定当前登录人，是否具备对应的按钮权限
        Object fileId = view.getFormShowParameter().getCustomParam("fileId");
        // Starts on the cadre file id. In the resource 0 branch it is replaced by an approval form
        // id once such a form is found.
        QFilter qFilter = new QFilter("id", "=", fileId);
        String resource = (String) view.getFormShowParameter().getCustomParam("resource");
        LOG.info("AppEdiFormService.checkPermission.fileId: {}, resource: {}", fileId, resource);
        // All function and data checks below run against the app id the form was opened with for
        // permission checking.
        String checkRightAppId = view.getFormShowParameter().getCheckRightAppId();
        // The custom param resource selects the rules: 0 for cadre files, 2 for external persons,
        // null for cadre files opened without it, and any other value for the appointment process
        // form.
        if ("0".equals(resource)) {
            // 干部管理
            String cadreFileAppointFormType = (String) view.getFormShowParameter().getCustomParam("cadreFileAppointFormType");
            // cadreFileAppointFormType 1 checks the archive version entity; any other value checks
            // the approval form entity itself.
            if (HRStringUtils.equals(cadreFileAppointFormType, "1")) {
                // "soebs_appfileversion"
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appfileversion", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (!isPerm) {
                    return ResManager.loadKDString("无“干部档案审批表存档版本”的“%s”权限，请联系管理员。", "AppEdiFormService_11", "sihc-soebs-business", permItemName);
                }
            } else {
                // "soebs_appediform"
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appediform", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (!isPerm) {
                    return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", permItemName);
                }
                // 保存存档版本时还需校验存档权限
                if (HRStringUtils.equals(operateKey, "saveplafilever")) {
                    // Saving an archive version needs both the shared edit item and the plafiledo
                    // item.
                    isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appediform", PERMISSION_MAP.get("plafiledo"));
                    if (!isPerm) {
                        return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", PermItemHelper.getPermItemNameById(PERMISSION_MAP.get("plafiledo")));
                    }
                }
            }
            // Looks for an approval form linked to this cadre file. If there is none, qFilter
            // stays on id = fileId for the final load.
            DynamicObject dynamicObject = HELPER.queryOriginalOne("id", new QFilter("cadrefileid", "=", fileId));
            // dynamicObject 数据为空，则直接跳转
            if (dynamicObject != null) {
                // Prefers the first record AppEdiRecQueryService returns for this cadre file with
                // type 0, and falls back to the form found above.
                DynamicObject[] appEdiDyn = ServiceFactory.getService(AppEdiRecQueryService.class)
                        .queryAppEdiRecByCadId(Collections.singletonList(Long.parseLong(String.valueOf(fileId))), "0");
                qFilter = new QFilter("id", "=", appEdiDyn.length > 0 ? appEdiDyn[0].getLong("id") : dynamicObject.getLong("id"));
                // Data permission on the cadre file itself; a false entry returns the 'data
                // changed' message.
                Map<Long, Boolean> map = FileViewUtil.validateManageOrg(Collections.singletonList(fileId), checkRightAppId);
                if (!map.get(Long.parseLong(String.valueOf(fileId)))) {
                    LOG.info("AppEdiFormService.checkPermission no cadrefile perm");
                    return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
                }
            }
            // 根据应用，动态获取应用字段值
            QFilter permissionQFilter = getPermissionQFilter("soebs_appediform", checkRightAppId);
            QFilter userHasPermOrgS = getUserHasPermOrg("soebs_appediform", "org", checkRightAppId);
            // The final load combines the id filter, the data rule and the permitted-org filter.
            // Finding no row means the user cannot see this form, and the same message is
            // returned.
            DynamicObject appEdiDyn = HELPER.loadDynamicObject(new QFilter[]{qFilter, permissionQFilter, userHasPermOrgS});
            if (ObjectUtils.isEmpty(appEdiDyn)) {
                LOG.info("AppEdiFormService.checkPermission no appediform perm");
                return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
            }
        } else if (HRStringUtils.equals("2", resource)) {
            // 外部详情，需要区分外部人员和外部员工操作
            String formType = (String) view.getFormShowParameter().getCustomParam("formtype");
            // formtype 1 or 2 is checked on the outer approval form entity; any other value is
            // checked on the outer archive version entity.
            if (HRStringUtils.equals("1", formType) || HRStringUtils.equals("2", formType)) {
                // "soebs_outerappediform"
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_outerappediform", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (!isPerm) {
                    return ResManager.loadKDString("无“外部人员审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_9", "sihc-soebs-business", permItemName);
                }
            } else {
                // "soebs_outerappfileversion"
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_outerappfileversion", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (!isPerm) {
                    return ResManager.loadKDString("无“外部人员审批表存档版本”的“%s”权限，请联系管理员。", "AppEdiFormService_10", "sihc-soebs-business", permItemName);
                }
            }
            // 判读权限
            // 获取是否数据权限控制
            String ignoreDate = (String) view.getFormShowParameter().getCustomParam("ignoredate");
            // ignoredate 1 skips every data check, so passing the function check is enough.
            if (HRStringUtils.equals("1", ignoreDate)) {
                // 不判断数据，直接当做有数据权限
                return null;
            }
            boolean appEdiDynIsExists = true;
            QFilter permissionQFilter = getPermissionQFilter("soebs_outerappediform", checkRightAppId);
            QFilter adminOrgQFilter = getAdminOrgFilter("belongadminorg", checkRightAppId);
            QFilter userHasPermOrgS = getUserHasPermOrg("soebs_outerappediform", "org", checkRightAppId);
            // formtype 1 tests the form id held by the model. Any other formtype treats the view
            // as a list and tests its selected row keys together, with the data rule, the
            // admin-org filter and the permitted-org filter.
            if (HRStringUtils.equals("1", formType)) {
                // 外部人员审批表列表上入口过来的，需要判读权限，还有id条件
                long id = view.getModel().getDataEntity().getLong("id");
                QFilter idFilter = new QFilter("id", "=", id);
                appEdiDynIsExists = HELPER.isExists(new QFilter[]{permissionQFilter, adminOrgQFilter, userHasPermOrgS, idFilter});
            } else {
                // 外部人员审批表版本列表上入口过来的，需要判读权限，还有id条件
                try {
                    IListView curList = (IListView) view;
                    Object[] primaryKeyValues = curList.getSelectedRows().getPrimaryKeyValues();
                    QFilter idFilter = new QFilter("id", "in", primaryKeyValues);
                    appEdiDynIsExists = HELPER.isExists(new QFilter[]{permissionQFilter, adminOrgQFilter, userHasPermOrgS, idFilter});
                } catch (Exception exception) {
                    LOG.error("AppEdiForm.checkPermission.exception.error:", exception);
                    // If the view is not a list or reading its selection fails, the check counts
                    // as failed.
                    appEdiDynIsExists = false;
                }
            }
            // 上方判定 无数据
            if (!appEdiDynIsExists) {
                // The failed data check returns the same 'data changed' message used by the other
                // branches.
                return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
            }
        } else if (resource == null) {
            // 干部管理
            String cadreFileAppointFormType = (String) view.getFormShowParameter().getCustomParam("cadreFileAppointFormType");
            if (HRStringUtils.equals(cadreFileAppointFormType, "1")) {
                // "soebs_appfileversion"
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appfileversion", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (!isPerm) {
                    return ResManager.loadKDString("无“干部档案审批表存档版本”的“%s”权限，请联系管理员。", "AppEdiFormService_11", "sihc-soebs-business", permItemName);
                }
            } else {
                // "soebs_appediform"
                boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appediform", PERMISSION_MAP.get(operateKey));
                String permItemName = PermItemHelper.getPermItemNameById(PERMISSION_MAP.get(operateKey));
                if (!isPerm) {
                    return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", permItemName);
                }
                // 保存存档版本时还需校验存档权限
                if (HRStringUtils.equals(operateKey, "saveplafilever")) {
                    isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appediform", PERMISSION_MAP.get("plafiledo"));
                    if (!isPerm) {
                        return ResManager.loadKDString("无“干部档案审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_3", "sihc-soebs-business", PermItemHelper.getPermItemNameById(PERMISSION_MAP.get("plafiledo")));
                    }
                }

                // For a bill view, the saved form id is checked against the data rules through
                // validateManageOrg. The form's app id is used, or soecadm when it has none.
                if (view instanceof IBillView) {
                    // 获取主键
                    long appEdiFormId = view.getModel().getDataEntity().getLong("id");
                    String appId = view.getFormShowParameter().getAppId();
                    appId = HRStringUtils.isEmpty(appId) ? "soecadm" : appId;
                    // 校验当前用户对该审批表的数据权限
                    Map<Long, Boolean> map = validateManageOrg(Collections.singletonList(appEdiFormId), appId);
                    // A false entry for this id stops the check with the 'data changed' message.
                    if (!map.get(appEdiFormId)) {
                        return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
                    }
                }
            }
            // 档案id 为空，表示添加数据，则直接判定 可操作
            if (fileId != null) {
                // 根据应用，动态获取应用字段值
                QFilter permissionQFilter = getPermissionQFilter("soebs_appediform", checkRightAppId);
                QFilter userHasPermOrgS = getUserHasPermOrg("soebs_appediform", "org", checkRightAppId);
                // With a fileId, the same combined load as in the resource 0 branch runs on id =
                // fileId. Without one the form is new and no data check is made.
                DynamicObject appEdiDyn = HELPER.loadDynamicObject(new QFilter[]{qFilter, permissionQFilter, userHasPermOrgS});
                if (ObjectUtils.isEmpty(appEdiDyn)) {
                    return ResManager.loadKDString("数据已发生变化，请重新操作。", "AppEdiFormService_5", "sihc-soebs-business");
                }
            }
        } else {
            // 任免流程审批表
            // soebs_appediformview
            String permId = PermCheckHelper.getPermItemByOpKey(operateKey);
            // In the process form branch, the permission item comes from PermCheckHelper by
            // operation key instead of from PERMISSION_MAP.
            String permOpName = PermCheckHelper.getPermItemNameByOpKey(permId);
            boolean isPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_appediformview", permId);
            if (!isPerm) {
                return ResManager.loadKDString("无“任免流程审批表”的“%s”权限，请联系管理员。", "AppEdiFormService_4", "sihc-soebs-business", permOpName);
            }
            long pk = view.getModel().getDataEntity().getLong("id");
            // The data check covers only the id of the form on the model.
            boolean hasDataPerm = PermCheckHelper.permCheckAppRem(permId, Lists.newArrayList(pk), "soebs_appediformview", "soebs_appediformview", checkRightAppId);
            if (!hasDataPerm) {
                return PermCheckHelper.noPermMessage();
            }
        }
        // null means every check that applied to this resource passed.
        return null;
    }

    /**
     * 判读是否有对应的权限
     *
     * @param idList 主键
     * @param appNum 应用编码
     * @return Map<Long, Boolean>
     */
    public static Map<Long, Boolean> validateManageOrg(List<Object> idList, String appNum) {
        // 设置应用信息
        String appId = AppMetadataCache.getAppInfo(appNum).getId();
        // 校验数据权限
        return (Map<Long, Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService",
                "matchDataRule", new Object[]{RequestContext.get().getCurrUserId(),
                        appId, "soebs_appediform", "47150e89000000ac", new QFilter[]{new QFilter("id", "in", idList)}, Maps.newHashMapWithExpectedSize(1)});
    }

    /***
     * 获取行政组织过滤条件
     * @param adminOrg  行政组织字段
     * @return 行政组织过滤条件，无法获取时返回 null
     */
    private QFilter getAdminOrgFilter(String adminOrg, String checkRightAppId) {
        // 权限方案管控
        Object result = AuthorityExternalService.getAuthorizedAdminOrgsByFieldName(RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_outerappediform", "47150e89000000ac", adminOrg);
        // A result that is null or not an AuthorizedOrgResult yields null. Full-organization
        // permission yields the filter 1 = 1, which matches every row; otherwise the adminOrg
        // field is limited to the permitted organizations.
        if (Objects.isNull(result) || !(result instanceof AuthorizedOrgResult)) {
            return null;
        }
        if (((AuthorizedOrgResult) result).isHasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        } else {
            return new QFilter(adminOrg, "in", ((AuthorizedOrgResult) result).getHasPermOrgs());
        }
    }

    /**
     * 获取针对对应的表单 UserID 的数据权限控制
     * 根据流程实例中的表单标识，获取对数据的操作权限 --> 数据权限控制
     *
     * @param formId   表单标识
     * @param appIdNum 应用编码
     * @return QFilter
     */
    public QFilter getPermissionQFilter(String formId, String appIdNum) {
        // Asks the hrcs data permission service for the current user's data rule filter on formId
        // within the app, for one fixed permission item and with an empty parameter map.
        long userId = RequestContext.get().getCurrUserId();
        Object[] params = new Object[]{userId, appIdNum, formId, "47150e89000000ac", Collections.emptyMap()};
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", params);
    }

    /**
     * 根据登录用户的应用权限，获取有权限的所有组织
     *
     * @param formId         表单标识
     * @param propKey        实体属性key
     * @param appIdNum       应用编码
     * @return QFilter
     */
    public QFilter getUserHasPermOrg(String formId, String propKey, String appIdNum) {
        long userId = RequestContext.get().getCurrUserId();
        // Returns null when the user holds the item for all organizations, so callers receive null
        // in that case. Otherwise the filter limits propKey to the permitted organization ids.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "25", appIdNum, formId, "47150e89000000ac");
        if (result.hasAllOrgPerm()) {
            return null;
        } else {
            return new QFilter(propKey, "in", result.getHasPermOrgs());
        }
    }

    /**
     * 检测是否存在数据锁（互斥）
     *
     * @param entityId 实体id
     * @param pkIdLIst 主键id集合
     * @return DynamicObject
     */
    public DynamicObject[] checkHasMutex(String entityId, List<Object> pkIdLIst, String operateKey) {
        // Lock rows store object ids as strings, so each key is converted with String.valueOf. The
        // result holds the user and client of each lock row matching this entity, operation key
        // and ids.
        List<String> idStrList = new ArrayList<>(10);
        pkIdLIst.forEach(pkId -> idStrList.add(String.valueOf(pkId)));
        QFilter operateKeyQFilter = new QFilter("operationkey", "=", operateKey);
        QFilter entityKeyQFilter = new QFilter("entitykey", "=", entityId);
        QFilter objectIdQFilter = new QFilter("objectid", "in", idStrList);
        return DATA_LOCK_HELPER.query("user,client", new QFilter[]{objectIdQFilter, operateKeyQFilter, entityKeyQFilter});
    }

    /**
     * 根据对象数组，查询对应的人员基础信息，并进行对应的对象赋值
     *
     * @param objects 数据数组
     */
    public void setRealTimeField(DynamicObject[] objects) {
        // 构建调取人员数据对应的参数
        List<Map<String, Object>> personParam = Lists.newArrayListWithExpectedSize(16);
        // Rows whose persource is 1 are left out of the request. Every other row asks for its
        // person by global person id and employee id, with resource 0.
        for (DynamicObject object : objects) {
            String perSource = object.getString("persource");
            // 排除人员来源为 1 的数据
            if (!"1".equals(perSource)) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("globalpersonid", object.getLong("employee.globalperson.id"));
                map.put("employeeid", object.getLong("employee.id"));
                map.put("resource", "0");
                personParam.add(map);
            }
        }

        // 获取对应返回对象
        List<Person> personObject = AppointEdiFormHelper.getPersonObject(personParam);
        // Persons are keyed by global person id; Collectors.toMap throws IllegalStateException if
        // two returned persons share one.
        Map<Long, Person> personMap = personObject.stream().collect(Collectors.toMap(Person::getGlobalPersonId, personItem -> personItem));
        // 赋值具体对象
        for (DynamicObject object : objects) {
            // Every row, including those left out of the request, looks up its person by global
            // person id. Rows without a match, or whose person has no employee number, are left
            // unchanged.
            long globalPersonId = object.getLong("employee.globalperson.id");
            Person person = personMap.get(globalPersonId);
            if (person == null) {
                continue;
            }
            LOG.info("setRealTimeField person is:{}", person == null ? "null" : person.getEmployeeId());
            // 保证对象不为空
            if (ObjectUtils.isEmpty(person)) {
                continue;
            }
            // 工号为空时不赋值
            String gongHao = person.getGongHao();
            if (StringUtils.isEmpty(gongHao)) {
                continue;
            }
            // 对对象赋值
            setField(object, person);
        }
    }

    /**
     * 设置对应的字段值
     *
     * @param object 任免审批表对象
     * @param person 轮询数据对应的数据
     */
    public void setField(DynamicObject object, Person person) {
        // Applies the same person-to-form rules as setRealTimeAppEdiFormValue, but writes straight
        // onto the given object. workdate is also guarded by modfieldjson, oldcurposition is not
        // updated, and no date, age or resume fields are touched.
        String modJson = object.getString("modfieldjson");
        object.set("username", person.getXingMing()); // 姓名
        if (StringUtils.isEmpty(modJson) || !modJson.contains("gender")) {
            object.set("gender", person.getXingBie()); // 性别
        }
        object.set("birthdate", person.getChuShengNianYue()); // 出生年月
        object.set("nation", person.getMinZu()); // 民族
        object.set("nativeplace", person.getJiGuan()); //籍贯
        object.set("birthplace", person.getChuShengDi()); // 出生地
        if (StringUtils.isEmpty(modJson) || !modJson.contains("workdate")) {
            object.set("workdate", person.getCanJiaGongZuoShiJian()); // 参加工作时间
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("heacondition")) {
            object.set("heacondition", person.getJianKangZhuangKuang()); // 健康状况
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proprofession")) {
            object.set("proprofession", person.getZhuanYeJiShuZhiWu()); // 专业技术职务
        }
        object.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang()); // 熟悉专业有何专长
        object.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi()); // 全日制学历
        object.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei()); // 全日制学位
        object.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi()); // 全日制毕业院校系
        object.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi()); // 专业
        // 在职教育
        object.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi()); // 学历
        object.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei()); // 学位
        object.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi()); // 在职毕业院校系
        object.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi()); // 在职专业
        String oldCurPosition = object.getString("oldcurposition");
        // 原现任职务不为空且与人员现任职务不一致时，以人员现任职务为准
        if (StringUtils.isNotEmpty(oldCurPosition) && !oldCurPosition.equals(person.getXianRenZhiWu())) {
            // A position that changed at the source overwrites curposition even when the user
            // edited it. The stored oldcurposition keeps its earlier value.
            object.set("curposition", person.getXianRenZhiWu()); // 现任职务
        } else {
            // 修改过的字段，不对其进行赋值
            if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")) {
                object.set("curposition", person.getXianRenZhiWu()); // 现任职务
            }
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("rewandpun")) {
            object.set("rewandpun", person.getJiangChengQingKuang());// 奖惩情况
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("assreasons")) {
            object.set("assreasons", person.getNianDuKaoHeJieGuo()); // 年度考核结果
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("idcard")) {
            object.set("idcard", person.getShenFenZheng()); // 身份证号
        }
    }

}
