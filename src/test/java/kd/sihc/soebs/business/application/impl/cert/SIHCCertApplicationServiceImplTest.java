/*
 * Checks that the licence service refuses every request when no licence rows are seeded. The count
 * check, the per-person check and the occupy call all return the same refusal shape, and each
 * refusal is fed to CertPromptUtil to confirm that it opens the forbidden form. A second test
 * covers input guards that throw, and re-signing a cert detail group.
 */
package kd.sihc.soebs.business.application.impl.cert;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

class SIHCCertApplicationServiceImplTest {

    /**
     * Two person ids are used, and the count refusal message ends with (2), which is the size of
     * this list.
     */
    private static final List<Long> PIDS = Arrays.asList(31L, 32L);

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void everyLicencePointIsRefusedAndPromptsTheForbiddenForm() {
        SIHCCertApplicationServiceImpl service = new SIHCCertApplicationServiceImpl();

        CertResDTO<String> count = service.verifyCertCount("358CTM781OMD", "soebs_cadrefile", PIDS);
        CertResDTO<String> byPid = service.verifyCertByPid("358CTM781OMD", "soebs_cadrefile", PIDS, "转交档案");
        CertResDTO<String> occupy = service.updateUsedCertCount("358CTM781OMD", "soebs_cadrefile", PIDS);

        // All three refusals must be identical in shape, so the prompt helper can treat any of
        // them the same way.
        for (CertResDTO<String> refusal : Arrays.asList(count, byPid, occupy)) {
            assertFalse(refusal.getSuccess());
            assertEquals("forbidden", refusal.getResult());
            assertNull(refusal.getPidList());
            FormShowParameter prompt = CertPromptUtil.getCertVerifyFSParameterWithRes(refusal, "转交档案", Collections.emptyMap());
            assertEquals("hbss_licover110", prompt.getFormId());
        }
        // Only the count message includes the person count; the per-person message leaves it out.
        assertEquals("No licence is granted for 358CTM781OMD/soebs_cadrefile (2).", count.getMessage());
        assertEquals("No licence is granted for 358CTM781OMD/soebs_cadrefile.", byPid.getMessage());
        // A refusal writes no cert detail rows, so nothing counts as occupied.
        assertTrue(EntityStore.rows("soebs_certdetail").isEmpty());
    }

    @Test
    void emptyPersonListIsRejectedAndRefusedGroupIsNotResigned() {
        SIHCCertApplicationServiceImpl service = new SIHCCertApplicationServiceImpl();
        // An empty person list throws a KDBizException instead of returning a refusal DTO.
        assertThrows(KDBizException.class,
                () -> service.verifyCertCount("358CTM781OMD", "soebs_cadrefile", Collections.emptyList()));
        // An empty group argument to release also throws, even though the person list is not
        // empty.
        assertThrows(KDBizException.class,
                () -> service.releaseCertByPid("358CTM781OMD", "", PIDS));

        row("soebs_certdetail", "id", 1L, "pid", 31L, "groupid", "g1", "shastr", "old");
        // Re-signing group g1 must leave the stored shastr exactly as seeded.
        new SIHCCertDomainServiceImpl().updateCertDetailShaStr("g1");
        assertEquals("old", EntityStore.find("soebs_certdetail", 1L).getString("shastr"));
    }
}
