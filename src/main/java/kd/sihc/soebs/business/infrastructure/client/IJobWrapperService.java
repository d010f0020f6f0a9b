package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.InstanceGenUtil;
import kd.sihc.soebs.business.infrastructure.client.impl.JobWrapperServiceImpl;

/**
 * job封装服务类
 *
 * */
public interface IJobWrapperService extends IBaseWrapperService {

    /**
     * All callers share the singleton JobWrapperServiceImpl obtained from
     * InstanceGenUtil.getSingletonInstance.
     */
    static IJobWrapperService getInstance() {
        return InstanceGenUtil.getSingletonInstance(JobWrapperServiceImpl.class);
    }

    /**
     * 岗位族分类查询
     * @param jobScmIds
     * @param jobFamilyIds
     * @return
     */
    DynamicObject[] getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds);

    /**
     * 根据岗位体系查询岗位匹配的职级范围，
     * @param jobScmId
     * @return
     */
    Map<String, Object> getJobLevelGradeRangeInfo(Long jobScmId);

    /**
     *
     * @param jobScmId 岗位体系id
     * @param jobId, 岗位id
     * @param matchType 匹配规则类型 职务类型 标准岗位 其他类
     * @return
     */
    Map<String, Object> getJobGradeAndLevelRange(Long jobScmId, Long jobId, String matchType);

    /**
     * Returns a single record rather than an array, keyed by the pair of class type id and job
     * sequence id.
     */
    DynamicObject queryClassscmByClassAndScm(long classTypeId, long jobSeqId);

    /**
     * 通过岗位id查找岗位体系分类的序列分类的关联体系中对应体系的职等匹配关系
     * @param scmId
     * @param select
     * @return
     */
    DynamicObject[] queryJobGradeRangeByScmId(long scmId, String select);

    /**
     * 通过岗位id查找岗位体系分类的序列分类的关联体系中对应体系的职级匹配关系
     * @param scmId
     * @param select
     * @return
     */
    DynamicObject[] queryJobLevelRangeByScmId(long scmId, String select);

    /**
     * 根据岗位id集合查询岗位
     * @param jobIds
     * @param select
     * @return
     */
    DynamicObject[] queryJobDynByIds(List<Long> jobIds, String select);

}
