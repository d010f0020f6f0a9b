package kd.sihc.soebs.business.application.external;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;

/** The clients of other apps in application/external, each reaching its stand-in. */
class ExternalClientsTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
    }

    @Test
    void authorityGivesAllDimensionValuesAndTheSubtree() {
        row("haos_adminorghrf7", "id", 1L, "structlongnumber", "R");
        row("haos_adminorghrf7", "id", 2L, "structlongnumber", "R!01");
        row("haos_adminorghrf7", "id", 3L, "structlongnumber", "R!01!001");
        row("haos_adminorghrf7", "id", 4L, "structlongnumber", "S");

        assertTrue(AuthorityExternalService.getDimValueResult("soebs", "soebs_cadrefile").isAll());
        assertEquals(List.of(1L, 2L, 3L), AuthorityExternalService.batchGetAllSubOrg(List.of(1L)).stream()
                .map(m -> m.get("orgId")).collect(Collectors.toList()));
    }

    @Test
    void employeesOfTheUsersHoldingTheRoleInTheOrg() {
        EntityStore.reference("perm_userrole", "role", "perm_role");
        row("perm_role", "id", 5L, "number", "R01");
        row("perm_userrole", "id", 1L, "user", 7L, "role", 5L, "org", 100L);
        row("perm_userrole", "id", 2L, "user", 8L, "role", 5L, "org", 200L);
        row("hrpi_personuserrel", "id", 1L, "employee", 11L, "user", 7L);
        row("hrpi_personuserrel", "id", 2L, "employee", 12L, "user", 8L);
        row("hrpi_employee", "id", 11L);
        row("hrpi_employee", "id", 12L);

        assertEquals(List.of(11L), DisUnitPlanExternalService.getInstance().getEmployeeByRoles("soebs_cadrefile", "R01", 100L, "soebs"));
    }

    @Test
    void orgStructureOfTheGivenOrgs() {
        row("haos_adminorgstruct", "id", 1L, "adminorg", 2L, "parentorg", 1L, "structlongnumber", "R!01", "iscurrentdata", "1");

        Map<String, Object> struct = SihcHRMPOrgService.adminOrgStructQuery(List.of(2L), new Date(), true).get("2");
        assertEquals(1L, struct.get("parentOrgId"));
        assertEquals("R!01", struct.get("structLongNumber"));
    }

    @Test
    void jobLevelAndGradeRangesOfJobsAndPositions() {
        row("hbjm_jobhr", "id", 31L, "lowjoblevel", 41L, "highjoblevel", 42L, "lowjobgrade", 51L, "highjobgrade", 52L, "jobscm", 61L);
        row("hbpm_positionhrf7", "id", 71L, "job", 31L);

        Map<?, ?> job = (Map<?, ?>) SihcJobLevelGradeService.queryJobLevelGradeRangeByIds(List.of(31L)).getData().get("31");
        Map<?, ?> position = (Map<?, ?>) SihcJobLevelGradeService.queryJobLevelGradeRangeAndScmByPositionIds(List.of(71L)).getData().get("71");
        assertEquals(41L, job.get("lowjoblevel"));
        assertEquals(52L, position.get("highjobgrade"));
        assertEquals(61L, position.get("jobscm"));
    }

    @Test
    void workflowOfABillIsItsRunningProcessInstance() {
        DynamicObject bill = row("soebs_appediform", "id", 81L);
        row("soebs_appediform", "id", 82L);
        row("wf_processinstance", "id", 91L, "businesskey", "81", "entitynumber", "soebs_appediform",
                "state", "running", "activityscheme", "S1");

        List<WFFlowNode> nodes = WorkFlowExternalService.queryWFFlowNodes(List.of(bill, EntityStore.find("soebs_appediform", 82L)));
        assertEquals(1, nodes.size());
        assertTrue(WorkFlowExternalService.turnToPaintableData(nodes.get(0)).contains("\"activityscheme\":\"S1\""));
        assertEquals(91L, WorkFlowExternalService.queryRuntimeActivityNode(bill).get("id"));
        assertEquals(Map.of("activityscheme", "S1"), WorkFlowExternalService.getActivitySchemeFromWorkflow(bill, "activityscheme"));
    }
}
