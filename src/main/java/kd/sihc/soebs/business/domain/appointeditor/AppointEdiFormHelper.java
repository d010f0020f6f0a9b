/*
 * Turns appointment and removal form records and employee data into report-ready objects.
 * genPersonObjectByDyn maps each form DynamicObject to a Person, with formatted dates, an optional
 * photo, resume text and non-empty family members. The resume methods fetch position/organisation,
 * appointment, education and previous-work experiences through methods from the parent helper,
 * deduplicate and sort them by start then end string, and join them into one list with education
 * and previous work placed first. getFamilyMemberList builds FamilyMember rows from the employee
 * service, and comResumeExpList trims an old experience list against the latest start in a newer
 * one.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.FamilyMember;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.common.constants.SOEBSDateUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;
import kd.sihc.soebs.common.constants.appointeditor.AppointEditorConstants;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.util.DateUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @description 任免表单助手类
 *
 */
public class AppointEdiFormHelper extends AppointEditorHelper {

    /**
     * Shared by all static methods here to log format failures, skipped education rows, the
     * comResumeExpList cutoff and id-assignment errors.
     */
    private static final Log LOG = LogFactory.getLog(AppointEdiFormHelper.class);

    /**
     * 构建任免通用表单实体格式
     * @param appEdiFormList 数据集合
     * @param type 类型
     * @return 人员实体集合
     */
    public static List<Person> genPersonObjectByDyn(List<DynamicObject> appEdiFormList, String type) {
        // One Person is produced per input record, in input order; an empty input list yields an
        // empty result.
        List<Person> personList = new ArrayList<>(10);
        for(DynamicObject appEdiForm : appEdiFormList) {
            Person person = new Person();

            person.setXingMing(appEdiForm.getString("username"));
            person.setGongHao(appEdiForm.getString("personnum"));
            person.setXingBie(appEdiForm.getString("gender"));
            person.setChuShengNianYue(appEdiForm.getString("birthdate"));
            person.setMinZu(appEdiForm.getString("nation"));
            person.setJiGuan(appEdiForm.getString("nativeplace"));
            person.setChuShengDi(appEdiForm.getString("birthplace"));
            person.setRuDangShiJian(appEdiForm.getString("joinpartydate"));
            // A workdate that is present is parsed as yyyyMM and formatted back the same way, so
            // "202103" stays "202103"; an empty value leaves the field unset.
            String workDate = appEdiForm.getString("workdate");
            if (HRStringUtils.isNotEmpty(workDate)) {
                String beginWorkDate = HRDateTimeUtils.format(DateUtils.parseDate(workDate, "yyyyMM"), "yyyyMM");
                person.setCanJiaGongZuoShiJian(beginWorkDate);
            }
            person.setJianKangZhuangKuang(appEdiForm.getString("heacondition"));
            person.setZhuanYeJiShuZhiWu(appEdiForm.getString("proprofession"));
            person.setShuXiZhuanYeYouHeZhuanChang(appEdiForm.getString("specialty"));
            person.setQuanRiZhiJiaoYu_XueLi(appEdiForm.getString("fulltimedu"));
            person.setQuanRiZhiJiaoYu_XueWei(appEdiForm.getString("fulltimedegr"));
            person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(appEdiForm.getString("fullschooledu"));
            person.setQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(appEdiForm.getString("fullschooldegr"));
            person.setZaiZhiJiaoYu_XueLi(appEdiForm.getString("inserviceedu"));
            person.setZaiZhiJiaoYu_XueWei(appEdiForm.getString("inserviceedr"));
            person.setZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(appEdiForm.getString("inschooledu"));
            person.setZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi(appEdiForm.getString("inschooledr"));
            person.setXianRenZhiWu(appEdiForm.getString("curposition"));
            person.setNiRenZhiWu(appEdiForm.getString("proposition"));
            person.setNiMianZhiWu(appEdiForm.getString("proremposition"));
            person.setJiangChengQingKuang(appEdiForm.getString("rewandpun"));
            person.setNianDuKaoHeJieGuo(appEdiForm.getString("assreasons"));
            person.setRenMianLiYou(appEdiForm.getString("appremreasons"));
            person.setChengBaoDanWei(appEdiForm.getString("repunit"));
            person.setShenFenZheng(appEdiForm.getString("idcard"));
            person.setJiSuanNianLingShiJian(appEdiForm.getString("calagetime"));
            person.setTianBiaoShiJian(appEdiForm.getString("writedate"));
            person.setTianBiaoRen(appEdiForm.getString("writtenby"));
            person.setTouXiangUrl(appEdiForm.getString("picturefield"));
            person.setGlobalPersonId(appEdiForm.getLong("employee.globalperson.id"));
            person.setResource(appEdiForm.getString("resource"));

            // A missing agetime becomes an empty string rather than null; otherwise it is rendered
            // as six digits, year then month.
            Date ageTimeDate = appEdiForm.getDate("agetime");
            String ageTimeStr = ageTimeDate == null ? "" : HRDateTimeUtils.format(ageTimeDate, "yyyyMM");
            person.setDaoLingNianYue(ageTimeStr);
            // 到龄日期条件描述
            person.setAgetimedesc(appEdiForm.getString("agetimedesc"));
            // The stored age-limit code is turned into its display text by getAgeLimitTypeStr,
            // which returns "" for empty or unknown codes.
            String agelimittypeValue = appEdiForm.getString("agelimittype");
            person.setGaiGeQianRenZhiNianLingJieXian(getAgeLimitTypeStr(agelimittypeValue));

            // The photo is set only when picturefield is non-blank: type "3" keeps the raw field
            // value, and every other type gets the base64 string from getImgBase64Str.
            if (StringUtils.isNotBlank(appEdiForm.getString("picturefield"))) {
                if (HRStringUtils.equals(type, "3")) {
                    person.setZhaoPian(appEdiForm.getString("picturefield"));
                } else {
                    // 图片进行base64编码
                    String base64Str = getImgBase64Str(appEdiForm.getString("picturefield"));
                    person.setZhaoPian(base64Str);
                }
            }

            // 个人简历-转行处理
            DynamicObjectCollection conEntity = appEdiForm.getDynamicObjectCollection("conentryentity");
            // For type "1" each resume row becomes a single-entry map whose key is the date range
            // and whose value is the row content, so the result is a JSON array of one-key
            // objects. Each key has the form "yyyy.MM--yyyy.MM" followed by two spaces, and a
            // missing date shows as seven spaces. An empty entry collection gives "" rather than
            // "[]".
            if (HRStringUtils.equals(type, "1")) {
                List<Map<String, String>> resumePreView = new ArrayList<>(10);
                for (DynamicObject con : conEntity) {
                    Map<String, String> resumeMap = new HashMap<>(1);
                    String dateStr = getFormatTime(con.getDate("constartdate"), "yyyy.MM") + "--"
                        + getFormatTime(con.getDate("conenddate"), "yyyy.MM") + "  ";
                    resumeMap.put(dateStr, con.getString("concontent"));
                    resumePreView.add(resumeMap);
                }
                if (resumePreView.size() > 0) {
                    person.setJianLi(JSONObject.toJSONString(resumePreView));
                } else {
                    person.setJianLi("");
                }
            } else {
                // 个人简历
                String separator = ConfigurationUtil.getString("line.separator");
                StringBuilder buf = new StringBuilder();
                for (DynamicObject con : conEntity) {
                    String dateStr = getFormatTime(con.getDate("constartdate"), "yyyy.MM") + "--"
                        + getFormatTime(con.getDate("conenddate"), "yyyy.MM") + "  ";
                    buf.append(dateStr);
                    buf.append(con.getString("concontent"));
                    buf.append(separator);
                }
                String resumeStr = buf.toString();
                person.setJianLi(resumeStr);
            }

            // 家庭成员及重要社会关系
            DynamicObjectCollection memEntity = appEdiForm.getDynamicObjectCollection("entryentity");
            List<FamilyMember> familyMemberList = new ArrayList<>(10);
            // Each family row is copied field by field, and rows whose five fields are all empty
            // are skipped, so blank table lines do not reach the Person.
            for (DynamicObject mem : memEntity) {
                FamilyMember familyMember = new FamilyMember();
                familyMember.setChengWei(mem.getString("memtitle"));
                familyMember.setXingMing(mem.getString("menname"));
                familyMember.setGongZuoDanWeiJiZhiWu(mem.getString("memunit"));
                familyMember.setZhengZhiMianMao(mem.getString("mempolitlook"));
                familyMember.setChuShengRiQi(mem.getString("membirth"));

                // 如果是空数据则跳过
                if (isFamilyMemberEmpty(familyMember)){
                    continue;
                }

                familyMemberList.add(familyMember);
            }
            person.setJiaTingChengYuan(familyMemberList);
            personList.add(person);
        }
        return personList;
    }

