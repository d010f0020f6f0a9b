package kd.bos.servicehelper.remote.hbjm;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.api.HrApiResponse;

/** Stand-in for the hbjm job service of the HR platform: the level and grade range of jobs (see IHBJMJobLevelGradeService). */
public class IHBJMJobService {

    /** The range of each job keyed by the job id as text, as a successful response. */
    public HrApiResponse<Map<String, Object>> queryJobLevelGradeRangeByIds(List<Long> jobIds) {
        return HrApiResponse.success(new IHBJMJobLevelGradeService().getJobLevelGradeRangeInfo(jobIds));
    }
}
