package kd.sihc.soebs.business.infrastructure.client.impl;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.infrastructure.client.IAdminOrgWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IChgRecordWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEvalWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IHRMPWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IISCWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IJobWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IPositionWrapperService;
import kd.sihc.soebs.business.infrastructure.client.ISSCTaskWrapperService;

/** The clients of other apps in infrastructure/client, each reaching its stand-in. */
class WrapperClientsTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
    }

    @Test
    void adminOrgVersionsStructureAndSubOrgs() {
        row("haos_adminorghrf7", "id", 101L, "boid", 100L, "name", "旧", "bsed", monthsFromNow(-24), "bsled", monthsFromNow(-12));
        row("haos_adminorghrf7", "id", 102L, "boid", 100L, "name", "新", "bsed", monthsFromNow(-12), "bsled", monthsFromNow(12));
        row("haos_adminorgstruct", "id", 1L, "adminorg", 1L, "structproject", 1010L, "structlongnumber", "R", "iscurrentdata", "1");
        row("haos_adminorgstruct", "id", 2L, "adminorg", 2L, "structproject", 1010L, "structlongnumber", "R!01", "iscurrentdata", "1");
        row("haos_adminorgstruct", "id", 3L, "adminorg", 9L, "structproject", 1040L, "structlongnumber", "M", "iscurrentdata", "1");
        row("haos_adminorghrf7", "id", 1L, "structlongnumber", "R");
        row("haos_adminorghrf7", "id", 2L, "structlongnumber", "R!01", "adminorgtype", "virtual");
        row("haos_adminorghrf7", "id", 3L, "structlongnumber", "R!02");
        IAdminOrgWrapperService orgs = IAdminOrgWrapperService.getInstance();

        assertEquals("新", orgs.adminOrgInfoQuery(List.of(100L), new Date()).get("100").get("name"));
        assertEquals(Set.of("1", "2"), orgs.queryAllOrgsByStructId(1010L).keySet());
        assertEquals(List.of(1L, 3L), orgs.batchQuerySubOrg(List.of(1L), List.of("virtual"), null, new Date()).stream()
                .map(m -> m.get("orgId")).collect(Collectors.toList()));
        assertEquals("新", orgs.queryOrgDetailDys(new QFilter("id", "=", 102L))[0].getString("name"));
        assertEquals(2, orgs.queryAdminOrgHisByBoids(List.of(100L)).length);
    }

    @Test
    void hrBusinessUnitIsTheNearestHrOrgAbove() {
        row("bos_org", "id", 1L, "fishrpa", true);
        row("bos_org", "id", 3L, "parent", 1L, "fishrpa", false);

        assertEquals(List.of(Map.of("orgId", 3L, "businessType", 2L, "hrBuId", 1L)),
                IHRMPWrapperService.getInstance().getHrBuByBusinessType(Map.of(3L, Set.of(2L)), 9L));
    }

    @Test
    void positionsAndJobRanges() {
        row("hbpm_positionhrf7", "id", 70L, "boid", 70L, "sourcevid", 72L, "bsed", monthsFromNow(-24), "bsled", monthsFromNow(-12));
        row("hbpm_positionhrf7", "id", 72L, "boid", 70L, "name", "经理", "bsed", monthsFromNow(-12), "bsled", monthsFromNow(12));
        row("hbpm_stposition", "id", 75L, "adminorg", 100L);
        row("hbjm_jobhr", "id", 31L, "lowjoblevel", 41L, "highjoblevel", 42L, "lowjobgrade", 51L, "highjobgrade", 52L);
        for (long id = 51L; id <= 53L; id++) {
            row("hbjm_jobgradehr", "id", id, "sequence", (int) (60 - id));
        }
        IPositionWrapperService positions = IPositionWrapperService.getInstance();
        IJobWrapperService jobs = IJobWrapperService.getInstance();

        assertEquals(72L, positions.queryPosition(70L, "id,sourcevid").getData().get(0).getLong("sourcevid"));
        assertEquals("经理", ((Map<?, ?>) positions.queryPositionHis(List.of(70L), new Date()).get("70")).get("name"));
        assertEquals(List.of(75L), positions.queryStandardPositionByOrg(List.of(100L)));
        assertEquals(42L, ((Map<?, ?>) jobs.getJobLevelGradeRangeInfo(31L).get("31")).get("highjoblevel"));
        assertEquals(List.of(53L, 52L), jobs.getJobGradeAndLevelRange(53L, 52L, "1").get("jobgrade"));
    }

    @Test
    void evaluationTasksThroughTheirLife() {
        row("bes_anonconfig", "id", 1L, "expiredays", 7);
        IEvalWrapperService eval = IEvalWrapperService.getInstance();
        Long real = (Long) eval.initRealEvalTask(Map.of("name", "年度考评")).get("taskId");
        Long anon = (Long) eval.initAnonEvalTask(Map.of("name", "民主测评")).get("taskId");
        eval.adjEvalRelation(List.of(Map.of("taskId", real, "evaluator", 7L), Map.of("taskId", real, "evaluator", 8L)));
        eval.startEvalTask(List.of(real));
        EntityStore.select("bes_evalrelation", new QFilter[]{new QFilter("evaluator", "=", 8L)}).get(0).set("finished", true);

        assertEquals(Map.of(real, List.of(7L)), eval.getIncompleteEvaluator(List.of(real)));
        assertEquals(false, eval.delEvalRelVerify(List.of(Map.of("taskId", real, "evaluator", 8L))).get(0).get("canDelete"));
        assertEquals(1, eval.sendMsg(List.of(real), 3L).get("count"));
        assertEquals(7, eval.getAnonConfig().get("expiredays"));
        assertEquals(anon + "-11-7", eval.generateAnonAccount(Map.of("taskId", anon, "evaluatee", 11L, "evaluator", 7L)).get("account"));
        eval.adjTaskEndDate(Map.of(real, new Date()));
        eval.complEvalTask(List.of(real));
        assertEquals("completed", eval.getEvalTaskResult(real).get("status"));
        eval.terminateEvalTask(Map.of(anon, "撤销"));
        assertEquals("terminated", EntityStore.find("bes_evaltask", anon).getString("status"));
        assertEquals(false, eval.delEvalTask(List.of(anon, 999L)).get("success"));
    }

    @Test
    void sharedServiceTasksOfBills() {
        row("bos_appparam", "id", 1L, "name", "openhrssc", "value", true);
        ISSCTaskWrapperService ssc = ISSCTaskWrapperService.getInstance();

        ssc.createTask4HRNotActivity("soecadm_appremreg", List.of(61L, 62L));
        Object taskId = ((Map<?, ?>) ((List<?>) ssc.taskQueryByBillId(Map.of("billId", 61L)).get("data")).get(0)).get("id");
        ssc.taskApproveByComplete(Map.of("taskId", taskId));
        assertEquals("completed", EntityStore.find("task_task", taskId).getString("state"));
        assertEquals(false, ssc.taskApproveByTerminate(Map.of("taskId", 999L)).get("success"));
        assertEquals(true, ssc.taskDeleteByTaskId(Map.of("taskId", taskId)).get("success"));
        assertEquals(1, EntityStore.rows("task_task").size());
    }

    @Test
    void integrationApiCallIsKeptAndAnswered() {
        Map<?, ?> answer = (Map<?, ?>) IISCWrapperService.getInstance().callInterfance("api01", null, Map.of("k", "v"));

        assertEquals(Map.of("k", "v"), answer.get("data"));
        assertEquals("", EntityStore.find("isc_apicall", answer.get("callId")).getString("invoker"));
    }

    @Test
    void changeRecordOfAnAppointmentBillAndItsAddedRelation() {
        DynamicObjectCollection entries = new DynamicObjectCollection(EntityStore.type("hpfs_chgrecord"), null);
        entries.add(entry(1L, "0", 201L, 301L));
        entries.add(entry(2L, "1", 202L, 301L));
        entries.add(entry(3L, "0", 203L, 302L));
        row("hpfs_chgrecord", "id", 1L, "datastatus", "1", "bill", 61L, "billsource", "soecadm_araffair", "paramentry", entries);
        IChgRecordWrapperService chg = IChgRecordWrapperService.getInstance();

        DynamicObject[] records = chg.queryChgRecordDynsByAppRemBillIds(List.of(61L), null);
        assertEquals(1, records.length);
        assertEquals(203L, chg.getChangeRecordIdWithChgEntityNumberAndChgMode(records[0], "hrpi_empposorgrel", "0"));
        assertEquals(202L, chg.getChangeRecordIdWithChgEntityNumberAndChgMode(records[0], "hrpi_empposorgrel", "1"));
    }

    private static DynamicObject entry(long id, String mode, long dataId, long assignment) {
        DynamicObject entity = row("bos_entityobject", "id", 1L, "number", "hrpi_empposorgrel");
        return row("hpfs_chgrecord_entry", "id", id, "paramchgentity", entity, "paramchgmode", mode,
                "paramdataid", dataId, "paramassignment", assignment);
    }
}
