/*
 * Exercises three client wrappers reached through getInstance: shared service tasks of bills,
 * integration API calls and change records, checking what each reads and writes in the entity
 * store. Every test starts from a cleared store. The entry helper builds change record entries for
 * hrpi_empposorgrel carrying a change mode, data id and assignment, which both change record tests
 * use.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.infrastructure.client.IChgRecordWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IISCWrapperService;
import kd.sihc.soebs.business.infrastructure.client.ISSCTaskWrapperService;
import kd.sihc.soebs.common.entity.chgrecord.AddChgRecordBean;

/** The clients of other apps in infrastructure/client, each reaching its stand-in. */
class WrapperClientsTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
    }

    @Test
    void sharedServiceTasksOfBills() {
        // Seeds the openhrssc app parameter as true before any task is created.
        row("bos_appparam", "id", 1L, "name", "openhrssc", "value", true);
        ISSCTaskWrapperService ssc = ISSCTaskWrapperService.getInstance();

        // One task is created per bill id, so two bills give two tasks found by getTasksByBillId.
        ssc.createTask4HRNotActivity("soecadm_appremreg", List.of(61L, 62L));
        assertEquals(2, ssc.getTasksByBillId(List.of(61L, 62L), "soecadm_appremreg").getFirst().size());
        // The query answer keeps tasks as a list of maps under data; the first task's id drives
        // the calls that follow.
        Object taskId = ((Map<?, ?>) ((List<?>) ssc.taskQueryByBillId(Map.of("billId", 61L)).get("data")).get(0)).get("id");
        ssc.taskApproveByComplete(Map.of("taskId", taskId));
        assertEquals("completed", EntityStore.find("task_task", taskId).getString("state"));
        // Terminating an unknown task id answers success false.
        assertEquals(false, ssc.taskApproveByTerminate(Map.of("taskId", 999L)).get("success"));
        assertEquals(true, ssc.taskDeleteByTaskId(Map.of("taskId", taskId)).get("success"));
        // Deleting the completed task leaves one of the two.
        assertEquals(1, EntityStore.rows("task_task").size());
    }

    @Test
    void integrationApiCallIsKeptAndAnswered() {
        // The call's parameters come back under data, and the call is stored in isc_apicall under
        // callId; with the null second argument the stored invoker is empty.
        Map<?, ?> answer = (Map<?, ?>) IISCWrapperService.getInstance().callInterfance("api01", null, Map.of("k", "v"));

        assertEquals(Map.of("k", "v"), answer.get("data"));
        assertEquals("", EntityStore.find("isc_apicall", answer.get("callId")).getString("invoker"));
    }

    @Test
    void changeRecordOfAnAppointmentBillAndItsAddedRelation() {
        DynamicObjectCollection entries = new DynamicObjectCollection(EntityStore.type("hpfs_chgrecord"), null);
        // Two mode 0 entries and one mode 1 entry share the entity; for mode 0 the later entry's
        // data id, 203, is returned over 201.
        entries.add(entry(1L, "0", 201L, 301L));
        entries.add(entry(2L, "1", 202L, 301L));
        entries.add(entry(3L, "0", 203L, 302L));
        // Record 1 with datastatus 1, bill 61 and the soecadm_araffair source is the one the query
        // by bill 61 finds.
        row("hpfs_chgrecord", "id", 1L, "datastatus", "1", "bill", 61L, "billsource", "soecadm_araffair", "paramentry", entries);
        IChgRecordWrapperService chg = IChgRecordWrapperService.getInstance();

        DynamicObject[] records = chg.queryChgRecordDynsByAppRemBillIds(List.of(61L), null);
        assertEquals(1, records.length);
        assertEquals(203L, chg.getChangeRecordIdWithChgEntityNumberAndChgMode(records[0], "hrpi_empposorgrel", "0"));
        assertEquals(202L, chg.getChangeRecordIdWithChgEntityNumberAndChgMode(records[0], "hrpi_empposorgrel", "1"));
    }

    @Test
    void appointAndRemoveEntriesAreAppendedToTheChangeRecord() {
        DynamicObjectCollection entries = new DynamicObjectCollection(EntityStore.type("hpfs_chgrecord"), null);
        entries.add(entry(1L, "0", 203L, 302L));
        // The record starts with one mode 0 position relation entry, whose assignment 302 the
        // appended appointment reuses.
        DynamicObject record = row("hpfs_chgrecord", "id", 1L, "paramentry", entries);
        // Position relation 51 carries assignment 301, which the removal entry reaches through
        // empposrel.
        row("hrpi_empposorgrel", "id", 51L, "assignment", 301L);
        AddChgRecordBean bean = new AddChgRecordBean();
        bean.setBeforeRemoveDyn(row("hrpi_appointremoverel", "id", 91L, "empposrel", 51L, "appointtypestatus", "1"));
        DynamicObject removed = new DynamicObject(EntityStore.type("hrpi_appointremoverel"));
        removed.set("id", 91L);
        removed.set("empposrel", 51L);
        removed.set("appointtypestatus", "2");
        // Before and after copies of relation 91 differ only in appointtypestatus, so that field
        // appears in the removal's compare tag.
        bean.setAfterRemoveDyn(removed);
        bean.setAfterAppointDyn(row("hrpi_appointremoverel", "id", 92L, "appointtypestatus", "1"));

        IChgRecordWrapperService.getInstance().processAppointRemoveRel(null, record, bean);

        DynamicObjectCollection after = record.getDynamicObjectCollection("paramentry");
        // Processing appends a mode 1 removal entry and then a mode 0 appointment entry after the
        // existing entry.
        assertEquals(3, after.size());
        DynamicObject removal = after.get(1);
        assertEquals("1", removal.getString("paramchgmode"));
        assertEquals(91L, removal.getLong("paramdataid"));
        assertEquals(301L, removal.getLong("paramassignment"));
        assertTrue(removal.getString("paramdatacompare_tag").contains("appointtypestatus"));
        DynamicObject appoint = after.get(2);
        assertEquals("0", appoint.getString("paramchgmode"));
        assertEquals(92L, appoint.getLong("paramdataid"));
        // the new appointment takes the assignment of the record's added position relation
        assertEquals(302L, appoint.getLong("paramassignment"));
    }

    private static DynamicObject entry(long id, String mode, long dataId, long assignment) {
        // Every entry points at an entity object numbered hrpi_empposorgrel, the number the
        // lookups match on.
        DynamicObject entity = row("bos_entityobject", "id", 1L, "number", "hrpi_empposorgrel");
        return row("hpfs_chgrecord_entry", "id", id, "paramchgentity", entity, "paramchgmode", mode,
                "paramdataid", dataId, "paramassignment", assignment);
    }
}