    /**
     * Returns "" for a null or empty code. The codes "0" through "9" each map to a fixed age-limit
     * description, and any other code also gives "".
     */
    public static String getAgeLimitTypeStr(String agelimittypeValue) {
        if (HRObjectUtils.isEmpty(agelimittypeValue)) {
            return "";
        }
        String agelimittypeStr = "";
        switch (agelimittypeValue){
            case "0":    agelimittypeStr =  "改革前任职年龄界限为60岁"; break;
            case "1":    agelimittypeStr =  "改革前任职年龄界限为61岁"; break;
            case "2":    agelimittypeStr =  "改革前任职年龄界限为63岁"; break;
            case "3":    agelimittypeStr =  "改革前任职年龄界限为64岁"; break;
            case "4":    agelimittypeStr =  "改革前任职年龄界限为65岁"; break;
            case "5":    agelimittypeStr =  "改革前任职年龄界限为66岁"; break;
            case "6":    agelimittypeStr =  "改革前任职年龄界限为55岁"; break;
            case "7":    agelimittypeStr =  "任职年龄界限为63岁"; break;
            case "8":    agelimittypeStr =  "任职年龄界限为65岁"; break;
            case "9":    agelimittypeStr =  "已到龄人员"; break;
            default : agelimittypeStr = ""; break;
        }
        return agelimittypeStr;
    }

