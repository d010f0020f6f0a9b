/*
 * Creates, saves and updates survey tasks (soebs_researchtask) through one shared helper.
 * updateTaskStatus maps a report-bill status to a task status. It loads only id and taskstatus for
 * the given ids, sets the new status, and writes them back in one update.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

/**
 * 调研任务 领域服务（soebs_researchtask）
 *
 */
public class ResearchTaskDomainService {
    /**
     * Shared by all methods, so empty objects, saves and updates all target the same entity.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
            "soebs_researchtask");

    /**
     * 生成空的调研任务
     *
     * @return 调研任务
     */
    public DynamicObject generateEmptyResearchTaskDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    /**
     * 保存调研任务
     *
     * @param researchTasks 调研任务
     */
    public void saveResearchTasks(List<DynamicObject> researchTasks) {
        // An empty list returns early, so save is never called with an empty array.
        if (researchTasks.isEmpty()) {
            return;
        }
        hrBaseServiceHelper.save(researchTasks.toArray(new DynamicObject[0]));
    }

    /**
     * 按调查表状态修改调研任务状态：保存为呈报中(2)，提交生效为已完成(3)
     *
     * @param researchTaskIds 调研任务id
     * @param statusEnum      调查表状态
     */
    public void updateTaskStatus(List<Long> researchTaskIds, ReportAppr2ResearcherStatusEnum statusEnum) {
        // Only SUBMITANDEFFECT gives "3"; every other value, including null, gives "2".
        String taskStatus = ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT == statusEnum ? "3" : "2";
        DynamicObject[] researchTasks = hrBaseServiceHelper.query("id,taskstatus",
                new QFilter("id", "in", researchTaskIds).toArray());
        // Ids that match no task are ignored; when none match, no update is issued.
        if (researchTasks.length == 0) {
            return;
        }
        for (DynamicObject researchTask : researchTasks) {
            researchTask.set("taskstatus", taskStatus);
        }
        // Only the loaded fields are written back.
        hrBaseServiceHelper.update(researchTasks);
    }
}
