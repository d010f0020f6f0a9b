package kd.bos.servicehelper.remote.haos;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the haos admin-org structure query service of the HR platform, computed from the
 * current "haos_adminorgstruct" rows (adminorg, parentorg, structlongnumber, iscurrentdata "1") of
 * the in-memory store.
 */
public class IHAOSBatchAdminOrgStructQueryService {

    /**
     * The current structure of each given org, keyed by the org id as text: adminOrgId and
     * parentOrgId, and structLongNumber when needLongInfo is true.
     */
    public Map<String, Map<String, Object>> adminOrgStructQuery(List<Long> orgIds, Date date, Boolean needLongInfo) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (DynamicObject row : EntityStore.select("haos_adminorgstruct", new QFilter[]{
                new QFilter("adminorg", "in", orgIds), new QFilter("iscurrentdata", "=", "1")})) {
            Map<String, Object> struct = new LinkedHashMap<>();
            struct.put("adminOrgId", row.getLong("adminorg.id"));
            struct.put("parentOrgId", row.getLong("parentorg.id"));
            if (Boolean.TRUE.equals(needLongInfo)) {
                struct.put("structLongNumber", row.getString("structlongnumber"));
            }
            out.put(String.valueOf(row.getLong("adminorg.id")), struct);
        }
        return out;
    }
}
