/*
 * Tests ResearcherDomainService, which manages soebs_researchernew rows for research task 600
 * under plan 500 (baktraininfo 1). The seed holds five on-duty employees in org 10 and researchers
 * 701 to 704 for employees 1 to 4, all with survey status A. Researchers 701 and 702 have
 * personsource 0 and 703 and 704 have 1, and createtime grows with the id. The tests cover saving
 * a research result, creating a researcher from JSON items, filling and writing back researcher
 * forms, and finding people with a survey still open.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

class ResearcherDomainServiceTest {

    private final ResearcherDomainService service = new ResearcherDomainService();

    @BeforeEach
    void seed() {
        EntityStore.clear();
        ResearchSeeds.references();
        ResearchSeeds.org(10L, "01!02");
        for (long id = 1L; id <= 5L; id++) {
            ResearchSeeds.employee(id, "emp" + id, 10L);
        }
        row("soebs_researchplan", "id", 500L, "baktraininfo", "1");
        row("soebs_researchtask", "id", 600L, "researchplan", 500L);
        for (long id = 701L; id <= 704L; id++) {
            // createtime is new Date(id), a few hundred milliseconds after the epoch, so the
            // newest-row checks later can be decided by a row with a larger value such as 9000.
            row("soebs_researchernew", "id", id, "employee", id - 700, "researchtask", 600L, "surverystatus", "A",
                    "personsource", id > 702L ? "1" : "0", "createtime", new Date(id));
        }
    }

    /**
     * Adds a row to the named entry collection and sets its fields from alternating key and value
     * arguments; keys must be Strings.
     */
    private static DynamicObject entry(DynamicObject parent, String entry, Object... keyValues) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    void savingAResearchResultAddsResearchesAndDropsPeople() {
        DynamicObject result = new DynamicObject(EntityStore.type("soebs_researchresult"));
        result.set("researchtask", EntityStore.find("soebs_researchtask", 600L));
        result.set("remeetsubjcet", "annual review");
        entry(result, "groupmember", "fbasedataid", 9001L);
        // Researcher 701 was researched (inplanifresearch 1) and 702 was not, and 702 carries a
        // reason.
        entry(result, "inplanentity", "inplanifresearch", "1", "inplanresearcher", 701L);
        entry(result, "inplanentity", "inplanifresearch", "0", "inplanresearcher", 702L, "inplandesc", "on leave");
        // Of the personsource 1 researchers only 704 is listed again, and employee 5 is added as a
        // new person.
        entry(result, "addpersonentity", "addresearcher", 704L);
        entry(result, "addpersonentity", "addemployee", 5L);
        entry(result, "reportentity", "reemployee", 1L, "reresearchresult", "1", "redesc", "good");
        entry(result, "reportentity", "reemployee", 5L, "reresearchresult", "0");

        service.saveResearchResult(result);

        DynamicObject researched = EntityStore.find("soebs_researchernew", 701L);
        // 701 ends with researchresult 0 and takes its description and group member from the
        // result.
        assertEquals("0", researched.getString("researchresult"));
        assertEquals("good", researched.getString("rereportdesc"));
        assertEquals(9001L, researched.getDynamicObjectCollection("groupmember").get(0).getLong("fbasedataid"));
        DynamicObject notResearched = EntityStore.find("soebs_researchernew", 702L);
        // 702, not researched, gets result 2 and keeps the in-plan reason as researcherdesc.
        assertEquals("2", notResearched.getString("researchresult"));
        assertEquals("on leave", notResearched.getString("researcherdesc"));
        // 703 had personsource 1 but was not listed among the added people, so saving deleted it.
        assertNull(EntityStore.find("soebs_researchernew", 703L));
        assertEquals("annual review", EntityStore.find("soebs_researchernew", 704L).getString("remeetsubjcet"));
        // With 703 gone the rows are 701, 702, 704 and the new one, so index 3 is the researcher
        // added for employee 5.
        DynamicObject added = EntityStore.rows("soebs_researchernew").get(3);
        assertEquals(5L, added.getLong("employee.id"));
        // personsource, researchresult and baktraininfo (the last taken from plan 500) are joined
        // into 111.
        assertEquals("111", added.getString("personsource") + added.getString("researchresult") + added.getString("baktraininfo"));
    }

    @Test
    void creatingAResearcherFromItemsKeepsTheFirstValues() {
        Date recommended = new Date(86_400_000L);
        JSONObject first = new JSONObject();
        first.put("talklocation", "Room 1");
        first.put("recomeva", "fit");
        first.put("recomdate", recommended);
        // The second item is a copy that differs only in talklocation, which shows that the first
        // item's values win.
        JSONObject second = (JSONObject) first.clone();
        second.put("talklocation", "Room 2");
        DynamicObject form = new DynamicObject(EntityStore.type("soebs_reportappr"));
        form.set("org", 10L);

        Object saved = service.createResearcherByEmployeeId(1L, Arrays.asList(first, second), form);

        DynamicObject stored = EntityStore.find("soebs_researchernew", ((DynamicObject) saved).getPkValue());
        assertEquals("Room 1", stored.getString("talklocation"));
        // The single recommendation row takes its date from the first item, and org 10 is copied
        // from the form.
        assertEquals("1", stored.getString("researchtalk"));
        assertEquals(1, stored.getDynamicObjectCollection("recominfo").size());
        assertEquals(recommended, stored.getDynamicObjectCollection("recominfo").get(0).getDate("recomdate"));
        assertEquals(10L, stored.getLong("org"));
        // Employee 99 has no seeded rows, so no researcher is created and null is returned.
        assertNull(service.createResearcherByEmployeeId(99L, Arrays.asList(first), form));
    }

    @Test
    void researcherFormsFillFromTheMainPostAndWriteBackToTheBill() {
        DynamicObject entity = new DynamicObject(EntityStore.type("soebs_researchernew"));
        entity.set("employee", EntityStore.find("hrpi_employee", 2L));
        service.initDefaultValue(new FormView(new FormShowParameter(), entity));
        // Worked values: the name comes from the employee, service length 3.47 shows as 3.4 (cut
        // to one decimal, not rounded up) and the position relation is 202, employee 2 plus the
        // 200 offset.
        assertEquals("emp2|3.4|202", entity.getString("fullname") + "|" + entity.getString("seniority") + "|" + entity.getLong("empposorgrel.id"));

        row("bos_attachment", "id", 901L, "fbilltype", "soebs_researchernew", "finterid", "701", "fattachmentpanel", "talkattachment");
        // Two attachments on researcher 701 on different panels are counted together as 附件2.
        row("bos_attachment", "id", 902L, "fbilltype", "soebs_researchernew", "finterid", "701", "fattachmentpanel", "appattachment");
        FormView bill = new FormView(new FormShowParameter(), new DynamicObject(EntityStore.type("soebs_reportappr")));
        entry(bill.getModel().getDataEntity(), "rserentity", "researcher", 701L);
        FormShowParameter parameter = new FormShowParameter();
        // The parent page id links the researcher form to the bill view, and selectRow 0 picks the
        // entry row to write back to.
        parameter.setParentPageId(bill.getPageId());
        parameter.setCustomParam("resourceType", ResourceType.RECOMMENDATION.key);
        parameter.setCustomParam("selectRow", 0);
        DynamicObject researcher = EntityStore.find("soebs_researchernew", 701L);
        // Setting bakapply to 1 before the check is what the bill row shows as bakrecominfo.
        researcher.set("bakapply", "1");
        FormView view = new FormView(parameter, researcher);

        assertTrue(service.checkResource(view, null));
        DynamicObject entryRow = bill.getModel().getEntryEntity("rserentity").get(0);
        assertEquals("附件2", entryRow.getString("attachment"));
        assertEquals("1", entryRow.getString("bakrecominfo"));
        // On success the researcher form closes itself.
        assertTrue(view.isClosed());
        // The same researcher opened without a parent page or custom parameters fails the check.
        assertFalse(service.checkResource(new FormView(new FormShowParameter(), researcher), null));
    }

    @Test
    void inProgressChecksLookAtTheNewestSurveyStatus() {
        // Employee 1 gets a newer researcher row (createtime 9000) with status C, newer than 701.
        row("soebs_researchernew", "id", 705L, "employee", 1L, "surverystatus", "C", "createtime", new Date(9_000L));
        // Only the newest row counts: employee 1's newest is C so false, employee 2's newest is A
        // so true, and employee 99 has none so false.
        assertFalse(service.validateInWay(1L));
        assertTrue(service.validateInWay(2L));
        assertFalse(service.validateInWay(99L));
        DynamicObject[] rows = service.validateEmployeesInWay(Arrays.asList(1L, 2L, 5L));
        // For employees 1, 2 and 5 two rows come back, with 702 first.
        assertEquals(2, rows.length);
        assertEquals(702L, rows[0].getLong("id"));
    }
}
