package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the HR base-data settings: a setting is a "bos_appparam" row (name, value) in the
 * store, as for the platform's app parameters; one that is not set there is off.
 */
public class HRBaseDataConfigUtil {
    /** Whether the HR shared service centre is switched on (setting "openhrssc"). */
    public static boolean getOpenhrssc() {
        List<DynamicObject> rows = EntityStore.select("bos_appparam", new QFilter[]{new QFilter("name", "=", "openhrssc")});
        return !rows.isEmpty() && rows.get(0).getBoolean("value");
    }
}
