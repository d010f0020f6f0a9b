/*
 * Builds the query conditions for the cadre file snapshot report, which runs over the query entity
 * "soebs_cadrefilesnapreportquery" and is reached through one shared instance plus static helpers.
 * handleFilter is the entry point. It starts from a base condition on employee and the quit-date
 * range, then ands the report's common filter, and then the cadre category, creation source,
 * administrative-organization and person conditions. Last, the extension common code may add its
 * own conditions. Organization conditions come from the user's selection or, when nothing is
 * selected, from the current user's authorized organizations; in both cases the ids of non-current
 * versions with the same boids are appended. relationMapFilter separately supplies conditions for
 * the appoint/remove relation, decided through an extension plugin.
 */
package kd.sihc.soebs.business.domain.repository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreSnapAppRemSpliceExtPlugin;
import kd.sdk.sihc.soebs.business.internal.CadreFileSnapReportExtCommon;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileSnapReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.infrastructure.client.IAdminOrgWrapperService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Only one instance exists: the constructor is private and getInstance returns the eagerly created
 * INSTANCE, bound to the report query entity.
 */
public class CadreFileSnapReportRepository extends HRBaseServiceHelper {

    private static final Log LOG = LogFactory.getLog(CadreFileSnapReportRepository.class);

    /**
     * Organization field on the appoint/remove relation, used when the caller does not filter by
     * the report's own adminorg id.
     */
    private static final String FIELD_SOEBS_APPREMREL_ADMINIORG = "soebs_appointremoverel.adminorgvid";

    private CadreFileSnapReportRepository() {
        super("soebs_cadrefilesnapreportquery");
    }

    /**
     * Created at class load, so the static getEntityType can read the entity name through it.
     */
    private static final CadreFileSnapReportRepository INSTANCE = new CadreFileSnapReportRepository();

    public static CadreFileSnapReportRepository getInstance() {
        return INSTANCE;
    }


    /**
     * 获取报表实体
     *
     * @return QueryEntityType
     */
    public static QueryEntityType getEntityType() {
        // The cast fails with ClassCastException if the cached metadata for this entity is not a
        // query entity type.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(INSTANCE.getEntityName());
        return (QueryEntityType) dataEntityType;
    }

