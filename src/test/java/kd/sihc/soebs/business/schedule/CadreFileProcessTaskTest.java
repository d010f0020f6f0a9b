/*
 * Runs CadreFileProcessTask over three current cadre files, each with one processing record whose
 * impact period is six months. The record for employee 11 is two months old, the one for 12 is
 * seven months old, and the one for 13 lies a month ahead. The test expects only a record whose
 * period covers today to set the file's flag to 1. An expired record is expected to clear the flag
 * to null, and one not yet started leaves the flag as it was.
 */
package kd.sihc.soebs.business.schedule;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.EntityStore;

class CadreFileProcessTaskTest {

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("hrpi_employee", "id", 11L);
        row("hrpi_employee", "id", 12L);
        row("hrpi_employee", "id", 13L);
        row("soebs_cadrefile", "id", 41L, "employee", 11L, "iscurrentversion", true, "processflag", "");
        row("soebs_cadrefile", "id", 42L, "employee", 12L, "iscurrentversion", true, "processflag", "1");
        row("soebs_cadrefile", "id", 43L, "employee", 13L, "iscurrentversion", true, "processflag", "");
        row("soecs_orgprocessing", "id", 51L, "employee", 11L, "processingdate", monthsFromNow(-2), "impactperiod", 6);
        row("soecs_reminqadm", "id", 52L, "employee", 12L, "processingdate", monthsFromNow(-7), "impactperiod", 6);
        row("soecs_reminqadm", "id", 53L, "employee", 13L, "processingdate", monthsFromNow(1), "impactperiod", 6);
    }

    private static String flag(long fileId) {
        return EntityStore.find("soebs_cadrefile", fileId).getString("processflag");
    }

    @Test
    void onlyRecordsInsideTheirPeriodFlagTheFile() {
        new CadreFileProcessTask().execute(RequestContext.get(), new HashMap<>());
        assertEquals("1", flag(41L));
        // File 42 started with flag 1; its period ended a month ago (-7 + 6 = -1), so the flag is
        // expected to be removed.
        assertNull(flag(42L));
        // Record 53 lies a month in the future, so file 43 keeps its empty string rather than
        // becoming null.
        assertEquals("", flag(43L));
    }

    @Test
    void switchOffClearsEveryFlag() {
        // Config 1010 with cadrefileprocessflag false switches the processing off; every flag is
        // then expected to be null.
        row("soebs_resumeversionconfig", "number", "1010", "cadrefileprocessflag", false);
        // File 41 is seeded again with flag 1 so the switched-off run has a set flag to clear.
        row("soebs_cadrefile", "id", 41L, "processflag", "1");
        new CadreFileProcessTask().execute(RequestContext.get(), new HashMap<>());
        assertNull(flag(41L));
        assertNull(flag(42L));
    }
}