    /**
     * 家庭成员是否为空
     * @param familyMember 家庭成员
     * @return 各项均无值时返回true
     */
    private static boolean isFamilyMemberEmpty(FamilyMember familyMember) {
        // A member counts as empty only when title, name, birth date, political status and work
        // unit are all empty; modifytime is not checked.
        if (HRStringUtils.isNotEmpty(familyMember.getChengWei())){
            return false;
        }
        if (HRStringUtils.isNotEmpty(familyMember.getXingMing())){
            return false;
        }
        if (HRStringUtils.isNotEmpty(familyMember.getChuShengRiQi())){
            return false;
        }
        if (HRStringUtils.isNotEmpty(familyMember.getZhengZhiMianMao())){
            return false;
        }
        if (HRStringUtils.isNotEmpty(familyMember.getGongZuoDanWeiJiZhiWu())){
            return false;
        }
        return true;
    }

    /**
     * 获取履历信息，任职经历不做交叉处理
     * @param employeeId 人员ID
     * @return List<Experience> 履历信息
     */
    public static List<Experience> getResumeExpListNoHandle(Long employeeId) {
        // Unlike getResumeExpList, the merged appointment and position experiences are not
        // cross-processed against education here. Education and previous work, ordered by
        // sortEduAndPreWorkAppRem, come first, followed by the rule-adjusted experience list, and
        // every entry then gets a fresh random UUID as its id.
        List<Experience> resumeExpList = new ArrayList<>(10);
        // 任职组织，任职人群，任命经历
        List<Experience> empPosOrg = getEmpPosOrg(employeeId);
        List<Experience> appRem = getAppointRem(employeeId);
        // 去重
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        // Start and end values are strings compared lexically, so the order is chronological only
        // while all entries share one fixed-width format. Every entry needs non-null start and end
        // strings, since the comparator calls compareTo on them.
        experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        // The sorted list is passed through setAppointRemOrgRelSeq, which also receives the
        // original position list, and then through empPosAndAppRemTimeRule; each result replaces
        // experienceList.
        experienceList = AppointEmpsAndAppRemTimeRuleUtils.setAppointRemOrgRelSeq(experienceList, empPosOrg);
        experienceList = AppointEmpsAndAppRemTimeRuleUtils.empPosAndAppRemTimeRule(experienceList);
        // 学历信息，任命经历，排序
        List<Experience> eduInfo = getEduInfo(employeeId);

        // 任职信息
        List<Experience> preWork = getPreWork(employeeId);
        List<Experience> sortExperienceList = sortEduAndPreWorkAppRem(eduInfo, preWork);
        resumeExpList.addAll(sortExperienceList);
        // The return value of HandleExperienceList is not kept, so only changes it makes to the
        // list in place reach the result.
        AppointUtils.HandleExperienceList(experienceList);
        resumeExpList.addAll(experienceList);
        // A failure while assigning ids is logged at info level and the list is still returned, so
        // some entries may lack an id.
        try {
            for (Experience exp : resumeExpList) {
                exp.setId(UUID.randomUUID().toString());
            }
        } catch (Exception exception) {
            LOG.info("AppointEditorHelper error2: " + exception);
        }
        return resumeExpList;
    }

