package kd.bos.servicehelper.remote.haos;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the haos admin-org query service of the HR platform, computed from the
 * "haos_adminorghrf7" rows of the in-memory store. An org's place in the tree is its
 * structlongnumber, the numbers from the root down joined by "!".
 */
public class IHAOSBatchAdminOrgInfoQueryService {

    /**
     * The given orgs and the orgs below them, down to level levels below (all levels when level is
     * null), each as a map of orgId, structLongNumber and businessStatus.
     */
    public List<Map<String, Object>> querySubOrgToList(List<Long> orgIds, Date date, Integer level) {
        List<DynamicObject> orgs = EntityStore.rows("haos_adminorghrf7");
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

    /** The "haos_adminorghrf7" rows that pass the filter, with the selected properties, ordered. */
    public DynamicObject[] queryOrgDetailDys(String selectProperties, QFilter qFilter, String orderBy) {
        return EntityStore.load("haos_adminorghrf7", selectProperties, qFilter == null ? null : qFilter.toArray(), orderBy);
    }

    /** The "haos_adminorghrf7" rows that pass the filter, with all their properties. */
    public DynamicObject[] queryOrgDetailDys(QFilter qFilter) {
        return queryOrgDetailDys(null, qFilter, null);
    }
}
