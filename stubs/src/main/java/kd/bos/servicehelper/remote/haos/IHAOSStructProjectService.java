package kd.bos.servicehelper.remote.haos;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the haos structure-project service of the HR platform, computed from the current
 * "haos_adminorgstruct" rows (adminorg, structproject, structlongnumber, iscurrentdata "1") of the
 * in-memory store. An org's level is the number of parts of its structlongnumber ("!"-joined).
 */
public class IHAOSStructProjectService {

    /**
     * The orgs of the structure project down to the level, keyed by the org id as text, each with
     * adminOrgId, structLongNumber and level. The starting org (first argument) is not used: the
     * callers send null for the whole project.
     */
    public Map<String, Map<String, Object>> queryStructInfoByProIdAndLevel(Long orgId, Date date, Long structProjectId,
                                                                           Integer level) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (DynamicObject row : EntityStore.select("haos_adminorgstruct", new QFilter[]{
                new QFilter("structproject", "=", structProjectId), new QFilter("iscurrentdata", "=", "1")})) {
            String longNumber = row.getString("structlongnumber");
            int orgLevel = longNumber.split("!").length;
            if (orgLevel > level) {
                continue;
            }
            Map<String, Object> org = new LinkedHashMap<>();
            org.put("adminOrgId", row.getLong("adminorg.id"));
            org.put("structLongNumber", longNumber);
            org.put("level", orgLevel);
            out.put(String.valueOf(row.getLong("adminorg.id")), org);
        }
        return out;
    }
}
