/*
 * Checks AppEdiFormService permission checks for the appointment editing form, both by operation,
 * id and app and by form view, plus its data-lock mutex check. Setup seeds current cadre file 41,
 * form 70 built from that file with source 0, and form 71 tied to bill 91 with source 1; a stale
 * form gets the CHANGED message.
 */
package kd.sihc.soebs.business.formservice;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.EntityStore;

class AppEdiFormPermissionTest {

    private static final String CHANGED = "数据已发生变化，请重新操作。";
    private final AppEdiFormService service = new AppEdiFormService();

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        row("soebs_cadrefile", "id", 41L, "iscurrentversion", "1", "businessstatus", "1");
        row("soebs_appediform", "id", 70L, "cadrefileid", 41L, "resource", "0", "datavertype", "1");
        row("soebs_appediform", "id", 71L, "billid", 91L, "resource", "1", "datavertype", "1", "appremstatus", "B");
    }

    /**
     * Builds a view whose show parameter carries the source, file id, form type and check-right
     * app the page check reads; a null answer means the operation is allowed.
     */
    private static String check(String opKey, DynamicObject form, String resource, Object fileId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("resource", resource);
        parameter.setCustomParam("fileId", fileId);
        parameter.setCustomParam("formtype", "1");
        parameter.setCheckRightAppId("soebs");
        return new AppEdiFormService().checkPermission(opKey, new FormView(parameter, form));
    }

    @Test
    void processFormOperationsNeedAPublishedProcessForm() {
        // Form 71, which has a bill and appremstatus B, passes the process-form operation, while
        // form 70, which has neither, gets CHANGED.
        assertNull(service.checkPermission(new FormOperate("exportlrmx", null), "exportlrmx", 71L, "soebs"));
        assertEquals(CHANGED, service.checkPermission(new FormOperate("exportlrmx", null), "exportlrmx", 70L, "soebs"));
        assertNull(PermCheckHelper.bizOpCheckPerm("exportappointword", List.of(91L), "soebs_appediformview", "soebs"));
        // Permission items are looked up by operation key, and exportappointword and print map to
        // different items.
        assertEquals("4O+KLU90K5IE|47150e89000000ac", PermCheckHelper.getPermItemByOpKey("exportappointword") + "|"
                + PermCheckHelper.getPermItemByOpKey("print"));
    }

    @Test
    void pageChecksFollowTheFormsSource() {
        // For source 0 the form must belong to the given file id: form 70 of file 41 passes, and a
        // blank form with unseeded file 42 gets CHANGED.
        assertNull(check("modify", EntityStore.find("soebs_appediform", 70L), "0", 41L));
        assertEquals(CHANGED, check("modify", new DynamicObject(EntityStore.type("soebs_appediform")), "0", 42L));
        // Source 1 passes without a file id, and so does a source 2 form.
        assertNull(check("exportlrmx", EntityStore.find("soebs_appediform", 71L), "1", null));
        assertNull(check("modify", row("soebs_appediform", "id", 72L, "resource", "2"), "2", null));

        // A bos_datalock row for object 70 under modify makes checkHasMutex report one lock; form
        // 71 has none.
        row("bos_datalock", "id", 1L, "objectid", "70", "operationkey", "modify", "entitykey", "soebs_appediform");
        assertEquals(1, service.checkHasMutex("soebs_appediform", List.of(70L), "modify").length);
        assertEquals(0, service.checkHasMutex("soebs_appediform", List.of(71L), "modify").length);
    }
}
