/*
 * Reads records of the soebs_intopoolperson entity through one shared helper. Records can be
 * looked up by id, research plan, research task, researcher, employee or application form. The
 * grouping methods run a single query and then assign the rows to each requested plan or task id
 * in memory. File status is always compared as text. The lookups by researcher list, by
 * application form, and for records in progress select status "0", while the plan and task queries
 * leave out "3", and the last plan query also leaves out "1".
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * 拟入库人员归档表实体 db接口
 *
 */
public class TobeIntoPoolFileQueryService {
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_intopoolperson");

    /**
     * 根据主键id查询信息
     *
     * @param ids ids
     * @return 人员归档信息
     */
    public DynamicObject[] queryByIds(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        // Rows are ordered newest generationtime first, then by full name.
        return hrBaseServiceHelper.query("id,filestatus,fullname,fullnumber,"
                + "company,adminorg,reportorg,meetsubject,meettime,meetlocation,meetconclusion,partyillustrate,bakexamine,empposorgrel,employee",
                qFilter.toArray(), "generationtime desc,fullname asc");
    }

    /**
     * 根据id列表获取人员归档信息
     *
     * @param ids ids
     * @return 人员归档信息
     */
    public DynamicObject[] queryEmployeeIdAndEmpposorgrelIdByIds(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return hrBaseServiceHelper.queryOriginalArray("id,empposorgrel,employee",qFilter.toArray());
    }

    /**
     * 根据id列表获取人员归档信息
     *
     * @param ids ids
     * @return 人员归档信息
     */
    public List<DynamicObject> queryAllPropertiesByIds(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        // Arrays.asList returns a fixed-size list backed by the loaded array, so a caller that
        // calls add or remove gets UnsupportedOperationException.
        return Arrays.asList(hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray()));
    }

    /**
     * 根据调研方案ID查询人员归档数据
     *
     * @param planId 调研方案ID
     * @return 人员归档数据集合
     */
    public DynamicObject[] queryTobePoolFilesByPlanId(Long planId) {
        QFilter filter = new QFilter("researchplan", "=", planId);
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }


    /**
     * 按方案id分组查询人员归档数据
     *
     * @param planIdList 方案id集合
     * @return 方案id与其人员归档数据的映射
     */
    public Map<Long, List<DynamicObject>> queryTobePoolFilesByPlanIdList(List<Long> planIdList) {
        QFilter filter = new QFilter("researchplan", "in", planIdList);
        DynamicObject[] intoPoolPersons = hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
        Map<Long, List<DynamicObject>> TobePoolFileMap = new HashMap<>(16);
        for (Long aLong : planIdList) {
            // Each plan id gets its own list, which is empty when no record belongs to that plan.
            // The record array is scanned once per plan.
            TobePoolFileMap.put(aLong, Arrays.stream(intoPoolPersons).filter(item -> aLong == item.getLong("researchplan.id")).collect(Collectors.toList()));
        }
        return TobePoolFileMap;
    }

    /**
     * 按任务id分组查询人员归档数据
     *
     * @param TaskIdList 任务id集合
     * @return 任务id与其人员归档数据的映射
     */
    public Map<Long, List<DynamicObject>> queryTobePoolFilesByTaskIdList(List<Long> TaskIdList) {
        QFilter filter = new QFilter("researchtask", "in", TaskIdList);
        DynamicObject[] intoPoolPersons = hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
        Map<Long, List<DynamicObject>> TobePoolFileMap = new HashMap<>(16);
        for (Long aLong : TaskIdList) {
            // This works the same way as the plan grouping, but matches on the task reference.
            TobePoolFileMap.put(aLong, Arrays.stream(intoPoolPersons).filter(item -> aLong == item.getLong("researchtask.id")).collect(Collectors.toList()));
        }
        return TobePoolFileMap;
    }

    /**
     * 根据调研任务ID查询归档状态非空且不为3的数据
     *
     * @param taskId 调研任务ID
     * @return 人员归档数据集合
     */
    public DynamicObject[] queryTobePoolFilesByTask(Long taskId) {
        QFilter filter = new QFilter("researchtask", "=", taskId);
        // The two status conditions are added to the task filter, so a row must have a status and
        // that status must not be "3".
        filter.and(new QFilter("filestatus", "is not null", null));
        filter.and(new QFilter("filestatus", "!=", "3"));
        return hrBaseServiceHelper.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 查找专业技术人员库人员的归档状态
     *
     * @param researcherId 人员库人员id
     * @return 归档状态，无数据时为空字符串
     */
    public String queryFileStatusByResearcherId(Long researcherId) {
        QFilter qFilter = new QFilter("researcherid", "=", researcherId);
        DynamicObject one = hrBaseServiceHelper.queryOne("id,filestatus", qFilter.toArray());
        // Returns an empty string, not null, when no record is found or the status property is
        // absent.
        if (!HRObjectUtils.isEmpty(one) && one.containsProperty("filestatus"))
            return one.getString("filestatus");
        return "";
    }


    /**
     * 查询人员的归档数据
     *
     * @param employeeIds 人员
     * @return 人员归档数据
     */
    public DynamicObject[] queryFileStatusByEmployeeIds(List<Long> employeeIds) {
        QFilter qFilter = new QFilter("employee", "in", employeeIds);
        return hrBaseServiceHelper.query("id,employee,filestatus", qFilter.toArray());
    }


    /**
     * 查询人员是否是在途状态
     *
     * @param employeeId 人员
     * @param currentReportId 需排除的申请单id
     * @return 在途的人员归档数据
     */
    public DynamicObject[] queryFileStatusByResearchers(List<Long> employeeId, Long currentReportId) {
        // Rows that belong to the given form are excluded, so a form's own records do not count
        // against its employees.
        QFilter qFilter = new QFilter("employee.id", "in", employeeId)
                .and("filestatus", "=", "0")
                .and("appformid", "!=", currentReportId);
        return hrBaseServiceHelper.query("id,employee,filestatus", qFilter.toArray());
    }

    /**
     * 查询原任务中是否拟入库人员已经在途
     *
     * @param appformId 申请单id
     * @return 在途人员id集合
     */
    public List<Long> validateInWayByAppFormId(Long appformId) {
        DynamicObject[] query = hrBaseServiceHelper.query("id,employee",
                new QFilter("appformid", "=", appformId)
                        .and("filestatus", "=", "0").toArray());
        // When nothing matches, a new empty list is returned rather than null.
        if (ArrayUtils.isEmpty(query)) {
            return Lists.newArrayListWithCapacity(0);
        }
        // Each row is reduced to the id of its employee reference, in query order.
        return Arrays.stream(query).map(employee -> employee.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject[] queryAlreadNoResultTobePoolFilesByPlanId(Long planId) {
        QFilter filter = new QFilter("researchplan", "=", planId);
        // 排除归档状态为 1 和 3 的数据
        QFilter statusFilter = new QFilter("filestatus", "!=", "1")
                .and("filestatus", "!=", "3");
        // Rows must belong to the plan and have a status other than "1" and "3".
        return hrBaseServiceHelper.query("id,", filter.and(statusFilter).toArray());
    }


}
