/*
 * Query helpers for the soebs_cadrefile entity. Most queries add getCurVersionFilter, which
 * restricts results to the current version and excludes data status -1, before loading from a
 * shared helper. Org and permission checks come from platform permission services. Results are
 * filtered after loading in queryCadreFiles, through a remote data-rule match in
 * isChangeManageOrg, and as extra query filters built by AppEdiFormService in getPerCadre. Several
 * loaders share one long field list, so properties outside it are not populated on their results.
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.utils.FilterUtils;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public class CadreFileQueryService implements AppEdiFormConstants {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_cadrefile");
    /**
     * Supplies the permission and permitted-org filters used by getPerCadre.
     */
    private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

    public DynamicObject[] queryCadreFiles(String orgLongNumber, QFilter filter, boolean includeChild, String appId) {
        QFilter businessFilter = new QFilter("businessstatus", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter adminFilter;
        if (includeChild) {
            // A like on the prefix also takes in every org whose long number starts with
            // orgLongNumber. For "A1" it matches "A1" itself and any value beginning "A1"; the
            // else branch matches only the exact value.
            adminFilter = new QFilter("adminorg.structlongnumber", "like", orgLongNumber + "%");
        } else {
            adminFilter = new QFilter("adminorg.structlongnumber", "=", orgLongNumber);
        }
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{getCurVersionFilter(),
                businessFilter, dataStatusFilter, filter, adminFilter});

        // 加入数据权限控制
        HasPermOrgResult allPermOrges = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25",
                appId, "soebs_cadrefile", "47150e89000000ac");
        // The permission check runs after loading, so the query reads all matching files and drops
        // those whose org.id is outside the user's permitted orgs. Users with all-org permission
        // get the list unfiltered.
        if (!allPermOrges.hasAllOrgPerm()) {
            List<Long> hasPermOrges = allPermOrges.getHasPermOrgs();
            dynamicObjects = Arrays.stream(dynamicObjects).filter(dy -> hasPermOrges.contains(dy.getLong("org.id")))
                    .toArray(DynamicObject[]::new);
        }
        return dynamicObjects;
    }

    /**
     * Narrows queryCadreFiles to one management org by id; the next method does the same by org
     * name.
     */
    public DynamicObject[] queryCadreFilesByOrgId(String orgLongNumber, long managerOrgId, boolean includeChild,
                                                  String appId) {
        QFilter managerOrgFilter = new QFilter("manageorg.id", "=", managerOrgId);
        return queryCadreFiles(orgLongNumber, managerOrgFilter, includeChild, appId);
    }

    public DynamicObject[] queryCadreFilesByOrgName(String orgLongNumber, String name, boolean includeChild,
                                                    String appId) {
        QFilter managerOrgFilter = new QFilter("manageorg.name", "=", name);
        return queryCadreFiles(orgLongNumber, managerOrgFilter, includeChild, appId);
    }

    /**
     * Returns at most one current-version file for the global person, with the standard field
     * list.
     */
    public DynamicObject queryCadreFileByGlobalPersonId(Long globalPersonId) {
        return HELPER.loadOne(
                "id,rulesortnum,usersortnum,emprelationtype,laborrelstatus,company,employee,assignment,cadrecategory,businessstatus,position,job,adminorg.name,manageorg,org,datastatus,appremoverel,birthday,speciality,beginservicedate",
                new QFilter[]{getCurVersionFilter(),
                        new QFilter("employee.globalperson.id", "=", globalPersonId)});
    }

    public DynamicObject[] queryCadreFilesByGlobalPersonIds(List<Long> globalPersonIds) {
        return HELPER.load(
                "id,rulesortnum,usersortnum,emprelationtype,laborrelstatus,company,employee,assignment,cadrecategory,businessstatus,position,job,adminorg.name,manageorg,org,datastatus,appremoverel,birthday,speciality,beginservicedate",
                new QFilter[]{getCurVersionFilter(),
                        new QFilter("employee.globalperson.id", "in", globalPersonIds)});
    }

    public DynamicObject[] queryCadreFilesByEmployeeIds(List<Long> employeeIds) {
        // Looks up by the employee reference with the current-version filter and delegates to the
        // private loader below.
        return queryCadreFilesByEmployeeIds(new QFilter[]{getCurVersionFilter(),
                new QFilter("employee", "in", employeeIds)});
    }

    public DynamicObject[] queryCadreFilesByEmployeeIdsEffect(List<Long> employeeIds) {
        // Uses the current-effective filters from FilterUtils instead of getCurVersionFilter, then
        // adds the employee ids to that list.
        List<QFilter> curVerEffectFilter = FilterUtils.getCurVerEffectFilter();
        curVerEffectFilter.add(new QFilter("employee.id", "in", employeeIds));
        return queryCadreFilesByEmployeeIds(curVerEffectFilter.toArray(new QFilter[0]));
    }

    public DynamicObject[] queryCadreFilesByGlobalPersonIdsEffect(List<Long> globalPersonIds) {
        List<QFilter> curVerEffectFilter = FilterUtils.getCurVerEffectFilter();
        curVerEffectFilter.add(new QFilter("employee.globalperson.id", "in", globalPersonIds));
        // Matches on global person ids but reuses the same private loader, which only takes a
        // filter array.
        return queryCadreFilesByEmployeeIds(curVerEffectFilter.toArray(new QFilter[0]));
    }

    private DynamicObject[] queryCadreFilesByEmployeeIds(QFilter[] qFilters) {
        // This field list also includes employee.globalperson, which the other loaders omit.
        return HELPER.load(
                "id,rulesortnum,usersortnum,emprelationtype,laborrelstatus,company,employee,employee.globalperson,assignment,cadrecategory,businessstatus,position,job,adminorg.name,manageorg,org,datastatus,appremoverel,birthday,speciality,beginservicedate",
                qFilters);
    }

    private QFilter getCurVersionFilter() {
        // Current version only, and any data status except -1.
        return new QFilter("iscurrentversion", "=", "1").and(new QFilter("datastatus", "!=", "-1"));
    }

