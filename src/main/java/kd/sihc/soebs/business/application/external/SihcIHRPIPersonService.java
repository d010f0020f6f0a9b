/*
 * Wraps the HR person-data services this module uses. Some methods forward to remote hrpi services
 * through HRMServiceHelper or DispatchServiceHelper and cast the untyped result. Others query
 * local entities through shared HRBaseServiceHelper instances, one per entity. The two
 * beginPersonGenericSaveBatch overloads build the payload that saveBatch sends. Employee job
 * relation lookups share getCommonFilter, and checkPersonInfo asks IEmployeeWrapperService whether
 * a person matching a card number, name and phone exists.
 */
package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

public class SihcIHRPIPersonService {
    private static final Log log = LogFactory.getLog(SihcIHRPIPersonService.class);
    /**
     * Each helper is bound to one entity number and reused across calls, so every entity query in
     * this class goes through these shared static instances.
     */
    private static final HRBaseServiceHelper HRPI_EMPCADRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");
    private static final HRBaseServiceHelper APPREMREL_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private static final HRBaseServiceHelper CADRECATEGORY_SERVICE_HELPER = new HRBaseServiceHelper("hbss_cadrecategory");
    private static final HRBaseServiceHelper HRPI_PERSON_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_person");
    private static final HRBaseServiceHelper HRPI_EMPJOBREL = new HRBaseServiceHelper("hrpi_empjobrel");
    private static final HRBaseServiceHelper HSPM_ERMANFILE = new HRBaseServiceHelper("hspm_ermanfile");
    private static final HRBaseServiceHelper DEPEMP_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_depemp");
    /**
     * Field names combined by getCommonFilter; they match the literals used directly in the query
     * methods above.
     */
    private static String ISCURRENTVERSION = "iscurrentversion";
    private static String DATASTATUS = "datastatus";
    private static String BUSINESSSTATUS = "businessstatus";

