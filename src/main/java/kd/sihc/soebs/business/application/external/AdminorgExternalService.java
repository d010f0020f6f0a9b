/*
 * Finds administrative organizations and the organizations below them, either through a remote
 * batch query or by reading "haos_adminorgstruct" rows directly. The direct path in
 * getSubAdminOrgList queries twice. The first query reads the structure long numbers of the given
 * organizations. initLongNumberParams then adds one LIKE clause per subtree to the same id filter
 * object, so the second query returns the given organizations plus everything beneath them.
 * Because that filter object is changed in place, initLongNumberParams must run before the second
 * filter array is built. Only rows with "iscurrentdata" = "1" are read.
 */
package kd.sihc.soebs.business.application.external;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @className: AdminorgExternalService
 * @description:  行政组织外部对接工具类
 **/
public class AdminorgExternalService {

    private static final Log LOGGER = LogFactory.getLog(AdminorgExternalService.class);

    /**
     * Passes the id list, the current time and a null third argument to the remote service, then
     * casts its untyped result to a list of maps.
     */
    public static List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIdList) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "haos",
                "IHAOSBatchAdminOrgInfoQueryService",
                "querySubOrgToList", new Object[]{
                        orgIdList,
                        new Date(),
                        null
                });
    }

    /**
     * isEnabled is unboxed in the if, so it must not be null.
     */
    public static Set<Long> getSubAdminOrgList(Set<Long> orgIds, Boolean isEnabled) {
        QFilter orgIdFilter = new QFilter("adminorg.id", QCP.in, orgIds);
        QFilter currentFilter = new QFilter("iscurrentdata", QCP.equals, "1");
        DynamicObject[] longNumberDys = HRBaseDaoFactory.getInstance("haos_adminorgstruct")
                .query("structlongnumber", new QFilter[]{orgIdFilter, currentFilter});
        Set<Long> subOrgIds = Sets.newHashSetWithExpectedSize(16);
        // If none of the ids has a current structure row, an empty set is returned and the second
        // query is skipped.
        if (Objects.isNull(longNumberDys) || longNumberDys.length == 0) {
            return subOrgIds;
        }
        // Example: ids {10} with long number "A!B" turn the filter into "adminorg.id in (10) OR
        // structlongnumber like 'A!B!%'", which both arrays below pick up.
        initLongNumberParams(orgIdFilter, longNumberDys);
        QFilter[] filters;
        // The enable condition is ANDed with the widened id filter, so it drops disabled
        // organizations among both the given ones and their descendants.
        if (isEnabled) {
            QFilter enableFilter = new QFilter("adminorg.enable", QCP.equals, "1");
            filters = new QFilter[]{orgIdFilter, enableFilter, currentFilter};
        } else {
            filters =  new QFilter[]{orgIdFilter, currentFilter};
        }
        DynamicObjectCollection dyColl = HRBaseDaoFactory.getInstance("haos_adminorgstruct")
                .queryColl("adminorg.id adminorg", filters, null);
        int size = dyColl.size();
        DynamicObject dy;
        for (int i = 0; i < size; i++) {
            dy = dyColl.get(i);
            subOrgIds.add(dy.getLong("adminorg"));
        }
        return subOrgIds;
    }

    /**
     * Sorting puts each long number before those below it (which start with it and "!"), so only
     * the topmost of each subtree is kept. For example, "A", "A!B", "AB" and "C" keep "A", "AB"
     * and "C", giving one LIKE per subtree.
     */
    private static void initLongNumberParams(QFilter orgIdFilter, DynamicObject[] longNumberDys) {
        List<String> longNumList = Arrays.stream(longNumberDys)
                .map(it -> it.getString("structlongnumber"))
                .sorted()
                .collect(Collectors.toList());
        LOGGER.info("initLongNumberParams_before,count:{}", longNumList.size());
        Set<String> longNumSet = Sets.newHashSetWithExpectedSize(longNumberDys.length);
        for (String longNumber : longNumList) {
            // Null or empty long numbers are skipped. Each candidate is checked against every
            // prefix kept so far, which works only because the list is already sorted.
            if (HRStringUtils.isNotEmpty(longNumber) && longNumSet.stream().noneMatch(kept -> longNumber.startsWith(kept + "!"))) {
                longNumSet.add(longNumber);
            }
        }
        if (longNumSet.size() > 0) {
            LOGGER.info("initLongNumberParams_after,count:{}", longNumSet.size());
        }
        for (String longNum : longNumSet) {
            // The "!" before "%" stops a sibling such as "AB" from matching the pattern for "A".
            QFilter longNumberFilter = new QFilter("structlongnumber", QCP.like, longNum + "!" + "%");
            orgIdFilter.or(longNumberFilter);
        }
    }
}
