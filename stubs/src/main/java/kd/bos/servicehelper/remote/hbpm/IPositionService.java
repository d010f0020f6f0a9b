package kd.bos.servicehelper.remote.hbpm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.remote.hbjm.IHBJMJobLevelGradeService;
import kd.hr.hbp.common.api.HrApiResponse;

/**
 * Stand-in for the hbpm position service of the HR platform, computed from the rows of the
 * in-memory store: positions and their versions are "hbpm_positionhrf7" rows (id, boid, sourcevid,
 * bsed, bsled, adminorg, job, ...), standard positions are "hbpm_stposition" rows (adminorg, ...).
 */
public class IPositionService {

    /** The positions of the given ids, with the selected properties, in a successful response. */
    public HrApiResponse<List<DynamicObject>> queryPosition(List<Long> positionIds, String selectFields) {
        QFilter idFilter = new QFilter("id", "in", positionIds);
        return HrApiResponse.success(Arrays.asList(EntityStore.load("hbpm_positionhrf7", selectFields, idFilter.toArray(), null)));
    }

    /** The version of each position (boid) in effect on the date, its values keyed by the boid as text. */
    public Map<String, Object> queryPositionHis(List<Long> boids, Date date) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (DynamicObject row : EntityStore.select("hbpm_positionhrf7", new QFilter[]{
                new QFilter("boid", "in", boids), new QFilter("bsed", "<=", date), new QFilter("bsled", ">=", date)})) {
            out.put(String.valueOf(row.getLong("boid")), new LinkedHashMap<>(row.values()));
        }
        return out;
    }

    /**
     * For each org, {orgId, standardPositions}: its standard positions with the selected
     * properties. The third argument (whether to look below the orgs) is sent false by the
     * callers, so only the orgs themselves are looked at.
     */
    public HrApiResponse<List<Map<String, Object>>> queryStandardPositionByOrg(List<Long> orgIds, String selectFields,
                                                                              Boolean containSub) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Long orgId : orgIds) {
            Map<String, Object> org = new LinkedHashMap<>();
            org.put("orgId", orgId);
            org.put("standardPositions", new ArrayList<>(Arrays.asList(EntityStore.load("hbpm_stposition", selectFields,
                    new QFilter[]{new QFilter("adminorg", "=", orgId)}, null))));
            out.add(org);
        }
        return HrApiResponse.success(out);
    }

    /**
     * The level and grade range of each position's job plus the job's scheme (jobscm), keyed by
     * the position id as text, as a successful response.
     */
    public HrApiResponse<Map<String, Object>> queryJobLevelGradeRangeAndScmByPositionIds(List<Long> positionIds) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Long positionId : positionIds) {
            DynamicObject position = EntityStore.find("hbpm_positionhrf7", positionId);
            DynamicObject job = position == null ? null : EntityStore.find("hbjm_jobhr", position.get("job"));
            if (job != null) {
                Map<String, Object> range = IHBJMJobLevelGradeService.range(job);
                range.put("jobscm", job.getLong("jobscm.id"));
                out.put(String.valueOf(positionId), range);
            }
        }
        return HrApiResponse.success(out);
    }
}