    public List<Map<String,Object>> listEmpposorgrels(String postType, List<Long> personIds) {
        log.info("listPersonByNameAndNumber params postType: {}, personIds: {}", postType, personIds);
        // The remote result is cast unchecked, so a different return shape only fails later, when
        // elements are read.
        return (List) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "listEmpposorgrels", new Object[]{postType, personIds});
    }
    public List<Map<String,Object>> listEmpposorgrels(List<Long> personIds) {
        // Convenience overload that fixes the post type to "1".
        return listEmpposorgrels("1", personIds);
    }
    public List<Map<String,Object>> getListEmpposorgrels(Long personId){
        // Calls the same remote method name through DispatchServiceHelper on the hrmp cloud,
        // passing one person ID instead of a post type and an ID list.
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp","hrpi","IHRPIPersonService","listEmpposorgrels",
                new Object[]{personId});
    }

    public Map<String, Object> saveBatch(Map<String, Object> personBatchData){
        // Sends the payload built by beginPersonGenericSaveBatch to the generic person save
        // service and returns its response map as is.
        return (Map) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericService", "saveBatch",
                new Object[]{personBatchData});
    }
    public DynamicObject[] getEmpCadre(Long id){
        QFilter idFilter = new QFilter("person","=",id);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        QFilter[] filters = { idFilter,currentFilter };
        return HRPI_EMPCADRE_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }
    public DynamicObject[] getAppointRemoveRels(List<Long> empPionRelIds){
        QFilter depempIdFilter = new QFilter("empposrel.id", "in", empPionRelIds);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        // Unlike getCommonFilter, data status accepts both "0" and "1" here, while business status
        // must still be "1".
        QFilter datastatusFilter = new QFilter("datastatus","in",new String[]{"0","1"});
        QFilter businessstatusFilter = new QFilter("businessstatus","=","1");
        QFilter[] filters = { depempIdFilter,currentFilter,datastatusFilter,businessstatusFilter };
        return APPREMREL_SERVICE_HELPER.loadDynamicObjectArray(filters);
    }
    public DynamicObject getAppointRemoveRelDynWithId(Long id){
        QFilter idFilter = new QFilter("id","=",id);
        return APPREMREL_SERVICE_HELPER.loadDynamicObject(new QFilter[]{idFilter});
    }
    public DynamicObject getCadrecategory(Long id){
        QFilter cadrecategoryIdFilter = new QFilter("id","=",id);
        return CADRECATEGORY_SERVICE_HELPER.loadDynamicObject(cadrecategoryIdFilter);
    }

    public void beginPersonGenericSaveBatch(DynamicObject newDyn) {
        // Payload shape: {mustAllSuccess=false, data=[{hisDyns=[newDyn]}]}.
        Map<String,Object> personBatchData = new HashMap<>(16);
        personBatchData.put("mustAllSuccess",false);
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        dynamicObjects.add(newDyn);
        List<Map<String,Object>> dataList = new ArrayList<>(10) ;
        Map<String,Object> hisDyns = new HashMap<>();
        hisDyns.put("hisDyns",dynamicObjects);
        dataList.add(hisDyns);
        personBatchData.put("data", dataList);
        // The payload is built before this check, but the remote save only runs when
        // HRObjectUtils.isEmpty reports newDyn as non-empty, so a null or empty object leads to no
        // call and no log.
        if(!HRObjectUtils.isEmpty(newDyn)) {
            Map<String, Object> objectMap = saveBatch(personBatchData);
            log.info("beginPersonGenericSaveBatch objectMap:{}", objectMap);
        }
    }

    /**
     *   维护任职信息
     */
    public void beginPersonGenericSaveBatch(DynamicObjectCollection hisDyns,Long eventId) {
        // Same payload shape as the single-object overload plus eventId, with the caller's
        // collection placed under hisDyns directly.
        Map<String,Object> personBatchData = new HashMap<>(16);
        personBatchData.put("mustAllSuccess",false);
        personBatchData.put("eventId",eventId);
        List<Map<String,Object>> dataList = new ArrayList<>(10) ;
        Map<String,Object> hisDynMap = new HashMap<>();
        hisDynMap.put("hisDyns",hisDyns);
        dataList.add(hisDynMap);
        personBatchData.put("data", dataList);
        // hisDyns must be non-null; an empty collection skips the remote save entirely.
        if(!hisDyns.isEmpty()) {
            Map<String, Object> objectMap = saveBatch(personBatchData);
            log.info("SihcIHRPIPersonService beginPersonGenericSaveBatch objectMap:{}", objectMap);
        }
    }
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds){
        return (List) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployees", new Object[]{employeeIds});
    }

    public static DynamicObject getEmpJobRelByEmployee(Long employee, String selectProperties) {
        QFilter qFilter = new QFilter("employee", "=", employee);
        // getCommonFilter narrows the employee match so only current rows with data and business
        // status "1" qualify.
        qFilter.and(getCommonFilter());
        return HRPI_EMPJOBREL.queryOne(selectProperties, qFilter);
    }

    public static DynamicObject[] getEmpjobrelByEmployeeIds(List<Object> idList, String selectProperties) {
        QFilter qFilter = new QFilter("employee", "in", idList);
        qFilter.and(getCommonFilter());
        // toArray turns the combined filter into the array form that query takes; selectProperties
        // decides which fields the returned objects carry.
        return HRPI_EMPJOBREL.query(selectProperties, qFilter.toArray());
    }

    /**
     * A new filter is built on each call, so callers can and() extra conditions onto it without
     * affecting other callers.
     */
    public static QFilter getCommonFilter() {
        QFilter filter = new QFilter(ISCURRENTVERSION, "=", "1");
        filter.and(new QFilter(DATASTATUS, "=", "1"));
        filter.and(new QFilter(BUSINESSSTATUS, "=", "1"));
        return filter;
    }


    /**
     * 核对被推送至人员信息的人员的数据是否符合条件能够进行最终的维护
     *
     * @param idNumber 身份证件号码
     * @param name     姓名
     * @param mobile   手机
     * @return true=人员信息满足的维护的条件  false= 人员信息不满足人员维护的条件，无需进行维护。
     *
     */
    public static boolean checkPersonInfo(String idNumber, String name, String mobile) {
        //如果身份证号码,姓名,手机都为空不做人员的核对，不进行人员信息的维护。
        if (HRStringUtils.isEmpty(idNumber) && HRStringUtils.isEmpty(name) && HRStringUtils.isEmpty(mobile)) {
            return false;
        }
        // The keys cardno, name and phone form the single query record; empty values stay in the
        // map when at least one of the three is set.
        Map<String, Object> map = new HashMap<>(16);
        map.put("cardno", idNumber);
        map.put("name", name);
        map.put("phone", mobile);
        List<Map<String, Object>> employeeExist = IEmployeeWrapperService.getInstance().isEmployeeExist(Collections.singletonList(map));
        //根据身份证件号码，手机号码，姓名在人员基本信息表中，校验能否找到对应的人员，能找到对应的人员信息就可以进行人员的数据维护，否则不能进行人员信息的维护。因为不明确要进行人员基本信息的那个员工信息的维护。
        if (employeeExist != null && employeeExist.size() > 0) {
            // Returns the isexist flag of the first entry that has one. Entries without that key
            // are skipped, and a null or empty result, or one where no entry has the flag, falls
            // through to false.
            for (Map<String, Object> data : employeeExist) {
                if (data.get("isexist") != null) {
                    return (Boolean) data.get("isexist");
                }
            }
        }
        return false;
    }

}