/**
 * 获取是否为为最新激活的状态
 *
 * @param billFormId  表单id
 * @param cadreFileId 干部档案id
 * @return Boolean True 为变更 ,FALSE
 */
public Boolean getCadreFileChanged(String billFormId, Long cadreFileId) {
    //1. 档案在位状态：不是在位
    //2. 业务状态：不是有效
    if (HRStringUtils.isEmpty(billFormId)) {
        // With no form id there is no entity to query, so the file is reported as unchanged.
        return Boolean.FALSE;
    }
    Boolean statusBoolean = Boolean.TRUE;
    // The helper is bound to the form id passed in, so cadreFileId is looked up in that entity,
    // not necessarily in soebs_cadrefile.
    final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
    final DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(cadreFileId);
    // FALSE results only when the record exists, has both properties, and both businessstatus and
    // datastatus equal "1". A missing record, a missing property or any other status value leaves
    // TRUE.
    if (Objects.nonNull(dynamicObject) &&
            dynamicObject.containsProperty("businessstatus") &&
            HRStringUtils.equals(dynamicObject.getString("businessstatus"),
                    "1") && dynamicObject.containsProperty("datastatus") &&
            HRStringUtils.equals(dynamicObject.getString("datastatus"),
                    "1")) {
        statusBoolean = Boolean.FALSE;
    }
    return statusBoolean;
}

    public boolean isChangeManageOrg(Long id, String appId) {
        // 数据权限传递
        Map<Long, Boolean> result = (Map<Long, Boolean>) HRMServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSDataPermissionService", "matchDataRule",
                new Object[]{
                        RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac",
                        new QFilter[]{
                                new QFilter("id", "in", id)}, Maps.newHashMapWithExpectedSize(1)
                });
        // The remote call maps each id to whether it matches the user's data rule. The result is
        // inverted, so a file the user is no longer permitted to see counts as having changed
        // management org.
        return !result.get(id);
    }

    /**
     * 获取有效干部档案的人员ID
     *
     * @return 人ID
     */
    public List<Long> getPIdsWithEffectiveCadreFiles() {
        QFilter businessFilter = new QFilter("businessstatus", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        DynamicObject[] cadreFiles = HELPER.load("id,employee.globalperson", new QFilter[]{getCurVersionFilter(),
                businessFilter, dataStatusFilter});
        if (ArrayUtils.isEmpty(cadreFiles)) {
            // An empty file set gives an empty list rather than null.
            return Lists.newArrayListWithCapacity(0);
        }
        // One entry per effective file; a person with several such files appears more than once.
        return Arrays.stream(cadreFiles).map(c -> c.getLong("employee.globalperson.id")).collect(Collectors.toList());
    }


    public DynamicObject[] getCadreByNumberAndName(String number, String name) {
        QFilter numberFilter = new QFilter("employee.empnumber", "=", number);
        QFilter nameFilter = new QFilter("employee.name", "=", name);
        return HELPER.loadDynamicObjectArray(new QFilter[]{getCurVersionFilter(), numberFilter, nameFilter});
    }

    public long getCadreByEmployee(Long employeeId) {
        // An id of 0 short-circuits to 0 without querying; 0 is also returned when no effective
        // file is found.
        if (employeeId == 0L) {
            return 0L;
        }
        QFilter numberFilter = new QFilter("employee", "=", employeeId);
        QFilter businessStatusFilter = new QFilter("businessstatus", "=", "1");
        // Only files with business status "1" are considered, on top of the current-version
        // filter.
        DynamicObject cadreFile = HELPER.loadOne("id", new QFilter[]{getCurVersionFilter(), numberFilter, businessStatusFilter});
        if (cadreFile != null) {
            return cadreFile.getLong("id");
        }
        return 0L;
    }

    public DynamicObject getCadreByEmployeeId(Long employeeId) {
        QFilter nameFilter = new QFilter("employee", "=", employeeId);
        // Unlike getCadreByEmployee, this applies no business-status condition and returns the
        // full object or null.
        return HELPER.loadOne(
                "id,rulesortnum,usersortnum,emprelationtype,laborrelstatus,company,employee,assignment,cadrecategory,businessstatus,position,job,adminorg.name,manageorg,org,datastatus,appremoverel,birthday,speciality,beginservicedate"
                , new QFilter[]{getCurVersionFilter(), nameFilter});
    }

    public DynamicObject[] getCadreByBatchNumber(Long batchNumber) {
        // Loads every current-version file created in the given import batch.
        QFilter qFilter = new QFilter("initbatch", "=", batchNumber);
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter, getCurVersionFilter()});
    }


    /**
     * 查询用户权限内干部档案
     *
     * @param number        员工工号
     * @param name          员工姓名
     * @param checkRightAppId 权限应用ID--》配置
     * @return 干部档案
     */
    public DynamicObject[] getPerCadre(String number, String name, String checkRightAppId) {
        QFilter numberFilter = new QFilter("employee.empnumber", "=", number);
        QFilter nameFilter = new QFilter("employee.name", "=", name);
        // Both permission filters come from AppEdiFormService and are added to the query, so rows
        // outside the user's rights are never loaded.
        QFilter permissionQFilter = APP_EDI_FORM_SERVICE.getPermissionQFilter("soebs_cadrefile", checkRightAppId);
        QFilter userHasPermOrgS = APP_EDI_FORM_SERVICE.getUserHasPermOrg("soebs_cadrefile", "org", checkRightAppId);
        return HELPER.loadDynamicObjectArray(new QFilter[]{getCurVersionFilter(), numberFilter, nameFilter,
                permissionQFilter, userHasPermOrgS});
    }

    public DynamicObject[] getCadreByQFilter(QFilter filter) {
        // The caller's filter is always combined with the current-version filter.
        return HELPER.loadDynamicObjectArray(new QFilter[]{filter, getCurVersionFilter()});
    }

    /**
     * The caller picks the properties, and the record is looked up by its primary key value.
     */
    public DynamicObject getCadreFileById(String properties, Object idObj) {
        return HELPER.queryOriginalOne(properties, idObj);
    }

}
