package kd.bos.servicehelper.remote.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the hrcs HR strategy service of the HR platform. The HR business unit of an org
 * is the nearest "bos_org" row, going up through "parent" from the org itself, whose fishrpa is
 * true; the stand-in has one HR business unit for every business type.
 */
public class IHRCSStrategyService {

    /**
     * One entry (orgId, businessType, hrBuId) for each org and business type asked for whose org
     * has an HR business unit; the business object is not looked at.
     */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> orgId2BusinessType, Long businessObjectId) {
        List<Map<String, Long>> out = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> entry : orgId2BusinessType.entrySet()) {
            DynamicObject org = EntityStore.find("bos_org", entry.getKey());
            while (org != null && !org.getBoolean("fishrpa")) {
                org = EntityStore.find("bos_org", org.get("parent"));
            }
            if (org == null) {
                continue;
            }
            for (Long businessType : entry.getValue()) {
                Map<String, Long> hrBu = new HashMap<>();
                hrBu.put("orgId", entry.getKey());
                hrBu.put("businessType", businessType);
                hrBu.put("hrBuId", org.getLong("id"));
                out.add(hrBu);
            }
        }
        return out;
    }
}
