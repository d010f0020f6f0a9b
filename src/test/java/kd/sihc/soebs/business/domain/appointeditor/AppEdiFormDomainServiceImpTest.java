/*
 * Checks that AppEdiFormDomainServiceImp keeps soebs_appediform rows in step with an appointment
 * workflow. It covers status changes by bill number, deletion, copying the result onto an
 * outsider's form at the end of the process, and replacing or adding authorised orgs. Every test
 * starts from the process form seeded in setUp (bill "AR001", bill id 91, resource "1") and reads
 * results straight from EntityStore.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

class AppEdiFormDomainServiceImpTest {

    private final AppEdiFormDomainServiceImp service = new AppEdiFormDomainServiceImp();

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        row("soebs_appediform", "id", 1L, "billno", "AR001", "billid", 91L, "resource", "1", "datavertype", "1",
                "datastatus", "1", "proposition", "副总经理", "org", 7L);
    }

    /**
     * Reads the stored row afresh each time, so assertions see what the service wrote.
     */
    private static DynamicObject form(long id) {
        return EntityStore.find("soebs_appediform", id);
    }

    private static List<DynamicObject> rows(String field, String value) {
        return EntityStore.rows("soebs_appediform").stream().filter(f -> value.equals(f.getString(field)))
                .collect(Collectors.toList());
    }

    @Test
    void workflowNodesMoveTheProcessForm() {
        // Status B is stored as appremstatus and leaves datastatus at "1"; status D is expected to
        // drop datastatus to "0".
        service.updateProcessByAppremStatus("AR001", "B");
        assertEquals("B|1", form(1L).getString("appremstatus") + "|" + form(1L).getString("datastatus"));
        service.updateProcessByAppremStatus("AR001", "D");
        assertEquals("0", form(1L).getString("datastatus"));
        // Restored to "1" so the next assertion shows updateProcessByAppremDel itself setting "0",
        // as well as emptying billno.
        form(1L).set("datastatus", "1");
        service.updateProcessByAppremDel("AR001");
        assertEquals("|0", form(1L).getString("billno") + "|" + form(1L).getString("datastatus"));
    }

    @Test
    void endOfProcessCopiesOntoTheOutsiderForm() {
        // User 5 leads to employee 81, whose current assignment 82 is in org 100; the new outsider
        // form is expected to take org 100.
        row("hrpi_personuserrel", "id", 80L, "user", 5L, "employee", 81L);
        row("hrpi_employee", "id", 81L, "assignment", 82L, "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_assignment", "id", 82L, "org", 100L);

        // No form exists yet for outsider 300, so one is expected to be created with resource "2"
        // and status C.
        service.updateOuterByAppremEnd("AR001", 5L, 300L);
        DynamicObject copy = rows("resource", "2").get(0);
        assertEquals("C|100", copy.getString("appremstatus") + "|" + copy.getLong("org"));

        // This time outsider 300 already has form 3, with its own proposition and org 8.
        row("soebs_appediform", "id", 3L, "outsider", 300L, "resource", "2", "datavertype", "1", "datastatus", "1",
                "proposition", "旧职务", "org", 8L);
        // The process form's proposition is expected to overwrite form 3 while org 8 stays; form
        // 3's former content is kept as a new version row numbered from "APPFILEVERSION".
        service.updateOuterByAppremEnd("AR001", 5L, 300L);
        assertEquals("副总经理|2|8", form(3L).getString("proposition") + "|" + form(3L).getString("resource") + "|" + form(3L).getLong("org"));
        DynamicObject version = rows("datavertype", "2").get(0);
        assertEquals("旧职务", version.getString("proposition"));
        assertTrue(version.getString("number").startsWith("APPFILEVERSION"));
    }

    @Test
    void authorisedOrgsAreReplacedOrAdded() {
        // Id 0 is expected not to become an entry, and adding 12 again does not duplicate it;
        // entries keep arrival order.
        service.updateProcessPermitByApprem(91L, List.of(0L, 11L, 12L));
        service.updateProcessPermitByAppremAuthAdd(91L, 12L);
        service.updateProcessPermitByAppremAuthAdd(91L, 13L);
        assertEquals("1", form(1L).getString("useauthorg"));
        assertEquals(List.of(11L, 12L, 13L), form(1L).getDynamicObjectCollection("authorityentry").stream()
                .map(a -> a.getLong("authorg")).collect(Collectors.toList()));
        // A list holding only 0 is expected to clear every entry and switch useauthorg back to
        // "0".
        service.updateProcessPermitByApprem(91L, List.of(0L));
        assertEquals("0", form(1L).getString("useauthorg"));
        assertTrue(form(1L).getDynamicObjectCollection("authorityentry").isEmpty());
    }
}
