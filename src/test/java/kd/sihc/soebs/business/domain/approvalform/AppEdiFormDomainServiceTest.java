/*
 * Checks how AppEdiFormDomainService keeps soebs_appediform rows in step with cadre files.
 * initCreateAppEdiForm creates an edit form and a version form for each file in a batch. Later
 * cadre changes follow onto those forms, quitting marks them disabled, and deleting a batch
 * removes them. Edits to one form spread to the person's other forms. setUp seeds PersonSeed, then
 * puts cadre file 41 in batch 7 and links it to person 101.
 */
package kd.sihc.soebs.business.domain.approvalform;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.domain.appointeditor.PersonSeed;

class AppEdiFormDomainServiceTest {

    private final AppEdiFormDomainService service = new AppEdiFormDomainService();

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        System.setProperty("line.separator", "\n");
        PersonSeed.seed();
        EntityStore.find("soebs_cadrefile", 41L).set("initbatch", 7L);
        EntityStore.find("soebs_cadrefile", 41L).set("person", 101L);
    }

    /**
     * datavertype "1" marks working forms and "2" version copies.
     */
    private static List<DynamicObject> forms(String dataVerType) {
        return EntityStore.rows("soebs_appediform").stream()
                .filter(f -> dataVerType.equals(f.getString("datavertype"))).collect(Collectors.toList());
    }

    private static DynamicObject form(long id) {
        return EntityStore.find("soebs_appediform", id);
    }

    @Test
    void cadreBatchCreatesEditAndVersionForms() {
        PersonSeed.photo();
        row("hrpi_percontact", "id", 60L, "employee", 11L, "phone", "13800000000");
        // An older edit form of cadre file 41 is expected to be deleted and replaced.
        row("soebs_appediform", "id", 70L, "cadrefileid", 41L, "resource", "0", "datavertype", "1");
        // An outsider form with the same name and phone is expected to be disabled (datastatus
        // "0").
        row("soebs_appediform", "id", 71L, "resource", "2", "datastatus", "1", "datavertype", "1",
                "username", "张三", "telephone", "13800000000", "idcard", "");
        // An ended process form (status C) of the same person; its family member and in-service
        // education are expected on the new forms.
        DynamicObject process = row("soebs_appediform", "id", 72L, "resource", "1", "datastatus", "1", "datavertype", "1",
                "appremstatus", "C", "username", "张三", "telephone", "13800000000", "agelimittype", "0",
                "inserviceedu", "研究生", "modifytime", PersonSeed.ts("2024-01-01"));
        process.getDynamicObjectCollection("entryentity").addNew().set("menname", "张小");
        EntityStore.put("soebs_appediform", process);

        service.initCreateAppEdiForm(7L);

        assertNull(form(70L));
        assertEquals("0", form(71L).getString("datastatus"));
        // The new edit form is the resource "0" working form.
        DynamicObject edit = forms("1").stream().filter(f -> "0".equals(f.getString("resource"))).findFirst().get();
        // The edit form carries the file id, the employee, the job number and an age description
        // in years and months.
        assertEquals("41|11|E001|（60岁2个月）", String.join("|", edit.getString("cadrefileid"), edit.getString("employee.id"),
                edit.getString("personnum"), edit.getString("agetimedesc")));
        // Four resume lines: education, prior work and the two posts.
        assertEquals(4, edit.getDynamicObjectCollection("conentryentity").size());
        // Index 1 holds the process form's family member, after the HR family member at index 0.
        assertEquals("张小", edit.getDynamicObjectCollection("entryentity").get(1).getString("menname"));
        assertTrue(edit.getString("picturefield").length() > 0);
        DynamicObject version = forms("2").get(0);
        assertTrue(version.getString("number").startsWith("APPFILEVERSION"));
        assertEquals("196505|13800000000|研究生", String.join("|", version.getString("birthdate"),
                version.getString("telephone"), version.getString("inserviceedu")));

        // refAppEdiFormStatus is expected to bring the new form to datastatus "1".
        service.refAppEdiFormStatus(new DynamicObject[]{edit});
        assertEquals("1", form((Long) edit.getPkValue()).getString("datastatus"));
    }

    @Test
    void cadreChangesFollowOntoItsForms() {
        row("bos_org", "id", 2L, "name", "某集团");
        row("soebs_appediform", "id", 70L, "employee", 11L, "cadrefileid", 41L, "resource", "0", "datavertype", "1",
                "datastatus", "1", "org", 1L);
        // Version 42 shares boid 41 and moves the cadre to org 2.
        DynamicObject newVersion = row("soebs_cadrefile", "id", 42L, "boid", 41L, "employee", 11L, "org", 2L);

        service.updateAppEdiFormByCadre(List.of(newVersion));
        // The form keeps boid 41 as its file id and takes the new version's org.
        assertEquals("41|2", form(70L).getString("cadrefileid") + "|" + form(70L).getLong("org"));
        service.quitCadreFileSetEdiFormStatus(new DynamicObject[]{newVersion});
        assertEquals("0", form(70L).getString("datastatus"));
        // Deleting batch 7, which holds file 41, is expected to remove form 70.
        service.deleteAppEdiForm(7L);
        assertNull(form(70L));
    }

    @Test
    void editsReachThePersonsOtherFormsAndVersions() {
        DynamicObject edited = row("soebs_appediform", "id", 70L, "employee", 11L, "resource", "0", "datavertype", "1",
                "datastatus", "1", "heacondition", "良好", "curposition", "部长");
        row("soebs_appediform", "id", 71L, "employee", 11L, "resource", "1", "datavertype", "1", "datastatus", "1",
                "appremstatus", "A", "heacondition", "健康", "curposition", "主任");
        row("soebs_appediform", "id", 72L, "employee", 11L, "resource", "1", "datavertype", "1", "datastatus", "1",
                "appremstatus", "C", "heacondition", "健康");

        // Health condition is expected on both process forms, whatever their status, while form
        // 71's current position stays as it was.
        service.updateAppEdiFormCurData(edited);
        assertEquals("良好|主任|健康", form(71L).getString("heacondition") + "|" + form(71L).getString("curposition")
                + "|" + form(72L).getString("heacondition"));

        // The version copy gets number V001 and the edited form's data, but its own new id.
        service.saveAppEdiPalFileVerForm(edited, "年度存档", "V001", "存档说明");
        DynamicObject version = forms("2").get(0);
        assertEquals("V001|良好", version.getString("number") + "|" + version.getString("heacondition"));
        assertTrue(version.getLong("id") != 70L);
    }
}
