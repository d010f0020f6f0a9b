/*
 * Builds and maintains form records of the soebs_appediform entity from cadre files and from
 * Person objects supplied by AppointEdiFormHelper, plus stored version copies. The main path runs
 * createAppEdiForm → getAppEditFormDynObjList, which turns each cadre file into an edit-state
 * record (datavertype "1") and a version copy (datavertype "2"). Old records of those cadre files
 * are then deleted, the new ones saved, and matching outsider records marked inactive. The
 * Person-to-record mapping lives in strAppEdiFormDynObj and strProcessAppEdiFormDynObj, which
 * upload the photo, split the resume into rows and build ten family rows. setDate then nulls
 * malformed date strings, and setDaoLingInfoFromLrmx or setAppEdiAgeTime fill the age-limit
 * fields. Other entry points copy data between a person's records, refresh datastatus from cadre
 * business status, deactivate records on leaving and delete records by import batch.
 */
package kd.sihc.soebs.business.domain.approvalform;

import cn.tca.TopBasicCrypto.util.encoders.Base64;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.constants.HspmCommonConstants;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.domain.appointeditor.AppointEdiFormHelper;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorRetireAgeHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.business.queryservice.AppEdiRecQueryService;
import kd.sihc.soebs.business.queryservice.CadreFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;
import kd.sihc.soebs.common.constants.dto.approvalform.AppEdiFamilyDO;
import kd.sihc.soebs.common.enums.AgeTimeLimitTypeConstants;
import kd.sihc.soebs.common.util.CodeRuleService;
import kd.sihc.soebs.common.util.DateUtils;

/**
 * Field keys come from the implemented AppEdiFormConstants interface. The class keeps no
 * per-instance state, so every method works only through its arguments and the static helpers and
 * query services declared below.
 */
public class AppEdiFormDomainService implements AppEdiFormConstants {

    private static final Log LOG = LogFactory.getLog(AppEdiFormDomainService.class);
    /**
     * Helper bound to the soebs_appfileversion entity. The version copy in
     * saveAppEdiPalFileVerForm, updateAppEdiFormCurData and updateBatchAppEdiFormCurData save
     * through it, while HELPER below loads, saves and deletes soebs_appediform records.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create("soebs_appfileversion");
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");
    private static final AppEdiRecQueryService APP_EDI_REC_QUERY_SERVICE = ServiceFactory.getService(AppEdiRecQueryService.class);
    private static final CadreFileQueryService CADRE_FILE_QUERY_SERVICE = ServiceFactory.getService(CadreFileQueryService.class);
    /**
     * Keys that setDate checks; each is expected to hold a date as a 6- or 8-digit string.
     * "entryentity" is not a plain field: setDate treats it as the family entry collection and
     * checks each row's membirth instead.
     */
    private static final String[] DATEFIELD  = new String[]{"birthdate",
            "workdate","calagetime","writedate",
            "entryentity"};
    private static final HRBaseServiceHelper CADRE_FILE_HELPER = new HRBaseServiceHelper("soebs_cadrefile");

