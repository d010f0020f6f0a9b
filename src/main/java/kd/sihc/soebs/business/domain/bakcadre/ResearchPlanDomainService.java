/*
 * Loads and saves research-plan records (soebs_researchplan) through one shared helper. It offers
 * a batch load by an id list, a single load by id, and a batch update.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ResearchPlanDomainService {
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
            "soebs_researchplan");

    public DynamicObject[] queryResearchPlanDetail(List<Long> planIds) {
        return hrBaseServiceHelper.loadDynamicObjectArray(
                new QFilter("id", "in", planIds).toArray());
    }

    public void updatePlans(List<DynamicObject> plans) {
        // An empty list skips the update call.
        if (plans.isEmpty()) {
            return;
        }
        hrBaseServiceHelper.update(plans.toArray(new DynamicObject[0]));
    }

    public DynamicObject queryResearchPlan(Long planId) {
        return hrBaseServiceHelper.loadDynamicObject(new QFilter("id", "=", planId).toArray());
    }
}
