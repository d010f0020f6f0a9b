/*
 * Looks up a soebs_disrepgroup record by either its solution entity key or its task entity key. A
 * caller holding only one of those keys can use it to reach the group row that names the related
 * task, solution and reject-record entities.
 */
package kd.sihc.soebs.business.domain.disreptask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 下发填报分组领域服务：一条分组记录指明填报任务(disreptask)、填报方案(disrepsolution)
 * 与驳回记录(rejectrecord)的实体标识
 */
public class DisRepGroupDomainService {

    private static final HRBaseServiceHelper DISREPGROUP_HELPER = new HRBaseServiceHelper("soebs_disrepgroup");

    /**
     * <p>
     * 描述：按填报方案实体标识查询分组<br>
     * </p>
     *
     * @param solutionEntity 填报方案实体标识
     * @return 分组，无匹配时为null
     */
    public static DynamicObject queryDisRepGroup(String solutionEntity) {
        // This is an exact equality match on the disrepsolution field.
        return DISREPGROUP_HELPER.loadDynamicObject(new QFilter("disrepsolution", "=", solutionEntity));
    }

    /**
     * <p>
     * 描述：按填报任务实体标识查询分组<br>
     * </p>
     *
     * @param taskEntity 填报任务实体标识
     * @return 分组，无匹配时为null
     */
    public static DynamicObject queryDisRepGroupByTask(String taskEntity) {
        // This is the same lookup, keyed on disreptask instead of disrepsolution.
        return DISREPGROUP_HELPER.loadDynamicObject(new QFilter("disreptask", "=", taskEntity));
    }
}
