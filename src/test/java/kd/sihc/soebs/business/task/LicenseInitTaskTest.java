/*
 * Runs LicenseInitTask with one effective cadre file (business status 1) and one with status -1,
 * while capturing System.err to read the logged licence answer. The expected log shows a refused
 * update of the used count. No certificate detail rows are expected to be written.
 */
package kd.sihc.soebs.business.task;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.EntityStore;

class LicenseInitTaskTest {

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void recountOfEffectiveFilesIsRefused() {
        row("hrpi_employee", "id", 21L, "globalperson", 31L);
        row("hrpi_employee", "id", 22L, "globalperson", 32L);
        row("soebs_cadrefile", "id", 41L, "iscurrentversion", true, "businessstatus", "1", "datastatus", "1", "employee", 21L);
        row("soebs_cadrefile", "id", 42L, "iscurrentversion", true, "businessstatus", "-1", "datastatus", "1", "employee", 22L);

        // System.err is restored in finally, so a task that throws does not leave later tests
        // writing into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            new LicenseInitTask().execute(RequestContext.get(), new HashMap<>());
        } finally {
            System.setErr(err);
        }

        // The expected text includes the count (1), which matches the single file in business
        // status 1, and the forbidden result.
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("updateUsedCertCount return:CertResDTO{success=false, "
                + "message=No licence is granted for SOEBS_APPID/soebs_cadrefile (1)., result=forbidden}"));
        assertTrue(EntityStore.rows("soebs_certdetail").isEmpty());
    }
}
