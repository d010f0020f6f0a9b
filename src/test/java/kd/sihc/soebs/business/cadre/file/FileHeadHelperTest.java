/*
 * Checks FileHeadHelper.getFileRelationInfo for org 900 and position relation 501. The superiors
 * it reports must be those whose superior relation was in force when relation 501 began. The heads
 * it reports must be the org's main-charge relations that have not ended.
 */
package kd.sihc.soebs.business.cadre.file;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.sdk.hr.hspm.common.model.FileRelationModel;

class FileHeadHelperTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        // the cadre's position relation started 24 months ago; its superior changed 12 months ago
        row("hrpi_empposorgrel", "id", 501L, "employee", 11L, "adminorg", 900L, "startdate", monthsFromNow(-24));
        row("hrpi_empposorgrel", "id", 502L, "employee", 12L, "adminorg", 901L, "startdate", monthsFromNow(-60));
        row("hrpi_empposorgrel", "id", 503L, "employee", 13L, "adminorg", 901L, "startdate", monthsFromNow(-60));
        // Superior relation 1 ran from 36 to 12 months ago, so it covers 501's start 24 months
        // ago; relation 2 began only 12 months ago, so 502 is the single superior expected.
        row("hrpi_empsuprel", "id", 1L, "empposorgrel", 501L, "superior", 502L,
                "startdate", monthsFromNow(-36), "enddate", monthsFromNow(-12));
        row("hrpi_empsuprel", "id", 2L, "empposorgrel", 501L, "superior", 503L, "startdate", monthsFromNow(-12));
        // heads of org 900: one current, one whose charge has ended
        row("hrpi_empposorgrel", "id", 504L, "employee", 14L, "adminorg", 900L, "ismaincharge", true,
                "startdate", monthsFromNow(-30));
        // Relation 505 ended 2 months ago, which leaves 504 as the only current head.
        row("hrpi_empposorgrel", "id", 505L, "employee", 15L, "adminorg", 900L, "ismaincharge", true,
                "startdate", monthsFromNow(-40), "enddate", monthsFromNow(-2));
    }

    @Test
    void superiorsAsOfTheRelationStartAndCurrentHeads() {
        FileRelationModel model = FileHeadHelper.getFileRelationInfo(900L, 501L);

        List<Map<String, Object>> superList = model.getSuperList();
        assertEquals(1, superList.size());
        // The superior map carries the superior's position-relation id (502) under
        // "empposorgrel.id", not an employee id.
        assertEquals(502L, superList.get(0).get("empposorgrel.id"));
        List<Map<String, Object>> heads = model.getDepChargeInfoList();
        assertEquals(1, heads.size());
        // Heads give their position-relation id under "empposrel".
        assertEquals(504L, heads.get(0).get("empposrel"));
    }
}
