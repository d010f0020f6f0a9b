/*
 * Builds the list and text fields of a cadre CV from a source map keyed by table name, such as
 * "hrpi_preworkexp", "hrpi_pereduexp", "hrpi_empposorgrel" and "hrpi_person". The static get
 * methods turn each record list into Experience or CadreFieldFamMember objects, reformatting dates
 * from yyyy-MM-dd to yyyy.MM. Several of them blank an end date that equals the system maximum
 * date. The set...Handle methods read the same source map from a CadreCVDataContext and write
 * fields onto its CV DynamicObject, and some of those writes happen only when the shared change
 * service's comparison returns true. Every method reads record values through getValue, which
 * turns absent or null values into "".
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.service.cadrecv.CadreCVDataContext;
import kd.sihc.soebs.business.common.constants.SOEBSDateUtils;
import kd.sihc.soebs.business.domain.appointeditor.AppointUtils;
import kd.sihc.soebs.business.domain.cadrecv.CadreCVDataChangeService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.AppRemRelDistinctUtil;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soebs.common.constants.resume.CadreFieldFamMember;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public abstract class CadreFieldService {
	
	/**
	 * Shared logger; getFormatTime writes date parse failures here instead of throwing them.
	 */
	protected static final Log log = LogFactory.getLog(CadreFieldService.class);
	
    /**
     * One instance shared by all handle methods; its compareSingle2SingleFields result decides
     * whether workunit/position, marriagestatus and firstworktimeunit are overwritten.
     */
    private static final CadreCVDataChangeService service = new CadreCVDataChangeService();

    /**
     * Turns "hrpi_preworkexp" records into Experience entries of type "1040", with the witness
     * passed through. Records with a blank startdate are dropped. A missing list gives an empty
     * list rather than null.
     */
    public static List<Experience> getPreWorkExp(Map<String, Object> resumeSource){
        List<Map<String, Object>> preWorkExp = (List<Map<String, Object>>)resumeSource.get("hrpi_preworkexp");
        List<Experience> preWorkList = new ArrayList<>(10);
        if(CollectionUtils.isEmpty(preWorkExp)){
            return preWorkList;
        }
        for(Map<String, Object> preWork : preWorkExp ){
            String startDate = getValue(preWork,"startdate");
            if(StringUtils.isBlank(startDate)){
                continue;
            }
            // 开始时间
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            // 结束时间
            String endDate = getValue(preWork,"enddate");
            // Seven spaces stand in for an open end date; that is the same width as a "yyyy.MM"
            // value, for example "2018.06".
            String endDateTime = StringUtils.isBlank(endDate) ? "       " : getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            // An end date that formats to the same month as the system maximum date is also
            // treated as open and blanked.
            if(HRStringUtils.equals(endDateTime, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(),"yyyy.MM"))){
                endDateTime = "       ";
            }
            // 工作单位
            String company = getValue(preWork,"unitname");
            String positionName = getValue(preWork, "position");
            String department = getValue(preWork, "department");
            String witness = getValue(preWork, "witness");
            // Text order is unit, then department, then position, joined with no separator.
            // Missing parts add nothing, because getValue yields "" rather than "null".
            String preWorkExperience = company + department + positionName;
            // 从工作经历中获取
            Experience experience = new Experience(startDateTime,endDateTime,preWorkExperience,"1040",witness);
            String id = getValue(preWork,"id");
            experience.setId(id);
            preWorkList.add(experience);
        }
        // 按开始时间排序
        preWorkList = preWorkList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());
        return preWorkList;
    }

    /**
     * Merges employment records and appointment records into one work history.
     * AppRemRelDistinctUtil removes overlaps between the two lists, and the result is sorted by
     * start and then by end. AppointUtils.generateHandleList then builds the handle list, and
     * generateWorkExp fills each entry's text.
     */
    public static List<Experience> getWorkExp(Map<String, Object> resumeSource){
        List<Experience> empPosOrg = getEmpPosOrg(resumeSource);
        List<Experience> appRem = getAppointRem(resumeSource);
        List<Experience> experienceList = ServiceFactory.getService(AppRemRelDistinctUtil.class).distinctExperience(empPosOrg, appRem);
        // The end comparison is on strings. A seven-space open end from getEmpPosOrg sorts before
        // any digit-led date, while an open appointment carries the max-date month and sorts last.
        List<Experience> sortedList = experienceList.stream()
                .sorted(Comparator.comparing(Experience::getStartDateTime).thenComparing(Experience::getEndDateTime))
                .collect(Collectors.toList());
        List<Experience> handleList = AppointUtils.generateHandleList(sortedList, new ArrayList<>(1));

        List<Experience> workExpList = generateWorkExp(handleList);

        return workExpList;
    }

    /**
     * Turns "hrpi_pereduexp" records into Experience entries of type "1030", sorted by admission
     * month. Records without an admissiondate are skipped.
     */
    public static List<Experience> getEduExp(Map<String, Object> resumeSource){
        List<Experience> eduExpList = new ArrayList<>(10);
        List<Map<String, Object>> eduInfoList = (List<Map<String, Object>>)resumeSource.get("hrpi_pereduexp");
        if(CollectionUtils.isEmpty(eduInfoList)){
            return eduExpList;
        }
        for(Map<String, Object> resultMap : eduInfoList ){
            // 毕业院校
            String graduateSchool = getValue(resultMap,"graduateschool");
            String schoolRecord = getValue(resultMap,"schoolrecord");
            String collegeDepartment = getValue(resultMap,"collegedepartment");
            String major = getValue(resultMap,"major");
            String secondMajor = getValue(resultMap,"secondmajor");

            // The id must be absent or numeric, because Long.parseLong throws on any other text.
            // The parse runs before the admission-date check, so it also applies to records that
            // are skipped later.
            long graduateSchoolId = resultMap.get("graduateschool_id") == null ? 0L :
                    Long.parseLong(resultMap.get("graduateschool_id").toString());

            String resumeSchool = graduateSchool;
            // When graduateschool_id equals this one fixed id, the text shows schoolrecord instead
            // of graduateschool.
            if (graduateSchoolId == 1386848073895945216L) {
                resumeSchool = schoolRecord;
            }

            // Dates here are read as Date objects rather than through getValue, which would only
            // give Date.toString text.
            Date admissionDate = (Date) resultMap.get("admissiondate");
            if(admissionDate == null){
                continue;
            }
            // 开始时间
            String startDate = HRDateTimeUtils.format(admissionDate,"yyyy.MM");
            // 结束时间
            Date graduationDate = (Date) resultMap.get("gradutiondate");
            String endDate = graduationDate == null ? "       " :
                    HRDateTimeUtils.format(graduationDate,"yyyy.MM");
            if(HRStringUtils.equals(endDate, SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(),"yyyy.MM"))){
                endDate = "       ";
            }

            if (!HRStringUtils.isBlank(secondMajor)) {
                // A second major is joined with '、'. For example, major "Law" and secondmajor
                // "Economics" give "Law、Economics"; a blank second major adds nothing.
                secondMajor = '、' + secondMajor;
            }

            String resumeVal = resumeSchool + collegeDepartment + major + secondMajor;

            Experience experience = new Experience(startDate,endDate,resumeVal,"1030");
            String id = getValue(resultMap, "id");
            experience.setId(id);
            eduExpList.add(experience);
        }

        eduExpList = eduExpList.stream().sorted(Comparator.comparing(Experience::getStartDateTime)).collect(Collectors.toList());

        return eduExpList;
    }

    /*(根据原数据中的家庭成员进行赋值 家庭成员的id，家庭成员关系，姓名，工作单位职务，政治面貌,出生日期 */
    public static List<CadreFieldFamMember> getFamilyMember(Map<String, Object> resumeSource){
        // Copies each "hrpi_familymemb" record into a CadreFieldFamMember in source order, without
        // sorting. Each record must carry a numeric familymembship_id, because Long.valueOf is
        // applied to it with no blank check. The political status is set only when its id is
        // present.
        List<CadreFieldFamMember> appointFamilyList = new ArrayList<>(10);
        List<Map<String, Object>> familyMemberList = (List<Map<String, Object>>)resumeSource.get("hrpi_familymemb");
        if(CollectionUtils.isEmpty(familyMemberList)){
            return appointFamilyList;
        }
        for(Map<String, Object> resultMap : familyMemberList ){
            CadreFieldFamMember cadreFieldFamMember = new CadreFieldFamMember();
            Long familyMemberShipId = Long.valueOf(getValue(resultMap,"familymembship_id"));
            cadreFieldFamMember.setFamilyMemShipId(familyMemberShipId);
            String familyMemberShip = getValue(resultMap,"familymembship");
            cadreFieldFamMember.setFamilyMemShip(familyMemberShip);
            String name = getValue(resultMap,"name");
            cadreFieldFamMember.setName(name);
            String workUnit = getValue(resultMap,"workunit");
            String job = getValue(resultMap,"job");
            // Work unit and job are joined with no separator into one field.
            cadreFieldFamMember.setWorkJob(workUnit + job);
            if(!HRStringUtils.isBlank(getValue(resultMap,"politicalstatus_id"))){
                Long politicalStatusId = Long.valueOf(getValue(resultMap,"politicalstatus_id"));
                cadreFieldFamMember.setPoliticalStatus(politicalStatusId);
            }
            Date birthdayDate = (Date) resultMap.get("birthday");
            cadreFieldFamMember.setBirthday(birthdayDate);

            String id = getValue(resultMap,"id");
            cadreFieldFamMember.setId(id);

            appointFamilyList.add(cadreFieldFamMember);
        }
        return appointFamilyList;
    }

    /**
     * Fills each Experience's single-line text from its appointment map and returns the same list
     * after changing it in place.
     */
    private static List<Experience> generateWorkExp(List<Experience> handleList) {
        for (Experience experience : handleList) {
            // 工作履历：职务职称（任免单位、任免职务名称、任免职务等级；任免单位、任免职务名称、任免职务等级）+“、”
            StringBuilder resumeStr = new StringBuilder();
            // Each time key is followed by its unit-and-post pairs joined by '、', and groups are
            // separated by '，'. For example, {"2019.01": {"OrgA": "Director"}} appends
            // "2019.01OrgA Director、"; the trailing '、' is swapped for '，', and that comma is then
            // removed at the end.
            for (Map.Entry<String, Map<String, String>> entry : experience.getAppointExp().entrySet()) {
                //key是时间，不同时间用，分开
                resumeStr.append(entry.getKey());
                for (Map.Entry<String, String> subEntry : entry.getValue().entrySet()) {
                    resumeStr.append(subEntry.getKey()).append(subEntry.getValue()).append('、');
                }
                // Replaces the last '、' of the current group with the group separator '，'.
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1)).append('，');
            }
            // Drops the separator after the final group.
            resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));
            boolean partflag = false;
            // Part-time posts are appended in a localized "（其间：" block. Each post is written as
            // its time key, two spaces, the localized "兼任" label, the unit and post, and a '，'.
            if(experience.getPartAppointExp() != null){
                partflag = true;
                resumeStr.append(ResManager.loadKDString("（其间：","AppointUtils_2"
                        , "sihc-soebs-business", new Object[0]));
                for (Map.Entry<String, Map<String, String>> partentry : experience.getPartAppointExp().entrySet()) {
                    for (Map.Entry<String, String> subentry : partentry.getValue().entrySet()) {
                        resumeStr.append(partentry.getKey());
                        resumeStr.append("  ");
                        resumeStr.append(ResManager.loadKDString("兼任","AppointUtils_1"
                                , "sihc-soebs-business", new Object[0]));
                        resumeStr.append(subentry.getKey()).append(subentry.getValue()).append('，');
                    }
                }
            }

            // Swaps the last '，' of the part-time block for a closing '）'.
            if(partflag){
                resumeStr = new StringBuilder(resumeStr.substring(0, resumeStr.length() - 1));
                resumeStr.append('）');
            }

            experience.setSinExperience(resumeStr.toString());
            // 截止时间为系统最大日期的替换为"       "
            if(SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(),"yyyy.MM").equals(experience.getEndDateTime())){
                experience.setEndDateTime("       ");
            }



        }
        return handleList;
    }

    //根据原数据中HRPI基础信息-雇佣关系异动(hrpi_empposorgrel)进行赋值 ：开始时间，结束时间，单位类型，行政组织，岗位，人员类型
    private static List<Experience> getEmpPosOrg(Map<String, Object> resumeSource){
        // Reads "hrpi_empposorgrel" records into Experience entries, keeping the whole source map
        // on each entry. An open end date becomes seven spaces here, unlike getAppointRem, which
        // keeps the max-date month.
        List<Map<String, String>> empSourceList = (List<Map<String, String>>) resumeSource.get("hrpi_empposorgrel");
        List<Experience> empList = new ArrayList<>(10);
        if(empSourceList == null || empSourceList.size() == 0){
            return empList;
        }
        // Sorts on the raw "yyyy-MM-dd" start strings. Records with a blank start sort first and
        // are then skipped in the loop.
        List<Map<String, String>> sortedList =
                empSourceList.stream().sorted(Comparator.comparing(a -> getValue(a, "startdate"))).collect(Collectors.toList());
        for (Map<String, String> map : sortedList) {
            // 开始时间
            String startDate = getValue(map, "startdate");
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            // 结束时间
            String endDate = getValue(map, "enddate");
            String endDateTime = StringUtils.isBlank(endDate) ? "       " :
                    getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");

            String company = getValue(map, "company");
            String adminOrg = getValue(map, "adminorg");
            // 取岗位，如果岗位为空则取职位
            String positionName = "";
            positionName = getValue(map, "position");
            // When no position is given, the job name is used instead.
            if(HRStringUtils.isEmpty(positionName)){
                positionName = getValue(map, "job");
            }
            String posType = getValue(map, "postype_id");
            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);
            String id = getValue(map, "id");
            empExperience.setId(id);
            empList.add(empExperience);
        }
        return empList;
    }

    /**
     * Reads "hrpi_appointremoverel" records, using appointdate as the start and dismissdate as the
     * end. No sorting happens here, because getWorkExp sorts the merged list.
     */
    public static List<Experience> getAppointRem(Map<String, Object> resumeSource){
        List<Map<String, String>> appRemSourceList = (List<Map<String, String>>) resumeSource.get("hrpi_appointremoverel");
        List<Experience> appRemList = new ArrayList<>(10);
        if(appRemSourceList == null || appRemSourceList.size() == 0){
            return appRemList;
        }
        for (Map<String, String> map : appRemSourceList) {
            // 开始时间
            String startDate = getValue(map, "appointdate");
            if (StringUtils.isBlank(startDate)) {
                continue;
            }
            String startDateTime = getFormatTime(startDate, "yyyy-MM-dd", "yyyy.MM");
            String endDate = getValue(map, "dismissdate");
            // A missing dismiss date becomes the system maximum month rather than blanks, so
            // generateWorkExp can recognise it and blank it after sorting.
            String endDateTime = StringUtils.isBlank(endDate) ?
                    SOEBSDateUtils.getFormatTimeByDate(HRDateTimeUtils.getSysMaxDate(), "yyyy.MM") :
                    getFormatTime(endDate, "yyyy-MM-dd", "yyyy.MM");
            String company = getValue(map, "company");
            String adminOrg = getValue(map, "adminorg");

            String positionName = "";
            positionName = getValue(map, "position");
            if(HRStringUtils.isEmpty(positionName)){
                positionName = getValue(map, "job");
            }

            String posType = getValue(map, "postype_id");

            Experience empExperience = new Experience(startDateTime, endDateTime, company, adminOrg, positionName, posType, map);

            String id = getValue(map, "id");
            empExperience.setId(id);
            appRemList.add(empExperience);
        }
        return appRemList;
    }

    /**
     * Reformats a date string between two patterns; for example, "2020-07-15" with yyyy-MM-dd to
     * yyyy.MM gives "2020.07". Blank input returns "". A parse failure is logged and also returns
     * "", so the caller keeps the record with an empty date.
     */
    private static String getFormatTime(String timeStr, String originPattern, String curPattern) {
        if (StringUtils.isBlank(timeStr)) {
            return "";
        }
        String format;
        try {
            Date date = HRDateTimeUtils.parseDate(timeStr, originPattern);

            format = HRDateTimeUtils.format(date, curPattern);
        } catch (Exception ex) {
            format = "";
            log.error("getFormatTime error:", ex);
        }

        return format;
    }

    // 任职单位、职务具体信息
    public static void setEmpPosOrgRelInfoHandle(CadreCVDataContext context) {
        // Sets the CV's current work unit and position from the employment records.
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        List<Map<String, Object>> empPosList = (List<Map<String, Object>>) infoMap.get("hrpi_empposorgrel");
        if (CollectionUtils.isEmpty(empPosList)) {
            return;
        }

        // Each record's assignment_id must be a Long object, because it is cast directly.
        List<Long> assignmentIds =
                empPosList.stream().map(empPosMap -> ((Long) empPosMap.get("assignment_id"))).collect(Collectors.toList());
        DynamicObject[] assignmentsByIds = IAssignmentWrapperService.getInstance().queryAssignmentsByIds(assignmentIds,
                "id,isprimary,assignmentstatus");
        // An assignment counts only when isprimary is true and its assignmentstatus is "1" or "3".
        // Ids that the query does not return give null in later lookups and fail the filter.
        Map<Long, Boolean> assignmentMap = Arrays.stream(assignmentsByIds)
                .collect(Collectors.toMap(assignment -> assignment.getLong("id"),
                        assignment -> assignment.getBoolean("isprimary")
                                && ("1".equals(assignment.getString("assignmentstatus"))
                                || "3".equals(assignment.getString("assignmentstatus")))));
        // 获取人员类型为任职且任免标识为正式现任
        Map<String, Object> empPos = empPosList.stream()
                .filter(empPosMap ->
                        "1010".equals(getValue(empPosMap, "postype_id"))
                        && HRStringUtils.equals("true", getValue(empPosMap, "isprimary"))
                        && Boolean.TRUE.equals(assignmentMap.get((Long) empPosMap.get("assignment_id"))))
                .max(Comparator.comparing(empPosMap -> ((Date) empPosMap.get("enddate"))))
                .orElseGet(HashMap::new);
        // empPos is the record with the latest enddate among those with postype_id "1010",
        // isprimary "true" and a qualifying assignment. When no record matches, it is an empty
        // map, so company and position read as "".
        String positionName = "";
        String company = getValue(empPos, "company");
        // 取岗位，如果岗位为空则取职位
        positionName = getValue(empPos, "position");
        if (HRStringUtils.isEmpty(positionName)) {
            positionName = getValue(empPos, "job");
        }
        // The workunit and position fields are written only when the change service reports that
        // the "workunitposition" field should be updated from empPos.
        if(service.compareSingle2SingleFields(cadreCVDyn,"workunitposition",empPos)){
            cadreCVDyn.set("workunit", new LocaleString(company));
            cadreCVDyn.set("position", new LocaleString(positionName));
        }
    }
    
    /**
     * Overwrites nativeplace and birthplace from "hrpi_perregion" whenever that map is non-empty.
     * Missing keys are written as empty LocaleStrings.
     */
    public static void setPersonRegionHandle(CadreCVDataContext context) {
    	Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        Map<String, Object> personRegionMap = (Map<String, Object>) infoMap.get("hrpi_perregion");
        if (MapUtils.isEmpty(personRegionMap)) {
        	return;
        }
        
        cadreCVDyn.set("nativeplace", new LocaleString(getValue(personRegionMap,"nativeplace")));
        cadreCVDyn.set("birthplace", new LocaleString(getValue(personRegionMap,"birthplace")));
        
    }

    /**
     * Copies personal fields from three independent source maps: "hrpi_person",
     * "soecs_cafilenontsprop" and "soebs_appediform". Each map is skipped when absent, leaving its
     * target fields untouched.
     */
    public static void setPersonInfoHandle(CadreCVDataContext context){
        Map<String, Object> infoMap = context.getDataSource();
        DynamicObject cadreCVDyn = context.getCadreCVDyn();
        Map<String, Object> personInfoMap = (Map<String, Object>)infoMap.get("hrpi_person");
        if(personInfoMap != null){
            Object fullName = new LocaleString(getValue(personInfoMap, "name"));
            cadreCVDyn.set("fullname", fullName);

            Object formerName = new LocaleString(getValue(personInfoMap, "formername"));
            cadreCVDyn.set("formername", formerName);

            // folk_id is stored under the "flok" field as a Long. It is null when the id is empty
            // and must be numeric otherwise.
            Object flok = StringUtils.isEmpty(getValue(personInfoMap, "folk_id")) ?
                    null : Long.valueOf(getValue(personInfoMap, "folk_id"));
            cadreCVDyn.set("flok", flok);

            Object healthStatus = new LocaleString(getValue(personInfoMap, "healthstatus"));
            cadreCVDyn.set("healthstatus", healthStatus);


            if(service.compareSingle2SingleFields(cadreCVDyn,"marriagestatus",personInfoMap)){
                Object marriageStatus = new LocaleString(getValue(personInfoMap, "marriagestatus"));
                cadreCVDyn.set("marriagestatus", marriageStatus);
            }

        }

        Map<String, Object> cadInfoMap = (Map<String, Object>)infoMap.get("soecs_cafilenontsprop");
        if(cadInfoMap != null){
            Object birthday = cadInfoMap.get("birthday");
            // birthday is copied as the raw object, not as text.
            cadreCVDyn.set("birthday", birthday);
        }

        Map<String, Object> appEdiFormMap = (Map<String, Object>) infoMap.get("soebs_appediform");
        if(appEdiFormMap != null){
            // gendertext and idnumber are written as plain strings rather than LocaleStrings.
            Object genderText = getValue(appEdiFormMap, "gendertext");
            cadreCVDyn.set("gendertext", genderText);

            Object idnumber = getValue(appEdiFormMap, "idnumber");
            cadreCVDyn.set("idnumber", idnumber);

            Object workunitposition = new LocaleString(getValue(appEdiFormMap, "workunitposition"));
            cadreCVDyn.set("workunitposition", workunitposition);

            if(service.compareSingle2SingleFields(cadreCVDyn,"firstworktimeunit",appEdiFormMap)){
                Object firstWorkTimeUnit = new LocaleString(getValue(appEdiFormMap, "firstworktimeunit"));
                cadreCVDyn.set("firstworktimeunit", firstWorkTimeUnit);
            }

            String headIsEdit = cadreCVDyn.getString("headisedit");
            // The head portrait is replaced only when headisedit is empty or "0"; any other value
            // keeps the portrait already on the CV.
            if(HRStringUtils.isEmpty(headIsEdit) || HRStringUtils.equals("0", headIsEdit)){
                Object headportrait = getValue(appEdiFormMap, "headportrait");
                cadreCVDyn.set("headportrait", headportrait);
            }
            
        }
    }

    /**
     * Reads one value as text from a Map or a DynamicObject. It returns "" for a null holder, a
     * null or absent value, or any other holder type. Non-string values come back through
     * toString, so a Long id of 1010 gives "1010", which the callers compare against or parse
     * again.
     */
    public static String getValue(Object obj,String valName){
        if(obj == null){
            return "";
        }
        if(obj instanceof Map){
            Map map = (Map)obj;
            return map.get(valName) == null ? "" : map.get(valName).toString();
        }else if(obj instanceof DynamicObject){
            DynamicObject dynamicObject = (DynamicObject)obj;
            return dynamicObject.get(valName) == null ? "" : dynamicObject.get(valName).toString();
        }
        return "";
    }
}
