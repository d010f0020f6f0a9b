/*
 * Reads assignment records and related hrpi_perserlen and hrpi_assignmentmag rows through static
 * HRBaseServiceHelper instances, filtering mostly on id or employee.id. Every method except
 * queryAssignmentByIds follows one rule: a blank properties string loads whole objects, otherwise
 * only the listed fields. The primary-assignment lookups first read the employee's assignment
 * reference via EmployeeWrapperServiceImpl and fall back to an isprimary filter when that
 * reference is missing. queryAssignmentByIds delegates to the inherited query method, which fills
 * in a default select and filters.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.utils.QueryParam;
import kd.sihc.soebs.business.infrastructure.utils.StopWatcher;

import org.apache.commons.lang3.time.StopWatch;

/**
 * assignment封装服务类
 *
 * */
public class AssignmentWrapperServiceImpl extends BaseWrapperServiceImpl implements IAssignmentWrapperService {

    private final static Log LOG = LogFactory.getLog(AssignmentWrapperServiceImpl.class);
    /**
     * Default field list used by queryAssignmentByIds when the caller passes no QueryParam.
     */
    private final static String ASSIGNMENT_COMMON_FIELDS = "startdate,number,isprimary,primaryassignmentno,org,"+
            "org.number,org.name,adminorg,adminorg.number,adminorg.name,employee,primaryassignment";

    protected final static HRBaseServiceHelper HELPER_ASSIGNMENT = new HRBaseServiceHelper("hrpi_assignment");
    protected final static HRBaseServiceHelper HELPER_PERSERLEN = new HRBaseServiceHelper("hrpi_perserlen");
    protected final static HRBaseServiceHelper HELPER_ASSIGNMENTMAG = new HRBaseServiceHelper("hrpi_assignmentmag");
    /**
     * 根据任职记录id数组批量查询任职记录信息
     *
     * @param assignmentIds
     * @param param
     * @return
     */
    @Override
    public DynamicObject[] queryAssignmentByIds(List<Long> assignmentIds, QueryParam param) {
        StopWatch stopWatch = StopWatcher.startWatchTime();;
        // With no param, a new QueryParam with the common fields and an id-in filter is built.
        // Otherwise the id filter is appended to the caller's own param, so the caller's object is
        // changed and keeps that filter afterwards.
        if(HRObjectUtils.isEmpty(param)){
            param = new QueryParam(ASSIGNMENT_COMMON_FIELDS, Collections.singletonList(new QFilter("id", "in",assignmentIds)));
        }else{
            param.addFilter(new QFilter("id", "in",assignmentIds));
        }
        // If the param carries no select, the inherited query sets it to 'id', so a param without
        // fields returns only ids.
        DynamicObject[] assignments =  query("hrpi_assignment", param);
        LOG.info("queryAssignmentByIds,cost time:{}", stopWatch.getTime());
        return assignments;
    }

