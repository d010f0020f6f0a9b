/*
 * Reads employee position-organisation relation records from the hrpi_empposorgrel entity by
 * employee, admin org, assignment, global person or record id. Every method builds QFilter
 * conditions from flag fields and, when a property list is given, loads only those fields;
 * otherwise it loads whole objects. Most queries go through the shared helper field; a few call
 * the inherited load method with the same entity name. The two on-duty employee queries also ask
 * IEmployeeWrapperService for on-job status after querying, and drop records of employees who are
 * not on the job.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soehrr.common.internal.tools.HrrQfilterUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;

/**
 * hrpi_empposorgrel 实现
 */
public class EmpposorgrelWrapperServiceImpl extends BaseWrapperServiceImpl implements IEmpposorgrelWrapperService{
    /**
     * Shared, stateless helper bound to hrpi_empposorgrel; every query that does not use the
     * inherited load method goes through it.
     */
    protected static final HRBaseServiceHelper HELPER_EMPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    @Override
    public DynamicObject queryOnDutyPrimaryEmpPosOrgRelByEmployeeId(long employeeId, String properties) {
        QFilter employeeFilter = new QFilter("employee.id", QCP.equals, employeeId);
        // addPrimaryFilter appends its conditions to employeeFilter itself, so the array built
        // next already carries them.
        this.addPrimaryFilter(employeeFilter);
        final QFilter[] queryFilters = employeeFilter.toArray();
        DynamicObject empPosOrgRel;
        // An empty property list loads full objects; otherwise queryOriginalOne fetches only the
        // named fields.
        if (HRStringUtils.isEmpty(properties)) {
            empPosOrgRel = HELPER_EMPOSORGREL.loadDynamicObject(queryFilters);
        }else {
            empPosOrgRel = HELPER_EMPOSORGREL.queryOriginalOne(properties, queryFilters);
        }
        // The status check runs after the query, so a found record is still discarded (null
        // returned) when the employee is not on the job.
        boolean onJobByEmployeeId = IEmployeeWrapperService.getInstance().isOnJobByEmployeeId(employeeId);
        return onJobByEmployeeId ? empPosOrgRel : null;
    }

    @Override
    public DynamicObject[] queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(List<Long> employeeIds, String properties) {
        QFilter employeeFilter = new QFilter("employee.id", QCP.in, employeeIds);
        this.addPrimaryFilter(employeeFilter);
        final QFilter[] queryFilters = employeeFilter.toArray();
        DynamicObject[] empPosOrgRels;
        if (HRStringUtils.isEmpty(properties)) {
            empPosOrgRels = HELPER_EMPOSORGREL.loadDynamicObjectArray(queryFilters);
        }else {
            // The on-job filter below reads employee.id from every row, so it is appended when the
            // list has no "employee" substring, e.g. "adminorg.id" becomes
            // "adminorg.id,employee.id".
            if (!properties.contains("employee")) {
                properties = properties+",employee.id";
            }
            empPosOrgRels = HELPER_EMPOSORGREL.queryOriginalArray(properties, queryFilters);
        }
        // Nothing was found, so the result is returned as-is and the employee service is not
        // called.
        if (HRArrayUtils.isEmpty(empPosOrgRels)) {
            return empPosOrgRels;
        }
        List<Long> employeeIdList = Arrays.stream(empPosOrgRels)
                .map(empPosOrgRel -> empPosOrgRel.getLong("employee.id"))
                .collect(Collectors.toList());
        // The service returns the ids that are on the job; rows whose employee.id is not in that
        // list are removed, e.g. rows for employees 7, 8 and 9 with [7, 9] returned keep only 7
        // and 9.
        final List<Long> onJobByEmployeeIds = IEmployeeWrapperService.getInstance().isOnJobByEmployeeIds(employeeIdList);
        return Arrays.stream(empPosOrgRels)
                .filter(empPosOrgRel -> onJobByEmployeeIds.contains(empPosOrgRel.getLong("employee.id")))
                .toArray(DynamicObject[]::new);
    }

