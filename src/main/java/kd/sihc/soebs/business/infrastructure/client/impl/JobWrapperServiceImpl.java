/*
 * Reads job-architecture data in two ways. Level and grade ranges come from remote calls to
 * IHBJMJobLevelGradeService in the hrmp cloud's hbjm app. Other data comes from direct queries on
 * the hbjm_* entities through HRBaseServiceHelper instances. The three static helpers for job
 * level, job grade and job entities are shared by all instances, while the class-scheme query
 * builds its own helper per call. Range queries keep only current-version records whose enable
 * value is "1" or "0", and the property string chooses between a full load and a load of named
 * fields.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IJobWrapperService;

public class JobWrapperServiceImpl extends BaseWrapperServiceImpl implements IJobWrapperService {

    private static final Log LOG = LogFactory.getLog(JobWrapperServiceImpl.class);
    /**
     * 职务级别实体helper
     */
    protected static final HRBaseServiceHelper HELPER_JOB_LEVEL = new HRBaseServiceHelper("hbjm_joblevelhr");
    /**
     * 职务等级实体helper
     */
    protected static final HRBaseServiceHelper HELPER_JOB_GRADE = new HRBaseServiceHelper("hbjm_jobgradehr");
    /**
     * 职务实体helper
     */
    protected static final HRBaseServiceHelper HELPER_JOB = new HRBaseServiceHelper("hbjm_jobhr");

    @Override
    public DynamicObject[] getJobFamilyScmDyobjsByJobScmIdsAndJobFamilyIds(List<Long> jobScmIds, List<Long> jobFamilyIds) {
        return null;
    }

    @Override
    public Map<String, Object> getJobLevelGradeRangeInfo(Long jobId) {
        // jobId is wrapped in an immutable one-element list for the list-based remote method;
        // ImmutableList.of throws NullPointerException on a null jobId.
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMJobLevelGradeService",
                "getJobLevelGradeRangeInfo", new Object[]{ImmutableList.of(jobId)});
    }

    /**
     * 获取序列和职务等级范围
     * @param lowId 低
     * @param highId 高
     * @param queryType 查询类型 1：查询职等范围，2：查询职级范围
     * @return 序列和职务等级范围
     */
    @Override
    public Map<String, Object> getJobGradeAndLevelRange(Long lowId, Long highId, String queryType) {
        // Capacity 2 holds the exactly two entries put below.
        HashMap<String, Long> map = new HashMap<>(2);
        // Any queryType other than "1", including null, takes the level keys; for example,
        // queryType "2" with ids 10 and 20 sends {lowjoblevel=10, highjoblevel=20}.
        if ("1".equals(queryType)) {
            map.put("lowjobgrade",lowId);
            map.put("highjobgrade",highId);
        }else {
            map.put("lowjoblevel",lowId);
            map.put("highjoblevel",highId);
        }
        // The map is the only element of an immutable list; null low or high ids still pass,
        // because the nulls sit inside the HashMap rather than in the list.
        return (Map<String, Object>)DispatchServiceHelper.invokeBizService("hrmp", "hbjm", "IHBJMJobLevelGradeService",
                "getJobGradeAndLevelRange", new Object[]{ImmutableList.of(map)});
    }

    @Override
    public DynamicObject queryClassscmByClassAndScm(long jobClassId, long jobScmId){
        QFilter qFilter = new QFilter("jobclass", QCP.equals, jobClassId);
        qFilter.and("jobscm", QCP.equals, jobScmId);
        // No static helper covers hbjm_jobclassscm, so one is created on each call.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbjm_jobclassscm");
        // Only the four range fields are selected, and the record must match both the class id and
        // the scheme id.
        DynamicObject dynamicObject = helper.queryOne("lowjoblevel, highjoblevel, lowjobgrade, highjobgrade", qFilter);
        return dynamicObject;
    }

    @Override
    public DynamicObject[] queryJobGradeRangeByScmId(long gradeScmId, String properties){
        QFilter qfilter = new QFilter("jobgradescm.fbasedataid.id", QCP.equals, gradeScmId);
        // Accepting both "1" and "0" drops only records with any other enable value.
        QFilter enableFilter = new QFilter("enable", QCP.in, Arrays.asList("1", "0"));
        qfilter.and(enableFilter);
        qfilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        // A null or empty property string loads full objects; otherwise queryOriginalArray fetches
        // just the listed fields.
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_JOB_GRADE.loadDynamicObjectArray(qfilter.toArray());
        }else {
            return HELPER_JOB_GRADE.queryOriginalArray(properties, qfilter.toArray());
        }
    }
    /**
     * 根据id查询单个职级范围的数据
     * @param levelScmId 职级维度id
     * @param properties 属性
     * @return 职级数据
     */
    @Override
    public DynamicObject[] queryJobLevelRangeByScmId(long levelScmId, String properties){
        // Mirrors queryJobGradeRangeByScmId, against the job level entity and its joblevelscm
        // field.
        QFilter qfilter = new QFilter("joblevelscm.fbasedataid.id", QCP.equals, levelScmId);
        QFilter enableFilter = new QFilter("enable", QCP.in, Arrays.asList("1", "0"));
        qfilter.and(enableFilter);
        qfilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_JOB_LEVEL.loadDynamicObjectArray(qfilter.toArray());
        }else {
            return HELPER_JOB_LEVEL.queryOriginalArray(properties, qfilter.toArray());
        }
    }

    /**
     * @param jobIds 职务
     * @param properties properties
     * @return DynamicObject[]
     */
    @Override
    public DynamicObject[] queryJobDynByIds(List<Long> jobIds, String properties) {
        // An empty id list returns an empty array without querying, so callers never get null from
        // this path.
        if (CollectionUtils.isEmpty(jobIds)) {
            return new DynamicObject[0];
        }
        QFilter idFilter = new QFilter("id", QCP.in, jobIds);
        if (HRStringUtils.isEmpty(properties)) {
            return HELPER_JOB.loadDynamicObjectArray(idFilter.toArray());
        } else {
            // This named-field path uses load, whereas the range queries use queryOriginalArray.
            return HELPER_JOB.load(properties, idFilter.toArray());
        }
    }
}
