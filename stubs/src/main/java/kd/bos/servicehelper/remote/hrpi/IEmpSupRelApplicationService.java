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
 * Stand-in for the person app's (hrpi) superior-relation application service. The main heads of
 * an org are its position relations (rows of "hrpi_empposorgrel") flagged "ismaincharge" whose
 * period (startdate, enddate; empty means open) holds the date; each comes as a map with
 * "empposrel" (the position relation), "employee" and "adminorg" (ids).
 */
public class IEmpSupRelApplicationService {

    public List<Map<String, Object>> queryMainChargeInfoByOrg(List<Long> adminOrgIds, Date date) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject rel : EntityStore.select("hrpi_empposorgrel", new QFilter[]{
                new QFilter("adminorg", "in", adminOrgIds), new QFilter("ismaincharge", "=", true)})) {
            if (!IEmpSupRelDomainService.holds(rel, date)) {
                continue;
            }
            Map<String, Object> chargeInfo = new LinkedHashMap<>();
            chargeInfo.put("empposrel", EntityStore.key(rel.getPkValue()));
            chargeInfo.put("employee", EntityStore.key(rel.get("employee")));
            chargeInfo.put("adminorg", EntityStore.key(rel.get("adminorg")));
            result.add(chargeInfo);
        }
        return result;
    }
}
