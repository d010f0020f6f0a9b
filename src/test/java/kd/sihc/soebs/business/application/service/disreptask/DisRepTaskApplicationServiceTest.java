/*
 * Exercises the task service on the in-memory store, where a group row names the task, solution
 * and reject-record entities to use. Tests cover publishing solutions into tasks, finishing or
 * stopping solutions either alone or down the chain of hatched solutions, rejecting a task and
 * aborting its workflow. Each test compares status letters on returned and stored rows and the
 * operations that OperationServiceHelper recorded. Task state is written as
 * "taskstatus/billstatus".
 */
package kd.sihc.soebs.business.application.service.disreptask;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class DisRepTaskApplicationServiceTest {

    private static final String SOLUTION = "soebs_disrepsolution";
    private static final String TASK = "soebs_disreptask";

    private final DisRepTaskApplicationService service = new DisRepTaskApplicationService();

    @BeforeEach
    void setUp() {
        // Clearing both the store and the recorded operations limits each test's operation list to
        // its own calls. User 7 is the current user that the reject test expects as repulser.
        EntityStore.clear();
        OperationServiceHelper.executed().clear();
        RequestContext.get().setCurrUserId(7L);
        // Group 1 ties the task and solution entities used by most tests to their reject-record
        // entity.
        row("soebs_disrepgroup", "id", 1L, "disreptask", TASK, "disrepsolution", SOLUTION,
            "rejectrecord", "soebs_disreprejectrecord");
    }

    /**
     * Each row goes through EntityStore.copy rather than handing over the stored object, so the
     * returned array and the stored rows are checked separately.
     */
    private static DynamicObject[] load(String entity, long... ids) {
        DynamicObject[] out = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            out[i] = EntityStore.copy(EntityStore.find(entity, ids[i]), null);
        }
        return out;
    }

    /**
     * hatchsolution holds the id of the solution a task leads to, and these tests use 0 for a task
     * that leads to none.
     */
    private static void task(long id, long solution, String taskStatus, String billStatus, long hatch) {
        row(TASK, "id", id, "solution", solution, "taskstatus", taskStatus, "billstatus", billStatus,
            "hatchsolution", hatch);
    }

    private static String stored(String entity, long id, String field) {
        return EntityStore.find(entity, id).getString(field);
    }

    /** Task id -> "taskstatus/billstatus" of the returned tasks. */
    private static Map<Long, String> statuses(List<DynamicObject> tasks) {
        return tasks.stream().collect(Collectors.toMap(t -> t.getLong("id"),
            t -> t.getString("taskstatus") + "/" + t.getString("billstatus")));
    }

    /**
     * A negative startMonths puts the start in the past. Each solution gets one executing unit,
     * and callers may add more.
     */
    private static DynamicObject newSolution(int startMonths, long exeUnit) {
        DynamicObject solution = new DynamicObject(EntityStore.type(SOLUTION));
        solution.set("name", "S");
        solution.set("starttime", monthsFromNow(startMonths));
        solution.set("org", 9L);
        solution.getDynamicObjectCollection("exeunits").addNew().set("fbasedataid", row("hrcs_exeunit", "id", exeUnit));
        return solution;
    }

    @Test
    void publishSolutionMakesOneTaskPerExecutingUnitAndPushes() {
        DynamicObject started = newSolution(-1, 51L);
        started.getDynamicObjectCollection("exeunits").addNew().set("fbasedataid", row("hrcs_exeunit", "id", 52L));
        DynamicObject notStarted = newSolution(1, 53L);

        List<DynamicObject> tasks = service.publishSolution(new DynamicObject[]{started, notStarted});

        // The started solution turns "B". Its two units give "A" tasks, while the not-started
        // solution's unit gives an "E" task, in unit order 51, 52, 53.
        assertEquals("B", started.getString("status"));
        assertEquals(3, tasks.size());
        assertEquals(List.of(51L, 52L, 53L), tasks.stream().map(t -> t.getLong("exeunit")).collect(Collectors.toList()));
        assertEquals(started.getLong("id"), tasks.get(0).getLong("solution"));
        assertEquals(List.of("A", "A", "E"), tasks.stream().map(t -> t.getString("taskstatus")).collect(Collectors.toList()));
        // Bill numbers start at DISREPTASK000001, and one solutionpush operation covers all three
        // task ids.
        assertEquals("DISREPTASK000001", tasks.get(0).getString("billno"));
        OperationServiceHelper.Executed push = OperationServiceHelper.executed().get(0);
        assertEquals("solutionpush", push.operationKey());
        assertEquals(TASK, push.entityNumber());
        assertEquals(3, push.ids().size());
    }

    @Test
    void solutionWithoutGroupPublishesNothing() {
        // No group lists this entity, so no task is built and no operation runs.
        DynamicObject other = new DynamicObject(EntityStore.type("soebs_othersolution"));
        assertTrue(service.publishSolution(new DynamicObject[]{other}).isEmpty());
        assertTrue(OperationServiceHelper.executed().isEmpty());
    }

    @Test
    void finishAndStopSetTaskStatusesByTheirCurrentStatus() {
        row(SOLUTION, "id", 1L, "status", "B");
        row(SOLUTION, "id", 2L, "status", "B");
        // Finishing solution 1 sends B/C to F/C and both A/A and C/F to D/H, with the reason as
        // stop reason. Task 14, already F/C, is not returned.
        task(11L, 1L, "B", "C", 0L);
        task(12L, 1L, "A", "A", 0L);
        task(13L, 1L, "C", "F", 0L);
        task(14L, 1L, "F", "C", 0L);
        // Stopping solution 2 turns even its F/C task into D/H.
        task(21L, 2L, "F", "C", 0L);

        DynamicObject[] finished = load(SOLUTION, 1L);
        List<DynamicObject> finishedTasks = service.finishSolutions(finished, "done");
        DynamicObject[] stopped = load(SOLUTION, 2L);
        List<DynamicObject> stoppedTasks = service.stopSolutions(stopped, "halt");

        assertEquals("D", finished[0].getString("status"));
        assertEquals(Map.of(11L, "F/C", 12L, "D/H", 13L, "D/H"), statuses(finishedTasks));
        assertEquals("done", finishedTasks.stream().filter(t -> t.getLong("id") == 12L).findFirst().get()
            .getString("stopreason"));
        assertEquals("E", stopped[0].getString("status"));
        assertEquals(Map.of(21L, "D/H"), statuses(stoppedTasks));
        // Together the two calls must record finish, stop, stop, in that order.
        assertEquals(List.of("finish", "stop", "stop"), OperationServiceHelper.executed().stream()
            .map(OperationServiceHelper.Executed::operationKey).collect(Collectors.toList()));
    }

    @Test
    void stopRecursiveSolutionsReachesSubordinatesThroughACycle() {
        row(SOLUTION, "id", 1L, "status", "B");
        row(SOLUTION, "id", 2L, "status", "B");
        row(SOLUTION, "id", 3L, "status", "B");
        row(SOLUTION, "id", 4L, "status", "B");
        // The tasks chain solution 1 to 2, 2 to 3 and 3 back to 1, so the walk must end despite
        // the cycle. Nothing leads to solution 4.
        task(11L, 1L, "B", "C", 2L);
        task(21L, 2L, "A", "A", 3L);
        task(31L, 3L, "C", "F", 1L);
        task(41L, 4L, "A", "A", 0L);

        List<DynamicObject> tasks = service.stopRecursiveSolutions(load(SOLUTION, 1L), "halt");

        // Every task of the three chained solutions ends D/H and solution 3 is stored as "E",
        // while the unreachable solution 4 stays "B".
        assertEquals(Map.of(11L, "D/H", 21L, "D/H", 31L, "D/H"), statuses(tasks));
        assertEquals("E", stored(SOLUTION, 3L, "status"));
        assertEquals("B", stored(SOLUTION, 4L, "status"));
    }

    @Test
    void finishRecursiveSolutionsFinishesRootAndStopsOpenSubordinates() {
        row(SOLUTION, "id", 1L, "status", "B");
        row(SOLUTION, "id", 2L, "status", "B");
        // Solution 3 is already finished ("D"), so its task 31 is left out and its status kept,
        // while the open solution 2 gets stopped.
        row(SOLUTION, "id", 3L, "status", "D");
        task(11L, 1L, "B", "C", 2L);
        task(12L, 1L, "A", "A", 3L);
        task(21L, 2L, "B", "C", 0L);
        task(31L, 3L, "A", "A", 0L);

        List<DynamicObject> tasks = service.finishRecursiveSolutions(load(SOLUTION, 1L), "done");

        // The root's own tasks follow their status, 11 to F/C and 12 to D/H, and the subordinate's
        // task 21 is stopped.
        assertEquals(Map.of(11L, "F/C", 12L, "D/H", 21L, "D/H"), statuses(tasks));
        assertEquals("D", stored(SOLUTION, 1L, "status"));
        assertEquals("E", stored(SOLUTION, 2L, "status"));
        assertEquals("D", stored(SOLUTION, 3L, "status"));
    }

    @Test
    void repulseAllTaskWritesRecordsReopensSolutionsAndDropsReportData() {
        // Group 2 maps a second set of entities. Task 21 belongs to solution 2 and leads to
        // solution 1, whose number CT1 matches report data row 91.
        row("soebs_disrepgroup", "id", 2L, "disreptask", "soehrr_filltask", "disrepsolution", "soehrr_collecttask",
            "rejectrecord", "soehrr_rejectrecord");
        row("soehrr_collecttask", "id", 1L, "status", "E", "number", "CT1");
        row("soehrr_collecttask", "id", 2L, "status", "C");
        row("soehrr_filltask", "id", 21L, "solution", 2L, "hatchsolution", 1L, "taskstatus", "B", "billstatus", "C");
        row("soehrr_filltask", "id", 11L, "solution", 1L, "taskstatus", "D", "billstatus", "A");
        row("soehrr_filltask", "id", 12L, "solution", 1L, "taskstatus", "D", "billstatus", "H");
        row("soehrr_filltask", "id", 13L, "solution", 1L, "taskstatus", "F", "billstatus", "C");
        row("soehrr_reportdatarec", "id", 91L, "billno", "CT1");
        row("soehrr_reportdatarec", "id", 92L, "billno", "CT2");

        DynamicObject[] tasks = load("soehrr_filltask", 21L);
        // Rejecting task 21 sets it to "C" and writes one reject record with task id 21, current
        // user 7 and the reason. The returned record must be the stored one.
        List<DynamicObject> records = service.repulseAllTask(tasks, "wrong");

        assertEquals("C", tasks[0].getString("taskstatus"));
        DynamicObject record = EntityStore.rows("soehrr_rejectrecord").get(0);
        assertEquals(records.get(0).getPkValue(), record.getPkValue());
        assertEquals(21L, record.getLong("taskid"));
        assertEquals(7L, record.getLong("repulser"));
        assertEquals("wrong", record.getString("rejectreason"));
        // Both solutions move to "B", and solution 1's tasks are reset by status: D/A to A/A, D/H
        // to C/F and F/C to B/C.
        assertEquals("B", stored("soehrr_collecttask", 1L, "status"));
        assertEquals("B", stored("soehrr_collecttask", 2L, "status"));
        assertEquals("A/A", stored("soehrr_filltask", 11L, "taskstatus") + "/" + stored("soehrr_filltask", 11L, "billstatus"));
        assertEquals("C/F", stored("soehrr_filltask", 12L, "taskstatus") + "/" + stored("soehrr_filltask", 12L, "billstatus"));
        assertEquals("B/C", stored("soehrr_filltask", 13L, "taskstatus") + "/" + stored("soehrr_filltask", 13L, "billstatus"));
        // Only report data whose bill number equals the reopened solution's number CT1 is removed,
        // so row 92 stays.
        assertNull(EntityStore.find("soehrr_reportdatarec", 91L));
        assertNotNull(EntityStore.find("soehrr_reportdatarec", 92L));
    }

    @Test
    void stopTaskWorkFlowAbortsRunningInstances() {
        task(11L, 1L, "A", "A", 0L);
        task(12L, 1L, "A", "A", 0L);
        // Only task 11 has a running process instance, found by its id as text plus the task
        // entity name. Task 12 has none and must not break the call.
        row("wf_processinstance", "id", 81L, "businesskey", "11", "entitynumber", TASK, "state", "running");

        service.stopTaskWorkFlow(load(TASK, 11L, 12L));

        assertEquals("aborted", stored("wf_processinstance", 81L, "state"));
    }
}
