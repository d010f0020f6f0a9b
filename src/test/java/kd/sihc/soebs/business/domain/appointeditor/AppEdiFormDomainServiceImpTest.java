package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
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
    }

    private static DynamicObject processForm(long id, String billNo, long billId) {
        return row("soebs_appediform", "id", id, "billno", billNo, "billid", billId, "resource", "1",
                "datavertype", "1", "datastatus", "1", "username", "张三", "proposition", "副总经理", "org", 7L);
    }

    private static DynamicObject form(long id) {
        return EntityStore.find("soebs_appediform", id);
    }

    @Test
    void workflowNodesMoveTheProcessForm() {
        processForm(1L, "AR001", 91L);
        processForm(2L, "AR002", 92L);

        service.updateProcessByAppremStatus("AR001", "B");
        assertEquals("B", form(1L).getString("appremstatus"));
        assertEquals("1", form(1L).getString("datastatus"));
        service.updateProcessByAppremStatus("AR001", "D");
        assertEquals("0", form(1L).getString("datastatus"));

        service.updateProcessByAppremDel("AR002");
        assertEquals("", form(2L).getString("billno"));
        assertEquals("0", form(2L).getString("datastatus"));
    }

    @Test
    void endOfProcessCopiesOntoTheOutsiderForm() {
        EntityStore.reference("hrpi_employee", "assignment", "hrpi_assignment");
        row("hrpi_personuserrel", "id", 80L, "user", 5L, "employee", 81L);
        row("hrpi_employee", "id", 81L, "assignment", 82L, "iscurrentversion", "1", "datastatus", "1");
        row("hrpi_assignment", "id", 82L, "org", 100L);
        processForm(1L, "AR001", 91L);

        service.updateOuterByAppremEnd("AR001", 5L, 300L);
        List<DynamicObject> outer = EntityStore.rows("soebs_appediform").stream()
                .filter(f -> "2".equals(f.getString("resource"))).collect(Collectors.toList());
        assertEquals(1, outer.size());
        assertEquals("C", outer.get(0).getString("appremstatus"));
        assertEquals(100L, outer.get(0).getLong("org"));

        DynamicObject outsider = row("soebs_appediform", "id", 3L, "outsider", 300L, "resource", "2", "datavertype", "1",
                "datastatus", "1", "username", "张三", "proposition", "旧职务", "org", 8L);
        service.updateOuterByAppremEnd("AR001", 5L, 300L);
        assertEquals("副总经理", form(3L).getString("proposition"));
        assertEquals("2", form(3L).getString("resource"));
        assertEquals(8L, form(3L).getLong("org"));
        DynamicObject version = EntityStore.rows("soebs_appediform").stream()
                .filter(f -> "2".equals(f.getString("datavertype"))).findFirst().get();
        assertEquals("旧职务", version.getString("proposition"));
        assertTrue(version.getString("number").startsWith("APPFILEVERSION"));
        assertTrue(outsider.getPkValue() != version.getPkValue());
    }

    @Test
    void authorisedOrgsAreReplacedOrAdded() {
        processForm(1L, "AR001", 91L);

        service.updateProcessPermitByApprem(91L, Arrays.asList(0L, 11L, 12L));
        assertEquals("1", form(1L).getString("useauthorg"));
        assertEquals(2, form(1L).getDynamicObjectCollection("authorityentry").size());
        service.updateProcessPermitByAppremAuthAdd(91L, 12L);
        service.updateProcessPermitByAppremAuthAdd(91L, 13L);
        assertEquals(Arrays.asList(11L, 12L, 13L), form(1L).getDynamicObjectCollection("authorityentry").stream()
                .map(a -> a.getLong("authorg")).collect(Collectors.toList()));
        service.updateProcessPermitByApprem(91L, Arrays.asList(0L));
        assertEquals("0", form(1L).getString("useauthorg"));
        assertTrue(form(1L).getDynamicObjectCollection("authorityentry").isEmpty());
    }
}
