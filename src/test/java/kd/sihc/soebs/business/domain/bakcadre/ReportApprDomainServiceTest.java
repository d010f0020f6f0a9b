/*
 * Checks how ReportApprDomainService fills and guards a report approval bill opened for a research
 * task. The seed holds task 600 with org 1 and admin org 10, researcher 701 (result 0, bakapply 1,
 * one appattachment) and researcher 702 (result 1). initSceneInfo reads resourceType and
 * researchTask from the form parameters and fills the bill. checkValidReportBill finds another
 * open bill for the same task. changedReportOrg and callBackClearResrEntity form a
 * confirm-then-act pair in which Cancel restores the old org and Yes clears the researcher
 * entries.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

class ReportApprDomainServiceTest {

    private final ReportApprDomainService service = new ReportApprDomainService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        ResearchSeeds.org(10L, "01!02");
        row("soebs_researchtask", "id", 600L, "name", "2026 survey", "org", 1L, "adminorg", 10L);
        row("soebs_researchernew", "id", 701L, "researchtask", 600L, "researchresult", "0", "bakapply", "1");
        row("soebs_researchernew", "id", 702L, "researchtask", 600L, "researchresult", "1");
        row("bos_attachment", "id", 901L, "fbilltype", "soebs_researchernew", "finterid", "701", "fattachmentpanel", "appattachment");
    }

    private static FormView billView() {
        return new FormView(new FormShowParameter(), new DynamicObject(EntityStore.type("soebs_reportappr")));
    }

    @Test
    void openingABillFromATaskFillsItFromTheTask() {
        FormView view = billView();
        // Both custom parameters must be set before initSceneInfo, which reads the scene from
        // them.
        view.getFormShowParameter().setCustomParam("resourceType", ResourceType.SURVEY_TASK.key);
        view.getFormShowParameter().setCustomParam("researchTask", 600L);

        service.initSceneInfo(view);

        DynamicObject bill = view.getModel().getDataEntity();
        // Worked values: org 1 from the task, subject from the task name and report org 10 from
        // the task's admin org, which is then locked for editing.
        assertEquals("1|2026 survey|10", bill.getLong("org") + "|" + bill.getString("idensubject") + "|" + bill.getLong("reportorg.id"));
        assertEquals(Boolean.FALSE, view.getEnable().get("reportorg"));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("rserentity");
        assertEquals(1, rows.size());
        // Only researcher 701 is listed, because 702 has result 1. Its single attachment shows as
        // 附件1, and bakapply 1 becomes bakrecominfo.
        assertEquals("701|附件1|1", rows.get(0).getLong("researcher.id") + "|" + rows.get(0).getString("attachment")
                + "|" + rows.get(0).getString("bakrecominfo"));
    }

    @Test
    void onlyOneOpenBillPerTask() {
        row("soebs_reportappr", "id", 801L, "researchtask", 600L, "billstatus", "F");
        // A bill in status F does not count as open, so no conflict is returned.
        assertNull(service.checkValidReportBill(0L, 600L));
        row("soebs_reportappr", "id", 802L, "researchtask", 600L, "billstatus", "B");
        // A bill in status B is open and is returned as the conflict for task 600.
        assertEquals(802L, service.checkValidReportBill(0L, 600L).getLong("id"));
        // Passing the bill's own id 802 excludes it, so a bill does not conflict with itself.
        assertNull(service.checkValidReportBill(802L, 600L));
    }

    @Test
    void changingTheReportOrgAsksAndThenRestoresOrClears() {
        row("soebs_researchernew", "id", 703L, "reportapprid", 0L);
        FormView view = billView();
        DynamicObject bill = view.getModel().getDataEntity();
        bill.getDynamicObjectCollection("rserentity").addNew().set("researcher", 703L);
        // The change event carries org 10 as the old value, the value a Cancel answer puts back.
        PropertyChangedArgs change = new PropertyChangedArgs(new ChangeData(EntityStore.find("haos_adminorghrf7", 10L)));

        service.changedReportOrg(view, change);
        // Cancel restores report org 10 and leaves the entries untouched.
        service.callBackClearResrEntity(view, new MessageBoxClosedEvent(this, "Cancel"));
        assertEquals("10", String.valueOf(bill.get("reportorg")));
        service.changedReportOrg(view, change);
        // After the Cancel and a second change, exactly one confirm is recorded on the view.
        assertEquals(1, view.getConfirms().size());

        service.changedReportOrg(view, change);
        // Yes empties the researcher entries and deletes researcher 703, whose reportapprid is 0
        // and which belonged to no bill.
        service.callBackClearResrEntity(view, new MessageBoxClosedEvent(this, "Yes"));
        assertTrue(bill.getDynamicObjectCollection("rserentity").isEmpty());
        assertNull(EntityStore.find("soebs_researchernew", 703L));
    }
}
