/*
 * Static read-only lookups that gather an employee's data for appointment editing and return most
 * of it as plain maps or arrays. Most methods resolve the employee through the wrapper-service
 * singletons, then copy selected fields into string-keyed maps so that callers never handle the
 * underlying entities. Position and appointment history are fetched by the employee's global
 * person id, not by the employee id. The other lookups go to base service helpers for individual
 * entities, a remote person service, system parameters and a remote identity check. No method
 * keeps state between calls apart from the shared helpers and filters.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.impl.EmployeeWrapperServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Has no instance state, so creating it only gives access to the static methods.
 */
public class AppointExternalService {

    private static final Log logger = LogFactory.getLog(AppointExternalService.class);

    public AppointExternalService() {
    }

    /**
     * The shared helpers and filters are built once, when the class loads, and are reused by every
     * call.
     */
    private static final HRBaseServiceHelper HRPI_EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");

    private static final HRBaseServiceHelper PERFORMANCE_HELPER = new HRBaseServiceHelper("tdcs_performance");

    private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER =
        new HRBaseServiceHelper("hrpi_appointremoverel");

    /**
     * The three filters below are used together only in getAppRemRelByEmployeeId, to keep rows
     * that are current, in effect and whose business status is "1".
     */
    private static final QFilter IS_CURRENT_VERSION = new QFilter("iscurrentversion", QCP.equals, '1');
    private static final QFilter EFFECTIVE_DATA_STATUS = new QFilter("datastatus", QCP.equals, "1");
    private static final QFilter BUSINESS_STATUS_FILTER = new QFilter("businessstatus", QCP.equals, "1");

    /**
     * Returns an empty string, never null, when the referenced object is absent, so map values
     * built from references stay non-null.
     */
    private static String getDynamicObjectField(DynamicObject dynObj, String field) {
        return Optional.ofNullable(dynObj).map(item -> item.getString(field)).orElse("");
    }

