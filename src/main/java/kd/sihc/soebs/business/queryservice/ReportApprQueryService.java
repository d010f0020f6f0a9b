/*
 * Looks up the research tasks behind a set of report approval bills with one query, reading only
 * the id and the task reference.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调查表 db
 *
 */
public class ReportApprQueryService {
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_reportappr");

    /**
     * 查询调查表对应的调研任务id
     *
     * @param reportApprIds 调查表id
     * @return 调研任务id，无数据时为空集合
     */
    public List<Long> getResearchTaskIds(List<Long> reportApprIds) {
        // Example: for bills whose tasks are 5, 5 and none, the task ids read are 5, 5 and 0, and
        // the result is [5] in first-seen order.
        DynamicObject[] reportApprs = hrBaseServiceHelper.query("id,researchtask",
                new QFilter("id", "in", reportApprIds).toArray());
        // Bills without a task are left out, and a task shared by several bills appears once.
        return Arrays.stream(reportApprs)
                .map(reportAppr -> reportAppr.getLong("researchtask.id"))
                .filter(taskId -> taskId != 0L)
                .distinct()
                .collect(Collectors.toList());
    }
}
