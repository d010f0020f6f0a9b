package kd.bos.servicehelper.remote.hpfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the HR foundation app's (hpfs) development-parameter service. Parameters are rows
 * of "hpfs_devparamconfig" (businesskey, businessvalue); the value of a key is that row's
 * businessvalue, or null when no row has the key.
 */
public class IDevParamConfigService {

    public String queryBusinessValueByBusinessKey(String businessKey) {
        for (DynamicObject row : EntityStore.select("hpfs_devparamconfig",
                new QFilter[]{new QFilter("businesskey", "=", businessKey)})) {
            return row.getString("businessvalue");
        }
        return null;
    }
}
