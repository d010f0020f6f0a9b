package kd.bos.servicehelper.remote.hrpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the person app's (hrpi) superior-relation domain service. Superior relations are
 * rows of "hrpi_empsuprel": a position relation (empposorgrel), the position relation of its
 * direct superior (superior) and the period (startdate, enddate; empty means open). A relation's
 * superiors on a date are those whose period holds the date; each comes as a map with
 * "empposorgrel.id" (the superior's position relation) and "employee.id" (its employee).
 */
public class IEmpSupRelDomainService {

    public Map<Long, List<Map<String, Object>>> queryDirectSuperiorByEmpPosOrgRelId(List<Long> empPosOrgRelIds, Date date) {
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (DynamicObject rel : EntityStore.select("hrpi_empsuprel",
                new QFilter[]{new QFilter("empposorgrel", "in", empPosOrgRelIds)})) {
            if (!holds(rel, date)) {
                continue;
            }
            Object superiorId = EntityStore.key(rel.get("superior"));
            DynamicObject superior = EntityStore.find("hrpi_empposorgrel", superiorId);
            Map<String, Object> superInfo = new LinkedHashMap<>();
            superInfo.put("empposorgrel.id", superiorId);
            superInfo.put("employee.id", superior == null ? null : EntityStore.key(superior.get("employee")));
            result.computeIfAbsent((Long) EntityStore.key(rel.get("empposorgrel")), k -> new ArrayList<>()).add(superInfo);
        }
        return result;
    }

    static boolean holds(DynamicObject row, Date date) {
        Date start = row.getDate("startdate");
        Date end = row.getDate("enddate");
        return (start == null || !start.after(date)) && (end == null || !end.before(date));
    }
}