    public void saveAppEdiPalFileVerForm(DynamicObject dynObj,String name,
                                         String number,String description) {
        // Copies every field of dynObj into a fresh soebs_appfileversion object, then overrides
        // naming, version and status fields so the result is stored as a separate version record.
        DynamicObject appEdiDynObj = hrBaseServiceHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynObj,appEdiDynObj);
        // Clearing the copied id makes saveOne store a new row instead of reusing the source
        // record's id.
        appEdiDynObj.set("id",null);
        appEdiDynObj.set("versionname",name);
        appEdiDynObj.set("number",number);
        appEdiDynObj.set("description",description);
        // datavertype "2" is the same value getAppEditFormDynObjList gives its version copies,
        // while "1" marks the edit-state record.
        appEdiDynObj.set("datavertype","2");
        appEdiDynObj.set("verstatus","1");
        appEdiDynObj.set("createtime",new Date());
        appEdiDynObj.set("status","C");
        appEdiDynObj.set("enable","1");
        hrBaseServiceHelper.saveOne(appEdiDynObj);

    }

    /**
     * 将来源数据同步到该人员的其他建档数据（忽略组织、职位等字段）
     */
     public void updateAppEdiFormCurData(DynamicObject fromDynObj) {
         // Records are matched by global person id, not by employee id, so records tied to another
         // employee of the same person are reached too. The source record's own id is passed to
         // the query alongside it.
         long globalPersonId = fromDynObj.getLong("employee.globalperson.id");
         DynamicObject[] appEdiFormDynObjs = APP_EDI_REC_QUERY_SERVICE.queryAppEdiCurPerInfo(globalPersonId,fromDynObj.getLong("id"));
         LOG.info("AppEdiFormDomainService.updateAppEdiFormCurData: {}", appEdiFormDynObjs.length);
         // These keys are skipped during the copy, so each target keeps its own identity, org and
         // position references, cadre file link, version, status, audit and edit-marker fields.
         // Only the remaining personal data flows across; adding a key here stops that field from
         // being synchronized.
         List<String> ignoreKeys = Arrays.asList(new String[]{"id","manageorg","manageorg_id","org","org_id","appremreasons","billid",
                 "resource","isexicadrefile", "curposition","proposition",
                 "proremposition", "cadrefileid","company","adminorg","stdposition", "position","job","cadrecategory"
                 ,"cadrefileid_id", "company_id","adminorg_id","stdposition_id", "position_id","job_id","cadrecategory_id"
         ,"writedate","writtenby"
                 ,"repunit","datastatus","status","number"
         ,"fnumber","authorityentry","authorg","billno","appremstatus",
                 "creator","modifier","createtime","modifytime","datavertype","versionname",
                 "isedit", "modfieldjson","oldcurposition"});
         for(DynamicObject appEdiFormDynObj:appEdiFormDynObjs){
             HRDynamicObjectUtils.copy(fromDynObj, appEdiFormDynObj, new HashSet<>(ignoreKeys));
         }
         // All targets are changed in memory first and saved together in one call.
         hrBaseServiceHelper.save(appEdiFormDynObjs);
    }
    /**
     * @param person
     */
    public void buildDynObj(Person person, String name) {
        // Looks up an existing record by the person's name, getGongHao() and two fixed flag values
        // and edits the first one found. Otherwise it starts a new record with default status
        // values, then fills it from person and from the first cadre file matching the same number
        // and name.
        String personNum =person.getGongHao();
        //查询建档实体中是否有数据，有则编辑，没有则新增。
        DynamicObject[] appEdiRecArr = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRec(name,personNum,"1","0");
        DynamicObject appEdiRecordDyn ;
        if (HRArrayUtils.isNotEmpty(appEdiRecArr)){
            //存在
            appEdiRecordDyn = appEdiRecArr[0];
        }else {
            //不存在
            appEdiRecordDyn  = APP_EDI_REC_QUERY_SERVICE.generateEmptyDynamicObject();
            appEdiRecordDyn.set("verstatus","1");
            appEdiRecordDyn.set("createtime",new Date());
            appEdiRecordDyn.set("status","C");
            appEdiRecordDyn.set("enable","1");
        }
        // When no cadre file matches, null is passed, and strAppEdiFormDynObj leaves the org,
        // position and cadre link fields as they were.
        DynamicObject[] cadres = CADRE_FILE_QUERY_SERVICE.getCadreByNumberAndName(person.getGongHao(),name);
        DynamicObject appEdiRecordObj = strAppEdiFormDynObj(person,appEdiRecordDyn,cadres.length>0?cadres[0]:null);
        //存在数据则覆盖
        appEdiRecordObj.set("isedit","1");
        appEdiRecordObj.set("gender", person.getXingBie());
        appEdiRecordObj.set("workdate",person.getCanJiaGongZuoShiJian());
        appEdiRecordObj.set("heacondition",person.getJianKangZhuangKuang());
        appEdiRecordObj.set("proprofession",person.getZhuanYeJiShuZhiWu());
        appEdiRecordObj.set("rewandpun",person.getJiangChengQingKuang());
        appEdiRecordObj.set("assreasons",person.getNianDuKaoHeJieGuo());

        appEdiRecordObj.set("idcard",person.getShenFenZheng());
        appEdiRecordObj.set("joinpartydate",person.getRuDangShiJian());

        // modfieldjson is a comma-separated list of fields taken from the imported person. Other
        // code reads it with a plain substring test (see strProcessAppEdiFormDynObj and
        // setAppediInfo).
        String modJson = "gender,workdatedis,proprofession,rewandpun,assreasons,idcard,joinpartydate";
        appEdiRecordObj.set("modfieldjson",modJson);
        // setDate runs before the age step, so malformed date strings are already null when the
        // record is saved.
        setDate(appEdiRecordObj);
        //按系统出生年月计算到龄信息
        setDaoLingInfoFromLrmx(appEdiRecordObj,person,"0");
        HELPER.saveOne(appEdiRecordObj);
    }
    /**
     *  根据employee通过人员感知组件获取人员信息
     * @param appEdiRecordObj
     * @return
     */
    public static Person getSysPerson(DynamicObject appEdiRecordObj) {
        // Resolves the record's employee and asks AppointEdiFormHelper.getPersonObject for that
        // one person, passing the global person id, employee id and the record's resource. A blank
        // Person comes back when the record has no employee or the employee cannot be loaded, so
        // the result is never null.
        Person sysPerson=new Person();
        List<Map<String,Object>> personParam = Lists.newArrayListWithExpectedSize(16);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        // An id of 0 is turned into null, and the check below tests both null and 0, so either
        // form means no employee.
        Long employeeId = appEdiRecordObj.getLong("employee.id") ==0? null:appEdiRecordObj.getLong("employee.id");
        if (employeeId == null ||employeeId==0){
            return sysPerson;
        }
        DynamicObject employee = IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId);
        if (employee==null){
            return sysPerson;
        }
        Long globalPersonId = employee.getLong("globalperson.id");
        map.put("globalpersonid", globalPersonId);
        map.put("employeeid", employeeId);
        map.put("resource", appEdiRecordObj.getString("resource"));
        personParam.add(map);
        //人员感知组件获取人员信息
        List<Person> personObject = AppointEdiFormHelper.getPersonObject(personParam);
        // Only the first returned person is used.
        if (personObject!=null){
            sysPerson= personObject.get(0);
        }
        return sysPerson;
    }
    /**
     * 根据任职年龄界限和到龄年月设置到龄信息
     * @param appEdiRecordObj
     * @return
     */
    public static  DynamicObject setDaoLingInfoFromLrmx(DynamicObject appEdiRecordObj,Person person,String type) {
        // Writes agelimittype, agetime and agetimedesc. The branch depends on whether
        // getGaiGeQianRenZhiNianLingJieXian() and getDaoLingNianYue() are empty and, in one
        // branch, on type. An empty person leaves the record unchanged.
        if (HRObjectUtils.isEmpty(person)){
            return appEdiRecordObj;
        }
        //出生年月取系统人员信息
        if (HRStringUtils.equals(type,"0")||HRStringUtils.equals(type,"1")){
            Person sysPerson = getSysPerson(appEdiRecordObj);
            if (!HRObjectUtils.isEmpty(sysPerson)){
                person.setChuShengNianYue(sysPerson.getChuShengNianYue());
            }
        }
        // Both values are present. The limit text is turned into a code via
        // AgeTimeLimitTypeConstants.getByDescription, and the age month is recomputed from the
        // birth value by AppointEditorRetireAgeHelper. The person's own getDaoLingNianYue() value
        // is therefore not stored in this branch.
        if (HRStringUtils.isNotEmpty(person.getGaiGeQianRenZhiNianLingJieXian())&& HRStringUtils.isNotEmpty(person.getDaoLingNianYue())){
            String ageLimitTypeCode = AgeTimeLimitTypeConstants.getByDescription(person.getGaiGeQianRenZhiNianLingJieXian()).getCode();
            appEdiRecordObj.set("agelimittype", ageLimitTypeCode);
            if (HRStringUtils.isEmpty(person.getChuShengNianYue())){
                // Without a birth value, the description gets the localized empty template and
                // agetime is left untouched.
                appEdiRecordObj.set("agetimedesc", ResManager.loadKDString("（ 岁 个月）","AppEdiFormService_17",  "sihc-soebs-business"));
            }else {
                LOG.info("AppEdiFormDomain.setDaoLingInfoFromLrm start");
                String birthday = person.getChuShengNianYue();
                Map<String, String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(birthday, AgeTimeLimitTypeConstants.getByDescription(person.getGaiGeQianRenZhiNianLingJieXian()));
                appEdiRecordObj.set("agetimedesc",retireAge.get("agetimedesc"));
                String daoLingNianYue = retireAge.get("agetime");
                Date ageTime = null;
                try {
                    // The helper's agetime is a yyyyMM string, for example "203005" for May 2030.
                    // An empty result stores null. A string that does not parse throws
                    // ParseException, which is wrapped in a RuntimeException and aborts the caller
                    // before it saves.
                    ageTime = HRStringUtils.isEmpty(daoLingNianYue) ? null : HRDateTimeUtils.parseDate(daoLingNianYue, "yyyyMM");
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                appEdiRecordObj.set("agetime",ageTime);LOG.info("AppEdiFormDomain.setDaoLingInfoFromLrm getGaiGeQianRenZhiNianLingJieXian:{}",person.getGaiGeQianRenZhiNianLingJieXian());
                LOG.info("AppEdiFormDomain.setDaoLingInfoFromLrm birthday:{},agetimedesc :{},agetime:{}",birthday,retireAge.get("agetimedesc"),retireAge.get("agetime"));
            }
        }else if(HRStringUtils.isEmpty(person.getGaiGeQianRenZhiNianLingJieXian())&& HRStringUtils.isNotEmpty(person.getDaoLingNianYue())&& type.equals("2")){
            appEdiRecordObj.set("agelimittype", " ");
            String daoLingNianYue = person.getDaoLingNianYue();
            Date ageTime = null;
            try {
                ageTime = HRStringUtils.isEmpty(daoLingNianYue) ? null : HRDateTimeUtils.parseDate(daoLingNianYue, "yyyyMM");
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            appEdiRecordObj.set("agetime",ageTime);
            if (HRStringUtils.isEmpty(person.getChuShengNianYue())){
                appEdiRecordObj.set("agetimedesc", ResManager.loadKDString("（ 岁 个月）","AppEdiFormService_17",  "sihc-soebs-business"));
            }else {
                String birthday = person.getChuShengNianYue();
                appEdiRecordObj.set("agetimedesc", DateUtils.calculate(birthday,person.getDaoLingNianYue()));
            }
        }else if(HRStringUtils.isEmpty(person.getGaiGeQianRenZhiNianLingJieXian())&& HRStringUtils.isEmpty(person.getDaoLingNianYue())){
            appEdiRecordObj.set("agelimittype", " ");
            appEdiRecordObj.set("agetime", null);
            appEdiRecordObj.set("agetimedesc", ResManager.loadKDString("（ 岁 个月）","AppEdiFormService_17",  "sihc-soebs-business"));
        }else if(!HRStringUtils.isEmpty(person.getGaiGeQianRenZhiNianLingJieXian())&& HRStringUtils.isEmpty(person.getDaoLingNianYue())){
            String ageLimitTypeCode = AgeTimeLimitTypeConstants.getByDescription(person.getGaiGeQianRenZhiNianLingJieXian()).getCode();
            appEdiRecordObj.set("agelimittype", ageLimitTypeCode);
            appEdiRecordObj.set("agetime", null);
            appEdiRecordObj.set("agetimedesc", ResManager.loadKDString("（ 岁 个月）","AppEdiFormService_17",  "sihc-soebs-business"));
        }
        return appEdiRecordObj;
    }

    public DynamicObject buildProcessAppEdiFormDyn(Person person,DynamicObject appEdiFormDyn) {
        // Unlike buildDynObj, this neither searches nor saves. The personal fields below are
        // written without condition, modfieldjson is not changed, and the caller must persist the
        // returned object.
        DynamicObject appEdiRecordObj = strProcessAppEdiFormDynObj(person,appEdiFormDyn);
        //存在数据则覆盖
        appEdiRecordObj.set("isedit","1");
        appEdiRecordObj.set("gender", person.getXingBie());
        // Date-like fields are stored as the person's raw strings. setDate at the end nulls any
        // that are not valid 6- or 8-digit dates.
        appEdiRecordObj.set("birthdate", person.getChuShengNianYue());
        appEdiRecordObj.set("nation", person.getMinZu());
        appEdiRecordObj.set("nativeplace", person.getJiGuan());
        appEdiRecordObj.set("birthplace", person.getChuShengDi());
        appEdiRecordObj.set("joinpartydate", person.getRuDangShiJian());
        appEdiRecordObj.set("workdate", person.getCanJiaGongZuoShiJian());
        appEdiRecordObj.set("heacondition", person.getJianKangZhuangKuang());
        appEdiRecordObj.set("proprofession", person.getZhuanYeJiShuZhiWu());
        appEdiRecordObj.set("specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        appEdiRecordObj.set("fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        appEdiRecordObj.set("fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
        appEdiRecordObj.set("fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        appEdiRecordObj.set("fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        appEdiRecordObj.set("inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        appEdiRecordObj.set("inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        appEdiRecordObj.set("inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        appEdiRecordObj.set("inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        appEdiRecordObj.set("rewandpun",person.getJiangChengQingKuang());
        appEdiRecordObj.set("assreasons",person.getNianDuKaoHeJieGuo());
        appEdiRecordObj.set("idcard",person.getShenFenZheng());
        setDate(appEdiRecordObj);
        return appEdiRecordObj;
    }
    /**
     * 校验日期是否合法，不合法的日期（非6位或8位、不是有效的年月或年月日）置空。
     * @param appEdiRecordObj
     */
    public void setDate(DynamicObject appEdiRecordObj){
        // Each listed field is checked with checkDateFormat, and a failing value is set to null.
        // For example, birthdate "198513" fails (month 13), "19850230" fails (no February 30) and
        // "1985" fails by length. Empty values are skipped rather than cleared.
        for (String fieldName : DATEFIELD) {
            if (fieldName.equals("entryentity")){
                DynamicObjectCollection collection = appEdiRecordObj.getDynamicObjectCollection(fieldName);
                if (CollectionUtils.isNotEmpty(collection)) {
                    for (DynamicObject object : collection) {
                        Object memBirth = object.get("membirth");
                        if (!ObjectUtils.isEmpty(memBirth)){
                            boolean key = checkDateFormat(memBirth);
                            if (!key){
                                object.set("membirth",null);
                            }
                        }
                    }
                    // Family rows were changed in place; the collection is set back on the record
                    // afterwards.
                    appEdiRecordObj.set("entryentity",collection);
                }
            }else {
                Object field = appEdiRecordObj.get(fieldName);
                if (!ObjectUtils.isEmpty(field)){
                    boolean key = checkDateFormat(field);
                    if (!key){
                        appEdiRecordObj.set(fieldName,null);
                    }
                }
            }
        }
    }

    private boolean checkDateFormat(Object field) {
        // A value that is not a string is judged by its String.valueOf text, so only 6- or
        // 8-character text can pass. Any other length fails before parsing.
        String value = String.valueOf(field);
        SimpleDateFormat sdf;
        if (value.length() == 6) {
            sdf = new SimpleDateFormat("yyyyMM");
        } else if (value.length() == 8) {
            sdf = new SimpleDateFormat("yyyyMMdd");
        } else {
            return false;
        }
        // Non-lenient parsing makes out-of-range parts fail instead of rolling over. A lenient
        // parser would turn "202313" into January of the following year.
        sdf.setLenient(false);
        try {
            sdf.parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }

    }

    public void initCreateAppEdiForm(Long batchNumber) {
        // Creates records for the cadre files of one import batch. An empty batch makes no further
        // calls.
        DynamicObject[] cadreDynObjs = CADRE_FILE_QUERY_SERVICE.getCadreByBatchNumber(batchNumber);
        LOG.info("AppEdiFormDomain.initCreateAppEdiForm.cadreDynObjs.size{}",cadreDynObjs.length);
        if (cadreDynObjs.length>0){
            createAppEdiForm(cadreDynObjs);
        }
    }

    public void initCreateAppEdiForm() {
        //查询来源为0的建档实体
        QFilter qFilter = new QFilter("resource","=",
                "0");
        // Step one collects the global person ids of the resource "0" records returned here. Cadre
        // files whose global person is not among them get new records through createAppEdiForm.
        DynamicObject[] appEdiDynObj = APP_EDI_REC_QUERY_SERVICE.queryAppEdiIsNotEdit(qFilter);
        //获取GlobalPersonId
        List<Long> globalPersonId = Arrays.stream(appEdiDynObj).map(appEdi ->
                appEdi.getLong("employee.globalperson.id")).collect(Collectors.toList());
        //获取尚无建档实体的人员档案
        QFilter filter = new QFilter("employee.globalperson.id","not in",globalPersonId);
        DynamicObject[] cadreDynObjs = CADRE_FILE_QUERY_SERVICE.getCadreByQFilter(filter);
        LOG.info("AppEdiFormDomain.initCreateAppEdiForm.cadreDynObjsAll.size{}",cadreDynObjs.length);
        if (cadreDynObjs.length>0){
            createAppEdiForm(cadreDynObjs);
        }
        //刷新编辑态建档实体的数据状态
        qFilter.and(new QFilter("datavertype","=",
                "1"));
        DynamicObject[] appEdiDynObjNew = HELPER.loadDynamicObjectArray(qFilter.toArray());
        refAppEdiFormStatus(appEdiDynObjNew);
    }

    /**
     * 根据干部档案业务状态刷新建档实体的数据状态
     * @param appEdiDynObjNew
     */
    public void refAppEdiFormStatus(DynamicObject[] appEdiDynObjNew) {
        // Loads every cadre file with a non-zero person once, then scans that array for each
        // record. datastatus becomes "1" when a cadre file of the same global person has
        // businessstatus "1", otherwise "0". All records are changed in memory and saved together.
        QFilter filter = new QFilter("person","!=" ,0L);
        DynamicObject[] cadreDOs = CADRE_FILE_QUERY_SERVICE.getCadreByQFilter(filter);
        LOG.info("AppEdiFormDomainService refAppEdiFormStatus.cadreDOs.size:{}；appEdiDynObjNew.size:{}",cadreDOs.length,appEdiDynObjNew.length);
        for (DynamicObject appEditFormDO:appEdiDynObjNew){
            long globalPersonId = appEditFormDO.getLong("employee.globalperson.id");
            long cadreFieldId = appEditFormDO.getLong("cadrefileid.id");
            boolean cadreStatus = getCadreStatus(cadreDOs,globalPersonId);
            LOG.info("AppEdiFormDomainService refAppEdiFormStatus globalPersonId:{},cadreStatus:{},cadreFieldId:{}",globalPersonId,cadreStatus,cadreFieldId);
            if (cadreStatus){
                appEditFormDO.set("datastatus", "1");
            }else {
                appEditFormDO.set("datastatus", "0");
            }
        }
        HELPER.save(appEdiDynObjNew);
    }

    private boolean getCadreStatus(DynamicObject[] cadreDynObjs, long globalPersonId) {
        boolean res = false ;
        for (DynamicObject cadreDO :cadreDynObjs){
            // Any match sets the result and nothing resets it. For example, a person with two
            // cadre files whose statuses are "0" and "1" yields true whatever their order.
            if (globalPersonId ==cadreDO.getLong("employee.globalperson.id")&&cadreDO.getString("businessstatus").equals("1")){
                res =true;
            }
        }
        return res;
    }

    /**
     * 离职归档
     * @param cadreFileObjArr
     */
    public void quitCadreFileSetEdiFormStatus(DynamicObject[] cadreFileObjArr) {
        // Deactivates records of people leaving, matched by the global persons of the given cadre
        // files. Only active (datastatus "1") edit-state records with resource "0" are loaded, and
        // only with the listed fields. They get datastatus "0" and the current user and time as
        // modifier. Version copies and other resources are left alone, and any failure is logged
        // and rethrown wrapped.
        try {
            //获取建档实体并置为失效
            List<Long> globalPersonIds = Arrays.stream(cadreFileObjArr).map(obj ->
                    obj.getLong("employee.globalperson.id")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("employee.globalperson.id","in",globalPersonIds);
            QFilter resourceFilter = new QFilter("resource","=","0");
            QFilter dataStatusFilter = new QFilter("datastatus","=","1");
            QFilter  versionTypeFilter = new QFilter("datavertype","=",
                    "1");

            DynamicObject[] appEdiFormCadreDOs = HELPER.load("id,username,telephone,idcard,picturefield,gender,heacondition,proprofession," +
                            "datastatus,proposition,proremposition,rewandpun,assreasons,appremreasons,repunit," +
                            "calagetimedis,writedate,writtenby,modifier,modifytime," +
                            "entryentity.memtitle,entryentity.menname,entryentity.membirth,entryentity.mempolitlook,entryentity.memunit," +
                            "entryentity.memberrel,entryentity.mempolstatus,entryentity.memtype,entryentity.membirthdis", new QFilter[]{qFilter,resourceFilter
            ,dataStatusFilter,versionTypeFilter});
            for(DynamicObject appEdiFormCadreDO :appEdiFormCadreDOs){
                appEdiFormCadreDO.set("datastatus","0");
                appEdiFormCadreDO.set("modifier",RequestContext.get().getCurrUserId());
                appEdiFormCadreDO.set("modifytime",new Date());
            }
            HELPER.save(appEdiFormCadreDOs);
        }catch (Exception exception){
            LOG.error("quitCadreFileSetEdiFormStatus error: ",exception);
            throw new RuntimeException(exception);
        }
    }

    /**
     * 根据干部档案生成建档实体
     * @param cadreDynObjs
     */
    public void  createAppEdiForm(DynamicObject[] cadreDynObjs) {
        try {
            // Building comes first, so a failure while reading person data happens before any
            // delete. The delete must precede the save: the new records carry the same
            // cadrefileid, and dropEditFormDynObjList selects by that field alone, so running it
            // later would remove the new records too.
            List<DynamicObject> appEdiFormDynObjList = getAppEditFormDynObjList(cadreDynObjs);
            dropEditFormDynObjList(cadreDynObjs);
            // 这里会生成编辑态以及 发布后的最终态
            HELPER.save(appEdiFormDynObjList.toArray((new DynamicObject[0])));
            updateOutAppEdiFormStatus(appEdiFormDynObjList);
        } catch(Exception exception) {
            // The failure is logged, and the caller gets a new exception without its details,
            // which may hold phone numbers.
            LOG.error("AppEdiFormDomain.createAppEdiForm.error: createAppEdiForm error can not push exInfo ,because with phone info :", exception);
            throw new RuntimeException("createAppEdiForm error");
        }
    }

    /**
     * 外部建档更新状态为已失效
     * @param appEdiFormDynObjList
     */
    public void updateOutAppEdiFormStatus(List<DynamicObject> appEdiFormDynObjList) {
        // Loads outsider records of kind "2" by the usernames of the new records. A loaded record
        // is set to datastatus "0" with the current user and time when its username equals a new
        // record's username and either the telephone or the idcard also matches. Every loaded
        // record is saved, changed or not.
        AppEdiFormOutsiderDomainService appEdiFormOutService = new AppEdiFormOutsiderDomainService();
        //获取用户数据
        List<String> personNames = appEdiFormDynObjList.stream().map(appEdi -> appEdi.getString("username")).collect(Collectors.toList());
        DynamicObject[] appEditFormOutDOs = appEdiFormOutService.getAppEdiForm(personNames, "2");
        for (DynamicObject appEditFormOutDO : appEditFormOutDOs){
            String perOutEdiUserName = appEditFormOutDO.getString("username");
            String perOutEdiPhone = appEditFormOutDO.getString("telephone");
            String perOutEdiCadre = appEditFormOutDO.getString("idcard");
            for (DynamicObject editFormDO : appEdiFormDynObjList){
                //电话相同则更新
                if (perOutEdiUserName.equals((editFormDO.getString("username")))&&perOutEdiPhone.equals(editFormDO.getString("telephone"))){
                    appEditFormOutDO.set("datastatus", "0");
                    appEditFormOutDO.set("modifier",RequestContext.get().getCurrUserId());
                    appEditFormOutDO.set("modifytime",new Date());
                    //身份证号相同则更新
                }else if (perOutEdiUserName.equals((editFormDO.getString("username")))&&perOutEdiCadre.equals(editFormDO.getString("idcard"))){
                    appEditFormOutDO.set("datastatus", "0");
                    appEditFormOutDO.set("modifier",RequestContext.get().getCurrUserId());
                    appEditFormOutDO.set("modifytime",new Date());
                }
            }
        }
        appEdiFormOutService.saveOutEdiForm(appEditFormOutDOs);
    }

    public void updateBatchAppEdiFormCurData(List<DynamicObject> appEdiFormDynObjList) {
        // An empty list returns before a query with empty "in" lists is built.
        if (appEdiFormDynObjList.size() == 0) {
            return;
        }
        //查询非当前生成建档实体id
        List<Long> globalPersonIds = appEdiFormDynObjList.stream().map(appEdi -> appEdi.getLong("employee.globalperson.id")).collect(Collectors.toList());
        List<Long> appEdiIds = appEdiFormDynObjList.stream().map(appEdi -> appEdi.getLong("id")).collect(Collectors.toList());
        //获取GlobalPersonId
        QFilter qFilter = new QFilter("employee.globalperson.id", "in", globalPersonIds);
        qFilter.and(new QFilter("id", "not in", appEdiIds));
        DynamicObject[] appEdiFormDynObjs = APP_EDI_REC_QUERY_SERVICE.queryAppEdiIsNotEdit(qFilter);
        // Unlike the list in updateAppEdiFormCurData, this one has no *_id keys and no version,
        // status, audit or edit-marker fields, so those are copied as well.
        List<String> ignoreKeys = Arrays.asList(new String[]{"id", "manageorg", "org", "curposition",
                "proposition", "proremposition", "appremreasons", "billid", "resource", "cadrefileid",
                "isexicadrefile", "company", "adminorg", "stdposition", "position", "job", "cadrecategory"});
        for (DynamicObject appEdiFormDynObj : appEdiFormDynObjs) {
            // When a person has several source records in the list, for example the edit record
            // followed by its version copy, each is copied in turn and the later one in list order
            // wins for shared fields.
            for (DynamicObject fromDynObj : appEdiFormDynObjList) {
                if (fromDynObj.getLong("employee.globalperson.id") == appEdiFormDynObj.getLong("employee.globalperson.id")) {
                    HRDynamicObjectUtils.copy(fromDynObj, appEdiFormDynObj, new HashSet<>(ignoreKeys));
                }
            }
        }
        hrBaseServiceHelper.save(appEdiFormDynObjs);
    }

    /**
     * Maps employee id to global person id in the order of the employee records. A null array
     * gives an empty map.
     */
    private static Map<Long, Long> getEmpIdToGlobalPersonId(DynamicObject[] employeeDOs) {
        Map<Long, Long> empIdToGlobalPersonId = new LinkedHashMap<>(16);
        if (employeeDOs != null) {
            for (DynamicObject employeeDO : employeeDOs) {
                Long globalPersonId = employeeDO.getLong("globalperson.id");
                empIdToGlobalPersonId.put(employeeDO.getLong("id"), globalPersonId);
            }
        }

        return empIdToGlobalPersonId;
    }

    /**
     * Re-points resource "0" records at current cadre data. For each record, any cadre file of the
     * same global person sets employee, cadrefileid (the cadre's boid) and the org, company, job,
     * position and category references, with 0 when a reference is missing. The global person of
     * each cadre file is found through the employee records loaded by employee id, not read from
     * the cadre object itself.
     */
    public void updateAppEdiFormByCadre(List<DynamicObject> cadreDynObjs) {
        LOG.info("=== updateAppEdiFormByCadre start ===");
        List<Long> employeeIds = cadreDynObjs.stream().map(cadre -> cadre.getLong("employee.id")).collect(Collectors.toList());
        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        LOG.info("=== updateAppEdiFormByCadre employeeIds:{} ===",employeeIds);
        DynamicObject[] employeeDOs = empService.queryEmployeesByIds(employeeIds, null);

        List<Long> globalPersonIds = Arrays.stream(employeeDOs).map(emp -> emp.getLong("globalperson.id")).collect(Collectors.toList());
        LOG.info("=== updateAppEdiFormByCadre globalPersonIds:{} ===",globalPersonIds);
        QFilter qFilter = new QFilter("employee.globalperson.id", "in", globalPersonIds);
        qFilter.and(new QFilter("resource", "=", "0"));
        DynamicObject[] appEdiFormDynObjs = APP_EDI_REC_QUERY_SERVICE.queryAppEdiIsNotEdit(qFilter);
        LOG.info("=== updateAppEdiFormByCadre appEdiFormDynObjs size:{} ===",appEdiFormDynObjs.length);
        try {
            for (DynamicObject appEdiFormDynObj : appEdiFormDynObjs) {
                for (DynamicObject cadre : cadreDynObjs) {
                    Long cadreGlobalPersonId = 0L;
                    Map<Long, Long> empIdToGlobalPersonId = getEmpIdToGlobalPersonId(employeeDOs);
                    if(empIdToGlobalPersonId != null){
                        cadreGlobalPersonId = empIdToGlobalPersonId.get(cadre.getLong("employee.id"));
                    }
                    LOG.info("=== updateAppEdiFormByCadre appEdiFormDynObj globalpersonId is :{} ; cadre globalpersonId is:{}",appEdiFormDynObj.getLong("employee.globalperson.id"),cadreGlobalPersonId);
                    // Records and cadre files are compared pairwise; if several cadre files match
                    // one record, the last in the list decides the values.
                    if (appEdiFormDynObj.getLong("employee.globalperson.id") == cadreGlobalPersonId.longValue()) {
                        appEdiFormDynObj.set("employee", cadre.getDynamicObject("employee")!=null? cadre.getDynamicObject("employee").getLong("id"):0L);
                        appEdiFormDynObj.set("cadrefileid", cadre.getLong("boid"));
                        LOG.info("=== updateAppEdiFormByCadre appEdiFormDynObjs cadre boid is:{}",cadre.getLong("boid"));
                        LOG.info("=== updateAppEdiFormByCadre appEdiFormDynObjs cadre fid is:{}",cadre.getLong("id"));
                        appEdiFormDynObj.set("manageorg", cadre.getDynamicObject("manageorg")!=null?cadre.getDynamicObject("manageorg").getLong("id"):0L);
                        appEdiFormDynObj.set("org", cadre.getDynamicObject("org")!=null?cadre.getDynamicObject("org").getLong("id"):0L);
                        appEdiFormDynObj.set("company", cadre.getDynamicObject("company")!=null?cadre.getDynamicObject("company").getLong("id"):0L);
                        appEdiFormDynObj.set("adminorg", cadre.getDynamicObject("adminorg")!=null?cadre.getDynamicObject("adminorg").getLong("id"):0L);
                        appEdiFormDynObj.set("job", cadre.getDynamicObject("job")!=null?cadre.getDynamicObject("job").getLong("id"):0L);
                        appEdiFormDynObj.set("position", cadre.getDynamicObject("position")!=null?cadre.getDynamicObject("position").getLong("id"):0L);
                        appEdiFormDynObj.set("cadrecategory", cadre.getDynamicObject("cadrecategory")!=null?cadre.getDynamicObject("cadrecategory").getLong("id"):0L);
                    }
                }
            }
            HELPER.save(appEdiFormDynObjs);
            LOG.info("=== updateAppEdiFormByCadre end ===");
        }catch (Exception e){
            LOG.error("updateAppEdiFormByCadre have error:",e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the batch's cadre files, fetches their records through queryAppEdiRecArrByCadre by
     * cadre id and deletes them by id. An empty batch deletes nothing.
     */
    public void deleteAppEdiForm(Long batchNumber) {
        DynamicObject[] cadreDynObjs = CADRE_FILE_QUERY_SERVICE.getCadreByBatchNumber(batchNumber);
        LOG.info("AppEdiFormDomain.deleteAppEdiForm.cadreDynObjs.size{}",cadreDynObjs.length);
        if (cadreDynObjs.length > 0) {
            List<Long> cadreIds = Arrays.stream(cadreDynObjs).map(cadre -> cadre.getLong("id")).collect(Collectors.toList());
            DynamicObject[] appEditDynObj = APP_EDI_REC_QUERY_SERVICE.queryAppEdiRecArrByCadre(cadreIds);
            Object[] appEditIds = Arrays.stream(appEditDynObj).map(appEdi -> appEdi.getLong("id")).toArray();
            HELPER.delete(appEditIds);
        }
    }

    public DynamicObject[] getAppEdiFormByCadreFileId(List<Long> cadreDynObIds) {
        // Returns records of every version type and resource that point at any of the given cadre
        // files.
        QFilter cadrefileidFilter = new QFilter("cadrefileid", "in", cadreDynObIds);
        DynamicObject[] cadreDOs = HELPER.loadDynamicObjectArray(new QFilter[]{cadrefileidFilter});
        return cadreDOs;
    }

    public DynamicObject queryByCadreFileId(Long cadreFileId) {
        // Narrower than getAppEdiFormByCadreFileId: only the edit-state (datavertype "1") record
        // with resource "0" is loaded, as a single object.
        QFilter cadrefileidFilter = new QFilter("cadrefileid", "=", cadreFileId);
        QFilter datavertypeFilter = new QFilter("datavertype", "=",
                "1");
        QFilter resourceFilter = new QFilter("resource", "=", "0");
        return HELPER.loadDynamicObject(new QFilter[]{cadrefileidFilter,datavertypeFilter,resourceFilter});
    }

    public void dropEditFormDynObjList(DynamicObject[] cadreDynObjs) {
        LOG.info("dropEditFormDynObjList start");
        // Deletes every record pointing at these cadre ids, whatever its version type, so both the
        // edit record and its version copies go. When none exist, no delete call is made.
        List<Long> cadreDynObIds = new ArrayList<>(cadreDynObjs.length);
        for(DynamicObject cadreDynObj :cadreDynObjs){
            cadreDynObIds.add(cadreDynObj.getLong("id"));
        }

        DynamicObject[] appEdiFormDynObjs = getAppEdiFormByCadreFileId(cadreDynObIds);
        if (appEdiFormDynObjs != null && appEdiFormDynObjs.length > 0) {
            HELPER.delete(appEdiFormDynObjs);
            LOG.info("dropEditFormDynObjList end,drop size:{}",appEdiFormDynObjs.length);
        }
    }

    public List<DynamicObject> getAppEditFormDynObjList(DynamicObject[] cadreDynObjs) {
        // For each cadre file, collects a parameter map (global person, employee, assignment,
        // resource "0"), the employee id and the employee name. It then batch-fetches Persons,
        // contact records by employee id, and records of kind "1" (process) and "2" (outsider) by
        // those names. The result holds two entries per returned person, the edit record then its
        // version copy.
        List<Map<String, Object>> personMapParams = Lists.newArrayListWithExpectedSize(16);
        Map<Long, DynamicObject> newUpdateCadreMap = Maps.newHashMapWithExpectedSize(cadreDynObjs.length);
        //得到人员信息
        List<Long> employeeIds=new ArrayList<>(cadreDynObjs.length);
        List<String> employeeNames=new ArrayList<>(cadreDynObjs.length);
        for (DynamicObject cadreDynObj : cadreDynObjs) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
            map.put("globalpersonid", cadreDynObj.getLong("employee.globalperson.id"));
            map.put("employeeid", cadreDynObj.getLong("employee.id"));
            map.put("resource", "0");
            map.put("assignmentid", cadreDynObj.getLong("assignment.id"));
            personMapParams.add(map);
            // Keyed by global person id, so two cadre files of the same person keep only the last
            // one. Each Person is matched back through getGlobalPersonId.
            newUpdateCadreMap.put(cadreDynObj.getLong("employee.globalperson.id"), cadreDynObj);
            employeeIds.add(cadreDynObj.getLong("employee.id"));
            employeeNames.add(cadreDynObj.getString("employee.name"));
        }
        List<Person> personList = AppointEdiFormHelper.getBatchPersonObject(personMapParams);
        LOG.info("AppEdiFormDomainService.getAppEditFormDynObjList personList NL:{}",personList.get(0).getChuShengNianYue());
        List<DynamicObject> appEdiFormDynObjList =new ArrayList<>(personList.size());
        Map<Long, DynamicObject> percontactDOs = IEmployeeWrapperService.getInstance().queryEmployeePerContactById(employeeIds, null);
        AppEdiFormOutsiderDomainService appEdiFormService = new AppEdiFormOutsiderDomainService();
        //流程建档数据
        DynamicObject[] appEditFormProcessDOs = appEdiFormService.getAppEdiForm(employeeNames, "1");
        //外部建档数据
        DynamicObject[] appEditFormOutDOs = appEdiFormService.getAppEdiForm(employeeNames, "2");
        for(Person person:personList){
            // New edit-state record: active datastatus "1", datavertype "1", the current user as
            // creator and persource "0".
            DynamicObject appEdiRecordDyn = APP_EDI_REC_QUERY_SERVICE.generateEmptyDynamicObject();
            appEdiRecordDyn.set("datastatus","1");
            appEdiRecordDyn.set("verstatus","1");
            //设置版本类型为编辑态，因为首次创建数据
            appEdiRecordDyn.set("datavertype","1");
            long currUserId = RequestContext.get().getCurrUserId();
            appEdiRecordDyn.set("creator",currUserId);
            appEdiRecordDyn.set("createtime",new Date());
            appEdiRecordDyn.set("status","C");
            appEdiRecordDyn.set("enable","1");
            appEdiRecordDyn.set("persource","0");
            //设置的个人信息
            DynamicObject appEdiFormDynObj = strAppEdiFormDynObj(person,appEdiRecordDyn,newUpdateCadreMap.get(person.getGlobalPersonId()));
            appEdiFormDynObj = setAppediInfo(appEdiFormDynObj,percontactDOs,person,appEditFormProcessDOs,appEditFormOutDOs);

            appEdiFormDynObjList.add(appEdiFormDynObj);
            //设置业务版本的个人信息
            DynamicObject appEdiRecordDynBussVerson = APP_EDI_REC_QUERY_SERVICE.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(appEdiFormDynObj,appEdiRecordDynBussVerson);
            appEdiRecordDynBussVerson.set("datavertype","2");
            appEdiRecordDynBussVerson.set("versionname", ResManager.loadKDString("建档同步版本", "AppEdiFormDomainService1",  "sihc-soebs-business"));
            String codeRuleStr =   CodeRuleService.generateNumber("soebs_appfileversion");
            appEdiRecordDynBussVerson.set("number",codeRuleStr);
            LOG.info("getAppEditFormDynObjList.checkIsHaveProEditForm:false");
            setRealTimeFieldToVerson(appEdiRecordDynBussVerson,person,percontactDOs,appEditFormProcessDOs);
            appEdiFormDynObjList.add(appEdiRecordDynBussVerson);
        }
        return appEdiFormDynObjList;
    }

    /**
     * 设置实时字段到版本中，版本只进行同步 不进行实时更新
     * @param object
     * @param person
     * @param percontactDOs
     * @param appEditFormProcessDOs
     */
    private void setRealTimeFieldToVerson(DynamicObject object, Person person,
                                          Map<Long, DynamicObject> percontactDOs,
                                          DynamicObject[] appEditFormProcessDOs) {
        //判断人员是否已经提交建档实体了
        boolean checkIsHaveProEditForm = checkIsHaveProEdiForm(person.getShenFenZheng(),person.getXingMing(),getPersonPhone(person.getEmployeeId(),percontactDOs),appEditFormProcessDOs);
        //发布态建档数据
        DynamicObject copyEditFormDO = null;
        if (checkIsHaveProEditForm){
            copyEditFormDO = getProAppEdiForm(person.getShenFenZheng(),person.getXingMing(),getPersonPhone(person.getEmployeeId(),percontactDOs),appEditFormProcessDOs);
        }


        //姓名性别
        setObjInfo(object, "username", person.getXingMing(), copyEditFormDO);
        setObjInfo(object, "gender", person.getXingBie(), copyEditFormDO);
        //出生年月
        setObjInfo(object, "birthdate", person.getChuShengNianYue(), copyEditFormDO);
        //民族籍贯出生地
        setObjInfo(object, "nation", person.getMinZu(), copyEditFormDO);
        setObjInfo(object, "nativeplace", person.getJiGuan(), copyEditFormDO);
        setObjInfo(object, "birthplace", person.getChuShengDi(), copyEditFormDO);
        //参加工作时间
        setObjInfo(object, "workdate", person.getCanJiaGongZuoShiJian(), copyEditFormDO);
        //健康状态
         setObjInfo(object, "heacondition", person.getJianKangZhuangKuang(), copyEditFormDO);
        //专业技术职务
       setObjInfo(object, "proprofession", person.getZhuanYeJiShuZhiWu(), copyEditFormDO);
        //熟悉专业及全日制教育学历学位
        setObjInfo(object, "specialty", person.getShuXiZhuanYeYouHeZhuanChang(), copyEditFormDO);
        setObjInfo(object, "fulltimedu", person.getQuanRiZhiJiaoYu_XueLi(), copyEditFormDO);
        setObjInfo(object, "fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei(), copyEditFormDO);
        setObjInfo(object, "fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(), copyEditFormDO);
        setObjInfo(object, "fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(), copyEditFormDO);
        //在职教育
        setObjInfo(object, "inserviceedu", person.getZaiZhiJiaoYu_XueLi(), copyEditFormDO);
        setObjInfo(object, "inserviceedr", person.getZaiZhiJiaoYu_XueWei(), copyEditFormDO);
        setObjInfo(object, "inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(), copyEditFormDO);
        setObjInfo(object, "inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(), copyEditFormDO);
        //奖惩情况
        String jiangChengQingKuang = ResManager.loadKDString("无","CadreResumeHelper_1",  "sihc-soebs-business");
        // A reward text equal to the localized text loaded as CadreResumeHelper_1 is blanked on
        // the Person, so the process record's value, if any, is used instead. The blanking stays
        // on the Person after this call.
        if (person.getJiangChengQingKuang().equals(jiangChengQingKuang)){
            person.setJiangChengQingKuang("");
        }
        setObjInfo(object, "rewandpun", person.getJiangChengQingKuang(), copyEditFormDO);
        //年度考核结果
        setObjInfo(object, "assreasons", person.getNianDuKaoHeJieGuo(), copyEditFormDO);
        //身份证号
        setObjInfo(object,  "idcard", person.getShenFenZheng(), copyEditFormDO);
        //现任职务
        setObjInfo(object, "curposition", person.getXianRenZhiWu(), copyEditFormDO);

        //联系方式
        String perPhone = getPersonPhone(person.getEmployeeId(), percontactDOs);
        setObjInfo(object, "telephone", perPhone, copyEditFormDO);
        LOG.info("setRealTimeFieldToVerson end");
    }

    /**公共方法：人员值为空时取已提交建档实体的值
     *
     * @param object
     * @param field
     * @param personValue
     * @param copyEditFormDO
     */
    private void setObjInfo(DynamicObject object, String field, String personValue,  DynamicObject copyEditFormDO) {
            // For example, personValue "" with a process record holding telephone X stores X. With
            // no process record, the field keeps whatever it already had.
            if (!HRStringUtils.isEmpty(personValue)) {
                object.set(field, personValue);
            } else if (HRStringUtils.isEmpty(personValue)&&copyEditFormDO!=null) {
                object.set(field, copyEditFormDO.get(field));
            }

    }

    /**
     * 设置建档实体 中个人信息内容
     * @param appEdiFormDynObj
     * @param percontactDOs
     * @param person
     * @param appEditFormProcessDOs
     * @param appEditFormOutDOs
     * @return
     */
    private DynamicObject setAppediInfo(DynamicObject appEdiFormDynObj, Map<Long, DynamicObject> percontactDOs, Person person, DynamicObject[] appEditFormProcessDOs, DynamicObject[] appEditFormOutDOs) {
        // Enriches a new edit record from this person's latest submitted process record, if one
        // exists. That covers an empty picture, blank family rows, a missing join-party date and
        // the age-limit fields.
        LOG.info("AppEdiFormDomainService.setAppediInfo start ;{}",person.getChuShengNianYue());
        DynamicObject[] appEditFormCopy = null;
        Long employeeId = 0L;
        // The employee field can hold a Long set by strAppEdiFormDynObj or an id-only object set
        // when a cadre file was given, so both forms are read. Anything else leaves id 0, and the
        // phone lookup then returns "".
        Object employeeObj = appEdiFormDynObj.get("employee");
        if (employeeObj instanceof DynamicObject){
            employeeId = ((DynamicObject) employeeObj).getLong("id");
        }
        if (employeeObj instanceof Long){
            employeeId = (Long) employeeObj;
        }
        //获取建档实体中的姓名与电话
        String perName = appEdiFormDynObj.getString("username");
        String perPhone = getPersonPhone(employeeId, percontactDOs);
        String perCardId = person.getShenFenZheng();
        //判断人员是否已经提交建档实体了
        boolean checkIsHaveProEditForm = checkIsHaveProEdiForm(perCardId,perName,perPhone,appEditFormProcessDOs);
        if (checkIsHaveProEditForm){
            appEditFormCopy = appEditFormProcessDOs;
            LOG.info("AppEdiFormDomainService.setAppediInfo checkIsHaveProEditForm :true");
        }
        //获取已提交的流程建档数据，把部分数据赋值给建档实体
        if (checkIsHaveProEditForm){
            try {
                //赋值字段字符串
                String isNullThenUpFieldStr = "picturefield";
                String[] isNullThenUpFields = isNullThenUpFieldStr.split(",");
                DynamicObject proEditFormDO = getProAppEdiForm(perCardId,perName,perPhone,appEditFormCopy);
                LOG.info("AppEdiFormDomainService.setAppediInfo getProAppEdiForm  proEditFormDO id is :{}",proEditFormDO.getString("id"));
                if (!HRObjectUtils.isEmpty(proEditFormDO)) {
                    appEdiFormDynObj = appEdiFormDynObjSetNullField(appEdiFormDynObj, proEditFormDO, isNullThenUpFields);
                    appEdiFormDynObj = appEdiFormDynObjSetFamily(appEdiFormDynObj,proEditFormDO);
                    //人员无入党时间时，取建档实体的入党时间
                    if (HRStringUtils.isEmpty(person.getRuDangShiJian())){
                        appEdiFormDynObj.set("joinpartydate", proEditFormDO.get("joinpartydate"));
                        String modJson = appEdiFormDynObj.getString("modfieldjson");
                        if (HRStringUtils.isNotEmpty(modJson)){
                            if (!modJson.contains("joinpartydate")){
                                appEdiFormDynObj.set("modfieldjson",modJson+","+"joinpartydate");
                            }
                        }else {
                            appEdiFormDynObj.set("modfieldjson","joinpartydate");
                        }
                    }
                    //计算年龄字段
                    setAppEdiAgeTime(proEditFormDO, appEdiFormDynObj,person);
                }
            } catch (Exception e) {
                LOG.error("AppEdiFormDomainService.setAppediInfo have error:",e);
                throw new RuntimeException(e);
            }
        }
        return appEdiFormDynObj;
    }

    /**
     *设置建档实体年龄与年龄类型
     * @param proEditFormDO
     * @param appEdiFormDynObj
     */
    public void setAppEdiAgeTime(DynamicObject proEditFormDO, DynamicObject appEdiFormDynObj,Person person) {
        // Needs both the process record's agelimittype and the person's birth value. The limit
        // type is copied as a code and resolved with getByCode, whereas setDaoLingInfoFromLrmx
        // resolves a description. When the helper returns an empty description, the existing
        // agetimedesc is kept.
        LOG.info("AppEdiFormDomainService.setObjectInfoFromProsess agelimittype is:{}",proEditFormDO.getString("agelimittype"));
        LOG.info("AppEdiFormDomainService.setObjectInfoFromProsess person.getChuShengNianYue is:{}",person.getChuShengNianYue());
        if (HRStringUtils.isNotEmpty(proEditFormDO.getString("agelimittype"))
                &&HRStringUtils.isNotEmpty(person.getChuShengNianYue())){
            LOG.info("AppEdiFormDomainService.setAppediInfo retireAge start");
            setObjectInfoFromProsess(appEdiFormDynObj, "agelimittype", proEditFormDO);
            String birthday = person.getChuShengNianYue();
            Map<String, String> retireAge = AppointEditorRetireAgeHelper.getRetireAge(birthday, AgeTimeLimitTypeConstants.getByCode(proEditFormDO.getString("agelimittype")));
            String ageTimeStr = retireAge.get("agetime");
            String agetimedesc = retireAge.get("agetimedesc");
            LOG.info("AppEdiFormDomainService.setAppediInfo person.getGaiGeQianRenZhiNianLingJieXian() is:{}",person.getGaiGeQianRenZhiNianLingJieXian());
            LOG.info("AppEdiFormDomainService.setAppediInfo getChuShengNianYue is:{},ageTimeStr is:{},agetimedesc is :{}",person.getChuShengNianYue(),ageTimeStr,agetimedesc);
            try {
                Date ageTime = HRStringUtils.isEmpty(ageTimeStr) ? null : HRDateTimeUtils.parseDate(ageTimeStr, "yyyyMM");
                appEdiFormDynObj.set("agetime", ageTime);
            } catch (ParseException e) {
                LOG.error("setAppEdiAgeTime error",e);
                throw new RuntimeException(e);
            }
            //年龄时长
            if (HRStringUtils.isNotEmpty(agetimedesc)) {
                appEdiFormDynObj.set("agetimedesc", agetimedesc);
            }
        }else {
            // In this branch only the description is reset to the template; agelimittype and
            // agetime keep their current values.
            appEdiFormDynObj.set("agetimedesc", ResManager.loadKDString("（ 岁 个月）","AppEdiFormService_17",  "sihc-soebs-business"));
            LOG.info("AppEdiFormDomainService.setAppediInfo retireAge is no have FIELD_AGELIMITTYPE or getChuShengNianYue");
        }
    LOG.info("AppEdiFormDomainService.setAppediInfo retireAge end");
    }

    /**
     * 赋值信息以建档实体为主
     * @param object
     * @param field
     * @param prosessEditForm
     */
    private void setObjectInfoFromProsess(DynamicObject object, String field,  DynamicObject prosessEditForm) {
        // Copies one field verbatim, empty values included. A null source record changes nothing.
        if (prosessEditForm!=null){
            LOG.info("AppEdiFormDomainService.setObjectInfoFromProsess field is:{},value is:{}",field,prosessEditForm.get(field));
            object.set(field, prosessEditForm.get(field));
        }
    }

    /**
     * 以流程建档为主，当编辑态档案家属信息为空的时候，自动将流程建档家庭成员信息赋值给对应的家庭成员entryentity中，先判断当前对象在不在
     * @param appEdiFormDynObj
     * @param proEditFormDO
     * @return
     */
    private DynamicObject appEdiFormDynObjSetFamily( DynamicObject appEdiFormDynObj,DynamicObject proEditFormDO) {
        //获取两个的家属信息
        DynamicObjectCollection proFamilys = proEditFormDO.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection appEdiFamilys = appEdiFormDynObj.getDynamicObjectCollection("entryentity");
        //按照家属称谓重新排序
        List<AppEdiFamilyDO> appProFamilys = new ArrayList<>(16);
        for (DynamicObject outFamily : proFamilys){
            if (!isHaveFamily(appEdiFamilys,outFamily)){
                AppEdiFamilyDO appEdiFamily = new AppEdiFamilyDO();
                appEdiFamily.setMemtitle(outFamily.getString("memtitle"));
                appEdiFamily.setMemIndex(getMemtitleIndex(outFamily.getLong("memberrel.id")));
                appEdiFamily.setFamilyDO(outFamily);
                appProFamilys.add(appEdiFamily);
           }
        }

        //家属排序
        Collections.sort(appProFamilys,Comparator.comparingInt(AppEdiFamilyDO::getMemIndex));
        //赋值给存在的未填写信息的家庭成员
        int index = 0 ;
        for (DynamicObject appEdiFamily : appEdiFamilys){
            // A row receives data only when both memtitle and menname are empty. Filled rows are
            // skipped, and filling stops once the candidates run out.
            if (!HRStringUtils.isEmpty(appEdiFamily.getString("memtitle"))||!HRStringUtils.isEmpty(appEdiFamily.getString("menname"))){
                continue;
            }
            if (index >= appProFamilys.size()){
                break;
            }
            appEdiFamily.set("memtitle",appProFamilys.get(index).getFamilyDO().getString("memtitle"));
            appEdiFamily.set("menname",appProFamilys.get(index).getFamilyDO().getString("menname"));
            appEdiFamily.set("membirth",appProFamilys.get(index).getFamilyDO().getString("membirth"));
            appEdiFamily.set("membirthdis",appProFamilys.get(index).getFamilyDO().get("membirthdis"));
            appEdiFamily.set("mempolitlook",appProFamilys.get(index).getFamilyDO().getString("mempolitlook"));
            appEdiFamily.set("memunit",appProFamilys.get(index).getFamilyDO().getString("memunit"));
            appEdiFamily.set("memberrel",appProFamilys.get(index).getFamilyDO().get("memberrel"));
            appEdiFamily.set("memtype",appProFamilys.get(index).getFamilyDO().getString("memtype"));
            appEdiFamily.set("mempolstatus",appProFamilys.get(index).getFamilyDO().get("mempolstatus"));
            index = index +1;
        }
        return appEdiFormDynObj;
    }

    /**
     * Ranks 13 relation ids from HspmCommonConstants 1 to 13 in the order they are checked. Null
     * or unlisted ids get 99 and sort last. It orders both imported family members and merged
     * process members.
     */
    public Integer getMemtitleIndex(Long memberrelId) {
        Integer index = 99;
        if (memberrelId!= null){
            if (memberrelId.equals(HspmCommonConstants.NUMBER_1010_ID)){
                index= 1;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1050_ID)){
                index= 2;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1040_ID)){
                index= 3;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1020_ID)){
                index= 4;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1030_ID)){
                index= 5;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1060_ID)){
                index= 6;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1070_ID)){
                index= 7;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1080_ID)){
                index= 8;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1090_ID)){
                index= 9;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1100_ID)){
                index= 10;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1110_ID)){
                index= 11;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1120_ID)){
                index= 12;
            }else if (memberrelId.equals(HspmCommonConstants.NUMBER_1130_ID)){
                index= 13;
            }else {
                index= 99;
            }
        }
        return index;
    }

    /**
     * 判断当前数据是不是存在
     * @param appEdiFamilys
     * @param outFamily
     * @return
     */
    private boolean isHaveFamily(DynamicObjectCollection appEdiFamilys, DynamicObject outFamily) {
        // Scans every row and returns true when any row has both the same menname and the same
        // memtitle as outFamily.
        boolean res = false;
        for (DynamicObject appEdiFamily : appEdiFamilys){
            if (outFamily.getString("menname").equals(appEdiFamily.getString("menname"))&&outFamily.getString("memtitle").equals(appEdiFamily.getString("memtitle")))
                res = true;
        }
        return res;
    }

    /**
     * 字段为空时从流程建档数据赋值
     * @param appEdiFormDynObj
     * @param proEditFormDO
     * @param isNullThenUpFields
     * @return
     */
    private DynamicObject appEdiFormDynObjSetNullField(DynamicObject appEdiFormDynObj,DynamicObject proEditFormDO,String[] isNullThenUpFields) {
        // Fills a field only when the target is empty and the source is not, so existing values
        // are never overwritten.
        for (String upField :isNullThenUpFields){
            if (HRObjectUtils.isEmpty(appEdiFormDynObj.get(upField))&&!HRObjectUtils.isEmpty(proEditFormDO.get(upField))){
                appEdiFormDynObj.set(upField,proEditFormDO.get(upField));
            }
        }
        return appEdiFormDynObj;
    }

    /**
     * 判断人员是否已经提交建档实体了，以一个发布态为准
     * @param perCardId
     * @param perName
     * @param perPhone
     * @param appEditFormProcessDOs
     * @return
     */
    private boolean checkIsHaveProEdiForm(String perCardId, String perName, String perPhone,
                                       DynamicObject[] appEditFormProcessDOs) {
        // The result turns true for any process record with appremstatus "C" whose username equals
        // perName and whose non-empty telephone equals perPhone, or whose non-empty idcard equals
        // perCardId.
        boolean ishaveOrNot = false;
        //姓名相同，且电话或身份证号相同
        for (DynamicObject editFormDO :appEditFormProcessDOs){
            String appremstatus = editFormDO.getString("appremstatus");
            String userName = editFormDO.getString("username");
            String userTelPhone = editFormDO.getString("telephone");
            String userCadreId = editFormDO.getString("idcard");
            if (HRStringUtils.isEmpty(userName)){
                return ishaveOrNot;
            }
            if (!HRStringUtils.isEmpty(appremstatus) && appremstatus.equals("C")) {
                if (!HRStringUtils.isEmpty(userTelPhone)&&perName.equals(editFormDO.getString("username"))&&perPhone.equals(userTelPhone)){
                    ishaveOrNot = true;
                }else if (!HRStringUtils.isEmpty(userCadreId)&&perName.equals(editFormDO.getString("username"))&&perCardId.equals(userCadreId)){
                    ishaveOrNot = true;
                }
            }
            LOG.info("AppEdiFormDomainService.checkIsHaveEdiForm perName:{},appremstatus:{},ishaveOrNot:{}",perName,appremstatus,ishaveOrNot);
        }
        return ishaveOrNot;
    }

    /**
     * 获取人员的最新提交的建档实体
     * @param perCardId
     * @param perName
     * @param perPhone
     * @param appEditFormCopyFromDOs
     * @return
     */
    private DynamicObject getProAppEdiForm(String perCardId, String perName, String perPhone,
                                                DynamicObject[] appEditFormCopyFromDOs) {
        // Among records whose username equals perName and whose telephone equals perPhone, or
        // whose idcard equals perCardId, keeps the submitted one with the latest modifytime.
        // Returns null when none qualifies, and any failure is logged and rethrown wrapped.
        DynamicObject resObj = null;
        for (DynamicObject appEditFormCopyFromDO :appEditFormCopyFromDOs){
            try {
                if (perName.equals(appEditFormCopyFromDO.getString("username"))&&perPhone.equals(appEditFormCopyFromDO.getString("telephone"))){
                    DynamicObject lastEdiFromByModifytime = getEdiFromByModifytime(resObj, appEditFormCopyFromDO);
                    if (lastEdiFromByModifytime !=null){
                        resObj = lastEdiFromByModifytime;
                    }
                }else if (perName.equals(appEditFormCopyFromDO.getString("username"))&&perCardId.equals(appEditFormCopyFromDO.getString("idcard"))){
                    DynamicObject lastEdiFromByModifytime = getEdiFromByModifytime(resObj, appEditFormCopyFromDO);
                    if (lastEdiFromByModifytime !=null){
                        resObj = lastEdiFromByModifytime;
                    }
                }
            }catch (Exception ex){
                LOG.error("AppEdiFormDomainService.getProAppEdiForm.error:",ex);
                throw new RuntimeException(ex);
            }
        }
        return resObj;
    }

    /**
     * Returns the later of two records, considering B only when its appremstatus is "C". If B is
     * submitted and modified after A, B wins; if B is not submitted, A stays. Equal times keep A
     * because before is strict. With A null, B is returned only when submitted, otherwise null.
     */
    private DynamicObject getEdiFromByModifytime(DynamicObject ediFormA, DynamicObject ediFormB) {
        try{
            if (ediFormA != null){
                if(ediFormB.getString("appremstatus").equals("C")) {
                    if (ediFormA.getDate("modifytime").before(ediFormB.getDate("modifytime"))){
                        ediFormA =ediFormB;
                    }
                }
            }
            if (ediFormA == null){
                if(ediFormB.getString("appremstatus").equals("C")){
                    ediFormA =ediFormB;
                }
            }
        }catch (Exception ex){
            LOG.error("AppEdiFormDomainService.getEdiFromByModifytime.error:",ex);
            throw new RuntimeException(ex);
        }
        return ediFormA;
    }

    /**
     * 获取人员电话
     * @param employeeId
     * @param percontactDOs
     * @return
     */
    private String getPersonPhone(Long employeeId, Map<Long, DynamicObject> percontactDOs) {
        // Returns "" rather than null when the employee has no contact record, so callers can call
        // equals on the result.
        String perPhone = "";
        DynamicObject percontactDO = percontactDOs.get(employeeId);
        if (percontactDO != null) {
            perPhone = percontactDO.getString("phone");
        }
        return perPhone;
    }

    /**
     * 建档实体设置cadre信息
     * @param person
     * @param appEdiRecordObj
     * @param cadre
     * @return
     */
    public DynamicObject strAppEdiFormDynObj(Person person, DynamicObject appEdiRecordObj,DynamicObject cadre) {
        // Maps a Person onto the record: name, uploaded photo, position texts, resume rows, ten
        // family rows and, when a cadre file is given, its org and position references. It always
        // ends with resource "0" and datavertype "1", which also applies to existing records
        // passed in by buildDynObj.
        appEdiRecordObj.set("username", person.getXingMing());
        if (HRStringUtils.isNotEmpty(person.getZhaoPian())) {
            // A failed upload returns null from uploadPicture, so picturefield ends up empty as if
            // no photo were given.
            String picturePath = uploadPicture(person.getZhaoPian(),person.getXingMing());
            appEdiRecordObj.set("picturefield", picturePath);
        }else {
            appEdiRecordObj.set("picturefield", null);
        }

        appEdiRecordObj.set("curposition", person.getXianRenZhiWu());
        appEdiRecordObj.set("oldcurposition", person.getXianRenZhiWu());
        appEdiRecordObj.set("proposition", person.getNiRenZhiWu());
        appEdiRecordObj.set("proremposition", person.getNiMianZhiWu());
        appEdiRecordObj.set("notes_tag", person.getJianLi());
        appEdiRecordObj.set("appremreasons", person.getRenMianLiYou());
        appEdiRecordObj.set("repunit", person.getChengBaoDanWei());
        appEdiRecordObj.set("calagetime", person.getJiSuanNianLingShiJian());
        appEdiRecordObj.set("writedate", person.getTianBiaoShiJian());
        appEdiRecordObj.set("writtenby", person.getTianBiaoRen());
        appEdiRecordObj.set("personnum", person.getGongHao());
        // Stored as the raw id here; the cadre branch below replaces it with an id-only object.
        appEdiRecordObj.set("employee", person.getEmployeeId());
        appEdiRecordObj.set("resource", "0");
        String resume = person.getJianLi();
        if (StringUtils.isNotEmpty(resume)) {
            // A non-empty resume is split into conentryentity rows by setEditRes, while an empty
            // one clears the collection.
            setEditRes(appEdiRecordObj, resume);
        } else {
            appEdiRecordObj.set("conentryentity", null);
        }
        //压入家属信息
        List<FamilyMember> jiaTingChengYuan = person.getJiaTingChengYuan();
        DynamicObjectCollection familyEntryCollection = HELPER.generateEmptyEntryCollection(appEdiRecordObj, "entryentity");
        int familySeq = 0;
        if (jiaTingChengYuan != null && jiaTingChengYuan.size() > 0) {
            //获取家庭成员关系 政治面貌
            List<String> memberRelList = new ArrayList<>(10);
            List<String> memPolStatusList = new ArrayList<>(10);
            for (FamilyMember familyMember : jiaTingChengYuan) {
                memberRelList.add(familyMember.getChengWei());
                memPolStatusList.add(familyMember.getZhengZhiMianMao());
            }
            DynamicObject[] relArray = APP_EDI_REC_QUERY_SERVICE.queryRelByName(memberRelList);
            // Relation and political-status ids are looked up by name. toMap throws
            // IllegalStateException if two returned rows share a name. A name with no match yields
            // a null id in the entry.
            Map<String, Long> relMap = Arrays.stream(relArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
            DynamicObject[] polStsArray = APP_EDI_REC_QUERY_SERVICE.queryPolStsByName(memPolStatusList);
            Map<String, Long> polStsMap = Arrays.stream(polStsArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
            //按照家属称谓重新排序
            jiaTingChengYuan.sort(Comparator.comparingInt(familyMember->getMemtitleIndex(relMap.get(familyMember.getChengWei()))));
            for (FamilyMember familyMember : jiaTingChengYuan) {
                DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                familyEntry.set("memtitle", familyMember.getChengWei());
                familyEntry.set("menname", familyMember.getXingMing());
                familyEntry.set("membirth", familyMember.getChuShengRiQi());
                familyEntry.set("mempolitlook", familyMember.getZhengZhiMianMao());
                familyEntry.set("memunit", familyMember.getGongZuoDanWeiJiZhiWu());
                familyEntry.set("memberrel", relMap.get(familyMember.getChengWei()));
                familyEntry.set("mempolstatus", polStsMap.get(familyMember.getZhengZhiMianMao()));
                // seq runs from 0 in the sorted order and continues into the padding rows below.
                familyEntry.set("seq",familySeq);
                familyEntryCollection.add(familyEntry);
                familySeq++;
            }
        }
        //家庭成员分录补齐至10条
        int entitySize = 10 - familyEntryCollection.size();
        if (entitySize != 0) {
            for (int index = 0; index < entitySize; index++) {
                DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                familyEntry.set("seq",familySeq);
                familyEntryCollection.add(familyEntry);
                familySeq++;
            }
        }
        appEdiRecordObj.set("entryentity", familyEntryCollection);

        if (cadre != null) {
            appEdiRecordObj.set("employee", getDyObj("hrpi_employee", cadre.getLong("employee.id")));
            appEdiRecordObj.set("cadrefileid", cadre.getLong("id"));
            // Each reference on the cadre file may arrive as a Long id or as an object, so both
            // are read, with 0 when absent. The cadre's own id becomes cadrefileid, and
            // isexicadrefile is set to "1".
            appEdiRecordObj.set("manageorg", cadre.get("manageorg") instanceof Long? cadre.getLong("manageorg"):cadre.getDynamicObject("manageorg")!=null?cadre.getDynamicObject("manageorg").getLong("id"):0L);
            appEdiRecordObj.set("org", cadre.get("org") instanceof Long? cadre.getLong("org"):cadre.getDynamicObject("org")!=null?cadre.getDynamicObject("org").getLong("id"):0L);
            appEdiRecordObj.set("company", cadre.get("company") instanceof Long? cadre.getLong("company"):cadre.getDynamicObject("company")!=null?cadre.getDynamicObject("company").getLong("id"):0L);
            appEdiRecordObj.set("adminorg", cadre.get("adminorg") instanceof Long? cadre.getLong("adminorg"):cadre.getDynamicObject("adminorg")!=null?cadre.getDynamicObject("adminorg").getLong("id"):0L);
            appEdiRecordObj.set("job", cadre.get("job") instanceof Long? cadre.getLong("job"):cadre.getDynamicObject("job")!=null?cadre.getDynamicObject("job").getLong("id"):0L);
            appEdiRecordObj.set("position", cadre.get("position") instanceof Long? cadre.getLong("position"):cadre.getDynamicObject("position")!=null?cadre.getDynamicObject("position").getLong("id"):0L);
            appEdiRecordObj.set("cadrecategory", cadre.get("cadrecategory") instanceof Long? cadre.getLong("cadrecategory"):cadre.getDynamicObject("cadrecategory")!=null?cadre.getDynamicObject("cadrecategory").getLong("id"):0L);
            appEdiRecordObj.set("isexicadrefile", "1");

        }
        appEdiRecordObj.set("datavertype","1");
        return appEdiRecordObj;
    }

    /**
     * 根据实体名和id构造业务对象
     * @param entityName
     * @param id
     * @return
     */
    private static DynamicObject getDyObj(String entityName, Object id) {
        // The object is not loaded from the database; only its id is set, so it serves as a
        // reference value for the employee field.
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(entityName);
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * Variant of strAppEdiFormDynObj for existing records. It sets no resource, no cadre
     * references and no datavertype, keeps family members in their given order, and overwrites the
     * three position texts only when modfieldjson does not name them.
     */
    public DynamicObject strProcessAppEdiFormDynObj(Person person, DynamicObject appEdiRecordObj) {
        appEdiRecordObj.set("username", person.getXingMing());
        // The getZhaoPian() value is copied into TouXiangUrl on the passed Person before the
        // upload reads it.
        person.setTouXiangUrl(person.getZhaoPian());
        if (HRStringUtils.isNotEmpty(person.getTouXiangUrl())) {
            String picturePath = uploadPicture(person.getTouXiangUrl(),person.getXingMing());
            appEdiRecordObj.set("picturefield", picturePath);
        }else {
            appEdiRecordObj.set("picturefield", null);
        }
        String modJson = appEdiRecordObj.getString("modfieldjson");
        // Substring test: with modfieldjson "curposition,idcard", the stored curposition is kept
        // while proposition and proremposition take the person's values.
        if (StringUtils.isEmpty(modJson) || !modJson.contains("curposition")) {
            appEdiRecordObj.set("curposition", person.getXianRenZhiWu());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proposition")) {
            appEdiRecordObj.set("proposition", person.getNiRenZhiWu());
        }
        if (StringUtils.isEmpty(modJson) || !modJson.contains("proremposition")) {
            appEdiRecordObj.set("proremposition", person.getNiMianZhiWu());
        }
        // oldcurposition is written even when curposition is kept, so it always holds the latest
        // imported value.
        appEdiRecordObj.set("oldcurposition", person.getXianRenZhiWu());
        appEdiRecordObj.set("notes_tag", person.getJianLi());
        appEdiRecordObj.set("appremreasons", person.getRenMianLiYou());
        appEdiRecordObj.set("repunit", person.getChengBaoDanWei());
        appEdiRecordObj.set("calagetime", person.getJiSuanNianLingShiJian());
        appEdiRecordObj.set("writedate", person.getTianBiaoShiJian());
        appEdiRecordObj.set("writtenby", person.getTianBiaoRen());
        appEdiRecordObj.set("personnum", person.getGongHao());
        appEdiRecordObj.set("employee", person.getEmployeeId());
        String resume = person.getJianLi();
        if (StringUtils.isNotEmpty(resume)) {
            setEditRes(appEdiRecordObj, resume);
        } else {
            appEdiRecordObj.set("conentryentity", null);
        }
        //压入家属信息
        List<FamilyMember> jiaTingChengYuan = person.getJiaTingChengYuan();
        DynamicObjectCollection familyEntryCollection = HELPER.generateEmptyEntryCollection(appEdiRecordObj, "entryentity");
        int familySeq = 0;
        if (jiaTingChengYuan != null && jiaTingChengYuan.size() > 0) {
            //获取家庭成员关系 政治面貌
            List<String> memberRelList = new ArrayList<>(10);
            List<String> memPolStatusList = new ArrayList<>(10);
            for (FamilyMember familyMember : jiaTingChengYuan) {
                memberRelList.add(familyMember.getChengWei());
                memPolStatusList.add(familyMember.getZhengZhiMianMao());
            }
            DynamicObject[] relArray = APP_EDI_REC_QUERY_SERVICE.queryRelByName(memberRelList);
            Map<String, Long> relMap = Arrays.stream(relArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));
            DynamicObject[] polStsArray = APP_EDI_REC_QUERY_SERVICE.queryPolStsByName(memPolStatusList);
            Map<String, Long> polStsMap = Arrays.stream(polStsArray).collect(Collectors.toMap(rel -> rel.getString("name"), rel -> rel.getLong("id")));


            for (FamilyMember familyMember : jiaTingChengYuan) {
                DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                familyEntry.set("memtitle", familyMember.getChengWei());
                familyEntry.set("menname", familyMember.getXingMing());
                familyEntry.set("membirth", familyMember.getChuShengRiQi());
                familyEntry.set("mempolitlook", familyMember.getZhengZhiMianMao());
                familyEntry.set("memunit", familyMember.getGongZuoDanWeiJiZhiWu());
                familyEntry.set("memberrel", relMap.get(familyMember.getChengWei()));
                familyEntry.set("mempolstatus", polStsMap.get(familyMember.getZhengZhiMianMao()));
                familyEntry.set("seq",familySeq);
                familyEntryCollection.add(familyEntry);
                familySeq++;
            }
        }
        //家庭成员分录补齐至10条
        int entitySize = 10 - familyEntryCollection.size();
        if (entitySize != 0) {
            for (int index = 0; index < entitySize; index++) {
                DynamicObject familyEntry = HELPER.generateEmptyEntryDynamicObject("entryentity");
                familyEntry.set("seq",familySeq);
                familyEntryCollection.add(familyEntry);
                familySeq++;
            }
        }
        appEdiRecordObj.set("entryentity", familyEntryCollection);
        return appEdiRecordObj;
    }

    public void setEditRes(DynamicObject appEdiRecordObj, String resume) {
        // Removing carriage returns before splitting on "\n" makes both CRLF and LF line ends
        // produce the same rows.
        String resumeRep = resume.replace("\r","");
        String[] resumeInfo = resumeRep.split("\\n");
        if (HRArrayUtils.isNotEmpty(resumeInfo)) {
            DynamicObjectCollection resEntryCollection = HELPER.generateEmptyEntryCollection(appEdiRecordObj, "conentryentity");
            int seq = 0;
            for (String res : resumeInfo) {
                DynamicObject resEntry = HELPER.generateEmptyEntryDynamicObject("conentryentity");
                try {
                    // Blank lines are skipped before seq is incremented, so they consume no
                    // sequence number.
                    if (StringUtils.isEmpty(res)||res.trim().length()==0){
                        continue;
                    }
                    resEntry.set("seq",seq++);
                    String conStr = null;
                    if(HRStringUtils.isNotEmpty(res)){
                        // 去掉开头的起止年月部分，只保留内容
                        conStr = res.substring(18);
                        if(conStr.length()>2000){
                            conStr = conStr.substring(0,2000);
                        }
                    }
                    resEntry.set("concontent",conStr);
                    String dateStr = res.substring(0, 16);
                    //拆分时间
                    String[] split = dateStr.split("--");
                    if (split.length==2) {
                        resEntry.set("constartdate", DateUtils.parseDate(split[0],"yyyy.MM"));
                        if (StringUtils.isNotEmpty(split[1])&&split[1].trim().length()>0) {
                            resEntry.set("conenddate", DateUtils.parseDate(split[1],"yyyy.MM"));
                        }else {
                            resEntry.set("conenddate",null);
                        }
                    }
                }catch (Exception ex){
                    LOG.error("AppEdiFormDomainService.setEditRes.exception.error:",ex);
                    resEntry = HELPER.generateEmptyEntryDynamicObject("conentryentity");
                }
                resEntryCollection.add(resEntry);
            }
            appEdiRecordObj.set("conentryentity", resEntryCollection);
        }
    }

    /**
     * Decodes the Base64 image text, uploads it as name + ".jpg" to the image file service, and
     * returns the stored path. The path is built from tenant id, account id and a random id. Any
     * failure is logged and yields null, and the stream is closed in finally in every case.
     */
    public String  uploadPicture(String imageData,String name) {
        InputStream inputStream = null;
        try {
            byte[] bytes = Base64.decodeBase64(imageData);
            String fileName = name + ".jpg";
            inputStream = new ByteArrayInputStream(bytes);
            FileService imageFileService = FileServiceFactory.getImageFileService();
            RequestContext requestContext = RequestContext.get();
            // A random UUID without dashes keeps files with the same person name from sharing a
            // path.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            String pathParam = FileNameUtils.getAttachmentFileName(requestContext.getTenantId(),
                    requestContext.getAccountId(), uuid, fileName);
            FileItem fileItem = new FileItem(fileName, pathParam, inputStream);
            String savedPath = imageFileService.upload(fileItem);
            return savedPath;
        }catch (Exception ex){
            LOG.error("AppEdiFormDomainService.uploadPicture catch error:{},imgeData{}",ex,imageData);
            return null;
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    LOG.error("AppEdiFormDomainService.uploadPicture io error:",ex);
                }
            }
        }
    }

    public DynamicObject queryOne(Object primaryKeyVal) {
        // Loads one soebs_appediform record by primary key.
        return HELPER.loadSingle(primaryKeyVal);
    }
    public List<DynamicObject> queryPersonId(List<Long> appProcessIdList) {
        // Returns only modfieldjson, id, employee and billid for the given ids, limited to records
        // with persource "0".
        QFilter filter = new QFilter("id","in",appProcessIdList);
        filter.and(new QFilter("persource","=","0"));
        return HELPER.queryOriginalCollection("modfieldjson,id,employee,billid",filter.toArray());
    }
}