    /**
     * Returns the filter item's date cut to the day, or today when the item has no value; for
     * example, a value at 15:30 comes back as midnight of the same day.
     */
    public static Date getQueryDate(FilterInfo filterInfo, String propName) {
        FilterItemInfo itemInfo = filterInfo.getFilterItem(propName);
        Date queryDate = (Date) itemInfo.getValue();
        if (queryDate == null) {
            queryDate = new Date();
        }
        try {
            // Formats and re-parses with the yyyy-MM-dd pattern to drop the time part; a
            // ParseException is rethrown as a KDBizException.
            queryDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(queryDate), "yyyy-MM-dd");
        } catch (ParseException exception) {
            throw new KDBizException(exception, new ErrorCode("", "CadreFileSnapReportRepository queryDate format error."));
        }
        return queryDate;
    }

    public static Date getHisQueryDate(FilterInfo filterInfo) {
        // An extension may supply the historical query date; only when it returns null does the
        // method fall back to the day-truncated enddate item.
        Date queryDate = CadreFileSnapReportExtCommon.addExtHisQueryDate(filterInfo);
        if (queryDate == null) {
            LOG.info("CadreFileSnapReportRepository#getHisQueryDate default query enddate.");
            queryDate = getQueryDate(filterInfo, "enddate");
        }
        return queryDate;
    }

    /**
     * 过滤条件
     *
     * @param filterInfo filter
     * @param baseDataIdMap 基础数据
     * @param isQueryId 是否使用id过滤
     * @return QFilter
     */
    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> baseDataIdMap, boolean isQueryId) {
        // Order matters: initFilter creates the base condition, and every later step mutates that
        // same object through and.
        QFilter filter = initFilter(filterInfo);
        andCommonFilter(filterInfo, filter, baseDataIdMap);
        // checkRightAppId is read from the map and may be null if the caller did not put it there;
        // it is only used for the default organization permission lookup.
        String checkRightAppId = (String) baseDataIdMap.get("checkRightAppId");
        andQueryFilter(filterInfo, filter, checkRightAppId, isQueryId);
        CadreFileSnapReportExtCommon.addExtQueryFilter(filterInfo, filter);
        LOG.info("handleFilter filter:{}", filter.toString());
        return filter;
    }

    private static void andQueryFilter(FilterInfo filterInfo, QFilter filter, String checkRightAppId, boolean isQueryId) {
        // Selected cadre category ids become an in condition on the relation's cadrecat; when none
        // are selected, no condition is added.
        addCommonListFilter(filterInfo, filter, "cadrecategory", "soebs_appointremoverel.cadrecat");
        // 查离退休类别为 离退休记录时，需要增加一个过滤条件。 名称为离退休类型，值来源于高级过滤中的离退休类型过滤项的值。
        addCreateSourceListFilter(filterInfo, filter);
        // 任免管理单位
        if (isQueryId) {
            // With isQueryId the organization condition targets the report's adminorg field;
            // otherwise it targets the relation's adminorgvid.
            addAdminOrgListFilter(filterInfo, filter, checkRightAppId, "adminorg");
        } else {
            addAdminOrgListFilter(filterInfo, filter, checkRightAppId, FIELD_SOEBS_APPREMREL_ADMINIORG);
        }
        // 人员
        setPersonFilter(filter, filterInfo, "employee");
    }

    private static void addCreateSourceListFilter(FilterInfo filterInfo, QFilter filter) {
        FilterItemInfo itemInfo = filterInfo.getFilterItem("createsource");
        if (itemInfo != null) {
            String source = itemInfo.getString();
            if (HRStringUtils.isNotEmpty(source)){
                filter.and(new QFilter("createsource", "=", source));
                // 查离退休类别为 离退休记录时，需要增加一个过滤条件。 名称为离退休类型，值来源于高级过滤中的离退休类型过滤项的值。
                if (HRStringUtils.isNotEmpty(source) && HRStringUtils.equals("2", source)){
                    addCommonListFilter(filterInfo, filter, "quittype", "quittype");
                }
            }
        }
    }

    /**
     * 人员过滤
     * @param filter
     * @param filterInfo
     * @param key
     */
    public static void setPersonFilter(QFilter filter, FilterInfo filterInfo, String key) {
        FilterItemInfo itemInfo = filterInfo.getFilterItem(key);
        // A missing filter item yields a single space, which counts as non-empty and so still goes
        // through the split below.
        String curStr = itemInfo == null ? " " : itemInfo.getString();
        if (HRStringUtils.isNotEmpty(curStr)) {
            // Each ;-separated term is matched as a substring of employee number or name, all
            // terms ORed; for example "x;y" gives empnumber like %x% or name like %x% or empnumber
            // like %y% or name like %y%.
            String[] personFilters = curStr.split(";");
            QFilter personFilter = null;
            for (int index = 0; index < personFilters.length; ++index) {
                String filterStr = '%' + personFilters[index] + '%';
                if (personFilter == null) {
                    personFilter = new QFilter("employee.empnumber", "like", filterStr);
                } else {
                    personFilter.or("employee.empnumber", "like", filterStr);
                }
                personFilter.or("employee.name", "like", filterStr);
            }
            // The whole OR group is anded as one condition, so a row only needs to match one term.
            filter.and(personFilter);
        }
    }

    /**
     * Adds the ids of the selected objects as an in condition on showNodeId, or adds nothing when
     * the selection is empty.
     */
    private static void addCommonListFilter(FilterInfo filterInfo, QFilter filter, String fieldKey, String showNodeId) {
        List<Long> list = new ArrayList(16);
        setListFilter(filterInfo, list, fieldKey);
        if (!list.isEmpty()) {
            filter.and(new QFilter(showNodeId, "in", list));
        }
    }

    private static void addAdminOrgListFilter(FilterInfo filterInfo, QFilter filter, String checkRightAppId, String checkRightField) {
        List<Long> adminOrgFilter = new ArrayList(16);
        // Uses the boid of each selected organization rather than its id.
        setListFilter(filterInfo, adminOrgFilter, "adminorg", "boid");
        if (!adminOrgFilter.isEmpty()) {
            // Mutates the list in place, appending the ids of non-current versions, so rows tied
            // to older organization versions still match.
            getAdminOrgHisAndBoid(adminOrgFilter);
            filter.and(checkRightField, "in", adminOrgFilter);
        } else {
            // 高级过滤面板中任免单位为空时，按当前操作人员的组织权限设置过滤条件
            addDefaultAdminOrgFilter(filter, checkRightField, checkRightAppId);
        }
    }

    private static void getAdminOrgHisAndBoid(List<Long> adminOrgBoids) {
        String selectFields = "id, boid, name, number, bsed, bsled, isvirtualorg";
        QFilter boidFilter = new QFilter("boid", "in", adminOrgBoids);
        // iscurrentversion "0" limits the lookup to non-current versions of the given boids; their
        // ids are added to the caller's list.
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter qFilter = boidFilter.and(isCurrentVersionFilter);
        DynamicObject[] hisAdminOrgs = IAdminOrgWrapperService.getInstance().queryOrgDetailDys(selectFields, qFilter, null);
        List<Long> hisAdminOrgIds = Arrays.stream(hisAdminOrgs).map(org -> org.getLong("id")).collect(Collectors.toList());
        adminOrgBoids.addAll(hisAdminOrgIds);
    }

    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String fieldName, String checkRightAppId) {
        // Asks the hrcs permission service for the current user's authorized organizations for
        // this report and app. When the result is null or the user has permission on all
        // organizations, nothing is added and null is returned. Otherwise the condition is anded
        // into filter and also returned.
        AuthorizedOrgTeamResult result = (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedOrgTeams", new Object[]{RequestContext.get().getCurrUserId(), checkRightAppId, "soebs_cadrefilesnapreport", "47150e89000000ac", "adminorg"});
        if (result != null && !result.isHasAllOrgPerm()) {
            QFilter orgTeamFilter = getOrgTeamFilter(fieldName, result);
            filter.and(orgTeamFilter);
            return orgTeamFilter;
        } else {
            return null;
        }
    }

    private static QFilter getOrgTeamFilter(String fieldName, AuthorizedOrgTeamResult result) {
        // Only the list stored under key 1010L is collected; lists under any other key are
        // ignored.
        Map<Long, List<Long>> permOrgTeamMap = result.getHasPermOrgTeamMap();
        List<Long> orgTeamList = new ArrayList(10);
        Iterator entryIterator = permOrgTeamMap.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Map.Entry<Long, List<Long>> entry = (Map.Entry) entryIterator.next();
            if (entry.getKey().equals(1010L)) {
                orgTeamList.addAll((Collection) entry.getValue());
            }
        }

        LOG.info("getOrgTeamFilter orgTeamSet:{}", orgTeamList.toString());
        if (orgTeamList.size() > 0) {
            // Extends the permitted ids with non-current version ids, as is done for explicit
            // selections.
            getAdminOrgHisAndBoid(orgTeamList);
            return new QFilter(fieldName, "in", orgTeamList);
        } else {
            // With no permitted ids this condition matches no row, so no organisation's data
            // is visible.
            return QFilter.isNull("id");
        }
    }

    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key) {
        // Defaults the read property to id.
        setListFilter(filterInfo, list, key, "id");
    }

    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key, String field) {
        FilterItemInfo itemInfo = filterInfo.getFilterItem(key);
        // The item value is treated as a DynamicObjectCollection; a missing item or a null value
        // leaves the list unchanged.
        DynamicObjectCollection curStr = itemInfo == null ? null : (DynamicObjectCollection) itemInfo.getValue();
        if (curStr != null) {
            list.addAll((Collection)curStr.stream().map((item)-> item.getLong(field)).collect(Collectors.toList()));
        }
    }

    private static void andCommonFilter(FilterInfo filterInfo, QFilter filter, Map<String, Object> baseDataIdMap) {
        // The report's common filter is stored under the query entity name; when it is absent, no
        // condition is added.
        QFilter commonFilter = (QFilter)filterInfo.getCommFilter().get("soebs_cadrefilesnapreportquery");
        if (commonFilter != null) {
            // The school-system condition may be the top-level condition or one of its nested
            // conditions. Both branches replace its value with a BigDecimal of scale 6, so "4"
            // becomes 4.000000. In the nested case, the loop stops after the first matching nest.
            if (!HRStringUtils.equals(commonFilter.getProperty(), "soebs_pereduexp.schoolsystem")) {
                List<QFilter.QFilterNest> nests = commonFilter.getNests(true);
                Iterator nestIterator = nests.iterator();

                while(nestIterator.hasNext()) {
                    QFilter.QFilterNest nest = (QFilter.QFilterNest)nestIterator.next();
                    if (HRStringUtils.equals(nest.getFilter().getProperty(), "soebs_pereduexp.schoolsystem")) {
                        Object schoolSystem = nest.getFilter().getValue();
                        if (!Objects.isNull(schoolSystem)) {
                            BigDecimal bigDecimal = new BigDecimal(schoolSystem.toString());
                            // setScale(6) without a rounding mode throws ArithmeticException if
                            // the value has more than six decimal places.
                            nest.getFilter().__setValue(bigDecimal.setScale(6));
                            LOG.info("CadreFileSnapReportRepository andCommonFilter nest filter:{}", commonFilter.toString());
                        }
                        break;
                    }
                }
            } else {
                Object schoolSystem = commonFilter.getValue();
                if (!Objects.isNull(schoolSystem)) {
                    BigDecimal bigDecimal = new BigDecimal(schoolSystem.toString());
                    commonFilter.__setValue(bigDecimal.setScale(6));
                    LOG.info("CadreFileSnapReportRepository andCommonFilter commonFilter:{}", commonFilter.toString());
                }
            }

            filter.and(commonFilter);
        }

    }

    private static QFilter initFilter(FilterInfo filterInfo) {
        // employee != 0 drops rows without a person. The quit date must fall between begindate and
        // enddate inclusive, with both dates cut to the day.
        QFilter filter = new QFilter("employee", "!=", 0L);
        Date beginDate = getQueryDate(filterInfo, "begindate");
        Date endDate = getQueryDate(filterInfo, "enddate");
        filter.and(new QFilter("quitdate", "<=", endDate))
                .and(new QFilter("quitdate", ">=", beginDate));
        return filter;
    }

    public static Map<String, List<QFilter>> relationMapFilter() {
        Map<String, List<QFilter>> relationMap = new HashMap(16);
        // The list may stay empty; the relation entry is put into the map in every case.
        List<QFilter> appRemFilterList = Lists.newArrayList();
        appendAppRemFilter(appRemFilterList);
        relationMap.put("soebs_appointremoverel", appRemFilterList);
        return relationMap;
    }


    private static void appendAppRemFilter(List<QFilter> appRemFilterList) {
        // The default splicing service is wrapped in a plugin proxy, so a registered
        // ICadreSnapAppRemSpliceExtPlugin can replace its answer.
        CadreFileSnapReportAppRemSplicingServiceImpl appRemSplicingService = ServiceFactory.getService(CadreFileSnapReportAppRemSplicingServiceImpl.class);
        // 扩展点，可在进行任免记录获取条件拼装
        HRPluginProxy<ICadreSnapAppRemSpliceExtPlugin> pluginProxy = HRPlugInProxyFactory.create(
                appRemSplicingService,
                ICadreSnapAppRemSpliceExtPlugin.class,
                "kd.sdk.sihc.soebs.business.extpoint.report.ICadreSnapAppRemSpliceExtPlugin",
                null);
        // 根据扩展点判断是否只取生效的任免记录
        Boolean filterAppRemInEffect = pluginProxy.callReplaceIfPresent(
                        plugin -> plugin.filterAppRemInEffect())
                .get(0);
        // Uses the first result returned by the proxy; show = "1" is added only when that result
        // is true.
        if (filterAppRemInEffect) {
            appRemFilterList.add(new QFilter("soebs_appointremoverel.show", "=", "1"));
        }
    }

    private static Map<String, Object> getStructProjectCustomInParam() {
        Map<String, Object> param = new HashMap(16);
        // Maps the data-permission structure project property for the relation's adminorgvid to a
        // one-element list holding 1010L.
        param.put("hr_dataperm_structprojectid_prop_soebs_appointremoverel.adminorgvid", Lists.newArrayList(new Long[]{1010L}));
        return param;
    }

}