    /**
     * Mutates the passed filter by ANDing on primary relation, primary assignment, latest record,
     * not quit, not deleted, assignment status 1 or 3, and max time-sequence record. It uses
     * islatestrecord, while the other queries in this class use isseqlatestrecord.
     */
    private void addPrimaryFilter(QFilter qFilter) {
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter currentFilter=new QFilter("islatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter isDeletedFilter=new QFilter("isdeleted", QCP.equals, "0");
        // The two status values are ORed first, so the pair is ANDed into the main filter as one
        // group.
        QFilter assignmentstatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus",QCP.equals, "3");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        qFilter.and(isPrimaryFilter).and(isAssignPrimaryFilter).and(currentFilter).and(isDeletedFilter).and(assignmentstatusFilter).and(isMaxTimeSeqRecordFilter);
    }

    @Override
    public DynamicObject[] queryPrimaryEmpPosOrgRelByAdminOrgId(List<Long> adminOrgIds, String properties) {
        // Each array element is one condition of the same query; besides the usual current-primary
        // flags this also requires employee.isprimary. No on-job service check is made here.
        QFilter employeeFilter = new QFilter("adminorg.id", QCP.in, adminOrgIds);
        QFilter isEmployeePrimaryFilter = new QFilter("employee.isprimary", QCP.equals, "1");
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter assignmentStatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus",QCP.equals, "3");
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter isDeletedFilter=new QFilter("isdeleted", QCP.equals, "0");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        final QFilter[] queryFilters = {employeeFilter,isEmployeePrimaryFilter,isAssignPrimaryFilter,
                assignmentStatusFilter,isPrimaryFilter,currentFilter,isDeletedFilter,isMaxTimeSeqRecordFilter};
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPOSORGREL.loadDynamicObjectArray(queryFilters);
        }else {
            return HELPER_EMPOSORGREL.queryOriginalArray(properties, queryFilters);
        }
    }