    @Override
    public DynamicObject queryAssignmentById(Long assignmentId, String properties) {
        QFilter qFilter = new QFilter("id", "=", assignmentId);
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_ASSIGNMENT.loadDynamicObject(qFilter);
        }
        return HELPER_ASSIGNMENT.loadOne(properties, qFilter);
    }

    @Override
    public DynamicObject queryPrimaryAssignmentByEmployeeId(Long employeeId, String properties) {
        // When the employee record has an assignment reference, that id alone picks the row, with
        // no isprimary or status check.
        DynamicObject employeeOfAssignment = new EmployeeWrapperServiceImpl()
                .queryEmployeeById(employeeId, "assignment");
        if(!HRObjectUtils.isEmpty(employeeOfAssignment) && !HRObjectUtils.isEmpty(employeeOfAssignment
                .getDynamicObject("assignment"))){
            long assignmentId = employeeOfAssignment.getLong("assignment.id");
            QFilter qFilter = new QFilter("id", "=", assignmentId);
            if (HRStringUtils.isEmpty(properties)) {
                return HELPER_ASSIGNMENT.loadDynamicObject(qFilter);
            }
            return HELPER_ASSIGNMENT.loadOne(properties, qFilter);
        }else{
            // Fallback when the employee is not found or has no assignment reference: match this
            // employee's rows with isprimary '1' and assignmentstatus '1' or '3'.
            QFilter employeeFilter = new QFilter("employee.id", "=", employeeId);
            QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
            QFilter assignmentstatusFilter = new QFilter("assignmentstatus", "=", "1").or("assignmentstatus",
                    "=","3");
            QFilter[] queryFilters = new QFilter[]{employeeFilter,isPrimaryFilter,assignmentstatusFilter};
            if (HRStringUtils.isEmpty(properties)) {
                return HELPER_ASSIGNMENT.loadDynamicObject(queryFilters);
            }
            return HELPER_ASSIGNMENT.loadOne(properties, queryFilters);
        }
    }

    @Override
    public DynamicObject queryPrimaryAssignmentByEmployeeIdWithoutStatus(Long employeeId, String properties) {
        // Same two-step lookup as queryPrimaryAssignmentByEmployeeId, but the fallback filters
        // only on employee and isprimary, so assignments in any status qualify.
        DynamicObject employeeOfAssignment = new EmployeeWrapperServiceImpl()
                .queryEmployeeById(employeeId, "assignment");
        if(!HRObjectUtils.isEmpty(employeeOfAssignment) && !HRObjectUtils.isEmpty(employeeOfAssignment
                .getDynamicObject("assignment"))){
            long assignmentId = employeeOfAssignment.getLong("assignment.id");
            QFilter qFilter = new QFilter("id", "=", assignmentId);
            if (HRStringUtils.isEmpty(properties)) {
                return HELPER_ASSIGNMENT.loadDynamicObject(qFilter);
            }
            return HELPER_ASSIGNMENT.loadOne(properties, qFilter);
        }else{
            QFilter employeeFilter = new QFilter("employee.id", "=", employeeId);
            QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
            QFilter[] queryFilters = new QFilter[]{employeeFilter,isPrimaryFilter};
            if (HRStringUtils.isEmpty(properties)) {
                return HELPER_ASSIGNMENT.loadDynamicObject(queryFilters);
            }
            return HELPER_ASSIGNMENT.loadOne(properties, queryFilters);
        }
    }

    @Override
    public DynamicObject[] queryPrimaryAssignmentsByEmployeeIds(List<Long> employeeIds, String properties) {
        // Null or empty input returns an empty array without querying; the same happens when no
        // employee is found.
        if(CollectionUtils.isEmpty(employeeIds)){
            return new DynamicObject[0];
        }
        // These are employee rows loaded with only the assignment field; each one contributes its
        // assignment.id to the id-in filter, and employees sharing an assignment just repeat a
        // value in that list.
        DynamicObject[] assignments = new EmployeeWrapperServiceImpl().queryEmployeesByIds(employeeIds,
                "assignment");
        if(HRObjectUtils.isEmpty(assignments)){
            return new DynamicObject[0];
        }
        List<Long> collect = Arrays.stream(assignments)
                .map(assignment -> assignment.getLong("assignment.id"))
                .collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", collect);
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_ASSIGNMENT.loadDynamicObjectArray(qFilter.toArray());
        }
        return HELPER_ASSIGNMENT.load(properties, qFilter.toArray());
    }

    @Override
    public DynamicObject[] queryAssignmentMagsByEmployeeIds(List<Long> employeeIds, String properties) {
        // Null or empty ids short-circuit to an empty array; otherwise all hrpi_assignmentmag rows
        // of these employees are returned, with no status or current-version filter.
        if(CollectionUtils.isEmpty(employeeIds)){
            return new DynamicObject[0];
        }
        QFilter employeeFilter = new QFilter("employee.id", "in", employeeIds);
        QFilter[] queryFilters = new QFilter[]{employeeFilter};
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_ASSIGNMENTMAG.loadDynamicObjectArray(queryFilters);
        }
        return HELPER_ASSIGNMENTMAG.load(properties, queryFilters);
    }

    @Override
    public DynamicObject queryPerserlenByAssignmentId(Long assignmentId, String properties) {
        QFilter qFilter = new QFilter("assignment", "=", assignmentId);
        DynamicObject[] dynamicObjects;
        if (HRStringUtils.isEmpty(properties)) {
            dynamicObjects = HELPER_PERSERLEN.loadDynamicObjectArray(qFilter.toArray());
        }else{
            dynamicObjects = HELPER_PERSERLEN.load(properties, qFilter.toArray());
        }
        // Returns the first matching row, or a newly generated empty hrpi_perserlen object instead
        // of null when none exists, so callers can't detect a miss by checking for null.
        if(dynamicObjects.length != 0){
            return dynamicObjects[0];
        }
        return HELPER_PERSERLEN.generateEmptyDynamicObject();
    }

    /**
     * 根据任职经历id数组批量查询兼职记录信息
     * @param assignmentIds
     * @param properties
     * @return
     */
    @Override
    public DynamicObject[] queryPerserlensByAssignmentIds(List<Long> assignmentIds, String properties){
        // Unlike queryPerserlenByAssignmentId, this keeps only rows flagged iscurrentdata '1'. It
        // has no empty-list guard, so an empty list goes straight into the in-filter.
        QFilter qFilter = new QFilter("assignment", "in", assignmentIds).and("iscurrentdata","=","1");
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_PERSERLEN.loadDynamicObjectArray(qFilter.toArray());
        }
        return HELPER_PERSERLEN.load(properties, qFilter.toArray());
    }
    @Override
	public DynamicObject[] queryAssignmentsByIds(List<Long> assignmentIds, String properties) {
		// Same id-in load as queryAssignmentByIds but driven by a properties string, where a blank
		// string loads full objects; there is no empty-list guard.
		QFilter qFilter = new QFilter("id", "in", assignmentIds);
		if (HRStringUtils.isEmpty(properties)) {
			return HELPER_ASSIGNMENT.loadDynamicObjectArray(qFilter.toArray());
		}
		return HELPER_ASSIGNMENT.load(properties, qFilter.toArray());
	}
}
