package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's app parameters: rows of "bos_appparam" (appid, org, name, value) in
 * the store; a parameter not set there is null.
 */
public class SystemParamServiceHelper {
    public static Object loadAppParameterFromCache(AppParam param, String name) {
        for (DynamicObject row : EntityStore.select("bos_appparam", new QFilter[]{
                new QFilter("appid", "=", param.getAppId()), new QFilter("name", "=", name)})) {
            if (row.get("org") == null || QFilter.same(row.get("org"), param.getOrgId())) {
                return row.get("value");
            }
        }
        return null;
    }
}
