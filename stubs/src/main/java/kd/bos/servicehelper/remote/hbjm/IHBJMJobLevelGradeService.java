package kd.bos.servicehelper.remote.hbjm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

/**
 * Stand-in for the hbjm job level and grade service of the HR platform, computed from the rows of
 * the in-memory store: a job ("hbjm_jobhr") holds its range as lowjoblevel, highjoblevel,
 * lowjobgrade and highjobgrade; a level ("hbjm_joblevelhr") or grade ("hbjm_jobgradehr") has its
 * place in the order as "sequence".
 */
public class IHBJMJobLevelGradeService {
    private static final String[] RANGE_FIELDS = {"lowjoblevel", "highjoblevel", "lowjobgrade", "highjobgrade"};

    /** The range of each job, keyed by the job id as text (the id of each end; 0 for none). */
    public Map<String, Object> getJobLevelGradeRangeInfo(List<Long> jobIds) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Long jobId : jobIds) {
            DynamicObject job = EntityStore.find("hbjm_jobhr", jobId);
            if (job != null) {
                out.put(String.valueOf(jobId), range(job));
            }
        }
        return out;
    }

    /**
     * For each asked range ({lowjobgrade, highjobgrade} or {lowjoblevel, highjoblevel}), the ids of
     * the grades or levels from the low end to the high end in sequence, under "jobgrade" or
     * "joblevel".
     */
    public Map<String, Object> getJobGradeAndLevelRange(List<Map<String, Long>> ranges) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Long> range : ranges) {
            boolean grade = range.containsKey("lowjobgrade");
            String entity = grade ? "hbjm_jobgradehr" : "hbjm_joblevelhr";
            DynamicObject low = EntityStore.find(entity, range.get(grade ? "lowjobgrade" : "lowjoblevel"));
            DynamicObject high = EntityStore.find(entity, range.get(grade ? "highjobgrade" : "highjoblevel"));
            List<Long> ids = new ArrayList<>();
            if (low != null && high != null) {
                List<DynamicObject> rows = EntityStore.rows(entity);
                EntityStore.sort(rows, "sequence");
                for (DynamicObject row : rows) {
                    int sequence = row.getInt("sequence");
                    if (sequence >= low.getInt("sequence") && sequence <= high.getInt("sequence")) {
                        ids.add(row.getLong("id"));
                    }
                }
            }
            out.put(grade ? "jobgrade" : "joblevel", ids);
        }
        return out;
    }

    /** The range of a job: the id of each end (0 for none). */
    public static Map<String, Object> range(DynamicObject job) {
        Map<String, Object> range = new LinkedHashMap<>();
        for (String field : RANGE_FIELDS) {
            range.put(field, job.getLong(field + ".id"));
        }
        return range;
    }
}
