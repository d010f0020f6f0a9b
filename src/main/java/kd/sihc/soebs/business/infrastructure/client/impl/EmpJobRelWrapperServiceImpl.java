/*
 * Reads employee job relation rows of the "hrpi_empjobrel" entity through one shared static helper
 * and never writes. Each method filters by employee or assignment ids, usually together with the
 * current-data flag. When no property list is given it loads full objects, and otherwise it
 * fetches only the named fields. The two date-based queries pick rows changed since the start of
 * yesterday, or rows whose end date is not before the current time.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmpJobRelWrapperService;

public class EmpJobRelWrapperServiceImpl extends BaseWrapperServiceImpl implements IEmpJobRelWrapperService {

    private static final Log LOG = LogFactory.getLog(EmpJobRelWrapperServiceImpl.class);

    private static final HRBaseServiceHelper EMPJOBRELHELPER = new HRBaseServiceHelper("hrpi_empjobrel");


    @Override
    public DynamicObject[] getEmpJobRelByEmployeeIds(List<Long> employeeIds, String properties) {
        // Rows are restricted to the primary employee and the primary assignment.
        QFilter qFilter = new QFilter("employee.id", QCP.in, employeeIds);
        qFilter.and("employee.isprimary", QCP.equals, "1");
        qFilter.and("assignment.isprimary",QCP.equals, "1");


        // The two accepted assignment statuses, "1" and "3", are OR-ed inside their own filter.
        // This keeps the OR from widening the AND-ed conditions above, since the array AND-s all
        // three filters.
        QFilter assignmentstatusFilter = new QFilter("assignment.assignmentstatus", QCP.equals, "1")
                .or("assignment.assignmentstatus",QCP.equals, "3");

        QFilter isCurrentQFilter = new QFilter("iscurrentdata", QCP.equals, "1");
        QFilter[] queryFilters = new QFilter[] {qFilter, isCurrentQFilter,assignmentstatusFilter};

        if (HRStringUtils.isEmpty(properties)) {
            return EMPJOBRELHELPER.loadDynamicObjectArray(queryFilters);
        }
        return EMPJOBRELHELPER.queryOriginalArray(properties, queryFilters);
    }


    @Override
    public DynamicObject[] getEmpJobRelByAssignmentIds(List<Long> assignmentIds, String properties) {
        // Only assignment id and the current-data flag apply here, with no primary or status
        // restriction.
        QFilter qFilter = new QFilter("assignment.id", QCP.in, assignmentIds);
        QFilter isCurrentQFilter = new QFilter("iscurrentdata", QCP.equals, "1");
        QFilter[] queryFilters = new QFilter[] {qFilter, isCurrentQFilter};

        if (HRStringUtils.isEmpty(properties)) {
            return EMPJOBRELHELPER.loadDynamicObjectArray(queryFilters);
        }
        return EMPJOBRELHELPER.queryOriginalArray(properties, queryFilters);
    }

    @Override
    public DynamicObject[] queryNewlyEmpJobRelByCon(QFilter filter, String properties) {
        // With no caller filter, the window runs from 00:00:00.000 yesterday up to the moment of
        // the call, as in the cadre service.
        if (filter == null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -1);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date yesterdayDate = cal.getTime();

            filter = new QFilter("modifytime", ">=", yesterdayDate);
            filter.and(new QFilter("modifytime", "<=", new Date()));
        }
        Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
        // Only rows whose end date equals the system max date or is unset are kept.
        QFilter dateFilter = new QFilter("enddate", QCP.equals, sysMaxDate);
        dateFilter.or(new QFilter("enddate", QCP.equals, null));
        filter.and("employee.isprimary", QCP.equals, "1");
        filter.and("assignment.isprimary",QCP.equals, "1");

        // Unlike the cadre version of this query, the current-data flag is also required.
        QFilter isCurrentQFilter = new QFilter("iscurrentdata", QCP.equals, "1");
        QFilter[] queryFilters = new QFilter[] { filter, dateFilter, isCurrentQFilter};

        if (HRStringUtils.isEmpty(properties)) {
            return EMPJOBRELHELPER.loadDynamicObjectArray(queryFilters);
        }
        return EMPJOBRELHELPER.queryOriginalArray(properties, queryFilters);
    }

    @Override
    public DynamicObject[] getEmpJobRelByEmployeeId(List<Long> employeeIdList, String properties) {

        QFilter qFilter = new QFilter("employee", QCP.in, employeeIdList);
        qFilter.and("iscurrentdata", QCP.equals, "1");

        if (HRStringUtils.isEmpty(properties)) {
            return EMPJOBRELHELPER.loadDynamicObjectArray(qFilter.toArray());
        }
        // With a property list this path uses load, not queryOriginalArray as the methods above
        // do.
        return EMPJOBRELHELPER.load(properties, qFilter.toArray());
    }

    @Override
    public DynamicObject[] getEmpJobffectByEmployeeId(List<Long> employeeIdList, String properties) {

        Date date = new Date();
        QFilter qFilter = new QFilter("employee", QCP.in, employeeIdList);
        // Rows are kept when their end date is at or after the current instant, with no
        // current-data flag. An end date stored as today's midnight is already past once the day
        // has begun, so that row is excluded.
        qFilter.and("enddate", ">=", date);
        if (HRStringUtils.isEmpty(properties)) {
            return EMPJOBRELHELPER.loadDynamicObjectArray(qFilter.toArray());
        }
        return EMPJOBRELHELPER.load(properties, qFilter.toArray());
    }
}