    /**
     * Returns position and organisation rows for every employment of the person behind this
     * employee, keyed by global person id, one map per relation row.
     */
    public static List<Map<String, Object>> getEmpPosOrgInfo(Long employeeId) {
        List<Map<String, Object>> list = Lists.newArrayListWithCapacity(16);
        DynamicObject employee = IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId);
        logger.info("unittest.employeeId:{}", employeeId);
        // An unknown employee gets a mutable empty list here, unlike getAppointRemoveRelDyn, which
        // returns an immutable one.
        if (employee == null) {
            return list;
        }
        // Relations are looked up by global person, so rows from the person's other employee
        // records are included too.
        Long globalPersonId = employee.getLong("globalperson.id");
        DynamicObject[] empPosOrgRelList =
            IEmpposorgrelWrapperService.getInstance().queryAllEmpposorgrelByGlobalPersonId(globalPersonId, null);
        if (HRObjectUtils.isEmpty(empPosOrgRelList)) {
            return list;
        }
        for (DynamicObject dynObj : empPosOrgRelList) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("startdate", dynObj.get("startdate"));
            map.put("enddate", dynObj.get("enddate"));
            map.put("id", dynObj.get("id"));
            map.put("company", getDynamicObjectField(dynObj.getDynamicObject("company"), "name"));
            map.put("adminorg", getDynamicObjectField(dynObj.getDynamicObject("adminorg"), "name"));
            // "postype.id" is kept as a string, because getDynamicObjectField reads it with
            // getString.
            map.put("postype.id", getDynamicObjectField(dynObj.getDynamicObject("postype"), "id"));
            map.put("position", getDynamicObjectField(dynObj.getDynamicObject("position"), "name"));
            map.put("job", getDynamicObjectField(dynObj.getDynamicObject("job"), "name"));
            map.put("isprimary", dynObj.getString("isprimary"));
            map.put("assignmentstatus", dynObj.getString("assignment.assignmentstatus"));
            map.put("assignmentisprimary", dynObj.getString("assignment.isprimary"));
            map.put("orgrelseq", dynObj.getString("orgrelseq"));
            list.add(map);
        }
        return list;
    }

    /**
     * Builds one map per appointment or removal record of the employee's global person, and maps
     * appointdate and dismissdate to the same startdate and enddate keys that getEmpPosOrgInfo
     * uses.
     */
    public static List<Map<String, Object>> getAppointRemoveRelDyn(Long employeeId) {
        DynamicObject employee = IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId);
        if (employee == null) {
            // Collections.emptyList is immutable, so callers must not add to an empty result.
            return Collections.emptyList();
        }
        Long globalPersonId = employee.getLong("globalperson.id");
        DynamicObject[] appointRemoveDOs =
            IAppointRemoveRelWrapperService.getInstance().getAllAppointRemoveRelByPId(globalPersonId, null);
        if (Objects.isNull(appointRemoveDOs) || appointRemoveDOs.length == 0) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> list = Lists.newArrayListWithCapacity(appointRemoveDOs.length);
        for (DynamicObject dynObj : appointRemoveDOs) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("startdate", dynObj.get("appointdate"));
            map.put("enddate", dynObj.get("dismissdate"));
            map.put("company", getDynamicObjectField(dynObj.getDynamicObject("company"), "name"));
            map.put("adminorg", getDynamicObjectField(dynObj.getDynamicObject("adminorg"), "name"));
            map.put("position", getDynamicObjectField(dynObj.getDynamicObject("position"), "name"));
            map.put("postype.id", getDynamicObjectField(dynObj.getDynamicObject("postype"), "id"));
            map.put("job", getDynamicObjectField(dynObj.getDynamicObject("job"), "name"));
            // empposrel_id links each appointment row back to an id from getEmpPosOrgInfo, or to
            // "" when the row has no linked relation.
            map.put("empposrel_id", getDynamicObjectField(dynObj.getDynamicObject("empposrel"), "id"));
            map.put("isprimappoint", dynObj.getString("isprimappoint"));
            list.add(map);
        }
        return list;
    }

    /**
     * Loads the employee's performance rows with only the listed fields.
     */
    public static DynamicObject[] getPerformance(long employeeId) {
        try {
            DynamicObject[] performancelist =
                PERFORMANCE_HELPER.load("id,employee,check_startdate,score,level,rangetype",
                    new QFilter[] {new QFilter("employee", QCP.equals, employeeId)});
            return performancelist;
        } catch (Exception exception) {
            logger.error("AppointExternalService getPerformance:", exception);
            return new DynamicObject[0];
        }
    }

    /**
     * Fills a map with the employee's basic personal fields and the date the employee started
     * work.
     */
    public static Map<String, Object> getPersonInfo(Long employeeId) {
        Map<String, Object> result = new HashMap<>(16);
        try {
            // A null employee leads to an exception on the first get, which is caught below, so
            // the caller gets an empty map. A failure later on leaves the map only partly filled.
            DynamicObject employeeDO = IEmployeeWrapperService.getInstance().queryEmployeeById(employeeId,
                "gender,birthday,name,empnumber,gender,folk,healthstatus");
            result.put("name", employeeDO.get("name"));
            result.put("number", employeeDO.get("empnumber"));
            result.put("gender", employeeDO.getLocaleString("gender.name").getLocaleValue());
            result.put("birthday", employeeDO.get("birthday"));
            result.put("folk", employeeDO.getString("folk.name"));
            result.put("healthstatus", employeeDO.getString("healthstatus.name"));
            // 参加工作时间
            result.put("beginservicedate", getJoinWorkTime(employeeId));
        } catch (Exception exception) {
            logger.error("AppointExternalService getPersonInfo:", exception);
        }
        return result;
    }

    /**
     * Finds the date the employee started work in two steps: first the primary assignment, then
     * the service-length record for that assignment's id.
     */
    public static String getJoinWorkTime(Long employeeId) {
        String joinworktime = "";
        try {
            DynamicObject assignmentByEmployee =
                IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(employeeId, "id");
            // Without a primary assignment the result is an empty string, and exceptions also
            // leave it empty.
            if (assignmentByEmployee == null) {
                return joinworktime;
            }
            Long assignmentMianId = assignmentByEmployee.getLong("id");
            DynamicObject comserviceyearDyn =
                IAssignmentWrapperService.getInstance().queryPerserlenByAssignmentId(assignmentMianId, "joinworktime");
            if (!HRObjectUtils.isEmpty(comserviceyearDyn)) {
                joinworktime = comserviceyearDyn.getString("joinworktime");
            }
        } catch (Exception exception) {
            logger.error("AppointExternalService getJoinWorkTime:", exception);
        }
        return joinworktime;
    }

    /**
     * Batch version of the personal lookup, with one map per employee the query returns, in the
     * order the returned map iterates.
     */
    public static List<Map<String, Object>> listPersonInfos(List<Long> employeeIds) {
        List<Map<String, Object>> returnMap = new ArrayList<>();
        EmployeeWrapperServiceImpl empService = new EmployeeWrapperServiceImpl();
        Map<Long, DynamicObject> employeeDOs = empService.queryEmployeeByIds(employeeIds, null);
        employeeDOs.forEach((key, employeeDO) -> {
            Map<String, Object> map = new HashMap<>(16);
            map.put("id", employeeDO.getLong("id"));
            map.put("name", employeeDO.getString("name"));
            map.put("folk", employeeDO.getString("folk.name"));
            map.put("gender", employeeDO.getString("gender.name"));
            // The start-of-work date is not looked up in batch. It is always an empty string here,
            // unlike the value getPersonInfo returns.
            map.put("beginservicedate", "");
            returnMap.add(map);
        });
        return returnMap;
    }

    /**
     * Delegates to the remote "hrpi" person service and casts its result to a map.
     */
    public static Map<String, Object> getPersonBaseInfo(Long personId) {
        return (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "getPersonBaseInfo", new Object[] {personId});
    }

    /**
     * Finds the employee with this number among rows that are the current version and have data
     * status "1", and loads only the id.
     */
    public static DynamicObject getPersonBaseInfoByNumber(String number) {
        return HRPI_EMPLOYEE.loadOne("id",
            new QFilter[] {new QFilter("empnumber", QCP.equals, number), new QFilter("iscurrentversion", QCP.equals, "1"),
                new QFilter("datastatus", QCP.equals, "1")});
    }

    /**
     * Reads an application parameter for the current request's organisation from the parameter
     * cache.
     */
    public static Object getSystemParam(String appKey, String paramKey) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appKey);
        // An unknown app key passes a null app id into AppParam rather than failing here.
        String appId = appInfo != null ? appInfo.getId() : null;
        Long orgPk = RequestContext.get().getOrgId();
        AppParam appParam = new AppParam(appId, orgPk);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam, paramKey);
    }

    /**
     * Formats a date as a localised year-and-month label.
     */
    public static String getCommonDate(Date date) {
        String publishDateStr = DateUtils.formatDate(date);
        // The formatted date is split on "-", and only the first two parts fill the template. A
        // yyyy-MM-dd string, for example, gives year and month, and the day is dropped.
        String[] split = publishDateStr.split("-");
        return ResManager.loadKDString("{0}年{1}月", "AppointExternalService_1", "sihc-soebs-business",
            new Object[] {split[0], split[1]});
    }

    /**
     * Turns the employee's education records into maps, and skips any record that has no admission
     * date.
     */
    public static List<Map<String, Object>> getEducationalInfo(Long employeeId) {
        List<Map<String, Object>> education = new ArrayList<>();
        QFilter eduFilters = new QFilter("employee", QCP.equals, employeeId);
        DynamicObject[] edusDOs =
            IEmployeeWrapperService.getInstance().queryEmployeeEduExp(
                "graduateschool,schoolrecord,collegedepartment,major,secondmajor,education,degree,edunature,admissiondate,gradutiondate,iscadrehighestdegree,ishighestdegree",
                eduFilters);
        if (!HRObjectUtils.isEmpty(edusDOs)) {
            for (DynamicObject edusDO : edusDOs) {
                Map<String, Object> eduMap = new HashMap<>();
                Date admissiondate = edusDO.getDate("admissiondate");
                // Reads the localised school name only when a school is referenced. Otherwise the
                // name is "".
                String graduateschoolName =
                    HRObjectUtils.isEmpty(edusDO.get("graduateschool")) ? "" : edusDO.getLocaleString("graduateschool.name").getLocaleValue();
                String major = edusDO.getString("major");
                String secondmajor = edusDO.getString("secondmajor");
                String edunatureName = HRObjectUtils.isEmpty(edusDO.get("edunature")) ? "" : edusDO.getString("edunature.name");
                // 入学日期为空时不显示
                if (!HRObjectUtils.isEmpty(admissiondate)) {
                    eduMap.put("graduateschool", graduateschoolName);
                    // The referenced ids are read through getLong, whatever the reference state,
                    // while names are read as strings.
                    eduMap.put("graduateschool_id", edusDO.getLong("graduateschool.id"));
                    eduMap.put("schoolrecord", edusDO.getString("schoolrecord"));
                    eduMap.put("collegedepartment", edusDO.getString("collegedepartment"));
                    eduMap.put("major", major);
                    eduMap.put("secondmajor", secondmajor);
                    eduMap.put("education_id", edusDO.getLong("education.id"));
                    eduMap.put("education", edusDO.getString("education.name"));
                    eduMap.put("degree_id", edusDO.getLong("degree.id"));
                    eduMap.put("degree", edusDO.getString("degree.name"));
                    eduMap.put("edunature", edunatureName);
                    eduMap.put("edunature_id", edusDO.getLong("edunature.id"));
                    eduMap.put("admissiondate", admissiondate);
                    eduMap.put("gradutiondate", edusDO.getDate("gradutiondate"));
                    eduMap.put("iscadrehighestdegree", edusDO.getString("iscadrehighestdegree"));
                    eduMap.put("ishighestdegree", edusDO.getString("ishighestdegree"));
                    education.add(eduMap);
                }
            }

        }
        return education;
    }

    /**
     * 查询工作经历
     *
     * @param employeeId 雇员id
     * @return 人员工作经历
     */
    public static Map<Long, List<DynamicObject>> listPreWorkExp(Long employeeId) {
        // The batch query takes a list, so the single id is wrapped in one, and the result stays
        // keyed by employee id.
        List<Long> employeeIds = new ArrayList<>();
        employeeIds.add(employeeId);
        return IEmployeeWrapperService.getInstance().queryEmployeePreworkexpByEmployeeId(employeeIds, null);
    }

    /**
     * Returns one map per family member of the employee, and an empty list when there are none.
     */
    public static List<Map<String, Object>> getFamilyMember(Long employeeId) {
        List<Map<String, Object>> familymemList = new ArrayList<>();
        List<Long> employeeIds = new ArrayList<>();
        employeeIds.add(employeeId);
        Map<Long, List<DynamicObject>> familymembDOMaps =
            IEmployeeWrapperService.getInstance().queryEmployeFamilymemb(employeeIds, null);
        // Only the entry for this employee is read, and a missing entry counts as no family
        // members.
        List<DynamicObject> familymembDOs = familymembDOMaps.get(employeeId);
        if (!HRObjectUtils.isEmpty(familymembDOs)) {
            for (DynamicObject familymembDO : familymembDOs) {
                Map<String, Object> familymemMap = new HashMap<>();
                familymemMap.put("familymembship", familymembDO.getString("familymembship.name"));
                familymemMap.put("name", familymembDO.getString("name"));
                familymemMap.put("workunit", familymembDO.getString("workunit"));
                familymemMap.put("job", familymembDO.getString("job"));
                familymemMap.put("politicalstatus", familymembDO.getString("politicalstatus.name"));
                familymemMap.put("birthday", familymembDO.get("birthday"));
                familymemList.add(familymemMap);
            }
        }
        return familymemList;
    }

    /**
     * Scans the employee's credentials for type id 1010 and returns that credential's number.
     */
    public static String getPerCre(Long employeeId) {
        String cadreNumber = "";
        List<Long> employeeIds = new ArrayList<>();
        employeeIds.add(employeeId);
        Map<Long, List<DynamicObject>> perCreDOPMaps =
            IEmployeeWrapperService.getInstance().queryEmployeePerCreById(employeeIds, null);
        List<DynamicObject> perCreDOs = perCreDOPMaps.get(employeeId);
        if (!CollectionUtils.isEmpty(perCreDOs)) {
            for (DynamicObject perCreDO : perCreDOs) {
                Object credentialsTypeId = perCreDO.get("credentialstype_id");
                // Credentials with no type are skipped rather than parsed.
                if (credentialsTypeId == null) {
                    continue;
                }
                // The type id is read through toString, so both numeric and string values parse. A
                // value that is not numeric throws NumberFormatException.
                long credTypeId = Long.parseLong(credentialsTypeId.toString());
                // 证件类型-干部证
                if (credTypeId == 1010L) {
                    // The first matching credential wins, and any later ones are ignored. With no
                    // match the result is "".
                    cadreNumber = perCreDO.getString("number");
                    return cadreNumber;
                }
            }
        }
        return cadreNumber;
    }

    /**
     * Returns the employee's place of origin, place of birth and party data, and an empty map when
     * no record exists.
     */
    public static Map<String, Object> getPerRegionList(Long employeeId) {
        Map<String, Object> result = new HashMap<>(16);
        List<Long> employeeIds = new ArrayList<>();
        employeeIds.add(employeeId);
        Map<Long, DynamicObject> PerRegionMap =
            IEmployeeWrapperService.getInstance().queryEmployeePerRegionById(employeeIds, null);
        // The batch result holds one record per employee, so only this employee's entry is read.
        DynamicObject PerRegionDO = PerRegionMap.get(employeeId);
        if (PerRegionDO != null) {
            result.put("nativeplace", PerRegionDO.getString("nativeplace"));
            result.put("birthplace", PerRegionDO.getString("birthplace"));
            result.put("joinpartydate", PerRegionDO.getDate("joinpartydate"));
            result.put("party", PerRegionDO.getString("party.name"));
            result.put("party_id", PerRegionDO.getLong("party.id"));
        }
        return result;
    }

    /**
     * Returns the employee's reward and punishment records as maps of date, type name, content and
     * issuing unit.
     */
    public static List<Map<String, Object>> getPerRecord(Long employeeId) {
        List<Map<String, Object>> perRecord = new ArrayList<>();
        List<Long> employeeIds = new ArrayList<>();
        employeeIds.add(employeeId);
        Map<Long, List<DynamicObject>> perrprecordDOMaps =
            IEmployeeWrapperService.getInstance().queryEmployePerrprecord(employeeIds, null);
        List<DynamicObject> perrprecordDOs = perrprecordDOMaps.get(employeeId);
        if (!HRObjectUtils.isEmpty(perrprecordDOs)) {
            for (DynamicObject perrprecordDO : perrprecordDOs) {
                Map<String, Object> perRecordMap = new HashMap<>();
                perRecordMap.put("rewarddate", perrprecordDO.get("rewarddate"));
                perRecordMap.put("type", perrprecordDO.getString("type.name"));
                perRecordMap.put("content", perrprecordDO.getString("content"));
                perRecordMap.put("unit", perrprecordDO.getString("unit"));
                perRecord.add(perRecordMap);
            }
        }
        return perRecord;
    }

    /**
     * True only when the person has a cadre file and the helper finds it in effect.
     */
    public static boolean isHaveCadreFile(Long globalpersonid) {
        logger.info("AppointExternalService isHaveCadreFile personPid:{} globalpersonid:{};", globalpersonid);
        // The lookup uses the global person id, not an employee id.
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonGlobalPersonId(globalpersonid);
        return CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
    }

    /**
     * 校验身份证号码
     *
     * @param idNumber 身份证号码
     * @return 校验结果，true-成功；false-失败
     */
    public static boolean validateIdNumber(String idNumber) {
        // BOS系统服务，校验身份证号码合法性
        Object resultObj = DispatchServiceHelper.invokeBOSService("bos", "IIdentityService",
            "validIdentityCardNo", new Object[] {null, "CN01", idNumber});
        // Serialising the service result to Base64 and reading it back gives a detached object,
        // which is then used as a string-keyed map.
        Map<String, Object> result = (Map<String, Object>) SerializationUtils
            .deSerializeFromBase64(SerializationUtils.serializeToBase64(resultObj));
        // The isSuccess flag is read through toString, so a Boolean and the string "true" both
        // give true.
        return Boolean.parseBoolean(result.get("isSuccess").toString());
    }

    /**
     * 根据雇员id查询任免数据
     * @param employeeId 雇员id
     * @return 任免数据
     */
    public static DynamicObject[] getAppRemRelByEmployeeId(Long employeeId) {
        // Filters on employee.id, even though the variable is named for empposrel.
        QFilter empposrelIdFilter = new QFilter("employee.id", QCP.equals, employeeId);
        // Loads only appointdate, newest first, for current rows that are in effect and have
        // business status "1", so the first element is the latest appointment.
        return APPREMREL_SERVICE_HELPER.query("appointdate",
            new QFilter[] {empposrelIdFilter, BUSINESS_STATUS_FILTER, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS},
            "appointdate DESC");
    }

}
