/*
 * Reads HR employee data: employee records, employment relations, contact, credential and other
 * per-person tables. It filters by employee id, global person id, user id or employee number.
 * Several employee-table reads add historyCurrentFilter, and employment-relation reads require
 * iscurrentdata 1, with the hired-status checks adding laborrelstatus.ishired. Batch lookups
 * return maps built by keying or grouping the loaded rows by an id. The generic helpers append
 * their id condition to the list returned by the caller's QueryParam.getFilters(), so that list
 * gains the condition. isEmployeeExist combines credential and contact lookups with
 * getOnJobByEmployeeIds, called through the service instance.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IAssignmentWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.utils.QueryParam;
import kd.sihc.soebs.business.infrastructure.utils.StopWatcher;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 人员服务实现
 *
 */
public class EmployeeWrapperServiceImpl extends BaseWrapperServiceImpl implements IEmployeeWrapperService {

    private static final Log LOG = LogFactory.getLog(EmployeeWrapperServiceImpl.class);

    /**
     * 查询人员常用字段
     */
    private static final String EMPLOYEE_COMMON_FIELDS = "name,displayname,empnumber,number,birthday,headsculpture,age,globalperson," +
            "globalperson.number,gender,gender.name,gender.number,nationality,nationality.name,nationality.number,folk,folk.name,folk.number";

    /**
     * Shared helpers for the entities this class reads most often; other entities get a new
     * HRBaseServiceHelper built inside the method.
     */
    protected static final HRBaseServiceHelper HELPER_EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");
    protected static final HRBaseServiceHelper HELPER_EMPENTREL = new HRBaseServiceHelper("hrpi_empentrel");
    protected static final HRBaseServiceHelper HELPER_PERCRE = new HRBaseServiceHelper("hrpi_percre");
    protected static final HRBaseServiceHelper HELPER_PERCONTACT = new HRBaseServiceHelper("hrpi_percontact");
    protected static final HRBaseServiceHelper HELPER_PERPROTITLE = new HRBaseServiceHelper("hrpi_perprotitle");

    @Override
    public DynamicObject queryEmployeeById(long employeeId) {
        return queryById("hrpi_employee", employeeId);
    }

    @Override
    public List<Map<String, Object>> isEmployeeExist(List<Map<String, Object>> params) {
        // Marks each param map with employeeId and isexist=true when a matching employee is in
        // service. A credential number under a fixed credential type id matches first. Otherwise a
        // phone plus an exact name match is tried. Both lookups run as one batch query each, and
        // the ids found are passed to getOnJobByEmployeeIds once, so each param only needs map and
        // list lookups. The input maps are changed in place and the same list is returned.
        List<String> cardnos = params.stream().filter(item -> item.get("cardno") != null).map(item -> (String) item.get("cardno")).collect(Collectors.toList());
        QFilter cardnosQFilter = new QFilter("credentialstype.id", "=", 1010L);
        cardnosQFilter.and(new QFilter("number", "in", cardnos));
        DynamicObject[] percreDyns = HELPER_PERCRE.load("employee.id,number", cardnosQFilter.toArray());
        Map<String, List<DynamicObject>> cardnoResultMap = Arrays.stream(percreDyns).collect(Collectors.groupingBy(item -> item.getString("number")));
        List<String> phones = params.stream().filter(item -> item.get("phone") != null).map(item -> (String) item.get("phone"))
                .collect(Collectors.toList());
        QFilter phonesQFilter = new QFilter("phone", "in", phones);
        DynamicObject[] percontacts = HELPER_PERCONTACT.load("employee.id,employee.name,phone", phonesQFilter.toArray());
        Map<String, List<DynamicObject>> phoneResultMap = Arrays.stream(percontacts)
                .collect(Collectors.groupingBy(item -> item.getString("phone")));
        List<Long> employeeIds = Arrays.stream(percreDyns).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
        List<Long> percontactEmployeeIds = Arrays.stream(percontacts).map(item -> item.getLong("employee.id")).collect(Collectors.toList());
        // The credential and contact employee ids are merged so that one hired-status query covers
        // both passes.
        employeeIds.addAll(percontactEmployeeIds);
        List<Long> onJobByEmployeeIds = IEmployeeWrapperService.getInstance().getOnJobByEmployeeIds(employeeIds);
        //证件
        params.forEach(param -> {
            // If several credential rows for one number belong to in-service employees, each
            // overwrites employeeId, so the last one in the list wins.
            if (param.get("cardno") != null && cardnoResultMap.containsKey(param.get("cardno"))) {
                List<DynamicObject> cardnoResults = cardnoResultMap.get(param.get("cardno"));
                for (DynamicObject cardnoResult : cardnoResults) {
                    if (onJobByEmployeeIds.contains(cardnoResult.getLong("employee.id"))){
                        param.put("employeeId", cardnoResult.getLong("employee.id"));
                        param.put("isexist", true);
                    }
                }
            }
        });
        //手机+姓名
        params.forEach(param -> {
            // This runs only for params the credential pass left unmatched. For example, {phone:
            // P, name: N} with no cardno is matched when a contact row for P has employee.name
            // equal to N and that employee is in service.
            if (param.get("phone") != null && (param.get("isexist") == null || !(Boolean)param.get("isexist")) && phoneResultMap.containsKey(param.get("phone"))) {
                List<DynamicObject> phoneResults = phoneResultMap.get(param.get("phone"));
                for (DynamicObject phoneResult : phoneResults) {
                    if(phoneResult.getString("employee.name").equals(param.get("name")) && onJobByEmployeeIds.contains(phoneResult.getLong("employee.id"))){
                       param.put("employeeId", phoneResult.getLong("employee.id"));
                       param.put("isexist", true);
                    }
                }
            }
        });
        return params;
    }

