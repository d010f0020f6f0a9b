/*
 * Seeds two current cadre files (41 and 42) and a history version 141 of file 41, with categories
 * of grade 20 and 10, then drives CadreFileDomainServiceImpl. modifyCadreFile finds the file by
 * global person and applies the given values. It also writes a new history version, lays out the
 * sort numbers again, clears the snapshot's latest flag and copies the values onto the approval
 * form. updateCadreAloneField copies person data onto every version of that person's file and
 * marks each person's highest degree.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

class CadreFileDomainServiceImplTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("haos_adminorghrf7", "id", 7L);
        // Categories 11 and 12 carry grades 20 and 10; the preset sort orders files by this grade.
        row("hbss_cadrecategory", "id", 11L, "categorygrade", 20);
        row("hbss_cadrecategory", "id", 12L, "categorygrade", 10);
        row("hbpm_positionhrf7", "id", 13L);
        row("hrpi_employee", "id", 21L, "empnumber", "E01", "globalperson", 31L, "iscurrentversion", true, "datastatus", "1");
        row("hrpi_employee", "id", 22L, "empnumber", "E02", "globalperson", 32L, "iscurrentversion", true, "datastatus", "1");
        // A non-current history row sharing boid 41; versions() finds rows like this.
        row("soebs_cadrefile", "id", 141L, "boid", 41L, "iscurrentversion", false, "datastatus", "1", "employee", 21L,
                "manageorg", 7L, "cadrecategory", 11L, "position", 13L, "age", 50, "businessstatus", "1");
        // The current file 41 points back to history version 141 through sourcevid.
        row("soebs_cadrefile", "id", 41L, "boid", 41L, "sourcevid", 141L, "iscurrentversion", true, "datastatus", "1",
                "employee", 21L, "manageorg", 7L, "cadrecategory", 11L, "position", 13L, "age", 50,
                "businessstatus", "1", "rulesortnum", 1, "usersortnum", 1);
        row("soebs_cadrefile", "id", 42L, "boid", 42L, "sourcevid", 142L, "iscurrentversion", true, "datastatus", "1",
                "employee", 22L, "manageorg", 7L, "cadrecategory", 11L, "age", 40, "businessstatus", "1",
                "rulesortnum", 2, "usersortnum", 1);
    }

    /**
     * Lists the history rows of one business object, leaving out the current version.
     */
    private static List<DynamicObject> versions(long boid) {
        return EntityStore.rows("soebs_cadrefile").stream()
                .filter(r -> r.getLong("boid") == boid && !r.getBoolean("iscurrentversion")).collect(Collectors.toList());
    }

    @Test
    void modifyCadreFileWritesNewVersionSnapshotFlagSortNumbersAndApprovalForm() {
        // A snapshot of version 141 that is flagged as latest before the change.
        row("soebs_cadrefilesnap", "id", 51L, "cadrefile", 141L, "manageorg", 7L, "latestver", "1");
        // An approval form for employee 21, the employee of file 41; the service fills it with the
        // new values.
        row("soebs_appediform", "id", 61L, "employee", 21L, "resource", "0", "datavertype", "1");
        Map<String, Object> param = new HashMap<>();
        // Global person 31 belongs to employee 21, so this param targets file 41.
        param.put("globalPersonId", 31L);
        param.put("cadrecategory", 12L);
        param.put("age", 60);

        // The param has no position key, so the current position is cleared.
        new CadreFileDomainServiceImpl().modifyCadreFile(Collections.singletonList(param));

        DynamicObject file = EntityStore.find("soebs_cadrefile", 41L);
        assertEquals(12L, file.getLong("cadrecategory"));
        assertEquals(60, file.getInt("age"));
        // 未传岗位时清空岗位
        assertNull(file.get("position"));
        // The change is also kept as a history row with the new category.
        assertTrue(versions(41L).stream().anyMatch(v -> v.getLong("cadrecategory") == 12L));
        // the preset rule, category grade descending: grade 10 comes after 20; user numbers are laid anew
        assertEquals(2, file.getInt("rulesortnum"));
        assertEquals(1, file.getInt("usersortnum"));
        assertEquals(1, EntityStore.find("soebs_cadrefile", 42L).getInt("rulesortnum"));
        // The snapshot of the old version is no longer marked latest.
        assertEquals("0", EntityStore.find("soebs_cadrefilesnap", 51L).getString("latestver"));
        DynamicObject form = EntityStore.find("soebs_appediform", 61L);
        assertEquals(41L, form.getLong("cadrefileid"));
        assertEquals(12L, form.getLong("cadrecategory"));
        assertEquals(7L, form.getLong("manageorg"));
        // The cleared position reaches the form and reads back as 0.
        assertEquals(0L, form.getLong("position"));
    }

    @Test
    void updateCadreAloneFieldCopiesPersonDataToEveryVersion() {
        // Dates are relative to now, so the test does not depend on the day it runs.
        Date birthday = monthsFromNow(-600);
        Date joined = monthsFromNow(-360);
        row("hrpi_employee", "id", 21L, "age", 51, "birthday", birthday, "assignment", 23L);
        row("hrpi_assignment", "id", 23L, "employee", 21L);
        row("hrpi_perserlen", "id", 24L, "employee", 21L, "assignment", 23L, "joinworktime", joined);
        // Two education rows for employee 21, only one of them flagged as the highest degree.
        row("hrpi_pereduexp", "id", 25L, "employee", 21L, "edunature", 1010L, "ishighestdegree", true);
        row("hrpi_pereduexp", "id", 26L, "employee", 21L, "edunature", 1020L, "ishighestdegree", false);

        new CadreFileDomainServiceImpl().updateCadreAloneField(Collections.singletonList(31L));

        // Both the current file and its history version receive the person data.
        for (long id : new long[]{41L, 141L}) {
            DynamicObject file = EntityStore.find("soebs_cadrefile", id);
            assertEquals(51, file.getInt("age"));
            assertEquals(birthday, file.getDate("birthday"));
            assertEquals(joined, file.getDate("beginservicedate"));
        }
        // File 42 belongs to another person and keeps its own age.
        assertEquals(40, EntityStore.find("soebs_cadrefile", 42L).getInt("age"));
        // The cadre highest-degree flag follows the person's own highest-degree flag here.
        assertTrue(EntityStore.find("hrpi_pereduexp", 25L).getBoolean("iscadrehighestdegree"));
        assertFalse(EntityStore.find("hrpi_pereduexp", 26L).getBoolean("iscadrehighestdegree"));
    }

    @Test
    void updateCadreAloneFieldDecidesTheHighestDegreePerPerson() {
        row("hrpi_pereduexp", "id", 25L, "employee", 21L, "edunature", 1010L, "ishighestdegree", true);
        row("hrpi_pereduexp", "id", 26L, "employee", 22L, "edunature", 1010L, "ishighestdegree", true);

        new CadreFileDomainServiceImpl().updateCadreAloneField(List.of(31L, 32L));

        assertTrue(EntityStore.find("hrpi_pereduexp", 25L).getBoolean("iscadrehighestdegree"));
        assertTrue(EntityStore.find("hrpi_pereduexp", 26L).getBoolean("iscadrehighestdegree"));
    }
}
