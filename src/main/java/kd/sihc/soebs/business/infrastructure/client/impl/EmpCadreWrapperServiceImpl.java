/*
 * Reads and updates employee cadre timeline rows of the "hrpi_empcadre" entity through one shared
 * static helper, and writes them only through saveEmpCadre, which runs the platform "save"
 * operation with the ignoreinteraction option set. Query methods pair an employee or global-person
 * filter with either the current-data flag or the shared timeline-valid filter. The ending methods
 * put an end date on open rows, taken from a quit-date map, a dismissal date or today, and then
 * save. insertNewRowCadre opens a new row from an appointment/removal relation. The highest-cadre
 * lookups rank one person's rows by the category grade loaded for each row, then by dates.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IBaseWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;
import kd.sihc.soebs.common.util.DateUtils;

public class EmpCadreWrapperServiceImpl extends BaseWrapperServiceImpl implements IEmpCadreWrapperService {

    private static final Log LOG = LogFactory.getLog(EmpCadreWrapperServiceImpl.class);

    /**
     * Every read in this class goes through this helper, while every write goes through
     * saveEmpCadre.
     */
    private static final HRBaseServiceHelper EMPCADREHELPER = new HRBaseServiceHelper("hrpi_empcadre");

    @Override
    public DynamicObject[] queryNewlyEmpCadreByCon(QFilter filter, String properties) {
        // With no caller filter, the window runs from 00:00:00.000 yesterday up to the moment of
        // the call. For example, a call at 14:30 covers all of yesterday and today until 14:30.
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
        // Only rows that are still open are returned, meaning the end date equals the system max
        // date or is unset. The two cases are OR-ed here, and the result is AND-ed with the main
        // filter through the array.
        QFilter dateFilter = new QFilter("enddate", QCP.equals, sysMaxDate);
        dateFilter.or(new QFilter("enddate", QCP.equals, null));
        filter.and("employee.isprimary", QCP.equals, "1");

        QFilter[] queryFilters = new QFilter[] { filter, dateFilter};

        // Empty properties loads full objects. Otherwise only the named fields are fetched through
        // queryOriginalArray.
        if (HRStringUtils.isEmpty(properties)) {
            return EMPCADREHELPER.loadDynamicObjectArray(queryFilters);
        }
        return EMPCADREHELPER.queryOriginalArray(properties, queryFilters);
    }


    @Override
    public DynamicObject[] batchQueryValidCadreInfoByEmpIds(List<Long> employeeIds) {
        // A null or empty list returns an empty array without querying.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter employeeQFilter = new QFilter("employee.id", "in", employeeIds);
        // This method uses the current-data flag, not the timeline-valid filter used by most other
        // lookups here.
        QFilter isCurrentQFilter = new QFilter("iscurrentdata", "=", "1");
        employeeQFilter.and(isCurrentQFilter);
        return EMPCADREHELPER.loadDynamicObjectArray(employeeQFilter.toArray());
    }

    @Override
    public DynamicObject[] queryEmpCadreByGlobalPersonId(List<Long> globalPersonIds) {
        // The match runs through the employee's global person, so one person can yield rows from
        // several employee records. The highest-cadre methods below depend on this.
        QFilter idFilter = new QFilter("employee.globalperson", "in", globalPersonIds);
        QFilter[] filters = new QFilter[] { idFilter, TimelineEndDateTool.getTimelineValidFilter()};
        return EMPCADREHELPER.loadDynamicObjectArray(filters);
    }

    @Override
    public DynamicObject[] queryEmpCadreByEmployeeIds(List<Long> employeeIds) {
        QFilter idFilter = new QFilter("employee", "in", employeeIds);
        QFilter[] filters = new QFilter[] { idFilter, TimelineEndDateTool.getTimelineValidFilter()};
        return EMPCADREHELPER.loadDynamicObjectArray(filters);
    }

    @Override
    public void disableEmpCadre(Map<Long, Date> pidQuitDateMap) {
        LOG.info("EmpCadreWrapperService disableCadre pidQuitDateMap：{}", pidQuitDateMap);
        // All timeline-valid rows of every person in the map are loaded, and the loop below then
        // keeps only the open ones.
        QFilter idFilter = new QFilter("employee.globalperson", QCP.in, pidQuitDateMap.keySet());
        QFilter[] filters = new QFilter[] { idFilter, TimelineEndDateTool.getTimelineValidFilter()};
        DynamicObject[] empCadres = EMPCADREHELPER.loadDynamicObjectArray(filters);
        LOG.info("EmpCadreWrapperService disableCadre empCadres size：{}", empCadres.length);
        DynamicObjectCollection hisDyns = new DynamicObjectCollection();
        Arrays.stream(empCadres).forEach(empCadre -> {
            // Only rows with no end date or the timeline max date are closed. Each takes the quit
            // date mapped to its global person, so the map {person 7 → date D} puts D on every
            // open row of person 7.
            if (Objects.isNull(empCadre.getDate("enddate")) || TimelineEndDateTool.getMaxDate().compareTo(empCadre.getDate("enddate")) == 0) {
                Date endDate = pidQuitDateMap.get(empCadre.getLong("employee.globalperson.id"));
                empCadre.set("enddate", endDate);
                hisDyns.add(empCadre);
            }
        });
        // When no row qualifies, the save helper returns an unsuccessful result without calling
        // the platform, and this method ignores that result.
        saveEmpCadre(hisDyns.toArray(new DynamicObject[0]));
    }

    /**
     * Null or empty input yields an OperationResult marked unsuccessful and performs no save.
     * Otherwise the "save" operation runs on the cadre entity with ignoreinteraction set to
     * "true".
     */
    private OperationResult saveEmpCadre(DynamicObject[]  dynamicObjects) {
        if(dynamicObjects == null || dynamicObjects.length == 0) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            return result;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ignoreinteraction", "true");
        return OperationServiceHelper.executeOperate("save", "hrpi_empcadre", dynamicObjects, operateOption);
    }

    @Override
    public OperationResult insertNewRowCadre(DynamicObject appointRemoveRelDyn) {
        if (HRObjectUtils.isEmpty(appointRemoveRelDyn)) {
            LOG.info("insertNewRowCadre appointRemoveRelDyn is null");
            return null;
        }
        // The relation is reloaded by id with only the fields used below, so the caller's object
        // needs to carry only its id.
        DynamicObject appointRemoveRel = IAppointRemoveRelWrapperService.getInstance().queryDynamicObjectById("hrpi_appointremoverel",
                appointRemoveRelDyn.getLong("id"),"id,appointdate,dismissdate,employee,cadrecat,empposrel");
        if (HRObjectUtils.isEmpty(appointRemoveRel.get("appointdate")) && HRObjectUtils.isEmpty(appointRemoveRel.get("dismissdate"))) {
            LOG.info("EmpCadreWrapperService insertNewRowCadreWhenNotExist appointdate and dismissdate is null");
            return null;
        }
        // The appointment date is used first and the dismissal date is the fallback. The check
        // above ensures that at least one of them is set.
        Date startDate = HRObjectUtils.isEmpty(appointRemoveRel.getDate("appointdate")) ? appointRemoveRel.getDate("dismissdate") :
                appointRemoveRel.getDate("appointdate");
        DynamicObject newDyn = generateDynamicObject("hrpi_empcadre");
        newDyn.set("employee", appointRemoveRel.get("employee"));
        newDyn.set("startdate", startDate);
        // The new row is open-ended (timeline max date), flagged as cadre and linked back to the
        // relation through appremoverel_id.
        newDyn.set("enddate", TimelineEndDateTool.getMaxDate());
        newDyn.set("cadretype", appointRemoveRel.get("cadrecat"));
        newDyn.set("iscadre", "1");
        newDyn.set("appremoverel_id", appointRemoveRel.getLong("id"));
        LOG.info("EmpCadreWrapperService insertNewRowCadreWhenNotExist empposrel id:{}", appointRemoveRel.getLong("empposrel.id"));
        // The position relation is copied only when the relation has one, and the field is left
        // unset otherwise.
        if (!HRObjectUtils.isEmpty(appointRemoveRel.get("empposrel"))) {
            newDyn.set("empposorgrel", appointRemoveRel.get("empposrel"));
        }
        return saveEmpCadre(new DynamicObject[] {newDyn});
    }

    @Override
    public void disableCadre(DynamicObject cadreDyn) {
        Date startDate = cadreDyn.getDate("startdate");
        Date nowDate = HRDateTimeUtils.getNowDate();
        Date endDate;
        // Without a linked relation the end date is today. With one, it is the relation's
        // dismissal date, or today when that date is empty.
        if (HRObjectUtils.isEmpty(cadreDyn.get("appremoverel"))) {
            endDate = nowDate.after(startDate) ? nowDate : startDate;
        } else {
            DynamicObject appointRemoveRel = IBaseWrapperService.getInstance().loadSingle("hrpi_appointremoverel",
                    cadreDyn.getLong("appremoverel.id"));
            Date dismissDate = appointRemoveRel.getDate("dismissdate");
            endDate = HRObjectUtils.isEmpty(dismissDate) ? nowDate : dismissDate;
            // In both branches an end date earlier than the start is raised to the start. For
            // example, start on day 10 and today on day 5 gives an end on day 10.
            endDate = endDate.after(startDate) ? endDate : startDate;
        }
        cadreDyn.set("enddate", endDate);
        cadreDyn.set("iscadre", "1");
        // The save result is not checked here, unlike in remUpdateCadre.
        saveEmpCadre(new DynamicObject[] {cadreDyn});
    }

    @Override
    public void remUpdateCadre(long employeeId, Date dismissDate) {
        QFilter idFilter = new QFilter("employee", "=", employeeId);
        QFilter[] filters = new QFilter[] { idFilter, TimelineEndDateTool.getTimelineValidFilter()};
        // Only one timeline-valid row of the employee is loaded. When none exists, the method logs
        // and returns without saving.
        DynamicObject cadreDyn = EMPCADREHELPER.loadDynamicObject(filters);
        if (HRObjectUtils.isEmpty(cadreDyn)) {
            LOG.info("EmpCadreWrapperService remUpdateCadre cadre is null");
            return;
        }
        cadreDyn.set("enddate", dismissDate);
        cadreDyn.set("iscadre", "1");
        OperationResult result = saveEmpCadre(new DynamicObject[] {cadreDyn});
        // A failed save is turned into a KDBizException that carries the operation's message, so
        // the caller's flow stops.
        if (!result.isSuccess()) {
            LOG.error("EmpCadreWrapperService remUpdateCadre save failed employeeid {}", employeeId);
            throw new KDBizException(result.getMessage());
        }
        LOG.info("EmpCadreWrapperService remUpdateCadre employeeid {} enddate {}", employeeId, dismissDate);
    }

    @Override
    public DynamicObject getHighestCadreWithPersonId(Long globalPersonId) {
        DynamicObject[] empCadres = queryEmpCadreByGlobalPersonId(Collections.singletonList(globalPersonId));
        if (empCadres.length == 0) {
            return null;
        }
        // With zero or one row, no category grade has to be loaded.
        if (empCadres.length == 1) {
            return empCadres[0];
        }
        // Rows are ranked by highest category grade, then latest end date, then latest start date,
        // and missing dates count as the epoch. Each comparison calls getCategorygrade, which
        // loads a category record, so ranking many rows repeats those loads.
        Optional<DynamicObject> mostCadre = Arrays.stream(empCadres)
                .max(Comparator.comparingInt(this::getCategorygrade)
                        .thenComparing(this::getCadreEnddate)
                        .thenComparing(this::getCadreStartdate));
        return mostCadre.orElse(null);
    }

    @Override
    public List<Long> getAllCadreEmployeeIds() {
        // All rows flagged as cadre are included regardless of timeline validity. The ids are not
        // made distinct, so an employee with several such rows appears once per row.
        QFilter iscadre = new QFilter("iscadre", "=", true);
        QFilter[] filters = {iscadre};
        DynamicObject[] dynamicObjects = EMPCADREHELPER.load("employee", filters);
        return Arrays.stream(dynamicObjects).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
    }

    @Override
    public List<Long> getEfficAllCadreEmployeeIds() {
        QFilter iscadre = new QFilter("iscadre", "=", true);
        // The same as getAllCadreEmployeeIds, but limited to timeline-valid rows.
        QFilter[] filters = {TimelineEndDateTool.getTimelineValidFilter(),iscadre};
        DynamicObject[] dynamicObjects = EMPCADREHELPER.load("employee", filters);
        return Arrays.stream(dynamicObjects).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
    }

    @Override
    public boolean isCadre(Long employeeId) {
        // Every row of the employee is scanned, not only the timeline-valid ones.
        DynamicObject[] empcadres = EMPCADREHELPER.loadDynamicObjectArray(new QFilter("employee","=",employeeId).toArray());
        boolean isCadre = false;
        if (empcadres != null && empcadres.length > 0){
            for(DynamicObject empcadre : empcadres){
                Date endDate = (Date)empcadre.get("enddate");
                // The scan stops at the first row with no end date, or with an end date that
                // DateUtils.comepareDayDate against now does not accept. No rows gives false.
                if(endDate == null || !DateUtils.comepareDayDate(endDate, new Date())){
                    isCadre = true;
                    break;
                }
            }
        }
        return isCadre;
    }

    @Override
    public Map<Long, DynamicObject> batchQueryHighestCadreWithPersonId(List<Long> globalPersonIds) {
        DynamicObject[] empCadres = queryEmpCadreByGlobalPersonId(globalPersonIds);
        Map<Long, DynamicObject> resultMap = new HashMap<>();
        Map<Long, List<DynamicObject>> empCadreMap = new HashMap<>();
        // Rows are grouped by global person id, so each person is ranked only against their own
        // rows.
        Arrays.asList(empCadres).forEach(empCadre -> {
            Long globalPersonId = empCadre.getLong("employee.globalperson.id");
            if(empCadreMap.containsKey(globalPersonId)) {
                empCadreMap.get(globalPersonId).add(empCadre);
            } else {
                List<DynamicObject> list = new ArrayList<>();
                list.add(empCadre);
                empCadreMap.put(globalPersonId,list);
            }
        });
        empCadreMap.forEach((globalPersonId,empCaadreList) -> {
            if (empCaadreList.size() == 1) {
                resultMap.put(globalPersonId, empCaadreList.get(0));
            }
            // Ties on grade are broken by start date only. This differs from
            // getHighestCadreWithPersonId, which compares end dates first.
            Optional<DynamicObject> mostCadre = empCaadreList.stream()
                    .max(Comparator.comparingInt(this::getCategorygrade)
                            .thenComparing(this::getCadreStartdate));
            resultMap.put(globalPersonId, mostCadre.orElse(null));
        });
        return resultMap;
    }

    /**
     * A null start date maps to the epoch, so the comparator never sees null and such rows lose on
     * this key.
     */
    private Date getCadreStartdate(DynamicObject empCadre) {
        if (empCadre.get("startdate") == null) return new Date(0);
        return empCadre.getDate("startdate");
    }

    /**
     * A null end date maps to the epoch in the same way, so an open row with no end date ranks
     * below any dated row on this key.
     */
    private Date getCadreEnddate(DynamicObject empCadre) {
        if (empCadre.get("enddate") == null) return new Date(0);
        return empCadre.getDate("enddate");
    }

    /**
     * The grade comes from the hbss_cadrecategory record referenced by cadretype, and is loaded
     * again on every call. A missing category gives -1, which ranks below any grade of 0 or more.
     */
    private int getCategorygrade(DynamicObject empCadre) {
        DynamicObject cadrecategory = IBaseWrapperService.getInstance().loadSingle(
                "hbss_cadrecategory", empCadre.getLong("cadretype.id"));
        if (HRObjectUtils.isEmpty(cadrecategory)) {
            return -1;
        } else {
            return cadrecategory.getInt("categorygrade");
        }
    }

    @Override
    public DataSet getEmpCadreDataSetByEmployeeId(String className, List<Long> employeeIds, String fieldNames) {
        // Only the listed fields of current-data rows are returned as a DataSet. className is
        // passed straight through to queryDataSet.
        QFilter employeeQFilter = new QFilter("employee", QCP.in, employeeIds);
        QFilter isCurrentQFilter = new QFilter("iscurrentdata", QCP.equals, "1");
        employeeQFilter.and(isCurrentQFilter);
        return EMPCADREHELPER.queryDataSet(className, fieldNames, employeeQFilter.toArray());
    }

    @Override
    public DynamicObject getCurCadreByAppRemRelId(long appointRemoveRelId) {
        // Only the end date of a row tied to the relation is loaded. No validity filter applies,
        // so when several rows match, loadOne decides which one is returned.
        QFilter appRemRelQFilter = new QFilter("appremoverel", QCP.equals, appointRemoveRelId);
        return EMPCADREHELPER.loadOne("enddate", appRemRelQFilter);
    }

    @Override
    public DynamicObject[] batchQueryValidEmpCadreByEmpIds(List<Long> employeeIds) {
        // A null or empty list returns an empty array without querying, as in
        // batchQueryValidCadreInfoByEmpIds.
        if (employeeIds == null || employeeIds.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter employeeQFilter = new QFilter("employee.id", "in", employeeIds);
        QFilter[] filters = {employeeQFilter,TimelineEndDateTool.getTimelineValidFilter()};
        return EMPCADREHELPER.loadDynamicObjectArray(filters);
    }
}