    @Override
    public DynamicObject queryEmployeeById(long employeeId, String properties) {
        // The employee must be the current version. With empty properties the full object is
        // loaded; otherwise only the listed fields.
        QFilter[] qFilters = new QFilter("id", "=", employeeId).and(historyCurrentFilter()).toArray();
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPLOYEE.loadDynamicObject(qFilters);
        }
        return HELPER_EMPLOYEE.loadOne(properties, qFilters);
    }


    @Override
    public DynamicObject[] queryEmployeeAttachInfo(Long employeeId, String metaName, QFilter qFilter) {
        // 员工为主条件
        Objects.requireNonNull(employeeId);
        Objects.requireNonNull(metaName);
        // The employee id is always a condition. A caller filter is joined to it by and, or it is
        // used alone when the filter is null. The metaName entity must have an employee field for
        // this to work.
        QFilter employeeQf = new QFilter("employee.id", "=", employeeId);
        qFilter = qFilter == null ? employeeQf : qFilter.and(employeeQf);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(metaName);
        return helper.loadDynamicObjectArray(qFilter.toArray());
    }

    @Override
    public DynamicObject[] queryEmployeeAttachInfo(List<Long> employeeIds, String metaName, QFilter qFilter) {
        // 员工为主条件
        Objects.requireNonNull(employeeIds);
        Objects.requireNonNull(metaName);
        // Same as the single-id overload, but with an in condition over the id list.
        QFilter employeeQf = new QFilter("employee.id", "in", employeeIds);
        qFilter = qFilter == null ? employeeQf : qFilter.and(employeeQf);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(metaName);
        return helper.loadDynamicObjectArray(qFilter.toArray());
    }

    @Override
    public DynamicObject[] queryEmployee(QueryParam param) {
        // A null param yields null rather than an empty array. A param with no select gets
        // EMPLOYEE_COMMON_FIELDS written into it.
        if (HRObjectUtils.isEmpty(param)) {
            return null;
        }
        if (HRObjectUtils.isEmpty(param.getSelect())) {
            param.setSelect(EMPLOYEE_COMMON_FIELDS);
        }
        return query("hrpi_employee", param);
    }

    @Override
    public Map<Long, DynamicObject> queryEmployeeByIds(List<Long> employeeIds, QueryParam param) {
        StopWatch stopWatch = StopWatcher.startWatchTime();
        // Without a param, a new one selects the common fields for these ids. With a param, the id
        // condition is added to the caller's object.
        if (HRObjectUtils.isEmpty(param)) {
            param = new QueryParam(EMPLOYEE_COMMON_FIELDS, Collections.singletonList(new QFilter("id", "in", employeeIds)));
        } else {
            param.addFilter(new QFilter("id", "in", employeeIds));
        }
        DynamicObject[] employees = query("hrpi_employee", param);
        // Rows are keyed by id, so an id appearing twice keeps the later row.
        Map<Long, DynamicObject> map = new HashMap<>(employees.length);
        Arrays.stream(employees).forEach(employee -> map.put(employee.getLong("id"), employee));
        LOG.info("queryEmployeeByIds,cost time:{}", stopWatch.getTime());
        return map;
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeeEduExp(List<Long> globalPersonIds, QueryParam param) {
        return queryByGlobalPersonIds("hrpi_pereduexp", globalPersonIds, param);
    }

    @Override
    public DynamicObject[] queryEmployeeEduExp(String properties, QFilter qFilter) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_pereduexp");
        return helper.load(properties, qFilter.toArray());
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeeContact(List<Long> globalPersonIds, QueryParam param) {
        return queryByGlobalPersonIds("hrpi_percontact", globalPersonIds, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeeTrainfile(List<Long> globalPersonIds, QueryParam param) {
        return queryByGlobalPersonIds("hrpi_emptrainfile", globalPersonIds, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeePreworkexp(List<Long> globalPersonIds, QueryParam param) {
        return queryByGlobalPersonIds("hrpi_preworkexp", globalPersonIds, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeePreworkexpByEmployeeId(List<Long> employeeIds, QueryParam param) {
        return queryAttTablesByEmployeeIds("hrpi_preworkexp", employeeIds, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeeAddress(List<Long> globalPersonIds, QueryParam param) {
        return queryByGlobalPersonIds("hrpi_peraddress", globalPersonIds, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeeRegion(List<Long> globalPersonIds, QueryParam param) {
        return queryByGlobalPersonIds("hrpi_perregion", globalPersonIds, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeePercre(List<Long> globalPersonIds, QueryParam param) {
        return queryByGlobalPersonIds("hrpi_percre", globalPersonIds, param);
    }

    protected Map<Long, List<DynamicObject>> queryByGlobalPersonIds(String meta, List<Long> globalPersonIds, QueryParam param) {
        StopWatch stopWatch = StopWatcher.startWatchTime();
        List<QFilter> filters = new ArrayList<>();
        // When the param has filters, that same list is used and receives the global person
        // condition.
        if (!HRObjectUtils.isEmpty(param) && !HRObjectUtils.isEmpty(param.getFilters())) {
            filters = param.getFilters();
        }
        // With no ids, no id condition is added. The query then runs on the param filters alone,
        // and with none, nothing is loaded.
        if (!HRObjectUtils.isEmpty(globalPersonIds)) {
            filters.add(new QFilter("employee.globalperson.id", "in", globalPersonIds));
        } else if (filters.isEmpty()) {
            return new HashMap<>();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        DynamicObject[] objs = helper.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        Map<Long, List<DynamicObject>> map = new HashMap<>();
        // Rows are grouped into a list per employee.globalperson.id. For example, three education
        // rows for person 10 and one for person 11 give {10: [3 rows], 11: [1 row]}.
        Arrays.stream(objs).forEach(obj -> {
            Long globalPersonId = obj.getLong("employee.globalperson.id");
            if (map.containsKey(globalPersonId)) {
                map.get(globalPersonId).add(obj);
            } else {
                List<DynamicObject> list = new ArrayList<>();
                list.add(obj);
                map.put(globalPersonId, list);
            }
        });
        LOG.info("query {} by globalperson ids,cost time:{}", meta, StopWatcher.stopWatchTime(stopWatch));
        return map;
    }

    @Override
    public DynamicObject queryEmployeeByUser(Long userId) {
        // A null or zero user id falls back to the user of the current request.
        if (HRObjectUtils.isEmpty(userId) || userId == 0) {
            userId = RequestContext.get().getCurrUserId();
        }
        // Only one user relation is read. Its employee id is then reloaded as a full employee
        // through queryById, and null is returned when no relation exists.
        DynamicObject userRel = HELPER_PERSONUSEREL.loadOne("employee", new QFilter("user", "=", userId).toArray());
        if (!HRObjectUtils.isEmpty(userRel)) {
            return queryById("hrpi_employee", userRel.getLong("employee.id"));
        }
        return null;
    }

    @Override
    public Map<Long, Long> queryEmployeeUserRelByEmployeeIds(Set<Long> employeeIds) {
        // Empty input or no relation rows both give an empty map, never null.
        if (CollectionUtils.isEmpty(employeeIds)) {
            return new HashMap<>(0);
        }
        DynamicObject[] userRels = HELPER_PERSONUSEREL.load("employee,user", new QFilter("employee", "in", employeeIds).toArray());
        if (HRArrayUtils.isEmpty(userRels)) {
            return new HashMap<>(0);
        }
        // If one employee has several user relations, the merge function keeps the first loaded.
        // For example, rows (5, 7) and (5, 9) give {5: 7}.
        return Arrays.stream(userRels).collect(Collectors.toMap(userRel -> userRel.getLong("employee.id"), userRel -> userRel.getLong("user"), (k1, k2) -> k1));
    }

    @Override
    public Map<Long, DynamicObject> queryEmployeeByUsers(List<Long> userIds) {
        StopWatch stopWatch = StopWatcher.startWatchTime();
        Map<Long, DynamicObject> map = new HashMap<>();
        if (HRObjectUtils.isEmpty(userIds)) {
            return map;
        }
        // The result is keyed by user id. Users with no relation, or whose employee is not
        // returned by queryByIds, are absent from the map.
        DynamicObject[] userRels = HELPER_PERSONUSEREL.load("employee,user", new QFilter[]{new QFilter("user", "in", userIds)});
        Map<Long, Long> employeeUserMap = new HashMap<>(userRels.length);
        // The intermediate map is keyed by employee id. If two users share one employee, the later
        // put replaces the earlier user, and only that user appears in the result.
        Arrays.stream(userRels).forEach(userRel -> {
            Long l = employeeUserMap.put(userRel.getLong("employee.id"), userRel.getLong("user"));
        });
        DynamicObject[] employees = queryByIds("hrpi_employee", EMPLOYEE_COMMON_FIELDS, new ArrayList<>(employeeUserMap.keySet()));
        Arrays.stream(employees).forEach(employee -> {
            Long employeeId = employee.getLong("id");
            if (employeeUserMap.containsKey(employeeId)) {
                map.put(employeeUserMap.get(employeeId), employee);
            }
        });
        LOG.info("query employee by users,cost time:{}", StopWatcher.stopWatchTime(stopWatch));
        return map;
    }


    @Override
    public DynamicObject queryEmployeeByNumAndWorkStartDate(String number, Date workstartdate) {
        if (HRObjectUtils.isEmpty(number) || HRObjectUtils.isEmpty(workstartdate)) {
            return null;
        }
        // The relation must be current and its entry date must equal the given date exactly. The
        // employee reference held by that relation is returned, not a fresh employee load.
        QFilter qEmployee = new QFilter("employee.empnumber", "=", number);
        qEmployee.and("iscurrentdata", "=", "1");
        qEmployee.and("entrydate", "=", workstartdate);
        DynamicObject empentRel = HELPER_EMPENTREL.loadOne("id,employee", qEmployee.toArray());
        if (!HRObjectUtils.isEmpty(empentRel)) {
            return empentRel.getDynamicObject("employee");
        }
        return null;
    }

    @Override
    public List<DynamicObject> queryEmployeeByNums(List<String> numbers) {
        // Null is returned for empty input, for no rows, and for an empty result list, never an
        // empty list.
        if (CollectionUtils.isEmpty(numbers)) {
            return null;
        }
        QFilter qEmployee = new QFilter("employee.empnumber", "in", numbers);
        qEmployee.and("iscurrentdata", "=", "1");
        DynamicObject[] empentRels = HELPER_EMPENTREL.load("id,employee,entrydate", qEmployee.toArray());
        if (empentRels == null || empentRels.length == 0) {
            return null;
        }
        // Current relations are grouped by employee number. Rows whose number is null are dropped.
        Map<String, List<DynamicObject>> maps = new HashMap<>(16);
        for (DynamicObject empentRel : empentRels) {
            // 员工工号
            String empnumber = empentRel.getString("employee.empnumber");
            if (empnumber != null) {
                maps.computeIfAbsent(empnumber, k -> new ArrayList<>())
                        .add(empentRel);
            }
        }
        // Each group has at least one row, so max always finds one. The relation with the latest
        // entry date is kept per number. For example, two current relations for E1 yield only the
        // employee of the later entry.
        List<DynamicObject> objectList = maps.values().stream()
                .map(item -> item.stream()
                        .max(Comparator.comparing(a -> a.getDate("entrydate"))).get())
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(objectList)) {
            return null;
        }
        return objectList.stream().map(item -> item.getDynamicObject("employee")).collect(Collectors.toList());
    }

    @Override
    public Map<String, DynamicObject> queryEmployeeByNums4Map(List<String> numbers) {
        // Builds on queryEmployeeByNums and keys the employees by their number field. A duplicate
        // key keeps the first one, and null or empty results become an empty immutable map.
        List<DynamicObject> empInfos = queryEmployeeByNums(numbers);
        if (empInfos == null || empInfos.isEmpty()) {
            return Collections.emptyMap();
        }
        return empInfos.stream()
                .collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("number"),
                        Function.identity(), (existing, replacement) -> existing));
    }

    @Override
    public boolean isOnJobByEmployeeId(Long employeeId) {
        // True when at least one current relation is hired and its labor relation type class is in
        // the list set by empentrelHiredFilter.
        QFilter qEmployee = new QFilter("employee", "=", employeeId).and(empentrelHiredFilter());
        DynamicObject empentRel = HELPER_EMPENTREL.loadOne(qEmployee.toArray());
        return !HRObjectUtils.isEmpty(empentRel);
    }

    @Override
    public boolean isOnJobByEmployeeIdWithoutLaborrelType(Long employeeId) {
        // Same check as isOnJobByEmployeeId, but with no condition on the labor relation type
        // class, so more relation types count as in service.
        QFilter qEmployee = new QFilter("employee", "=", employeeId)
                .and("iscurrentdata", "=", "1")
                .and("laborrelstatus.ishired", "=", "1");
        DynamicObject empentRel = HELPER_EMPENTREL.loadOne(qEmployee.toArray());
        return !HRObjectUtils.isEmpty(empentRel);
    }

    @Override
    public List<Long> isOnJobByEmployeeIds(List<Long> employeeIds) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return new ArrayList<>(0);
        }
        // Returns the ids of employees with a qualifying current relation. An employee with
        // several such rows appears several times, and ids with none are left out.
        QFilter qEmployee = new QFilter("employee", "in", employeeIds)
                .and(empentrelHiredFilter());
        DynamicObject[] empentRels = HELPER_EMPENTREL.load("employee", qEmployee.toArray());
        return Arrays.stream(empentRels)
                .map(empentRel -> empentRel.getLong("employee.id"))
                .collect(Collectors.toList());
    }

    @Override
    public List<Long> getOnJobByEmployeeIds(List<Long> employeeIds) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return new ArrayList<>(0);
        }
        // Same as isOnJobByEmployeeIds, but without the labor relation type class condition.
        // isEmployeeExist uses this looser version.
        QFilter qEmployee = new QFilter("employee", "in", employeeIds);
        qEmployee.and(new QFilter("iscurrentdata", "=", "1"));
        qEmployee.and("laborrelstatus.ishired", "=", "1");
        DynamicObject[] empentRels = HELPER_EMPENTREL.load("employee", qEmployee.toArray());
        return Arrays.stream(empentRels)
                .map(empentRel -> empentRel.getLong("employee.id"))
                .collect(Collectors.toList());
    }

    @Override
    public DynamicObject[] queryEmployeeWithOnJobPriEmpRelByAdminOrgIds(List<Long> adminOrgIds, String properties) {
        if (CollectionUtils.isEmpty(adminOrgIds)) {
            return new DynamicObject[0];
        }
        // Chain: primary position-org relations in these admin orgs give employee ids.
        // isOnJobByEmployeeIds keeps the hired ones, and their current-version employee rows are
        // loaded. An empty result at any step gives an empty array.
        DynamicObject[] empPosOrgRels = IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAdminOrgId(adminOrgIds, "employee");
        List<Long> employeeIds = Arrays.stream(empPosOrgRels).map(empPosOrgRel -> empPosOrgRel.getLong("employee")).collect(Collectors.toList());
        List<Long> onJobByEmployeeIds = isOnJobByEmployeeIds(employeeIds);
        if (CollectionUtils.isEmpty(onJobByEmployeeIds)) {
            return new DynamicObject[0];
        }
        QFilter qFilter = new QFilter("id", "in", onJobByEmployeeIds);
        qFilter.and(historyCurrentFilter());
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPLOYEE.loadDynamicObjectArray(qFilter.toArray());
        }
        // With properties, queryOriginalArray is used instead of load, unlike most
        // property-limited reads in this class.
        return HELPER_EMPLOYEE.queryOriginalArray(properties, qFilter.toArray());
    }

    @Override
    public DynamicObject[] queryEmployeeWithOnJobPriEmpRelByAdminOrgAndEmployeeIds(List<Long> adminOrgIds, List<Long> employeeIds, String properties) {
        // An empty array comes back only when both lists are empty. Either one alone may be empty,
        // and the position-org service receives it as given.
        if (CollectionUtils.isEmpty(adminOrgIds) && CollectionUtils.isEmpty(employeeIds)) {
            return new DynamicObject[0];
        }
        DynamicObject[] empPosOrgRels = IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAdminOrgAndEmployeeId(adminOrgIds, employeeIds, "employee");
        List<Long> employeeQuery = Arrays.stream(empPosOrgRels).map(empPosOrgRel -> empPosOrgRel.getLong("employee")).collect(Collectors.toList());
        List<Long> onJobByEmployeeIds = isOnJobByEmployeeIds(employeeQuery);
        if (CollectionUtils.isEmpty(onJobByEmployeeIds)) {
            return new DynamicObject[0];
        }
        QFilter qFilter = new QFilter("id", "in", onJobByEmployeeIds);
        qFilter.and(historyCurrentFilter());
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPLOYEE.loadDynamicObjectArray(qFilter.toArray());
        }
        return HELPER_EMPLOYEE.queryOriginalArray(properties, qFilter.toArray());
    }

    @Override
    public DynamicObject queryEmpentrelByEmployeeId(Long employeeId, String properties) {
        // Only the current employment relation is read. With empty properties the whole relation
        // is loaded, otherwise just those fields.
        QFilter qFilter = new QFilter("employee", "=", employeeId)
                .and("iscurrentdata", "=", "1");
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPENTREL.loadDynamicObject(qFilter);
        }
        return HELPER_EMPENTREL.loadOne(properties, qFilter);
    }

    @Override
    public DynamicObject[] queryEmpentrelsByEmployeeIds(List<Long> employeeIds, String properties) {
        // There is no empty-list check, so the in condition gets whatever list is passed. The
        // result can hold one current relation per employee.
        QFilter qFilter = new QFilter("employee", "in", employeeIds)
                .and("iscurrentdata", "=", "1");
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPENTREL.loadDynamicObjectArray(qFilter.toArray());
        }
        return HELPER_EMPENTREL.load(properties, qFilter.toArray());
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeePerCreById(List<Long> employeeIds, QueryParam param) {
        return queryAttTablesByEmployeeIds("hrpi_percre", employeeIds, param);
    }


    @Override
    public Map<Long, List<DynamicObject>> queryEmployePerrprecord(List<Long> employeeIds, QueryParam param) {
        return queryAttTablesByEmployeeIds("hrpi_perrprecord", employeeIds, param);
    }

    @Override
    public Map<Long, List<DynamicObject>> queryEmployeFamilymemb(List<Long> employeeIds, QueryParam param) {
        return queryAttTablesByEmployeeIds("hrpi_familymemb", employeeIds, param);
    }

    protected Map<Long, List<DynamicObject>> queryAttTablesByEmployeeIds(String meta, List<Long> employeeIds, QueryParam param) {
        // Unlike queryByGlobalPersonIds, the rows are grouped by employee.id, not by global
        // person. A null array from the helper becomes an empty map.
        List<QFilter> filters = new ArrayList<>();
        // Like queryByGlobalPersonIds, the id condition is added to the caller's filter list, and
        // empty ids add no condition. With no ids and no filters, nothing is loaded.
        if (!HRObjectUtils.isEmpty(param) && !HRObjectUtils.isEmpty(param.getFilters())) {
            filters = param.getFilters();
        }
        if (!HRObjectUtils.isEmpty(employeeIds)) {
            filters.add(new QFilter("employee.id", "in", employeeIds));
        } else if (filters.isEmpty()) {
            return Collections.emptyMap();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        DynamicObject[] objs = helper.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        if (objs == null) {
            return Collections.emptyMap();
        }
        // For example, family-member rows for employee 3 (two rows) and employee 4 (one row) give
        // {3: [2 rows], 4: [1 row]}.
        return Arrays.stream(objs).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("employee.id")));
    }

    /**
     * 根据员工id和查询参数获取表映射
     * @param meta - 表单名称
     * @param employeeIds - 员工id
     * @param param - 查询参数
     * @return 员工id到数据的映射
     */
    protected Map<Long,DynamicObject> queryAttTableByEmployeeIds(String meta, List<Long> employeeIds, QueryParam param){
        // This uses the same filter assembly as queryAttTablesByEmployeeIds, including adding to
        // the caller's filter list, but keeps only one row per employee.
        List<QFilter> filters = new ArrayList<>();
        if (!HRObjectUtils.isEmpty(param) && !HRObjectUtils.isEmpty(param.getFilters())){
            filters = param.getFilters();
        }
        if (!HRObjectUtils.isEmpty(employeeIds)){
            filters.add(new QFilter("employee.id", "in", employeeIds));
        } else if (filters.isEmpty()) {
            return Collections.emptyMap();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(meta);
        DynamicObject[] objs = helper.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        if (objs == null){
            return Collections.emptyMap();
        }
        // On duplicate employee ids the first loaded row is kept. For example, two region rows for
        // employee 8 leave only the first in the map.
        return Arrays.stream(objs).collect(Collectors.toMap(dy -> dy.getLong("employee.id"),
                Function.identity(), (v1,v2)-> v1));
    }

    /**
     * 表型数据的员工id做为键，数据做为值
     */
    @Override
    public Map<Long, DynamicObject> queryEmployeePerRegionById(List<Long> employeeIds, QueryParam param) {
        return queryAttTableByEmployeeIds("hrpi_perregion", employeeIds, param);
    }

    @Override
    public DynamicObject[] queryEmployeesByIds(List<Long> employeeIds, String properties) {
        // Reads the listed employees restricted to current versions. With empty properties full
        // objects are loaded.
        QFilter[] qFilters = new QFilter("id", "in", employeeIds).and(historyCurrentFilter()).toArray();
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPLOYEE.loadDynamicObjectArray(qFilters);
        }
        return HELPER_EMPLOYEE.load(properties, qFilters);
    }

    private QFilter historyCurrentFilter() {
        // The current-version condition shared by the employee reads: iscurrentversion 1 and
        // datastatus among the two listed codes.
        return new QFilter("iscurrentversion", "=", "1").and("datastatus", "in", new String[]{"0", "1"});
    }

    /**
     * 表型数据的员工id做为键，数据做为值
     */
    @Override
    public Map<Long, DynamicObject> queryEmployeePerContactById(List<Long> employeeIds, QueryParam param) {
        return queryAttTableByEmployeeIds("hrpi_percontact",employeeIds,param);
    }

    @Override
    public DynamicObject[] queryEmployeeperProtitleById(List<Long> employeeIds, String properties) {
        // Unlike the employee reads, no current-version or data-status condition is applied to the
        // professional title rows.
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_PERPROTITLE.loadDynamicObjectArray(qFilter.toArray());
        }
        return HELPER_PERPROTITLE.load(properties, qFilter.toArray());
    }

    @Override
    public DynamicObject[] queryPrimaryEmployeeByQFilter(QFilter qFilter) {
        // A null filter gives an empty array. Otherwise the isprimary and current-version
        // conditions are added to the filter object the caller passed in.
        if (qFilter == null) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        qFilter.and(new QFilter("isprimary", "=", "1"));
        qFilter.and(historyCurrentFilter());
        return helper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    @Override
    public Date queryPrimaryEmployeeJoinWorkTime(Long employeeId) {
        // The primary assignment comes from the assignment service. The service-length row
        // matching both that assignment and the employee supplies joinworktime, and null is
        // returned when either lookup finds nothing.
        DynamicObject assignmentByEmployeeId = IAssignmentWrapperService.getInstance().queryPrimaryAssignmentByEmployeeId(employeeId, "id");
        if (assignmentByEmployeeId == null) {
            return null;
        }
        Long assignId = assignmentByEmployeeId.getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_perserlen");
        QFilter qFilter = new QFilter("employee.id", "=", employeeId).and("assignment.id", "=", assignId);
        DynamicObject joinworktime = helper.loadOne("joinworktime", qFilter);
        if (HRObjectUtils.isEmpty(joinworktime)) {
            return null;
        }
        return joinworktime.getDate("joinworktime");
    }

    /**
     * 手机号（联系人信息）对应的员工是否“在职”
     */
    @Override
    public Boolean existEmployeeByPhone(String phone) {
        // An empty phone is false without a query. Otherwise each contact row's employee is
        // checked one query at a time, stopping at the first in-service one.
        if (HRStringUtils.isEmpty(phone)) {
            return false;
        }
        QFilter phoneQFilter = new QFilter("phone", "=", phone);
        DynamicObject[] percontacts = HELPER_PERCONTACT.load("employee.id", phoneQFilter.toArray());
        for (DynamicObject percontact : percontacts) {
            if (isOnJobByEmployeeIdWithoutLaborrelType(percontact.getLong("employee.id"))) {
                return true;
            }
        }
        return false;
    }
    @Override
    public DynamicObject[] batchQueryEmpEntRelByNumAndEndDate(List<String> numberList, String properties) {
        // Returns current relations whose employee is also the current version, newest entry date
        // first. Null input or an empty list gives null, and empty properties load full relations.
        if (numberList == null || numberList.isEmpty()) {
            return null;
        }
        String orderBy = " entrydate desc";
        QFilter qEmployee = new QFilter("employee.empnumber", "in", numberList);
        qEmployee.and("iscurrentdata", "=", "1");
        qEmployee.and("employee.iscurrentversion", "=", "1");
        if (StringUtils.isEmpty(properties)) {
            return HELPER_EMPENTREL.load(qEmployee.toArray(), orderBy);
        }
        return HELPER_EMPENTREL.load(properties, qEmployee.toArray(), orderBy);
    }

    @Override
    public DynamicObject[] queryCurrentEmployeeByQFilter(QFilter qFilter) {
        // A null filter gives an empty array. Otherwise only the current-version condition is
        // added to the caller's filter, with no primary condition, unlike
        // queryPrimaryEmployeeByQFilter.
        if (qFilter == null) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");
        qFilter.and(historyCurrentFilter());
        return helper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    private QFilter empentrelHiredFilter() {
        // The hired check used by isOnJobByEmployeeId and isOnJobByEmployeeIds: a current
        // relation, a hired status, and a labor relation type class in the two listed ids.
        return new QFilter("iscurrentdata", "=", "1")
                .and("laborrelstatus.ishired", "=", "1")
                .and("laborreltype.laborreltypecls", "in", Arrays.asList(1010L, 1020L));
    }

    @Override
    public DynamicObject[] getValidEmployeeByNumber(List<String> numberList, String properties) {
        // Employees are matched on empnumber and limited to current versions. There is no
        // empty-list check before the in condition.
        QFilter[] qFilters = new QFilter("empnumber", "in", numberList).and(historyCurrentFilter()).toArray();
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_EMPLOYEE.loadDynamicObjectArray(qFilters);
        }
        return HELPER_EMPLOYEE.load(properties, qFilters);
    }
}
