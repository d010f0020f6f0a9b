/*
 * Publishes, finishes, stops and rejects report solutions together with the tasks generated from
 * them. Each public method takes the entity type of the first element, looks up a group record for
 * it, and reads the task, solution or reject-record entity numbers from that group's "disreptask",
 * "disrepsolution" and "rejectrecord" fields. Status codes are set on the objects in memory.
 * Platform operations ("solutionpush", "finish", "stop", "save") then run on the task or record
 * entity, with the affected solutions serialized to Base64 in the option variable
 * "variable_solutions". The recursive variants widen the solution set by following each task's
 * "hatchsolution" link to further solutions. Most methods return null after a failed operation and
 * an empty list when the group or its entity number is missing.
 */
package kd.sihc.soebs.business.application.service.disreptask;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.disreptask.DisRepGroupDomainService;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;
import kd.sihc.soebs.business.thread.SIHCUnifiedTaskTypeEnum;
import kd.sihc.soebs.common.constants.disreptask.DisRepSolutionConstants;

/**
 * Holds no per-call state; its only fields are the logger and the recursion limit, so every method
 * works only from its arguments and the database.
 */
public class DisRepTaskApplicationService implements DisRepSolutionConstants {

    private static final Log LOG = LogFactory.getLog(DisRepTaskApplicationService.class);
    /** 递归溯源最大深度，防止数据循环引用导致死循环 */
    private static final int MAX_SOLUTION_RECURSION_DEPTH = 20;

