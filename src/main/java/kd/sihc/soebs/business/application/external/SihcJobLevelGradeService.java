/*
 * Static pass-throughs to the hrmp cloud that fetch job level and grade ranges, keyed either by
 * job IDs or by organisation position IDs, and return the remote HrApiResponse cast unchecked.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

public class SihcJobLevelGradeService {
    public static HrApiResponse<Map<String, Object>> queryJobLevelGradeRangeByIds(List<Long> jobIds){
        return (HrApiResponse<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp",
                "hbjm","IHBJMJobService","queryJobLevelGradeRangeByIds", new Object[]{jobIds});
    }
    /**
     * Calls the position service in hbpm rather than the job service in hbjm.
     */
    public static HrApiResponse<Map<String, Object>> queryJobLevelGradeRangeAndScmByPositionIds(List<Long> orgPositionIds){
        return (HrApiResponse<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp",
                "hbpm","IPositionService","queryJobLevelGradeRangeAndScmByPositionIds", new Object[]{orgPositionIds});
    }
}
