/*
 * Reads research task records of the soebs_researchtask entity through one shared helper, by
 * primary key, by plan, or grouped per plan. The methods are independent of each other and share
 * only that helper. Some calls load whole objects, while isExistInWayTaskByPlanIds and
 * queryPropertiesTaskByPlanId fetch only the fields they name. The per-plan methods run a single
 * query for every plan at once and then split the rows among the plans in memory.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调研任务 db
 *
 */
public class ResearchTaskQueryService {
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_researchtask");

    /**
     * queryResearchTasks
     *
     * @param taskIds 任务主键集合
     * @return DynamicObject[] 返回调研任务对象
     */
    public DynamicObject[] queryResearchTasks(List<Long> taskIds) {
        // The list is turned into an Object array of primary keys, which is the form the load call
        // takes.
        return hrBaseServiceHelper.loadDynamicObjectArray(taskIds.toArray());
    }

    /**
     * 查询任务
     *
     * @param taskId 任务ID
     * @return 任务
     */
    public DynamicObject queryResearchTask(Long taskId) {
        return hrBaseServiceHelper.loadDynamicObject(new QFilter("id", "=", taskId));
    }

    /**
     * 根据方案id查找任务
     *
     * @param planId 方案id
     * @return 任务
     */
    public DynamicObject[] queryTaskByPlanId(Long planId) {
        QFilter filter = new QFilter("researchplan", "=", planId);
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 判断各方案下是否存在任务状态为 0、1、2 的任务
     *
     * @param planIds 方案id集合
     * @return 方案id与是否存在此类任务的映射
     */
    public Map<Long, Boolean> isExistInWayTaskByPlanIds(List<Long> planIds) {
        // A single query covers every plan, and it loads only the fields needed to match a row to
        // its plan and to test its status.
        DynamicObject[] researchplans = hrBaseServiceHelper.load("id,researchplan,taskstatus", new QFilter("researchplan", "in", planIds).toArray());
        // 默认值
        Map<Long, Boolean> result = new HashMap<>(16);
        // Each requested plan first gets FALSE, so a plan with no tasks still has an entry. If an
        // id is repeated in the list, its entry is simply computed again. For example, with plans
        // [10, 20], where plan 10 has a task in status "1" and plan 20 has only tasks in status
        // "4", the result is {10=true, 20=false}.
        for (Long planId : planIds) {
            result.put(planId, Boolean.FALSE);
            for (DynamicObject researchplan : researchplans) {
                String taskStatus = researchplan.getString("taskstatus");
                // Task status is compared as text against "0", "1" and "2". A single matching task
                // is enough to set TRUE, and later tasks never set it back.
                if (planId.equals(researchplan.getLong("researchplan.id"))
                        && ("0".equals(taskStatus) || "1".equals(taskStatus) || "2".equals(taskStatus))) {
                    result.put(planId, Boolean.TRUE);
                }
            }
        }
        return result;
    }


    /**
     * 按方案id分组查询任务
     *
     * @param planIdList 方案id集合
     * @return 方案id与其任务列表的映射
     */
    public Map<Long, List<DynamicObject>> queryTasksByPlanIdList(List<Long> planIdList) {
        QFilter filter = new QFilter("researchplan", "in", planIdList);
        DynamicObject[] tasks = hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
        Map<Long, List<DynamicObject>> planIDAndTaskMap = new HashMap<>(16);
        for (Long aLong : planIdList) {
            // The full task array is scanned once for each plan id. A plan with no tasks gets an
            // empty list rather than no entry.
            planIDAndTaskMap.put(aLong, Arrays.stream(tasks).filter(item -> aLong == item.getLong("researchplan.id")).collect(Collectors.toList()));
        }
        return planIDAndTaskMap;
    }

    /**
     * 返回方案下所有调研任务
     *
     * @param planId 调研方案ID
     * @return 调研任务集合
     */
    public DynamicObject[] queryPropertiesTaskByPlanId(Long planId) {
        QFilter qFilter = new QFilter("researchplan", "=", planId);
        // Only the listed fields are returned, including the id values of the multi-value
        // recipient field.
        return hrBaseServiceHelper.query("id,taskstatus,adminorg,recipient.fbasedataid", qFilter.toArray());
    }

}
