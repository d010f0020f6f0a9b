/*
 * Exercises several query services against rows seeded in the in-memory store: cadre files,
 * approval forms, message templates and channels, the white list, snapshots, research tasks and
 * pool rows. Every test starts from an org with long number 01!02!01 and two employees whose
 * global persons are 1001 and 1002, then adds its own rows. The assertions pin which filters each
 * query applies by checking the arrays, lists and maps it returns.
 */
package kd.sihc.soebs.business.queryservice;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

class QueryServicesTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("haos_adminorghrf7", "id", 11L, "structlongnumber", "01!02!01");
        row("hrpi_employee", "id", 1L, "globalperson", 1001L);
        row("hrpi_employee", "id", 2L, "globalperson", 1002L);
    }

    @Test
    void cadreFilesAndApprovalFormsOfAPerson() {
        // File 41 sits under org 11, whose long number lies below 01!02, and has business status
        // 1; file 42 has no org and status 0.
        row("soebs_cadrefile", "id", 41L, "employee", 1L, "adminorg", 11L, "iscurrentversion", "1", "datastatus", "1", "businessstatus", "1");
        row("soebs_cadrefile", "id", 42L, "employee", 2L, "iscurrentversion", "1", "datastatus", "1", "businessstatus", "0");
        CadreFileQueryService files = new CadreFileQueryService();
        // With true the query finds file 41, whose org is below 01!02; with false it finds none,
        // so the flag decides whether lower orgs are included.
        assertEquals(1, files.queryCadreFiles("01!02", null, true, "soebs").length);
        assertEquals(0, files.queryCadreFiles("01!02", null, false, "soebs").length);
        // Only person 1001 comes back, because file 42 with business status 0 does not count as
        // effective.
        assertEquals(Collections.singletonList(1001L), files.getPIdsWithEffectiveCadreFiles());
        // Employee 2's only file is not effective, and the service is expected to answer 0 rather
        // than null.
        assertEquals(0L, files.getCadreByEmployee(2L));
        assertFalse(files.isChangeManageOrg(41L, "soebs"));

        // Form 51 is resource 1 tied to bill 61; form 52 is resource 0 with datastatus 1.
        row("soebs_appediform", "id", 51L, "employee", 1L, "resource", "1", "datavertype", "1", "billid", 61L, "appremstatus", "C");
        row("soebs_appediform", "id", 52L, "employee", 1L, "resource", "0", "datavertype", "1", "datastatus", "1");
        AppEdiRecQueryService forms = new AppEdiRecQueryService();
        // The match uses global person 1001, resource 1 and the bill id, so bill 62 gives null.
        assertEquals(51L, forms.queryAppSPB(1001L, "1", 61L).getLong("id"));
        assertNull(forms.queryAppSPB(1001L, "1", 62L));
        assertEquals(52L, forms.queryAppEdiCurPerInfo(1001L, 0L)[0].getLong("id"));
    }

    @Test
    void messageTemplatesWhiteListAndSnapshots() {
        // Field 71 has number 2 and field 72 has number 1, so 72 coming first shows the variables
        // are sorted by number, not by id.
        row("soebs_msgscenefield", "id", 71L, "usescene", 7L, "number", "2", "fieldname", "fullname");
        row("soebs_msgscenefield", "id", 72L, "usescene", 7L, "number", "1", "fieldname", "org");
        // Two enabled channels are seeded, yet queryMsgChannel is expected to return one, so it
        // filters on more than enable.
        row("msg_channel", "id", 81L, "number", "wechat", "enable", "1");
        row("msg_channel", "id", 82L, "number", "email", "enable", "1");
        row("soebs_msgwhitelist", "id", 91L, "employee", 2L);
        row("soebs_bakcadrefilesnap", "id", 95L, "employee", 1L);
        TempManageQueryService templates = new TempManageQueryService();
        assertEquals(72L, templates.getTempVariables(7L)[0].getLong("id"));
        assertEquals(1, templates.queryMsgChannel().length);
        // With no templates seeded, the call is expected to return the shared EXP_EQ constant
        // itself, which is why it is checked by identity.
        assertSame(TempManageQueryService.EXP_EQ, templates.queryTplByAppAdminOrg("soebs"));
        assertEquals(Collections.singletonList(2L), new WhiteListQueryService().getWhiteListPerson());
        assertTrue(new BakCadreFileSnapQueryService().existBakCadreFileSnapByEmpId(1L));
        assertFalse(new BakCadreFileSnapQueryService().existBakCadreFileSnapByEmpId(2L));
    }

    @Test
    void templatesOfAnAdminOrgAndOfItsSuperiors() {
        // Org 10 with long number 01!02 is the superior of org 11 with 01!02!01.
        row("haos_adminorghrf7", "id", 10L, "structlongnumber", "01!02");
        // Each triple is a template id, an admin org and the iscontainsu flag (1 means true): 81
        // is on org 10 with the flag, 82 on org 10 without it, 83 on org 11 itself.
        for (long[] t : new long[][]{{81L, 10L, 1L}, {82L, 10L, 0L}, {83L, 11L, 0L}}) {
            DynamicObject template = new DynamicObject(EntityStore.type("soebs_temmanage"));
            template.set("id", t[0]);
            DynamicObject entry = template.getDynamicObjectCollection("appadmorgentry").addNew();
            entry.set("adminorg", t[1]);
            entry.set("iscontainsu", t[2] == 1L);
            EntityStore.put("soebs_temmanage", template);
        }
        // For org 11, template 83 matches directly and 81 matches through superior org 10 with
        // iscontainsu set; 82 lacks the flag and is left out.
        assertEquals(List.of(81L, 83L), new TempManageQueryService().queryTplByAppAdminOrg(List.of(11L), "soebs_temmanage"));
    }

    @Test
    void tasksAndPoolRowsInProgress() {
        // Plan 500 has tasks in status 3 and 1, and plan 501 only one in status 4; the test
        // expects 500 to report a task in progress and 501 not.
        row("soebs_researchtask", "id", 601L, "researchplan", 500L, "taskstatus", "3");
        row("soebs_researchtask", "id", 602L, "researchplan", 500L, "taskstatus", "1");
        row("soebs_researchtask", "id", 603L, "researchplan", 501L, "taskstatus", "4");
        row("soebs_intopoolperson", "id", 31L, "employee", 1L, "researchplan", 500L, "appformid", 800L, "filestatus", "0");
        row("soebs_intopoolperson", "id", 32L, "employee", 2L, "researchplan", 500L, "appformid", 801L, "filestatus", "1");
        assertEquals(Boolean.TRUE, new ResearchTaskQueryService().isExistInWayTaskByPlanIds(Arrays.asList(500L, 501L)).get(500L));
        assertEquals(Boolean.FALSE, new ResearchTaskQueryService().isExistInWayTaskByPlanIds(Arrays.asList(500L, 501L)).get(501L));
        TobeIntoPoolFileQueryService pool = new TobeIntoPoolFileQueryService();
        List<Long> employees = Arrays.asList(1L, 2L);
        // Form 801 is expected to give one row and form 800 none; their rows differ in filestatus,
        // 1 against 0.
        assertEquals(1, pool.queryFileStatusByResearchers(employees, 801L).length);
        assertEquals(0, pool.queryFileStatusByResearchers(employees, 800L).length);
        // Row 31 in plan 500, with filestatus 0, is the one expected as still without a result.
        assertEquals(31L, pool.queryAlreadNoResultTobePoolFilesByPlanId(500L)[0].getLong("id"));
    }
}
