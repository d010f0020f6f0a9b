/*
 * Finds an employee by employee number and work start date through the employee wrapper service,
 * and returns whatever that service gives back without checking or changing it.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;

public class HRCSEmployeeDomainService {

    private static final HRBaseServiceHelper EMPLOYEE = HRBaseServiceHelper.create("hrpi_employee");

    /**
     * 根据工号和任职开始日期，查询员工是否存在
     * @param number
     * @param workstartdate
     */
    public DynamicObject queryEmployee(String number, Date workstartdate) {

        DynamicObject employee = IEmployeeWrapperService.getInstance().queryEmployeeByNumAndWorkStartDate(number, workstartdate);

        return employee;
    }
}
