package kd.bos.servicehelper.remote.haos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Stand-in for the haos admin-org query service of the HR platform, computed from the
 * "haos_adminorghrf7" rows of the in-memory store. An org's place in the tree is its
 * structlongnumber, the numbers from the root down joined by "!". The rows also hold each org's
 * versions (id, boid, iscurrentversion, bsed, bsled, ...).
 */
public class IHAOSBatchAdminOrgInfoQueryService {

    /**
     * The org rows valid on the date (today when none): bsed &lt;= date and bsled on or after its
     * day; a bound left empty holds for any date.
     */
    private static List<DynamicObject> validOrgs(Date date) {
        Date day = date == null ? new Date() : date;
        return EntityStore.select("haos_adminorghrf7", new QFilter[]{
                new QFilter("bsed", "<=", day).or("bsed", "is null", null),
                new QFilter("bsled", ">=", DateUtils.truncate(day, Calendar.DATE)).or("bsled", "is null", null)});
    }

    /**
     * The given orgs and the orgs below them, down to level levels below (all levels when level is
     * null), each as a map of orgId, structLongNumber and businessStatus; only org rows valid on
     * the date count.
     */
    public List<Map<String, Object>> querySubOrgToList(List<Long> orgIds, Date date, Integer level) {
        List<DynamicObject> orgs = validOrgs(date);
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject parent : orgs) {
            if (!orgIds.contains(parent.getLong("id"))) {
                continue;
            }
            String parentNumber = parent.getString("structlongnumber");
            for (DynamicObject org : orgs) {
                String number = org.getString("structlongnumber");
                if (number == null || !(number.equals(parentNumber) || number.startsWith(parentNumber + "!"))) {
                    continue;
                }
                int depth = number.split("!").length - parentNumber.split("!").length;
                if (level != null && depth > level) {
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("orgId", org.getLong("id"));
                map.put("structLongNumber", number);
                map.put("businessStatus", org.getString("businessstatus"));
                out.add(map);
            }
        }
        return out;
    }

    /**
     * The superiors of each given org on the date, one map of orgId and coopOrgTeamId per
     * superior: the orgs above it in the tree of structlongnumber. The store keeps no other
     * relation between orgs, so the relation type is not read.
     */
    public List<Map<String, Object>> queryCooprelationParentToList(List<Long> orgIds, Date date, Long relationType) {
        List<DynamicObject> orgs = validOrgs(date);
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject org : orgs) {
            String number = org.getString("structlongnumber");
            if (!orgIds.contains(org.getLong("id")) || number == null) {
                continue;
            }
            for (DynamicObject superior : orgs) {
                if (number.startsWith(superior.getString("structlongnumber") + "!")) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("orgId", org.getLong("id"));
                    map.put("coopOrgTeamId", superior.getLong("id"));
                    out.add(map);
                }
            }
        }
        return out;
    }

    /** The given orgs and all orgs below them (as querySubOrgToList with no level limit). */
    public List<Map<String, Object>> batchGetAllSubOrg(List<Long> orgIds, Date date) {
        return querySubOrgToList(orgIds, date, null);
    }

    /**
     * The orgs below the given orgs down to level levels, leaving out orgs whose adminorgtype is
     * one of ignoreAdminOrgTypes (as querySubOrgToList).
     */
    public List<Map<String, Object>> batchQuerySubOrg(List<Long> orgIds, List<String> ignoreAdminOrgTypes,
                                                      Integer level, Date date) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> org : querySubOrgToList(orgIds, date, level)) {
            String type = EntityStore.find("haos_adminorghrf7", org.get("orgId")).getString("adminorgtype");
            if (type == null || ignoreAdminOrgTypes == null || !ignoreAdminOrgTypes.contains(type)) {
                out.add(org);
            }
        }
        return out;
    }

    /**
     * The version of each given org (boid) in effect on the date (bsed &lt;= date &lt;= bsled),
     * its values keyed by the boid as text.
     */
    public Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> boids, Date date) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (DynamicObject row : EntityStore.select("haos_adminorghrf7", new QFilter[]{
                new QFilter("boid", "in", boids), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)})) {
            out.put(String.valueOf(row.getLong("boid")), new LinkedHashMap<>(row.values()));
        }
        return out;
    }

    /** The "haos_adminorghrf7" rows that pass the filter, with the selected properties, ordered. */
    public DynamicObject[] queryOrgDetailDys(String selectProperties, QFilter qFilter, String orderBy) {
        return EntityStore.load("haos_adminorghrf7", selectProperties, qFilter == null ? null : qFilter.toArray(), orderBy);
    }

    /** The "haos_adminorghrf7" rows that pass the filter, with all their properties. */
    public DynamicObject[] queryOrgDetailDys(QFilter qFilter) {
        return queryOrgDetailDys(null, qFilter, null);
    }

    /** Every version of the given orgs (boids). */
    public DynamicObject[] queryAdminOrgHisByBoids(List<Long> boids) {
        return queryOrgDetailDys(new QFilter("boid", "in", boids));
    }
}
