/*
 * Seeds report-approval bill 800, whose rserentity entries point at researchers 701 and 702 of
 * task 600 in plan 500, plus one talk attachment on researcher 701. The bill is then driven
 * through save, discard and approval. Approval branches on the movepoolstatus app parameter. With
 * it, researchers only go into pool rows. Without it, pool rows are filed at once, backup-cadre
 * files, periods and records are created, and the plan closes.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.domain.bakcadre.ResearchSeeds;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

class ReportAppr2ResearcherStatusApplicationServiceTest {

    private final ReportAppr2ResearcherStatusApplicationService service = new ReportAppr2ResearcherStatusApplicationService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        ResearchSeeds.references();
        ResearchSeeds.org(10L, "01!02");
        row("soebs_researchplan", "id", 500L, "filestatus", "1");
        row("soebs_researchtask", "id", 600L, "researchplan", 500L, "taskstatus", "0");
        DynamicObject bill = new DynamicObject(EntityStore.type("soebs_reportappr"));
        // The bill is built by hand so its entry collection can be filled. Each loop pass seeds
        // employee id in org 10 and researcher 700 + id, already linked back to bill 800.
        for (long id = 1L; id <= 2L; id++) {
            ResearchSeeds.employee(id, "emp" + id, 10L);
            row("soebs_researchernew", "id", 700L + id, "employee", id, "researchplan", 500L, "researchtask", 600L,
                    "reportapprid", 800L, "surverystatus", "A", "baksurvey", "1");
            bill.getDynamicObjectCollection("rserentity").addNew().set("researcher", 700L + id);
        }
        bill.set("id", 800L);
        bill.set("researchtask", 600L);
        bill.set("idensubject", "2026 survey");
        EntityStore.put("soebs_reportappr", bill);
        // finterid is the researcher id as text, so this attachment belongs to researcher 701.
        row("bos_attachment", "id", 900L, "fbilltype", "soebs_researchernew", "finterid", "701", "fattachmentpanel", "talkattachment");
    }

    /**
     * Reads any field as a string, ids included, so the assertions can compare short
     * concatenations.
     */
    private static String status(String entity, long id, String field) {
        return EntityStore.find(entity, id).getString(field);
    }

    private void approve() {
        service.updateStatusWithOtherService(new DynamicObject[]{EntityStore.find("soebs_reportappr", 800L)},
                ReportAppr2ResearcherStatusEnum.SUBMITANDEFFECT);
    }

    @Test
    void savingOrDiscardingABillMovesResearchersAndTask() {
        service.updateStatusWhenSave(Collections.singletonList(800L));
        // Three single-character values joined: researcher 701 surverystatus B, researcher 702
        // approvestatus A and task status 2 give BA2.
        assertEquals("BA2", status("soebs_researchernew", 701L, "surverystatus") + status("soebs_researchernew", 702L, "approvestatus")
                + status("soebs_researchtask", 600L, "taskstatus"));
        service.discardReportApprIds(Collections.singletonList(800L), ReportAppr2ResearcherStatusEnum.SAVE);
        // Discarding with SAVE clears the bill link on the researcher, which then reads back as 0.
        assertEquals("0", status("soebs_researchernew", 701L, "reportapprid"));
    }

    @Test
    void approvalWithMovePoolKeepsPoolRowsAndLeavesThePlanOpen() {
        // Only this test seeds the parameter, so the other approval test takes the path where it
        // is absent.
        row("bos_appparam", "appid", "SOEBS_APPID", "name", "movepoolstatus", "value", "true");
        approve();

        assertEquals("C3", status("soebs_researchernew", 701L, "surverystatus") + status("soebs_researchtask", 600L, "taskstatus"));
        List<DynamicObject> pool = EntityStore.rows("soebs_intopoolperson");
        assertEquals(2, pool.size());
        // Pool row for researcher 701: appformid is bill 800, filestatus stays 0, and the employee
        // is 1.
        assertEquals("701|800|0|1", pool.get(0).getLong("researcherid") + "|" + pool.get(0).getLong("appformid") + "|"
                + pool.get(0).getString("filestatus") + "|" + pool.get(0).getLong("employee.id"));
        // The talk attachment is expected to be copied onto the pool entity, giving exactly one
        // row with the pool bill type.
        assertEquals(1, EntityStore.select("bos_attachment", new QFilter("fbilltype", "=", "soebs_intopoolperson").toArray()).size());
        assertEquals("1", status("soebs_researchplan", 500L, "filestatus"));
    }

    @Test
    void approvalWithoutMovePoolCreatesFilesAndClosesThePlan() {
        approve();

        DynamicObject pool = EntityStore.rows("soebs_intopoolperson").get(0);
        assertEquals("1", pool.getString("filestatus"));
        assertNotNull(pool.getDate("generationtime"));
        assertEquals(2, EntityStore.select("soebs_bakcadrefile", new QFilter("iscurrentversion", "=", "1").toArray()).size());
        DynamicObject period = EntityStore.rows("soecs_bakcadreperiod").get(0);
        assertEquals("2026 survey", period.getDynamicObjectCollection("reportinfo").get(0).getString("idensubject"));
        // Index 1 is the second record written, expected to carry record type 3.
        assertEquals("3", EntityStore.rows("soecs_bacrecord").get(1).getString("recordtype"));
        // Plan filestatus 2 and a set actualenddate mark the plan as closed.
        assertEquals("2", status("soebs_researchplan", 500L, "filestatus"));
        assertNotNull(EntityStore.find("soebs_researchplan", 500L).getDate("actualenddate"));
    }
}
