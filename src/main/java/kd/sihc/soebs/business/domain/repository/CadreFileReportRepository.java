/*
 * Builds the ORM query filters for the cadre file report, whose query entity is
 * "soebs_cadrefilereportquery". handleFilter is the entry point. It starts from initFilter's
 * version, status and effective-date conditions, merges the report's common filter (rewritten when
 * isQueryBatchBy), then ANDs category, admin-org and employee conditions, and finally lets
 * extensions add their own. relationMapFilter separately returns date-range filters for each
 * related entity, keyed by entity name. Both paths use getQueryDate, which gives the chosen day at
 * its start, so the main rows and the related rows are checked against the same day.
 */
package kd.sihc.soebs.business.domain.repository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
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
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.report.ICadreAppRemSpliceExtPlugin;
import kd.sdk.sihc.soebs.business.internal.CadreFileReportExtSupport;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileReportAppRemSplicingServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * Helper bound to the report query entity; the private constructor and eager INSTANCE make it a
 * singleton, and all filter-building methods are static.
 */
public class CadreFileReportRepository extends HRBaseServiceHelper {
    private static final Log LOG = LogFactory.getLog(CadreFileReportRepository.class);
    /**
     * Admin-org field of the appointment/removal relation, used both for orgs the user selects and
     * for the permission-derived default.
     */
    private static final String FIELD_APPREMREL_ADMINIORG = "hrpi_appointremoverel.adminorg";
    private CadreFileReportRepository() {
        super("soebs_cadrefilereportquery");
    }

    /**
     * Initialized when the class loads, so getEntityType can read its entity name from any static
     * call.
     */
    private static final CadreFileReportRepository INSTANCE = new CadreFileReportRepository();
    public static CadreFileReportRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 获得实体元数据
     *
     * @return 实体元数据
     */
    public static QueryEntityType getEntityType() {
        // The cast assumes the entity registered under this name is a query entity; any other type
        // fails with ClassCastException.
        final MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(INSTANCE.getEntityName());
        return (QueryEntityType) dataEntityType;
    }

