/*
 * Reads employee position records. Primary on-duty positions are fetched by employee through the
 * wrapper service. Single current-version records are read by id through a static helper bound to
 * "hrpi_empposorgrel". getMainPosPosition builds a display name from a record's company,
 * administrative organization and position or job.
 */
package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;

public class SihcEmpPosOrgRelService {
    private static Log LOG = LogFactory.getLog(SihcEmpPosOrgRelService.class);

    private static SihcEmpPosOrgRelService instance;

    private static HRBaseServiceHelper EMPPOSORGREL_HELPER=new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SihcEmpPosOrgRelService getInstance() {
        if (instance == null) {
            instance = new SihcEmpPosOrgRelService();
        }
        return instance;
    }


    /**
     * Only Long elements are kept. Null, Integer or String elements are dropped without notice,
     * and parsing toString gives back the same value for the Longs.
     */
    public DynamicObject[] queryMainPosByEmployee(List<Object> employeeIds) {
        List<Long> employeeLongIds= new ArrayList<>(10);
        for(Object employeeId:employeeIds){
            if(employeeId instanceof Long){
                employeeLongIds.add(Long.parseLong(employeeId.toString()));
            }
        }
        // The same lookup as queryMainPosByEmployees and queryMainPosByPersons, with null as the
        // second argument, but applied to the filtered list.
        return IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(
                employeeLongIds, null);
    }

    public DynamicObject[] queryMainPosByEmployees(List<Long> employeeIds) {
        return IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(
                employeeIds, null);
    }

    /**
     * 查询员工任职经历
     *
     * @param empposrelId 任职经历id
     */
    public DynamicObject getEmpposorgrel(Long empposrelId) {
        QFilter idFilter = new QFilter("id", QCP.equals, empposrelId);
        QFilter currentFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] filters = {idFilter, currentFilter};

        // Loads one record matching both the id and the current-version flag.
        DynamicObject empposorgreld = EMPPOSORGREL_HELPER.loadDynamicObject(filters);
        return empposorgreld;
    }

    public DynamicObject[] queryMainPosByPersons(List<Long> employeeId) {
        return IEmpposorgrelWrapperService.getInstance().queryOnDutyPrimaryEmpPosOrgRelByEmployeeIds(
                employeeId, null);
    }

    public String getMainPosPosition(DynamicObject mainEmpPosOrgRel) {
        DynamicObject adminOrg = mainEmpPosOrgRel.getDynamicObject("adminorg");
        DynamicObject company = mainEmpPosOrgRel.getDynamicObject("company");
        DynamicObject position = mainEmpPosOrgRel.getDynamicObject("position");
        DynamicObject job = mainEmpPosOrgRel.getDynamicObject("job");
        // 以岗位为主，岗位为空，以职务为准
        final DynamicObject personJob = !HRObjectUtils.isEmpty(position) ? position : job;

        String posName = null;
        if (null != personJob) {
            posName = personJob.getString("name");
        }
        // Parts are joined with no separator. For example, company "Co", organization "Sales" and
        // position "Lead" give "CoSalesLead". A missing or empty position and job name gives "".
        if (HRStringUtils.isNotEmpty(posName)) {
            StringBuilder nameBuilder = new StringBuilder(16);
            // 单位
            if (!HRObjectUtils.isEmpty(company)) {
                // Company and administrative organization are optional and are skipped when empty.
                nameBuilder.append(company.getString("name"));
            }
            // 行政组织
            if (!HRObjectUtils.isEmpty(adminOrg)) {
                nameBuilder.append(adminOrg.getString("name"));
            }
            // 岗位名称
            nameBuilder.append(posName);
            return nameBuilder.toString();
        } else {
            return "";
        }
    }
}
