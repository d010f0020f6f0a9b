package kd.bos.servicehelper.remote.soecadm;

import kd.bos.orm.EntityStore;

/**
 * Stand-in for the appointment/removal app's activity consumer: an activity message is accepted
 * when its bill exists in the store under the bill's entity (the bound form key).
 */
public class IActivityConsumerService {
    public boolean onMessage(String bizKey, Long activityId, Long instanceId, Long bizBillId, int sla) {
        return EntityStore.find(bizKey, bizBillId) != null;
    }
}
