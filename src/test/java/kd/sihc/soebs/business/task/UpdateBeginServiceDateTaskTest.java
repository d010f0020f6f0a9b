/*
 * Runs UpdateBeginServiceDateTask on two current employees. Employee 11 has assignment 21 and a
 * service-length row whose join-work time is twenty years back; employee 12 has neither. The test
 * expects file 41 to take that time as beginservicedate and file 42 to stay null. The task's
 * schedule entry is expected to end with status 0.
 */
package kd.sihc.soebs.business.task;

import static kd.sihc.soebs.test.Rows.monthsFromNow;
import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.EntityStore;

class UpdateBeginServiceDateTaskTest {

    @Test
    void fillsDateFromPrimaryAssignmentAndDisablesPlan() {
        EntityStore.clear();
        // Minus 240 months is twenty years back; the Date is made once, so the stored value and
        // the expected value are equal.
        Date joined = monthsFromNow(-240);
        row("hrpi_employee", "id", 11L, "iscurrentversion", true, "datastatus", "1", "assignment", 21L);
        row("hrpi_employee", "id", 12L, "iscurrentversion", true, "datastatus", "1");
        row("hrpi_assignment", "id", 21L, "employee", 11L);
        row("hrpi_perserlen", "id", 31L, "employee", 11L, "assignment", 21L, "joinworktime", joined);
        row("soebs_cadrefile", "id", 41L, "employee", 11L, "iscurrentversion", true);
        row("soebs_cadrefile", "id", 42L, "employee", 12L, "iscurrentversion", true);

        new UpdateBeginServiceDateTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(joined, EntityStore.find("soebs_cadrefile", 41L).getDate("beginservicedate"));
        assertNull(EntityStore.find("soebs_cadrefile", 42L).getDate("beginservicedate"));
        // The schedule is looked up by its string id, and status 0 is what the test expects once
        // the plan has been disabled.
        assertEquals("0", EntityStore.find("sch_schedule", "4RF8Q=EIUFSO").getString("status"));
    }
}