    /**
     * Reads the "date" filter item and uses the current time when it has no value, so a blank date
     * means today.
     */
    public static Date getQueryDate(FilterInfo filterInfo) {
        final FilterItemInfo itemInfo = filterInfo.getFilterItem("date");
        Date queryDate = (Date) itemInfo.getValue();
        if (queryDate == null) {
            queryDate = new Date();
        }
        //当天开始时间点
        try {
            // Formatting and then reparsing with the day pattern drops the time of day, so a value
            // at 15:30 becomes midnight of the same day; a ParseException is rethrown as
            // KDBizException.
            queryDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(queryDate), "yyyy-MM-dd");
        } catch (ParseException exception) {
            throw new KDBizException(exception, new ErrorCode("", "CadreFileReportRepository queryDate format error."));
        }
        return queryDate;
    }

    /**
     * Order matters: base conditions first, then the common filter, then query items, then
     * extensions, so extensions see the full filter. baseDataIdMap must hold the String
     * "checkRightAppId", which is used for the default admin-org permission check.
     */
    public static QFilter handleFilter(FilterInfo filterInfo, Map<String, Object> baseDataIdMap, boolean isQueryBatchBy) {
        QFilter filter = initFilter(filterInfo);
        if (isQueryBatchBy) {
            andCommonFilter(filterInfo, filter, baseDataIdMap);
        } else {
            // Without batch handling the common filter is ANDed as given, with no schoolsystem
            // rescaling and no roster-relation mirror.
            QFilter commonFilter = filterInfo.getCommFilter().get("soebs_cadrefilereportquery");
            filter.and(commonFilter);
        }

        String checkRightAppId = (String) baseDataIdMap.get("checkRightAppId");
        andQueryFilter(filterInfo, filter, checkRightAppId);
        // Extension conditions are added after all built-in ones and are ANDed into the same
        // filter.
        CadreFileReportExtSupport.addExtQueryFilter(filterInfo, filter);
        LOG.info("handleFilter filter:{}", filter.toString());
        return filter;
    }

    private static void andQueryFilter(FilterInfo filterInfo, QFilter filter, String checkRightAppId) {
        // Selected cadre category ids may match either the appointment relation or the roster
        // relation.
        addCommonListFilter(filterInfo, filter, "cadrecategory", "hrpi_appointremoverel.cadrecat");
        addAdminOrgListFilter(filterInfo, filter, checkRightAppId);
        setPersonFilter(filter, filterInfo, "employee");
    }

    /**
     * Splits the item text on ";" and ORs every term as a substring match on employee number or
     * name. For example, "A01;Li" gives number like %A01% or name like %A01% or number like %Li%
     * or name like %Li%, and the whole group is ANDed into filter.
     */
    public static void setPersonFilter(QFilter filter, FilterInfo filterInfo, String key) {
        final FilterItemInfo itemInfo = filterInfo.getFilterItem(key);
        String curStr = itemInfo == null ? " " : itemInfo.getString();
        if (HRStringUtils.isNotEmpty(curStr)) {
            String[] personFilters = curStr.split(";");
            QFilter personFilter = null;
            for (int index = 0; index < personFilters.length; index++) {
                String filterStr = '%' + personFilters[index] + '%';
                // The first term creates the group; later terms extend it with OR, so there is a
                // single group, not one per term.
                if (personFilter == null) {
                    personFilter = new QFilter("employee.empnumber", "like", filterStr);
                } else {
                    personFilter.or("employee.empnumber", "like", filterStr);
                }
                personFilter.or("employee.name", "like", filterStr);
            }
            filter.and(personFilter);
        }
    }

    /**
     * fieldKey names the filter item and showNodeId the queried field; only the appointment
     * cadre-category field gets the roster-relation alternative.
     */
    private static void addCommonListFilter(FilterInfo filterInfo, QFilter filter, String fieldKey, String showNodeId) {
        List<Long> list = new ArrayList<>(16);
        setListFilter(filterInfo, list, fieldKey);
        if (!list.isEmpty()) {
            QFilter qFilter  = new QFilter(showNodeId, "in", list);
            if ("hrpi_appointremoverel.cadrecat".equals(showNodeId)) {
                qFilter.or(new QFilter("soebs_rosterapprel.cadrecat", "in", list));
            }
            filter.and(qFilter);
        }
    }

    private static void addAdminOrgListFilter(FilterInfo filterInfo, QFilter filter, String checkRightAppId) {
        List<Long> adminOrgFilter = new ArrayList<>(16);
        // Selected orgs contribute their "boid" value rather than "id".
        setListFilter(filterInfo, adminOrgFilter, "adminorg", "boid");
        if (!adminOrgFilter.isEmpty()) {
            QFilter appReRelFilter = new QFilter(FIELD_APPREMREL_ADMINIORG, "in", adminOrgFilter);
            appReRelFilter.or(new QFilter("soebs_rosterapprel.adminorg", "in", adminOrgFilter));
            filter.and(appReRelFilter);
        } else {//默认
            // With no org selected, rows are limited to the user's permitted orgs for
            // checkRightAppId.
            addDefaultAdminOrgFilter(filter, FIELD_APPREMREL_ADMINIORG, checkRightAppId);
        }
    }

    /**
     * 查询默认管理权限内的任免 默认
     * @param filter
     * @param fieldName
     * @param checkRightAppId
     */
    public static QFilter addDefaultAdminOrgFilter(QFilter filter, String fieldName, final String checkRightAppId) {
        AuthorizedOrgTeamResult result = (AuthorizedOrgTeamResult) HRMServiceHelper.invokeHRMPService(
                "hrcs",
                "IHRCSBizDataPermissionService",
                "getAuthorizedOrgTeams",
                new Object[]{RequestContext.get().getCurrUserId(), checkRightAppId,
                        "soebs_cadrefilereport", "47150e89000000ac",
                	"adminorg"});
        if(result==null||result!=null&&result.isHasAllOrgPerm()){
        	return null;
        }
        QFilter orgTeamFilter = getOrgTeamFilter(fieldName, result);
        filter.and(orgTeamFilter);
        return orgTeamFilter;
    }

    /**
     * 获取权限内行权组织
     *
     * @param result
     */
    private static QFilter getOrgTeamFilter(String fieldName, AuthorizedOrgTeamResult result) {
        // Only team ids under the map key 1010L are collected; entries under any other key are
        // ignored.
        final Map<Long, List<Long>> permOrgTeamMap = result.getHasPermOrgTeamMap();
        LOG.info("getOrgTeamFilter result: {}", permOrgTeamMap.toString());
        List<Long> orgTeamList = new ArrayList<>(10);
        for (Map.Entry<Long, List<Long>> entry : permOrgTeamMap.entrySet()) {
            if (entry.getKey().equals(1010L)) {
                orgTeamList.addAll(entry.getValue());
            }
        }

        LOG.info("getOrgTeamFilter orgTeamSet:{}", orgTeamList.toString());
        if (orgTeamList.size() > 0) {
            QFilter adminOrgFilter = new QFilter(fieldName, "in", orgTeamList);
            // A caller filtering on "id" matches team ids directly, so the roster-relation
            // alternative is added only for relation fields.
            if (!HRStringUtils.equals("id", fieldName)) {
                adminOrgFilter.or(new QFilter("soebs_rosterapprel.adminorg", "in", orgTeamList));
            }
            return adminOrgFilter;
        } else {
            // With no permitted team ids, this condition requires a missing id, so no row matches.
            return QFilter.isNull("id");
        }
    }

    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key) {
        setListFilter(filterInfo, list, key,"id");
    }

    /**
     * Each row of the selected collection adds its field value as a long. Results are appended to
     * the caller's list, so repeated calls accumulate, and a missing item or empty value adds
     * nothing.
     */
    public static void setListFilter(FilterInfo filterInfo, List<Long> list, String key, String field) {
        final FilterItemInfo itemInfo = filterInfo.getFilterItem(key);
        DynamicObjectCollection curStr = itemInfo == null ? null : (DynamicObjectCollection) itemInfo.getValue();
        if (curStr != null) {
            list.addAll(curStr.stream().map(
                    item -> item.getLong(field)).collect(Collectors.toList()));
        }
    }

    /**
     * Rewrites the common filter in place before ANDing it. Schoolsystem values are coerced to
     * BigDecimal with scale 6, so "4" becomes 4.000000. Appointment-relation conditions gain a
     * copy on soebs_rosterapprel, so a row can match through either relation.
     */
    private static void andCommonFilter(FilterInfo filterInfo, QFilter filter, Map<String, Object> baseDataIdMap) {
        QFilter commonFilter = filterInfo.getCommFilter().get("soebs_cadrefilereportquery");
        if (commonFilter != null) {
            List<QFilter.QFilterNest> nests = commonFilter.getNests(true);
            if (HRCollUtil.isNotEmpty(nests)) {
                // The mirror filter starts from an unchanged copy of the root condition; mirrored
                // nested conditions are then put in front, each with its original nest operator.
                QFilter midCommonFilter = new QFilter(commonFilter.getProperty(), commonFilter.getCP(), commonFilter.getValue());
                boolean hasMidFilter = false;
                for (QFilter.QFilterNest nest : nests) {
                    QFilter nestFilter = nest.getFilter();
                    if (HRStringUtils.equals(nestFilter.getProperty(), "hrpi_pereduexp.schoolsystem")) {
                        Object schoolSystem = nestFilter.getValue();
                        if (!Objects.isNull(schoolSystem)) {
                            BigDecimal bigDecimal = new BigDecimal(schoolSystem.toString());
                            // setScale(6) with no rounding mode throws ArithmeticException when
                            // the value has more than six decimals.
                            nestFilter.__setValue(bigDecimal.setScale(6));
                            LOG.info("CadreFileReportRepository andCommonFilter nest filter:{}", commonFilter.toString());
                        }
                    } else if (nestFilter.getProperty().startsWith("hrpi_appointremoverel")) {
                        QFilter midFilterForAppRemRel = getMidFilterForAppRemRel(nestFilter);
                        midCommonFilter.addFirstNest(midFilterForAppRemRel, nest.getOp());
                        hasMidFilter = true;
                    }
                }
                // The mirror is ORed in only if at least one nested condition was copied;
                // otherwise it would hold just the root condition again.
                if (hasMidFilter) {
                    commonFilter.or(midCommonFilter);
                }
            } else if (HRStringUtils.equals(commonFilter.getProperty(), "hrpi_pereduexp.schoolsystem")) {
                Object schoolSystem = commonFilter.getValue();
                if (!Objects.isNull(schoolSystem)) {
                    BigDecimal bigDecimal = new BigDecimal(schoolSystem.toString());
                    commonFilter.__setValue(bigDecimal.setScale(6));
                    LOG.info("CadreFileReportRepository andCommonFilter commonFilter:{}", commonFilter.toString());
                }

            } else if (commonFilter.getProperty().startsWith("hrpi_appointremoverel")) {
                QFilter midFilterForAppRemRel = getMidFilterForAppRemRel(commonFilter);
                commonFilter.or(midFilterForAppRemRel);
            }
            filter.and(commonFilter);
        }
    }

    /**
     * 获取 任免-任免情况的中间过滤条件
     */
    private static QFilter getMidFilterForAppRemRel(QFilter commonFilter) {
        String property = commonFilter.getProperty();
        // For example, "hrpi_appointremoverel.adminorg" becomes "soebs_rosterapprel.adminorg",
        // keeping the comparison and value.
        String midProperty = property.replace("hrpi_appointremoverel", "soebs_rosterapprel");
        return new QFilter(midProperty, commonFilter.getCP(), commonFilter.getValue());
    }

    private static QFilter initFilter(FilterInfo filterInfo) {
        // Base rows: version flag "0", data status 1 or 2, a non-zero employee, business status 1,
        // and an effective range bsed to bsled that contains the query day.
        QFilter filter = new QFilter("iscurrentversion", "=", "0")
                .and(new QFilter("datastatus", "in", Arrays.asList("1", "2")))
                .and(new QFilter("employee", "!=", 0L))
                .and(new QFilter("businessstatus", "=", "1"));
        Date queryDate = getQueryDate(filterInfo);
        filter.and(new QFilter("bsed", "<=", queryDate))
                .and(new QFilter("bsled", ">=", queryDate));
        return filter;
    }

    /**
     * 按查询日期生成各关联实体的有效期过滤条件
     */
    public static Map<String, List<QFilter>> relationMapFilter(FilterInfo filterInfo) {
        Date queryDate = getQueryDate(filterInfo);
        Map<String, List<QFilter>> relationMap = new HashMap<>(16);
        List<QFilter> appRemFilterList = Lists.newArrayList(
                new QFilter("hrpi_appointremoverel.startdate", "<=", queryDate)
                        .and(new QFilter("hrpi_appointremoverel.enddate", ">=", queryDate)));
        // Runs after the appointment date range is in the list, so the extension check sees it.
        appendAppRemFilter(appRemFilterList);
        relationMap.put("hrpi_appointremoverel", appRemFilterList);
        relationMap.put("hrpi_empentrel", Lists.newArrayList(
                new QFilter("hrpi_empentrel.startdate", "<=", queryDate)
                        .and(new QFilter("hrpi_empentrel.enddate", ">=", queryDate))));
        relationMap.put("hrpi_terminationinfo", Lists.newArrayList(
                new QFilter("hrpi_terminationinfo.startdate", "<=", queryDate)
                        .and(new QFilter("hrpi_terminationinfo.enddate", ">=", queryDate))));
        relationMap.put("soebs_rosterapprel", Lists.newArrayList(
                new QFilter("soebs_rosterapprel.startdate", "<=", queryDate)
                        .and(new QFilter("soebs_rosterapprel.enddate", ">=", queryDate))));

        // Extensions receive the finished map last and may add or change relation filters.
        CadreFileReportExtSupport.addExtReletionFilter(filterInfo, relationMap);
        return relationMap;
    }

    private static void appendAppRemFilter(List<QFilter> appRemFilterList) {
        // Wraps the default splicing service in a plugin proxy for ICadreAppRemSpliceExtPlugin;
        // callReplaceIfPresent uses a registered extension or the default, and the first returned
        // flag is taken.
        CadreFileReportAppRemSplicingServiceImpl appRemSplicingService = ServiceFactory.getService(CadreFileReportAppRemSplicingServiceImpl.class);
        HRPluginProxy<ICadreAppRemSpliceExtPlugin> pluginProxy = HRPlugInProxyFactory.create(appRemSplicingService, ICadreAppRemSpliceExtPlugin.class, "kd.sdk.sihc.soebs.business.extpoint.report.ICadreAppRemSpliceExtPlugin", null);
        Boolean filterAppRemInEffect = pluginProxy.callReplaceIfPresent(extPlugin -> extPlugin.filterAppRemInEffect()).get(0);
        if (!filterAppRemInEffect){
            return;
        }
    }

}