    /**
     * Generates one task per execution-unit row of each solution, marks each solution "B", and
     * runs "solutionpush" on the task entity. A null array throws on the length check. An empty
     * array, a missing group or an empty task entity number gives an empty list. A failed
     * operation gives null. The group is chosen by the first solution's type, so all solutions are
     * expected to share that type.
     */
    public List<DynamicObject> publishSolution(DynamicObject[] solutions) {
        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);
        if (solutions.length > 0) {
            String objType = solutions[0].getDynamicObjectType().getName();
            DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);
            if (group != null) {
                String disreptaskPageNumber = group.getString("disreptask");
                if (HRStringUtils.isEmpty(disreptaskPageNumber)) {
                    return disRepTasks;
                }
                HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);
                // Allocates one id per solution, whether or not it already has one. The counter
                // keeps each id aligned with its solution. With three solutions where only the
                // second already has id 500, ids[0] and ids[2] are assigned, ids[1] is left
                // unused, and the tasks of the second solution point to 500.
                long[] ids = ORM.create().genLongIds(objType, solutions.length);
                int tag = 0;
                for (DynamicObject solution : solutions) {
                    long solutionId = ids[tag];
                    tag++;
                    long id = solution.getLong("id");
                    // An id of 0 marks a solution not yet saved, so the new id is written onto the
                    // solution itself; the tasks built below then reference the same id the
                    // solution will be saved under.
                    if (id == 0) {
                        solution.set("id", solutionId);
                    } else {
                        solutionId = id;
                    }
                    solution.set("status", "B");
                    generateDisRepTask(solution, taskHelper, solutionId, disRepTasks);
                }
                OperateOption operateOption = OperateOption.create();
                // Serialized only after the loop, so the operation receives the solutions with
                // their final ids and the "B" status; moving this above the loop would send the
                // old state.
                operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(solutions));
                OperationResult operationResult = OperationServiceHelper.executeOperate("solutionpush", disreptaskPageNumber,
                        disRepTasks.toArray(new DynamicObject[0]),
                        operateOption);
                if (!operationResult.isSuccess()) {
                    LOG.error(operationResult.getMessage());
                    return null;
                }

            }
        }
        return disRepTasks;
    }

    /**
     * Marks every solution "D" and loads their tasks in status "A", "B" or "C". Tasks in "B" move
     * to "F"/"C" and go through "finish". The others move to "D"/"H" with the stop reason and time
     * and go through "stop". The status change on the solutions happens before the group lookup,
     * so the caller's objects are changed even when an empty list is returned.
     */
    public List<DynamicObject> finishSolutions(DynamicObject[] solutions, String stopReason) {
        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);
        if (solutions.length > 0) {
            String objType = solutions[0].getDynamicObjectType().getName();
            for (DynamicObject solution : solutions) {
                solution.set("status", "D");
            }
            DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);
            if (group != null) {
                String disreptaskPageNumber = group.getString("disreptask");
                if (HRStringUtils.isEmpty(disreptaskPageNumber)) {
                    return disRepTasks;
                }
                HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);
                List<Long> solutionIds = Arrays.stream(solutions).map(solution -> solution.getLong("id")).collect(Collectors.toList());
                QFilter idFilters = new QFilter("solution", "in", solutionIds);
                // Only tasks still in "A", "B" or "C" are loaded; tasks in any other status keep
                // their state and are not in the returned list.
                QFilter statusFilter = new QFilter("taskstatus", "in", new String[]{"A", "C", "B"});
                DynamicObject[] tasks = taskHelper.loadDynamicObjectArray(new QFilter[]{idFilters, statusFilter});
                // One timestamp is shared by all tasks stopped in this call, so they carry
                // identical stop times.
                Date date = new Date();
                List<DynamicObject> finishTasks = Lists.newArrayListWithCapacity(16);
                List<DynamicObject> stopTasks = Lists.newArrayListWithCapacity(16);
                for (DynamicObject task : tasks) {
                    String taskStatus = task.getString("taskstatus");
                    if (HRStringUtils.equals("B", taskStatus)) {
                        task.set("taskstatus", "F");
                        task.set("billstatus", "C");
                        finishTasks.add(task);
                    } else {
                        task.set("taskstatus", "D");
                        task.set("billstatus", "H");
                        task.set("stopreason", stopReason);
                        task.set("stoptime", date);
                        stopTasks.add(task);
                    }

                }
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(solutions));
                // "finish" runs before "stop", and null is returned when either of them fails.
                OperationResult operationResult = OperationServiceHelper.executeOperate("finish", disreptaskPageNumber,
                        finishTasks.toArray(new DynamicObject[0]),
                        operateOption);
                // Runs whether or not "finish" succeeded, because both results are checked only
                // after both calls. Either call may receive an empty array when no task falls in
                // its group.
                OperationResult stopResult = OperationServiceHelper.executeOperate("stop", disreptaskPageNumber,
                        stopTasks.toArray(new DynamicObject[0]), operateOption);
                if (!operationResult.isSuccess()) {
                    LOG.error(operationResult.getMessage());
                    return null;
                }
                if (!stopResult.isSuccess()) {
                    LOG.error(stopResult.getMessage());
                    return null;
                }
                // The returned list holds every loaded task, both finished and stopped, in load
                // order.
                disRepTasks = Arrays.stream(tasks).collect(Collectors.toList());
            }
        }
        return disRepTasks;
    }

    /**
     * Marks every solution "E" and every task of those solutions "D"/"H" with the reason and time,
     * then runs "stop" once on all of them. Unlike finishSolutions, no taskstatus filter is
     * applied, so tasks already in "F" or "D" are also rewritten to "D".
     */
    public List<DynamicObject> stopSolutions(DynamicObject[] solutions, String stopReason) {
        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);
        if (solutions.length > 0) {
            String objType = solutions[0].getDynamicObjectType().getName();
            for (DynamicObject solution : solutions) {
                solution.set("status", "E");
            }
            DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);
            if (group != null) {
                String disreptaskPageNumber = group.getString("disreptask");
                if (HRStringUtils.isEmpty(disreptaskPageNumber)) {
                    return disRepTasks;
                }
                HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);
                List<Long> solutionIds = Arrays.stream(solutions).map(solution -> solution.getLong("id")).collect(Collectors.toList());
                QFilter idFilters = new QFilter("solution", "in", solutionIds);
                DynamicObject[] tasks = taskHelper.loadDynamicObjectArray(new QFilter[]{idFilters});
                Date date = new Date();
                for (DynamicObject task : tasks) {
                    task.set("taskstatus", "D");
                    task.set("billstatus", "H");
                    task.set("stopreason", stopReason);
                    task.set("stoptime", date);
                }
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(solutions));
                OperationResult operationResult = OperationServiceHelper.executeOperate("stop", disreptaskPageNumber, tasks,
                        operateOption);
                if (!operationResult.isSuccess()) {
                    LOG.error(operationResult.getMessage());
                    return null;
                }
                disRepTasks = Arrays.stream(tasks).collect(Collectors.toList());
            }
        }
        return disRepTasks;
    }

    /**
     * 异步终止任务对应的工作流实例
     *
     * @param tasks 填报任务
     */
    public void stopTaskWorkFlow(DynamicObject[] tasks) {
        if (tasks.length > 0) {
            String entityName = tasks[0].getDynamicObjectType().getName();
            SIHCThreadExecutor.execute(() -> {
                for (DynamicObject task : tasks) {
                    // The task id, as a string, is the business key used to find the process
                    // instance. Tasks without an instance get null and are skipped.
                    Long insId = WorkflowServiceHelper.getProInsIdByBusinessKeyAndEntityNumber(task.getString("id"), entityName);
                    if (insId != null) {
                        WorkflowServiceHelper.abortProcessInstance(insId);
                    }
                }
            }, SIHCUnifiedTaskTypeEnum.STOP_TASKWORKFLOW);
        }
    }

    /**
     * Appends one new task per row of the solution's "exeunits" collection, so a solution with no
     * rows adds nothing. A null "starttime" throws at the before() call. Tasks whose start time
     * has already passed get taskstatus "A", and later ones get "E". For example, a start time of
     * yesterday gives "A" and one of tomorrow gives "E".
     */
    private void generateDisRepTask(DynamicObject solution, HRBaseServiceHelper taskHelper, long solutionId,
                                    List<DynamicObject> disRepTasks) {
        Date starttime = solution.getDate("starttime");
        boolean before = starttime.before(new Date());
        DynamicObjectCollection exeunits = solution.getDynamicObjectCollection("exeunits");
        for (DynamicObject exeunit : exeunits) {
            DynamicObject task = taskHelper.generateEmptyDynamicObject();
            task.set("name", solution.getString("name"));
            task.set("solution", solutionId);
            task.set("disunit", getFieldId(solution, "disunit"));
            // Each row holds the execution unit as the "fbasedataid" object, and only its id is
            // stored on the task.
            task.set("exeunit", exeunit.getDynamicObject("fbasedataid").getLong("id"));
            task.set("desc", solution.getString("desc"));
            task.set("billstatus", "A");
            if (before) {
                task.set("taskstatus", "A");
            } else {
                task.set("taskstatus", "E");
            }
            // getFieldId returns 0 for a missing org, and that 0 is passed to the code rule as the
            // string "0".
            Long orgId = getFieldId(solution, "org");
            task.set("org", orgId);
            task.set("starttime", starttime);
            task.set("endtime", solution.getDate("endtime"));
            // The bill number comes from the code rule of the task entity, evaluated against the
            // execution-unit row and the org id, so each task gets its own number.
            String number = CodeRuleServiceHelper.getNumber(taskHelper.getEntityName(), exeunit, String.valueOf(orgId));
            task.set("billno", number);
            HRDynamicObjectUtils.copy(solution, task);
            disRepTasks.add(task);
        }
    }

    /**
     * Accepts a reference object, whose "id" is returned, or a boxed Long, which is returned as
     * is. Null and any other type, an Integer for example, give 0, so a caller cannot tell a
     * missing value from one of an unsupported type.
     */
    private Long getFieldId(DynamicObject dyn, String fieldKey) {
        Object obj = dyn.get(fieldKey);
        if (obj == null) {
            return 0L;
        }
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        } else if (obj instanceof Long) {
            return (Long) obj;
        }
        return 0L;
    }

    /**
     * Stops the chosen solutions and every solution reached through "hatchsolution" links, then
     * stops all their tasks. The solution records are saved with updateDatas before "stop" runs,
     * so they stay "E" even when the operation fails and null is returned. The "disrepsolution"
     * number is read without an emptiness check.
     */
    public List<DynamicObject> stopRecursiveSolutions(DynamicObject[] solutions, String stopReason) {
        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);
        if (solutions.length > 0) {
            String objType = solutions[0].getDynamicObjectType().getName();
            List<Long> solutionIds = Arrays.stream(solutions).map(solution -> solution.getLong("id")).collect(Collectors.toList());
            for (DynamicObject solution : solutions) {
                // These in-memory changes reach the caller only. The records saved and serialized
                // below are fresh copies loaded by id, so they are set to "E" again.
                solution.set("status", "E");
            }
            DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);
            if (group != null) {
                String disreptaskPageNumber = group.getString("disreptask");
                String disrepsolutionNumber = group.getString("disrepsolution");
                if (HRStringUtils.isEmpty(disreptaskPageNumber)) {
                    return disRepTasks;
                }

                HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);
                // 获取所选方案及所有下级递归方案
                Set<Long> allSolutionIds = getAllSolutionIds(new HashSet<>(solutionIds), taskHelper);
                QFilter idFilters = new QFilter("solution", "in", allSolutionIds);
                // 根据方案Id把所有方案都停止
                QFilter disRepSolutionIdFilters = new QFilter("id", "in", allSolutionIds);
                HRBaseServiceHelper disRepSolutionHelper = new HRBaseServiceHelper(disrepsolutionNumber);
                DynamicObject[] loadSolutions = disRepSolutionHelper.loadDynamicObjectArray(disRepSolutionIdFilters.toArray());
                for (DynamicObject solution : loadSolutions) {
                    solution.set("status", "E");
                }
                disRepSolutionHelper.updateDatas(loadSolutions);
                // 根据方案Id把所有任务都置为停止
                DynamicObject[] tasks = taskHelper.loadDynamicObjectArray(new QFilter[]{idFilters});
                Date date = new Date();
                for (DynamicObject task : tasks) {
                    task.set("taskstatus", "D");
                    task.set("billstatus", "H");
                    task.set("stopreason", stopReason);
                    task.set("stoptime", date);
                }
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(loadSolutions));
                OperationResult operationResult = OperationServiceHelper.executeOperate("stop", disreptaskPageNumber, tasks,
                        operateOption);
                if (!operationResult.isSuccess()) {
                    LOG.error(operationResult.getMessage());
                    return null;
                }
                disRepTasks = Arrays.stream(tasks).collect(Collectors.toList());
            }
        }
        return disRepTasks;
    }

    /**
     * 获取所有上级及其递归下级的方案Id
     * <p>带深度限制和循环引用检测，防止数据循环导致死循环</p>
     */
    private Set<Long> getAllSolutionIds(Set<Long> querySolutionIds, HRBaseServiceHelper taskHelper) {
        // Starts the walk at depth 0 and returns the set it was given, grown in place with every
        // reached id.
        return getAllSolutionIds(querySolutionIds, taskHelper, 0);
    }

    private Set<Long> getAllSolutionIds(Set<Long> querySolutionIds, HRBaseServiceHelper taskHelper, int depth) {
        // With depth starting at 0 and the test being "greater than", queries run at depths 0
        // through 20, 21 levels in all. Depth 21 returns its set unqueried and logs an error.
        if (depth > MAX_SOLUTION_RECURSION_DEPTH) {
            LOG.error("getAllSolutionIds: recursion depth exceeds {}, possible data cycle. querySolutionIds={}",
                    MAX_SOLUTION_RECURSION_DEPTH, querySolutionIds);
            return querySolutionIds;
        }
        // Reads task rows whose "solution" is in the current set and that carry a non-zero
        // "hatchsolution"; each such hatch id is treated as a further solution to include.
        QFilter idFilters = new QFilter("solution", "in", querySolutionIds).and("hatchsolution", "!=", 0L);
        DynamicObject[] ids = taskHelper.load("solution,hatchsolution", idFilters.toArray());
        if (HRArrayUtils.isNotEmpty(ids)) {
            Set<Long> newIds = new HashSet<>();
            for (DynamicObject object : ids) {
                Long hatchId = object.getLong("hatchsolution");
                // 排除已存在的ID，防止循环引用
                if (!querySolutionIds.contains(hatchId)) {
                    newIds.add(hatchId);
                }
            }
            if (!newIds.isEmpty()) {
                querySolutionIds.addAll(newIds);
                // The recursive call returns its own newIds set grown with all deeper ids, and
                // adding it here carries those ids up to the caller's set.
                querySolutionIds.addAll(getAllSolutionIds(newIds, taskHelper, depth + 1));
            }
        }
        return querySolutionIds;
    }

    /**
     * 通用结束递归下级方案：将选中的上级方案结束，并停止其所有递归下级方案。
     * <p>方案处理规则：</p>
     * <ul>
     *   <li>上级方案(直接选中的方案)：status=D</li>
     *   <li>下级方案(递归的子方案)：status=E</li>
     *   <li>已经处于D或E状态的下级方案：保持不变</li>
     * </ul>
     * <p>填报任务处理规则：</p>
     * <ul>
     *   <li>上级方案中taskstatus=B的任务：变为F，billstatus=C，执行finish操作</li>
     *   <li>上级方案中taskstatus=A或C的任务：变为D，billstatus=H，执行stop操作</li>
     *   <li>被停止的下级方案的所有任务：变为D，billstatus=H，执行stop操作</li>
     * </ul>
     * <p>带深度限制和循环引用检测，防止数据循环导致死循环。</p>
     *
     * @param solutions 选中的方案
     * @param stopReason 停止理由
     * @return 被结束和被停止的填报任务列表，操作失败时返回null
     */
    public List<DynamicObject> finishRecursiveSolutions(DynamicObject[] solutions, String stopReason) {
        List<DynamicObject> disRepTasks = Lists.newArrayListWithCapacity(16);
        // Unlike the other entry points, a null array is treated like an empty one and returns an
        // empty list instead of throwing.
        if (solutions == null || solutions.length == 0) {
            return disRepTasks;
        }

        // 1. 获取方案组配置
        String objType = solutions[0].getDynamicObjectType().getName();
        DynamicObject group = DisRepGroupDomainService.queryDisRepGroup(objType);
        if (group == null) {
            LOG.warn("finishRecursiveSolutions: no DisRepGroup found for objType={}", objType);
            return disRepTasks;
        }

        String disreptaskPageNumber = group.getString("disreptask");
        String disrepsolutionNumber = group.getString("disrepsolution");
        // Both entity numbers are required here, because solution records are loaded and saved
        // below as well as tasks.
        if (HRStringUtils.isEmpty(disreptaskPageNumber) || HRStringUtils.isEmpty(disrepsolutionNumber)) {
            LOG.warn("finishRecursiveSolutions: disreptask or disrepsolution is empty in group");
            return disRepTasks;
        }

        // 2. 获取选中的方案ID
        Set<Long> rootSolutionIds = new HashSet<>();
        for (DynamicObject solution : solutions) {
            long solutionId = solution.getLong("id");
            // Ids of 0 belong to unsaved solutions and are left out, so they cannot match task
            // rows or records.
            if (solutionId != 0) {
                rootSolutionIds.add(solutionId);
            }
        }
        if (rootSolutionIds.isEmpty()) {
            LOG.warn("finishRecursiveSolutions: no valid solutionId found in solutions");
            return disRepTasks;
        }

        // 3. 递归获取所有方案ID（上级+下级）
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);
        // A copy is passed so rootSolutionIds keeps only the chosen ids. Step 4 depends on that to
        // tell chosen solutions from subordinates.
        Set<Long> allSolutionIds = getAllSolutionIds(new HashSet<>(rootSolutionIds), taskHelper);

        // 4. 获取填报方案（collectTasks）并更新状态
        // 目标： 上级方案(rootSolutionIds中的) -> status="D"
        //        下级方案(allSolutionIds中但不在rootSolutionIds的) -> status="E"
        //        已经是D或E状态的下级方案保持不变
        HRBaseServiceHelper collectTaskHelper = new HRBaseServiceHelper(disrepsolutionNumber);
        QFilter collectIdFilter = new QFilter("id", "in", allSolutionIds);
        DynamicObject[] collectTasks = collectTaskHelper.loadDynamicObjectArray(collectIdFilter.toArray());

        Set<Long> stoppedSubordinateIds = new HashSet<>();
        // When no records are found, no subordinate counts as stopped, and step 5 then touches
        // only the chosen solutions' tasks.
        if (HRArrayUtils.isEmpty(collectTasks)) {
            LOG.warn("finishRecursiveSolutions: no collectTasks found for solutionIds={}", allSolutionIds);
        } else {
            for (DynamicObject collectTask : collectTasks) {
                Long id = collectTask.getLong("id");
                if (rootSolutionIds.contains(id)) {
                    // 上级方案：status="D"
                    collectTask.set("status", "D");
                } else {
                    // 下级方案：如果已经是D或E，保持不变；否则设为E
                    String currentStatus = collectTask.getString("status");
                    // Subordinates already "D" or "E" are not added to stoppedSubordinateIds, so
                    // their tasks are left untouched in 5.2. For example, with root 1 and children
                    // 2 ("B") and 3 ("E"), only 2 moves to "E" and has its tasks stopped.
                    if (!HRStringUtils.equals("D", currentStatus)
                            && !HRStringUtils.equals("E", currentStatus)) {
                        collectTask.set("status", "E");
                        stoppedSubordinateIds.add(id);
                    }
                }
            }
            // Saved before any task operation runs, so these solution statuses remain even when a
            // later operation fails and null is returned.
            collectTaskHelper.updateDatas(collectTasks);
        }

        // 5. 更新填报任务（fillTasks）
        // 上级方案的任务：B->F, A/C->D
        // 被停止的下级方案的任务：全部设为D
        Date date = new Date();
        List<DynamicObject> finishTasks = Lists.newArrayListWithCapacity(16);
        List<DynamicObject> stopTasks = Lists.newArrayListWithCapacity(16);

        // 5.1 处理上级方案（rootSolutionIds）的填报任务
        QFilter rootTaskFilter = new QFilter("solution", "in", rootSolutionIds);
        // Root tasks in any other status, such as "D" or "F", are not loaded and keep their state.
        QFilter rootStatusFilter = new QFilter("taskstatus", "in",
                new String[]{"A", "C", "B"});
        DynamicObject[] rootFillTasks = taskHelper.loadDynamicObjectArray(
                new QFilter[]{rootTaskFilter, rootStatusFilter});

        for (DynamicObject task : rootFillTasks) {
            String taskStatus = task.getString("taskstatus");
            if (HRStringUtils.equals("B", taskStatus)) {
                // B -> F
                task.set("taskstatus", "F");
                task.set("billstatus", "C");
                finishTasks.add(task);
            } else {
                // A, C -> D
                task.set("taskstatus", "D");
                task.set("billstatus", "H");
                task.set("stopreason", stopReason);
                task.set("stoptime", date);
                stopTasks.add(task);
            }
        }

        // 5.2 处理被停止的下级方案的填报任务：全部设为D
        if (!stoppedSubordinateIds.isEmpty()) {
            QFilter stoppedTaskFilter = new QFilter("solution", "in", stoppedSubordinateIds);
            // No status filter here, so every task of a newly stopped subordinate is set to
            // "D"/"H", including ones already finished.
            DynamicObject[] stoppedFillTasks = taskHelper.loadDynamicObjectArray(
                    new QFilter[]{stoppedTaskFilter});
            for (DynamicObject task : stoppedFillTasks) {
                task.set("taskstatus", "D");
                task.set("billstatus", "H");
                task.set("stopreason", stopReason);
                task.set("stoptime", date);
                stopTasks.add(task);
            }
        }

        // 6. 执行操作
        OperateOption taskOperateOption = OperateOption.create();
        // The serialized records carry the statuses set in step 4, including the unchanged ones of
        // already stopped subordinates.
        taskOperateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(collectTasks));

        OperationResult operationResult;
        // Each operation is skipped when its list is empty, and "stop" runs only after "finish"
        // has succeeded, because a failed "finish" returns at once.
        if (!finishTasks.isEmpty()) {
            operationResult = OperationServiceHelper.executeOperate("finish",
                    disreptaskPageNumber, finishTasks.toArray(new DynamicObject[0]), taskOperateOption);
            if (!operationResult.isSuccess()) {
                LOG.error("finishRecursiveSolutions: finish fillTasks failed. msg={}", operationResult.getMessage());
                return null;
            }
        }

        if (!stopTasks.isEmpty()) {
            operationResult = OperationServiceHelper.executeOperate("stop",
                    disreptaskPageNumber, stopTasks.toArray(new DynamicObject[0]), taskOperateOption);
            if (!operationResult.isSuccess()) {
                LOG.error("finishRecursiveSolutions: stop fillTasks failed. msg={}", operationResult.getMessage());
                return null;
            }
        }

        LOG.info("finishRecursiveSolutions: finished. allSolutionIds={}, rootIds={}, stoppedSubordinates={}, finishTasks={}, stopTasks={}",
                allSolutionIds.size(), rootSolutionIds.size(), stoppedSubordinateIds.size(),
                finishTasks.size(), stopTasks.size());

        // The result lists finished tasks first, then stopped ones, with subordinate tasks after
        // root tasks in the stop part.
        disRepTasks.addAll(finishTasks);
        disRepTasks.addAll(stopTasks);
        return disRepTasks;
    }

    /**
     * Marks each task "C"/"F" with the reject reason, saves one reject record per task when the
     * group names a record entity, and resets the linked solutions to "B". The returned list holds
     * the saved records, not the tasks. It is empty when no record entity is configured, even
     * though the solution resets below still run. The passed tasks are only changed in memory
     * here.
     */
    public List<DynamicObject> repulseAllTask(DynamicObject[] tasks, String rejectReason) {
        List<DynamicObject> records = Lists.newArrayListWithCapacity(tasks.length);
        if (tasks.length > 0) {
            String entityName = tasks[0].getDynamicObjectType().getName();
            for (DynamicObject task : tasks) {
                task.set("taskstatus", "C");
                task.set("billstatus", "F");
                task.set("rejectreason", rejectReason);
            }
            // Unlike the solution-based methods, the group is found from the task entity name.
            DynamicObject group = DisRepGroupDomainService.queryDisRepGroupByTask(entityName);
            if (group != null) {
                String rejectRecordNumber = group.getString("rejectrecord");
                if (HRStringUtils.isNotEmpty(rejectRecordNumber)) {
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(rejectRecordNumber);
                    // Every record gets the current user and one shared timestamp, so all records
                    // from this call carry identical reject times.
                    long currUserId = (RequestContext.get().getCurrUserId());
                    Date date = new Date();
                    for (DynamicObject task : tasks) {
                        DynamicObject record = serviceHelper.generateEmptyDynamicObject();
                        record.set("taskid", task.getLong("id"));
                        record.set("repulser", currUserId);
                        record.set("repulsetime", date);
                        record.set("rejectreason", rejectReason);
                        records.add(record);
                    }
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("variable_solutions", SerializationUtils.serializeToBase64(tasks));
                    OperationResult operationResult = OperationServiceHelper.executeOperate("save", rejectRecordNumber,
                            records.toArray(new DynamicObject[0]),
                            operateOption);
                    if (!operationResult.isSuccess()) {
                        LOG.error(operationResult.getMessage());
                        return null;
                    }
                }

                // 方案的状态都变为已提交
                List<Long> solutionIds = Arrays.stream(tasks).map(task -> task.getLong("solution"))
                        .filter(id -> id != null && id != 0)
                        .distinct()
                        .collect(Collectors.toList());
                String solutionEntityNumber = group.getString("disrepsolution");
                HRBaseServiceHelper solutionServiceHelper = new HRBaseServiceHelper(solutionEntityNumber);

                // 填报任务被驳回后，它对应的方案状态应该变为已提交
                if (!solutionIds.isEmpty()) {
                    QFilter idFilter = new QFilter("id", "in", solutionIds);
                    DynamicObject[] solutions = solutionServiceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
                    for (DynamicObject solution : solutions) {
                        solution.set("status", "B");
                    }
                    // Saved directly with updateDatas, not through an operation, so no operation
                    // result is checked for these solutions.
                    solutionServiceHelper.updateDatas(solutions);
                }

                // 填报任务2被驳回后，它对应的方案2被置为已提交，而方案1还是已停止。
                // 为了使方案1能够推送下级,把方案1的状态置为已提交
                String disreptaskPageNumber = group.getString("disreptask");
                // "hatchsolution" on a rejected task names the solution it was generated from.
                // Those solutions and their tasks are reopened below.
                List<Long> hatSolutionIds = Arrays.stream(tasks).map(task -> task.getLong("hatchsolution"))
                        .filter(id -> id != null && id != 0)
                        .distinct()
                        .collect(Collectors.toList());
                if (!hatSolutionIds.isEmpty()) {
                    QFilter hatSolutionIdFilter = new QFilter("id", "in", hatSolutionIds);
                    DynamicObject[] hatSolutions = solutionServiceHelper.loadDynamicObjectArray(new QFilter[]{hatSolutionIdFilter});
                    for (DynamicObject hatSolution : hatSolutions) {
                        hatSolution.set("status", "B");
                    }
                    solutionServiceHelper.updateDatas(hatSolutions);

                    // 填报任务1为停止状态，需要把它还原为已提交, 如果原来的状态为草稿就还是草稿
                    QFilter taskHatSolutionIdFilter = new QFilter("solution", "in", hatSolutionIds).and("taskstatus", "=", "D");
                    // Built from "disreptask" without an emptiness check, unlike the other
                    // methods.
                    HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(disreptaskPageNumber);
                    DynamicObject[] stopFillTasks = taskHelper.loadDynamicObjectArray(new QFilter[]{taskHatSolutionIdFilter});
                    for (DynamicObject stopFillTask : stopFillTasks) {
                        String originBillStatus = stopFillTask.getString("billstatus");
                        // A stopped task whose billstatus is still "A" only returns to taskstatus
                        // "A" and keeps that billstatus. Every other stopped task goes to "C"/"F".
                        if ("A".equals(originBillStatus)) {
                            stopFillTask.set("taskstatus", "A");
                        } else {
                            stopFillTask.set("taskstatus", "C");
                            stopFillTask.set("billstatus", "F");
                        }
                    }
                    taskHelper.updateDatas(stopFillTasks);

                    // 填报任务2为审批结束，需要把它还原为已提交
                    QFilter finishTaskFilter = new QFilter("solution", "in", hatSolutionIds).and("taskstatus", "=", "F");
                    DynamicObject[] finishFillTasks = taskHelper.loadDynamicObjectArray(new QFilter[]{finishTaskFilter});
                    for (DynamicObject finishFillTask : finishFillTasks) {
                        finishFillTask.set("taskstatus", "B");
                        finishFillTask.set("billstatus", "C");
                    }
                    taskHelper.updateDatas(finishFillTasks);


                    // 填报方案驳回的时候将报数库中与通用采集任务相关的数据删除
                    if ("soehrr_collecttask".equals(solutionEntityNumber)) {
                        List<String> numbers = Arrays.stream(hatSolutions).map(co -> co.getString("number")).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
                        if(!numbers.isEmpty()) {
                            QFilter qFilter = new QFilter("billno", "in", numbers);
                            new HRBaseServiceHelper("soehrr_reportdatarec").deleteByFilter(qFilter.toArray());
                        }
                    }
                }
            }
        }
        // When the save above fails, null is returned before any solution or task reset takes
        // place.
        return records;
    }
}