    /**
     * 根据已有经历生成简历经历
     * @param eduInfo 教育信息
     * @param preWork 事边工作
     * @param experienceList 实体集合
     * @return 简历经历
     */
    public static List<Experience> getResumeExpListByExps(List<Experience> eduInfo, List<Experience> preWork, List<Experience> experienceList) {
        /**
         * 拆分实体，处理时间是否交叉，处理教育信息是否交叉
         */
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        /**
         * 若教育信息与处理后的经历信息重复则，移除掉该教育信息
         */
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);

        /**
         * 将处理好的经历及事边工作整合成一个集合，并按规则排序生成简历。
         */
        List<Experience> resumeExpList = new ArrayList<>(10);
        // The caller's education entries that survived toRepeat are merged with the previous-work
        // entries by sortEduAndPreWork and placed before the processed experience entries. This is
        // the same tail as getResumeExpList, but it runs on lists the caller supplies instead of
        // fetching them by employee.
        List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
        resumeExpList.addAll(sortExperienceList);
        List<Experience> handleExpList = AppointUtils.generateHandleExpList(handleList);
        resumeExpList.addAll(handleExpList);
        return resumeExpList;
    }

    /**
     * 获取履历信息
     * @param employeeId 人员ID
     * @return List<Experience> 履历信息
     */
    public static List<Experience> getResumeExpList(Long employeeId) {
        /**
         * 任职组织经历，任命经历，整理成一个实体集合
         */
        List<Experience> empPosOrg = getEmpPosOrg(employeeId);
        // Fetching, deduplication, sorting and the time rules follow getResumeExpListNoHandle.
        // Afterwards the experiences are split and cross-checked against education, and education
        // duplicated by them is dropped. No ids are assigned here.
        List<Experience> appRem = getAppointRem(employeeId);
        // 去重
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        experienceList = experienceList.stream().sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        experienceList = AppointEmpsAndAppRemTimeRuleUtils.setAppointRemOrgRelSeq(experienceList, empPosOrg);
        experienceList = AppointEmpsAndAppRemTimeRuleUtils.empPosAndAppRemTimeRule(experienceList);
        // 学历信息，任命经历，排序
        List<Experience> eduInfo = getEduInfo(employeeId);

        // 任职信息
        List<Experience> preWork = getPreWork(employeeId);

        /**
         * 拆分实体，处理时间是否交叉，处理教育信息是否交叉
         */
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduInfo);
        /**
         * 若教育信息与处理后的经历信息重复则，移除掉该教育信息
         */
        List<Experience> toRepeatEdu = AppointUtils.toRepeat(eduInfo, handleList);

        /**
         * 将处理好的经历及事边工作整合成一个集合，并按规则排序生成简历。
         */
        List<Experience> resumeExpList = new ArrayList<>(10);
        // Education and previous work always come before the processed experiences, so the final
        // order is not one global date sort.
        List<Experience> sortExperienceList = sortEduAndPreWork(toRepeatEdu, preWork);
        resumeExpList.addAll(sortExperienceList);
        List<Experience> handleExpList = AppointUtils.generateHandleExpList(handleList);
        resumeExpList.addAll(handleExpList);
        return resumeExpList;
    }

    /**
     * 获取家庭成员信息
     * @param employeeId 人员ID
     * @return 家庭成员数据
     */
    public static List<DynamicObject> getFamilyMemberInfo(Long employeeId) {
        // The single id is wrapped in a list for the batch query. The map lookup returns null when
        // the service has no entry for this employee, and getFamilyMemberList treats that as no
        // members.
        List<Long> employeeIds = new ArrayList<>();
        employeeIds.add(employeeId);
        Map<Long, List<DynamicObject>> familymembDOMaps = IEmployeeWrapperService.getInstance().queryEmployeFamilymemb(employeeIds, null);
        return familymembDOMaps.get(employeeId);
    }

    /**
     * 获取家庭成员列表
     * @param employeeId 人员ID
     * @return List<FamilyMember> 家庭成员
     */
    public static List<FamilyMember> getFamilyMemberList(Long employeeId) {
        List<FamilyMember> memberList = new ArrayList<>(10);
        List<DynamicObject> familyMemberInfos = getFamilyMemberInfo(employeeId);
        // A null or empty result yields an empty, modifiable list rather than null.
        if (HRObjectUtils.isEmpty(familyMemberInfos) || familyMemberInfos.size() == 0) {
            return memberList;
        }
        for (DynamicObject familyMemberDO : familyMemberInfos) {
            FamilyMember familyMember = new FamilyMember();

            // 称谓
            String familyMemberShip = familyMemberDO.get("familymembship.name") == null ? "" : familyMemberDO.getString("familymembship.name");
            familyMember.setChengWei(familyMemberShip);

            // 姓名
            String name = familyMemberDO.get("name") == null ? "" : familyMemberDO.getString("name");
            familyMember.setXingMing(name);

            // 工作单位及职务
            String workUnit = familyMemberDO.get("workunit") == null ? "" : familyMemberDO.getString("workunit");
            String job = familyMemberDO.get("job") == null ? "" : familyMemberDO.getString("job");
            // Work unit and job are joined with no separator, so "A" and "B" become "AB"; if both
            // are missing the field is "".
            familyMember.setGongZuoDanWeiJiZhiWu(workUnit + job);

            // 政治面貌
            String politicalStatus = familyMemberDO.get("politicalstatus") == null ? "" : familyMemberDO.getString("politicalstatus.name");
            familyMember.setZhengZhiMianMao(politicalStatus);

            Date birthdayDate = familyMemberDO.getDate("birthday");
            // 出生日期
            String birthday = birthdayDate == null ? "" : HRDateTimeUtils.format(birthdayDate, "yyyyMM");
            familyMember.setChuShengRiQi(birthday);

            //最后修改时间
            Date date = familyMemberDO.getDate("modifytime");
            // A missing modifytime falls back to the current time, so the field is always filled
            // in "yyyy-MM-dd HH:mm:ss" form.
            String modifytime = HRDateTimeUtils.format(date != null ? date : new Date(), "yyyy-MM-dd HH:mm:ss");
            familyMember.setModifytime(modifytime);
            memberList.add(familyMember);
        }
        return memberList;
    }


    /**
     * 返回新的排序经历
     * @param oldExpList 排序前的经历
     * @param newExpList 复核后的经历
     * @return 返回排序后的经历
     */
    public static List<Experience> comResumeExpList(List<Experience> oldExpList, List<Experience> newExpList) {
        List<Experience> retrunExpList = new ArrayList<>(1);
        // A null or empty new list returns the old list itself, not a copy; otherwise a new list
        // is built.
        if (newExpList == null || newExpList.isEmpty()) {
            return oldExpList;
        }
        // The cutoff is the lexically greatest start string in the new list; every new entry must
        // have a non-null start.
        String maxStartDateTime = newExpList.get(0).getStartDateTime();
        for (Experience newExp : newExpList) {
            if (newExp.getStartDateTime().compareTo(maxStartDateTime) > 0) {
                maxStartDateTime = newExp.getStartDateTime();
            }
        }

        LOG.info("AppointEditorHelper comResumeExpList maxStartDateTime is:{}", maxStartDateTime);

        for (Experience oldExp : oldExpList) {
            // 起始日期和结束日期都小于复核后的 舍弃
            if (oldExp.getStartDateTime().compareTo(maxStartDateTime) >= 0 || oldExp.getEndDateTime().compareTo(maxStartDateTime) >= 0) {
                retrunExpList.add(oldExp);
            }
        }
        return retrunExpList;
    }

    /**
     * 时间转化
     * @param date 时间
     * @param curPattern 格式
     * @return String
     */
    public static String getFormatTime(Date date, String curPattern) {
        // A null date and a formatting failure both give seven spaces, the width of "yyyy.MM", so
        // resume date columns stay aligned.
        if (date == null) {
            return "       ";
        }
        String format;
        try {
            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "       ";
            LOG.error("getFormatTime error:", ex);
        }
        return format;
    }

    /**
     * Builds one education experience per record that has an admission date and an education id in
     * EDUCATION_RANGE; other records are logged and skipped. An empty or null service result
     * returns an empty list.
     */
    private static List<Experience> getEduInfo(Long employeeId) {
        List<Experience> eduList = new ArrayList<>(10);
        List<Map<String, Object>> eduInfoList = AppointExternalService.getEducationalInfo(employeeId);
        if (CollectionUtils.isEmpty(eduInfoList)) {
            return eduList;
        }
        // 拼接
        for (Map<String, Object> resultMap : eduInfoList) {
            String graduateSchool = getValue(resultMap, "graduateschool");
            String schoolRecord = getValue(resultMap, "schoolrecord");
            String collegeDepartment = getValue(resultMap, "collegedepartment");
            String major = getValue(resultMap, "major");
            String secondMajor = getValue(resultMap, "secondmajor");
            String educationId = getValue(resultMap, "education_id");
            String degree = getValue(resultMap, "degree");
            String eduNature = getValue(resultMap, "edunature");
            // A missing school id counts as 0. When the id equals the fixed constant below, the
            // schoolrecord text replaces the graduate school name in the resume.
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0L
                : Long.parseLong(resultMap.get("graduateschool_id").toString());
            String resumeSchool = graduateSchool;
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }

            Date admissionDate = (Date) resultMap.get("admissiondate");
            if (admissionDate != null && ArrayUtils.contains(AppointEditorConstants.EDUCATION_RANGE, educationId)) {
                String startDate = HRDateTimeUtils.format(admissionDate, "yyyy.MM");
                Date graduationDate = (Date) resultMap.get("gradutiondate");
                // A missing graduation date, or one that formats the same as the system maximum
                // date, becomes seven spaces so the entry reads as open-ended.
                String endDate = graduationDate == null ? "       " : HRDateTimeUtils.format(graduationDate, "yyyy.MM");
                if (HRStringUtils.equals(endDate, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM"))) {
                    endDate = "       ";
                }
                String resumeVal = resumeSchool + collegeDepartment;
                // 专业信息，是否有第一专业。第二专业
                if (!HRStringUtils.isBlank(major) && !HRStringUtils.isBlank(secondMajor)) {
                    resumeVal = resumeVal + major + ResManager.loadKDString("专业", "AppointEditorHelper_15", "sihc-soebs-business", new Object[0]);
                    resumeVal = resumeVal + secondMajor + ResManager.loadKDString("专业", "AppointEditorHelper_15", "sihc-soebs-business", new Object[0]);
                }

                if (HRStringUtils.isBlank(major) && !HRStringUtils.isBlank(secondMajor)) {
                    resumeVal = resumeVal + secondMajor + ResManager.loadKDString("专业", "AppointEditorHelper_15", "sihc-soebs-business", new Object[0]);
                }

                if (!HRStringUtils.isBlank(major) && HRStringUtils.isBlank(secondMajor)) {
                    resumeVal = resumeVal + major + ResManager.loadKDString("专业", "AppointEditorHelper_15", "sihc-soebs-business", new Object[0]);
                }
                // The study-nature text and its 学习 suffix are always appended, even when eduNature
                // is empty, while the degree clause is added only when a degree exists.
                resumeVal = resumeVal + eduNature + ResManager.loadKDString("学习", "AppointEditorHelper_12", "sihc-soebs-business", new Object[0]);
                if (!HRStringUtils.isBlank(degree)) {
                    resumeVal = resumeVal + ResManager.loadKDString("，获", "AppointEditorHelper_18", "sihc-soebs-business", new Object[0]) + degree + ResManager.loadKDString("学位", "AppointEditorHelper_13", "sihc-soebs-business", new Object[0]);
                }
                // The display text is "start--end", then two spaces and the description, followed
                // by '+' and the same description again. For example, starts "yyyy.MM", end blank,
                // description D gives "yyyy.MM--" plus seven spaces, two spaces and "D+D".
                String exp = startDate + "--" + endDate + "  " + resumeVal + '+' + resumeVal;
                // Each entry gets the fixed type "1030" and conType "0", and keeps its edu nature
                // for the later education handling.
                Experience experience = new Experience(startDate, endDate, exp, "1030");
                // 来源类型
                experience.setConType("0");
                experience.setEduNature(eduNature);
                eduList.add(experience);
            } else {
                LOG.error("AppointEditorHelper getEduInfo admissionDate personId:{}", employeeId);
            }
        }
        // 排序
        eduList = eduList.stream().sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime)).collect(Collectors.toList());
        return eduList;
    }
}