    @Override
    public DynamicObject[] queryNewlyPrimaryEmpPosOrgRelByCon(QFilter filter, String properties) {
        // 未传条件时默认查询昨日零点至当前修改的记录
        if(filter == null){
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // The day is stepped back before the time fields are zeroed, so the lower bound is the
            // start of the previous day, not the current one.
            cal.add(Calendar.DATE,-1);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            Date yesterdayDate = cal.getTime();
            filter=new QFilter("modifytime", QCP.large_equals, yesterdayDate);
            filter.and(new QFilter("modifytime", QCP.less_equals, new Date()));
        }
        // A caller's filter is kept as given and only ANDed with the same current-primary
        // conditions used by queryPrimaryEmpPosOrgRelByAdminOrgId.
        QFilter isEmployeePrimaryFilter = new QFilter("employee.isprimary", QCP.equals, "1");
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter assignmentStatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus",QCP.equals, "3");
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter isDeletedFilter=new QFilter("isdeleted", QCP.equals, "0");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        final QFilter[] queryFilters = {filter,isEmployeePrimaryFilter,isAssignPrimaryFilter,
                assignmentStatusFilter,isPrimaryFilter,currentFilter,isDeletedFilter,isMaxTimeSeqRecordFilter};
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPOSORGREL.loadDynamicObjectArray(queryFilters);
        }else {
            return HELPER_EMPOSORGREL.queryOriginalArray(properties, queryFilters);
        }
    }

    @Override
    public DynamicObject[] queryPrimaryEmpPosOrgRelByAdminOrgAndEmployeeId(List<Long> adminOrgIds, List<Long> employeeIds,
                                                                            String properties) {
        QFilter adminorgFilter;
        // An empty or null org list is replaced by HrrQfilterUtils.all() rather than an empty IN
        // list, so only the employee ids narrow the query.
        if(HRCollUtil.isEmpty(adminOrgIds)){
            adminorgFilter = HrrQfilterUtils.all();
        }else{
            adminorgFilter = new QFilter("adminorg.id", QCP.in, adminOrgIds);
        }
        QFilter employeeFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter assignmentStatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus", QCP.equals, "3");
        // The status group is folded into isAssignPrimaryFilter, which is why it does not appear
        // as its own entry in the array below. Unlike the admin-org query, employee.isprimary is
        // not required.
        isAssignPrimaryFilter.and(assignmentStatusFilter);
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter isDeletedFilter=new QFilter("isdeleted", QCP.equals, "0");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        final QFilter[] queryFilters = {adminorgFilter, employeeFilter,isPrimaryFilter,
                isAssignPrimaryFilter, currentFilter, isDeletedFilter, isMaxTimeSeqRecordFilter};
        if(HRStringUtils.isEmpty(properties)){
            return HELPER_EMPOSORGREL.loadDynamicObjectArray(queryFilters);
        }else{
            return HELPER_EMPOSORGREL.queryOriginalArray(properties, queryFilters);
        }
    }

    @Override
    public DynamicObject[] batchQueryPrimaryAllocAppointCurrentByEmpIds(List<Long> employeeIds) {
        // A null or empty list returns an empty array without querying.
        if(employeeIds== null || employeeIds.isEmpty()){
            return new DynamicObject[0];
        }

        QFilter employeeFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter assignStatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus", QCP.equals, "3");
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter isDeletedFilter=new QFilter("isdeleted", QCP.equals, "0");
        // Same current-primary conditions as the other batch queries, but without
        // ismaxtimeseqrecord, so records other than the max time-sequence row can be returned.
        employeeFilter.and(isAssignPrimaryFilter).and(assignStatusFilter).and(isPrimaryFilter)
                .and(currentFilter).and(isDeletedFilter);
        return HELPER_EMPOSORGREL.loadDynamicObjectArray(employeeFilter.toArray());
    }

    @Override
    public DynamicObject[] batchQueryAllPrimaryAssignmentEmpPosOrgRelByEmpIds(List<Long> employeeIds) {
        // A null or empty list returns an empty array without querying.
        if(employeeIds== null || employeeIds.isEmpty()){
            return new DynamicObject[0];
        }

        QFilter employeeFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter isDeletedFilter=new QFilter("isdeleted", QCP.equals, "0");
        // Only primary flags and not-deleted are checked; there is no latest-record, quit or
        // status condition, so every version of each primary relation is returned.
        employeeFilter.and(isAssignPrimaryFilter).and(isPrimaryFilter).and(isDeletedFilter);
        return  HELPER_EMPOSORGREL.loadDynamicObjectArray(employeeFilter.toArray());
    }

    @Override
    public DynamicObject[] queryPrimaryEmpPosOrgRelByPrimaryEmpIds(List<Long> employeeIds) {
        // A null or empty list returns an empty array without querying.
        if(employeeIds== null || employeeIds.isEmpty()){
            return new DynamicObject[0];
        }

        QFilter employeeFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter isEmployeePrimaryFilter = new QFilter("employee.isprimary", QCP.equals, "1");
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter assignStatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus", QCP.equals, "3");
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter isDeletedFilter=new QFilter("isdeleted", QCP.equals, "0");
        // Adds employee.isprimary to the current-primary conditions of
        // batchQueryPrimaryAllocAppointCurrentByEmpIds; ismaxtimeseqrecord is not checked here
        // either.
        employeeFilter.and(isEmployeePrimaryFilter).and(isAssignPrimaryFilter).and(assignStatusFilter)
                .and(isPrimaryFilter).and(currentFilter).and(isDeletedFilter);
        return HELPER_EMPOSORGREL.loadDynamicObjectArray(employeeFilter.toArray());
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelByEmployeeId(List<Long> employeeIds) {
        // Not limited to primary relations: any current, non-quit record of the employees passes
        // if the timeline filter accepts it.
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        // Matches on the employee reference itself rather than employee.id; the list is not
        // checked for null or empty before querying.
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
        QFilter endDateFilter = TimelineEndDateTool.getTimelineValidFilter();
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        return load("hrpi_empposorgrel",new QFilter[]{employeeFilter, endDateFilter, currentFilter,isMaxTimeSeqRecordFilter});
    }

    @Override
    public DynamicObject[] queryDisabledEmpPosOrgRelByEmployeeId(List<Long> employeeIds) {
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
        // The filter from getReverseTimelineValidFilter is ORed with the one from
        // getNowDateAndNotMaxtimeSeqRecordFilter, so a record matching either is returned; there
        // is no latest-record or quit condition.
        QFilter endDateFilter = TimelineEndDateTool.getReverseTimelineValidFilter()
                .or(TimelineEndDateTool.getNowDateAndNotMaxtimeSeqRecordFilter());
        return load("hrpi_empposorgrel",new QFilter[]{employeeFilter, endDateFilter});
    }

    @Override
    public DynamicObject[] queryDisabdHasPostypeAllEmpPosOrgRelByEmployeeId(List<Long> employeeIds) {
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
        // Same endDate condition as queryDisabledEmpPosOrgRelByEmployeeId, further limited by the
        // position type below.
        QFilter endDateFilter = TimelineEndDateTool.getReverseTimelineValidFilter()
                .or(TimelineEndDateTool.getNowDateAndNotMaxtimeSeqRecordFilter());
        // The postype values 1010 and 1020 are ORed, so a record of either type passes; boxed and
        // unboxed forms carry the same long value.
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, 1010L).or("postype", QCP.equals, Long.valueOf(1020L));
        return load("hrpi_empposorgrel",new QFilter[]{employeeFilter, endDateFilter,posTypeFilter});
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelHasPostypeAllByEmployeeId(List<Long> employeeIds) {
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
        // Same two postype values as the other postype queries.
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, 1010L).or("postype", QCP.equals, Long.valueOf(1020L));
        // Only the quit flag is checked here; despite the variable name there is no latest-record,
        // max time-sequence or timeline condition, so every version of the employees' non-quit
        // records is returned.
        QFilter islatestrecord = new QFilter("isquitassignment", QCP.equals, "0");
        return load("hrpi_empposorgrel",new QFilter[]{employeeFilter, posTypeFilter, islatestrecord});
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelHasPostypeByEmployeeId(List<Long> employeeIds) {
        // Combines the current-record conditions of queryEmpPosOrgRelByEmployeeId with the
        // two-value postype filter.
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
        QFilter endDateFilter = TimelineEndDateTool.getTimelineValidFilter();
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, 1010L).or("postype", QCP.equals, Long.valueOf(1020L));
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        return load("hrpi_empposorgrel",new QFilter[]{employeeFilter, endDateFilter, posTypeFilter,currentFilter,isMaxTimeSeqRecordFilter});
    }

    @Override
    public DynamicObject[] queryEmpPosOrgRelByPostypeAndEmployeeId(List<Long> employeeIds, Long postypeId) {
        // Same shape as queryEmpPosOrgRelHasPostypeByEmployeeId, but the caller supplies a single
        // postype id, and the quit condition is a separate array entry.
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        QFilter isquitassignment = new QFilter("isquitassignment", QCP.equals, "0");
        QFilter employeeFilter = new QFilter("employee", QCP.in, employeeIds);
        QFilter endDateFilter = TimelineEndDateTool.getTimelineValidFilter();
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, postypeId);
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        return load("hrpi_empposorgrel",new QFilter[]{employeeFilter, endDateFilter, posTypeFilter,currentFilter,isquitassignment,isMaxTimeSeqRecordFilter});
    }

    @Override
    public DynamicObject queryEmpById(Long empId) {
        // The id is used as the primary key of the relation record itself, not an employee id.
        DynamicObject loadOne = HELPER_EMPOSORGREL.loadOne(empId);
        return loadOne;
    }

    @Override
    public DynamicObject[] queryEmpById(List<Long> empIds) {
        // Looks up relation records by their own primary keys.
        DynamicObject[] dys = HELPER_EMPOSORGREL.loadDynamicObjectArray(new QFilter("id", QCP.in, empIds).toArray());
        return dys;
    }

    @Override
    public Map<String, Object> queryPrimaryEmpposorgrel(Long employeeId) {
        QFilter employeeFilter=new QFilter("employee.id", QCP.equals, employeeId);
        QFilter isAssignPrimaryFilter=new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter isPrimaryFilter=new QFilter("isprimary", QCP.equals, "1");
        QFilter endDateFilter=TimelineEndDateTool.getTimelineValidFilter();
        QFilter assignStatusFilter=new QFilter("assignment.assignmentstatus", QCP.equals, "1").or("assignment.assignmentstatus", QCP.equals, "3");
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        currentFilter.and(new QFilter("isquitassignment", QCP.equals, "0"));
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        // All conditions are ANDed into employeeFilter, giving one array entry; unlike
        // queryOnDutyPrimaryEmpPosOrgRelByEmployeeId there is no on-job service check.
        employeeFilter.and(isAssignPrimaryFilter).and(isPrimaryFilter).and(endDateFilter).and(assignStatusFilter).and(currentFilter).and(isMaxTimeSeqRecordFilter);
        DynamicObject[] empposorgrels= HELPER_EMPOSORGREL.loadDynamicObjectArray(employeeFilter.toArray());
        // Rows are turned into maps using the entity type taken from a freshly generated empty
        // object.
        List<Map<String,Object>> empposorgrelList= HRDynamicObjectUtils.serializeToMap(empposorgrels, HELPER_EMPOSORGREL.generateEmptyDynamicObject().getDynamicObjectType());
        // Only the first map is returned when several rows match; no match gives an empty,
        // immutable map rather than null.
        if(empposorgrelList!=null && empposorgrelList.size()>0){
            return empposorgrelList.get(0);
        }
        return Collections.emptyMap();
    }

    @Override
    public DynamicObject queryMainAssignmentEmpp(Long employeeId) {
        // Unlike queryPrimaryEmpposorgrel there is no latest-record or quit condition, and a
        // single object is loaded instead of a map.
        QFilter employeeFilter=new QFilter("employee.id", QCP.equals, employeeId);
        QFilter isAssignPrimaryFilter=new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter isPrimaryFilter=new QFilter("isprimary", QCP.equals, "1");
        QFilter endDateFilter=TimelineEndDateTool.getTimelineValidFilter();
        QFilter assignStatusFilter=new QFilter("assignment.assignmentstatus", QCP.equals, "1").or("assignment.assignmentstatus", QCP.equals, "3");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        employeeFilter.and(isAssignPrimaryFilter).and(isPrimaryFilter).and(endDateFilter).and(assignStatusFilter).and(isMaxTimeSeqRecordFilter);
        DynamicObject dynamicObject = HELPER_EMPOSORGREL.loadDynamicObject(employeeFilter.toArray());
        return dynamicObject;
    }

    /**
     * 查询员工所有任职信息
     */
    @Override
    public List<Map<String,Object>> queryAllEmpposorgrel(Long employeeId) {
        // The employee id is the only condition, so deleted, quit and historical records are all
        // included.
        QFilter employeeFilter=new QFilter("employee.id", QCP.equals, employeeId);
        DynamicObject[] empposorgrels= HELPER_EMPOSORGREL.loadDynamicObjectArray(employeeFilter.toArray());
        return HRDynamicObjectUtils.serializeToMap(empposorgrels, HELPER_EMPOSORGREL.generateEmptyDynamicObject().getDynamicObjectType());
    }

    /**
     * 根据自然人查询所有任职信息
     */
    @Override
    public DynamicObject[] queryAllEmpposorgrelByGlobalPersonId(Long globalpersonId, String properties){
        QFilter employeeFilter=new QFilter("employee.globalperson.id", QCP.equals, globalpersonId);
        // Only the quit flag is checked; despite the variable name there is no latest-record
        // condition. Records of every employee linked to the global person are matched.
        QFilter islatestrecord = new QFilter("isquitassignment", QCP.equals, "0");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPOSORGREL.loadDynamicObjectArray(new QFilter[]{employeeFilter,islatestrecord, isMaxTimeSeqRecordFilter});
        }
        // With a property list this calls load rather than queryOriginalArray, unlike the other
        // property-aware queries here.
        return HELPER_EMPOSORGREL.load(properties, new QFilter[]{employeeFilter,islatestrecord, isMaxTimeSeqRecordFilter});
    }

    /**
     * 根据员工任职id批量查询
     */
    @Override
    public DynamicObject[] batchQueryEmpPosOrgRelByPkId(List<Long> pkIdList, String properties) {
        // Ids are not checked for null or empty; each and(...) call adds a condition to the same
        // filter.
        QFilter qFilter = new QFilter("id", QCP.in, pkIdList);
        qFilter.and("isseqlatestrecord", QCP.equals, "1");
        qFilter.and("isquitassignment",QCP.equals,"0");
        qFilter.and(TimelineEndDateTool.getTimelineValidFilter());
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPOSORGREL.loadDynamicObjectArray(qFilter.toArray());
        }
        return HELPER_EMPOSORGREL.loadDynamicObjectArray(properties, qFilter.toArray());
    }

    @Override
    public DynamicObject[] queryPrimaryEmpPosOrgRelByAssignmentIds(List<Long> assignmentIds) {
        // A null or empty list returns an empty array without querying.
        if(assignmentIds== null || assignmentIds.isEmpty()){
            return new DynamicObject[0];
        }
        QFilter assignmentFilter = new QFilter("assignment.id", QCP.in, assignmentIds);
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter currentFilter = new QFilter("isseqlatestrecord", QCP.equals, "1");
        QFilter isDeletedFilter = new QFilter("isdeleted", QCP.equals, "0");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        // Requires neither assignment.isprimary nor a status nor a quit condition; only the
        // relation's own primary flag and current-version flags.
        assignmentFilter.and(isPrimaryFilter).and(currentFilter).and(isDeletedFilter).and(isMaxTimeSeqRecordFilter);
        return HELPER_EMPOSORGREL.loadDynamicObjectArray(assignmentFilter.toArray());
    }

    @Override
    public DynamicObject[] queryAllPrimaryEmpPosOrgRelByPrimaryEmpIds(List<Long> employeeIds) {
        // A null or empty list returns an empty array without querying.
        if(employeeIds== null || employeeIds.isEmpty()){
            return new DynamicObject[0];
        }

        QFilter employeeFilter = new QFilter("employee.id", QCP.in, employeeIds);
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", QCP.equals, "1");
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter isDeletedFilter = new QFilter("isdeleted", QCP.equals, "0");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        // Keeps max time-sequence rows but has no latest-record, status or quit condition, so
        // ended primary relations are returned too.
        employeeFilter.and(isAssignPrimaryFilter).and(isPrimaryFilter).and(isDeletedFilter).and(isMaxTimeSeqRecordFilter);
        return HELPER_EMPOSORGREL.loadDynamicObjectArray(employeeFilter.toArray());
    }

    @Override
    public DynamicObject[] queryOnJobPrimaryEmpPosOrgRelByAssignmentIds(List<Long> assignmentIds) {
        // A null or empty list returns an empty array without querying.
        if(assignmentIds== null || assignmentIds.isEmpty()){
            return new DynamicObject[0];
        }
        QFilter assignmentFilter = new QFilter("assignment.id", QCP.in, assignmentIds);
        QFilter assignmentStatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus",QCP.equals, "3");
        QFilter isPrimaryFilter = new QFilter("isprimary", QCP.equals, "1");
        QFilter currentFilter=new QFilter("isseqlatestrecord", QCP.equals, "1");
        QFilter isDeletedFilter = new QFilter("isdeleted", QCP.equals, "0");
        QFilter isMaxTimeSeqRecordFilter=new QFilter("ismaxtimeseqrecord", QCP.equals, "1");
        // Status 1 or 3 is required, but there is no quit condition, unlike most current-record
        // queries in this class.
        assignmentFilter.and(assignmentStatusFilter).and(isPrimaryFilter).and(currentFilter).and(isDeletedFilter).and(isMaxTimeSeqRecordFilter);
        return HELPER_EMPOSORGREL.loadDynamicObjectArray(assignmentFilter.toArray());
    }

    @Override
    public List<Map<String, Object>> queryAllFullPosEmpposorgrel(Long employeeId) {
        QFilter employeeFilter = new QFilter("employee.id", QCP.equals, employeeId);
        // Only postype 1010 is matched here, and no flag conditions apply, so deleted and
        // historical records are included.
        QFilter posTypeFilter = new QFilter("postype", QCP.equals, 1010L);
        DynamicObject[] empposorgrels = HELPER_EMPOSORGREL.loadDynamicObjectArray(new QFilter[]{employeeFilter, posTypeFilter});
        return HRDynamicObjectUtils.serializeToMap(empposorgrels, HELPER_EMPOSORGREL.generateEmptyDynamicObject().getDynamicObjectType());
    }

    @Override
    public DynamicObject[] batchQueryEmpPosOrgRelByEmployeeId(List<Long> employeeIdList, String properties) {
        // Same conditions as batchQueryEmpPosOrgRelByPkId, keyed by employee.id instead of the
        // record id.
        QFilter qFilter = new QFilter("employee.id", QCP.in, employeeIdList);
        qFilter.and("isseqlatestrecord", QCP.equals, "1");
        qFilter.and("isquitassignment",QCP.equals,"0");
        qFilter.and(TimelineEndDateTool.getTimelineValidFilter());
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPOSORGREL.loadDynamicObjectArray(qFilter.toArray());
        }
        return HELPER_EMPOSORGREL.loadDynamicObjectArray(properties, qFilter.toArray());
    }
}
