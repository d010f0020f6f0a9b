package kd.sihc.soebs.business.application.service.coordinate;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

class InnerCoordinateApplicationServiceTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("hrpi_employee", "id", 101L, "globalperson", 1001L, "name", "Zhang", "iscurrentversion", "1", "datastatus", "1");
        row("hbss_cadrecategory", "id", 301L, "categorygrade", 10);
        for (long org : new long[]{701L, 801L, 1301L, 1302L}) {
            row("haos_adminorghrf7", "id", org);
        }
        row("hrpi_empcadre", "id", 201L, "employee", 101L, "cadretype", 301L, "appremoverel", 401L, "empposorgrel", 501L,
                "startdate", monthsFromNow(-12), "enddate", monthsFromNow(120));
        row("hrpi_appointremoverel", "id", 401L, "employee", 101L, "assignment", 601L, "adminorg", 701L,
                "company", 702L, "company_id", 702L, "position", 703L, "job", 704L, "cadrecat", 301L);
        row("hrpi_empposorgrel", "id", 501L, "employee", 101L, "adminorg", 701L, "adminorg_id", 701L,
                "company_id", 702L, "position", 703L, "job", 704L);
        row("hrpi_assignment", "id", 601L, "employee", 101L, "org", 801L);
        row("hrpi_empentrel", "id", 651L, "employee", 101L, "iscurrentdata", "1", "laborreltype", 901L, "laborrelstatus", 902L);
        row("soebs_cadremanagescope", "id", 1L, "adminorg", 701L, "cadrecategory", 301L, "manageorg", 1301L, "enable", "1");
        row("soebs_cadreinfoparam", "id", 1L, "autocreatetodo", true);
    }

    /**
     * employeeId 999 matches no employee, while globalPersonId 1001 matches employee 101. So a
     * result naming 101 shows the service resolved the person from the cadre records.
     */
    private static CadreMsgRes route(String eventSource) {
        Map<String, Long> perInfo = new HashMap<>();
        perInfo.put("employeeId", 999L);
        perInfo.put("globalPersonId", 1001L);
        return new InnerCoordinateApplicationService().cadmAppRemCadreConsumerApi(9L, eventSource, true, perInfo);
    }

    /**
     * The file points at appointment 400, not the seeded 401, so a test can see it move to 401
     * when versioned. manageOrg decides whether the scope's 1301 counts as a change of manage org.
     */
    private static void effectiveFile(long manageOrg) {
        row("soebs_cadrefile", "id", 2001L, "boid", 2001L, "employee", 101L, "manageorg", manageOrg, "appremoverel", 400L,
                "cadrecategory", 301L, "businessstatus", "1", "iscurrentversion", "1", "datastatus", "1");
    }

    private static List<DynamicObject> todos(String operateStatus) {
        return EntityStore.rows("soebs_cadretodolist").stream()
                .filter(todo -> operateStatus.equals(todo.getString("operatestatus"))).collect(Collectors.toList());
    }

    private static List<DynamicObject> fileVersions() {
        return EntityStore.rows("soebs_cadrefile");
    }

    @Test
    void newCadreGetsNewCadreTodoAndInvalidatesTheOpenOne() {
        route("2");
        CadreMsgRes res = route("2");

        assertTrue(res.isBoolenRes());
        assertEquals(1, todos("4").size());
        List<DynamicObject> open = todos("1");
        assertEquals(1, open.size());
        DynamicObject todo = open.get(0);
        assertEquals("1", todo.getString("todotype"));
        assertEquals("3", todo.getString("eventsource"));
        assertEquals(1301L, todo.getLong("manageorg.id"));
        // the employee of the highest cadre record replaces the one the caller gave
        assertEquals(101L, todo.getLong("employee.id"));
        assertEquals(401L, todo.getLong("appremoverel.id"));
    }

    @Test
    void personnelChangeOfACadreWithoutFileOpensANewFileTodo() {
        CadreMsgRes res = route("1");

        assertTrue(res.isBoolenRes());
        DynamicObject todo = todos("1").get(0);
        assertEquals("1", todo.getString("eventsource"));
        assertEquals("1", todo.getString("todotype"));
        assertEquals(1301L, todo.getLong("manageorg.id"));
    }

    @Test
    void manageOrgChangeGivesTransferTodoAndNewFileVersion() {
        effectiveFile(1302L);

        CadreMsgRes res = route("2");

        assertTrue(res.isBoolenRes());
        DynamicObject todo = todos("1").get(0);
        assertEquals("2", todo.getString("todotype"));
        assertEquals(1302L, todo.getLong("manageorg.id"));
        assertEquals(1301L, todo.getLong("targetmanageorg"));
        assertTrue(fileVersions().size() > 1);
    }

    @Test
    void newAppointmentUnderTheSameManageOrgVersionsTheFile() {
        effectiveFile(1301L);

        CadreMsgRes res = route("3");

        assertTrue(res.isBoolenRes());
        assertTrue(todos("1").isEmpty());
        DynamicObject current = EntityStore.find("soebs_cadrefile", 2001L);
        assertEquals(401L, current.getLong("appremoverel.id"));
        assertEquals("3", current.getString("eventsource"));
        assertTrue(fileVersions().size() > 1);
    }

    @Test
    void domainBranchVersionsTheFileWithItsOwnSource() {
        effectiveFile(1301L);

        route("8");

        assertEquals("8", EntityStore.find("soebs_cadrefile", 2001L).getString("eventsource"));
        assertTrue(fileVersions().size() > 1);
    }

    @Test
    void leavingPersonWithEffectiveFileGetsRemovalTodo() {
        effectiveFile(1301L);

        CadreMsgRes res = route("5");

        assertTrue(res.isBoolenRes());
        DynamicObject todo = todos("1").get(0);
        assertEquals("3", todo.getString("todotype"));
        assertEquals("5", todo.getString("eventsource"));
        assertEquals(1301L, todo.getLong("manageorg.id"));
        assertEquals(1, fileVersions().size());
    }

    @Test
    void noMatchingManageOrgReportsErrorAndWritesNothing() {
        EntityStore.remove("soebs_cadremanagescope", 1L);

        CadreMsgRes res = route("1");

        assertFalse(res.isBoolenRes());
        assertTrue(res.getErrInfo().contains("干部管理"));
        assertTrue(EntityStore.rows("soebs_cadretodolist").isEmpty());
    }

    @Test
    void withoutTodosANewFileNeedsALicenceWhichIsRefused() {
        row("soebs_cadreinfoparam", "id", 1L, "autocreatetodo", false);

        assertThrows(KDBizException.class, () -> route("2"));
        assertTrue(fileVersions().isEmpty());
        assertTrue(EntityStore.rows("soebs_cadretodolist").isEmpty());
    }

    /**
     * Job levels 1101 and 1102 have sequences 3 and 5, and the employee holds both. Scope 2
     * matches org 701, category 301 and level 1102, so 1302 wins over the plain scope 1. Scope 3
     * names level 1101 and no category.
     */
    @Test
    void mostSpecificManageScopeMatchesOnTheHighestJobLevel() {
        row("hbjm_joblevelhr", "id", 1101L, "joblevelseq", 3);
        row("hbjm_joblevelhr", "id", 1102L, "joblevelseq", 5);
        row("hrpi_empjobrel", "id", 1L, "employee", 101L, "joblevel", 1102L, "enddate", monthsFromNow(12));
        row("hrpi_empjobrel", "id", 2L, "employee", 101L, "joblevel", 1101L, "enddate", monthsFromNow(12));
        row("soebs_cadremanagescope", "id", 2L, "adminorg", 701L, "cadrecategory", 301L, "joblevel", 1102L,
                "manageorg", 1302L, "enable", "1");
        row("soebs_cadremanagescope", "id", 3L, "adminorg", 701L, "joblevel", 1101L, "manageorg", 801L, "enable", "1");

        assertEquals(1302L, CadreInfoConsumerHelper.getManageOrg(701L, 301L, 101L));
        // Org 702 has no scope at all, so no manage org is returned.
        assertEquals(null, CadreInfoConsumerHelper.getManageOrg(702L, 301L, 101L));
        // With scope 2 disabled, the lookup falls back to scope 1 and 1301, not to scope 3. So the
        // job-level match uses only the highest level, 1102.
        row("soebs_cadremanagescope", "id", 2L, "enable", "0");
        assertEquals(1301L, CadreInfoConsumerHelper.getManageOrg(701L, 301L, 101L));
    }
}
