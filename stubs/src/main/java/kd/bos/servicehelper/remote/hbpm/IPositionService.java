package kd.bos.servicehelper.remote.hbpm;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * Stand-in for the position service of the HR platform (hbpm), computed from the
 * "hbpm_positionhrf7" rows of the in-memory store.
 */
public class IPositionService {

    /** The positions of the given ids, with the selected properties, in a successful response. */
    public HrApiResponse<List<DynamicObject>> queryPosition(List<Long> positionIds, String selectFields) {
        QFilter idFilter = new QFilter("id", "in", positionIds);
        return HrApiResponse.success(Arrays.asList(EntityStore.load("hbpm_positionhrf7", selectFields, idFilter.toArray(), null)));
    }
}
