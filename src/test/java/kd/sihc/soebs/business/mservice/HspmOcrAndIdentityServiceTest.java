/*
 * Checks the OCR and identity services obtained through their getInstance factories. OCR and face
 * detection report failure with a licence message, and identity numbers are validated by country.
 */
package kd.sihc.soebs.business.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.common.entity.ocr.AlgoResultData;

class HspmOcrAndIdentityServiceTest {

    @Test
    void ocrIsRefusedForWantOfALicence() {
        // The image is a PNG data URI wrapping a small JSON text; both the card and the face call
        // are expected to fail on it.
        String image = "data:image/png;base64," + Base64.getEncoder().encodeToString("{\"faces\":1}".getBytes(StandardCharsets.UTF_8));

        AlgoResultData card = IHspmOcrService.getInstance().distinguishOcrImage(image, "front", "idcard");
        AlgoResultData face = IHspmOcrService.getInstance().detectFaceImage(image);

        assertFalse(card.isSuccess());
        assertEquals("未获取OCR识别许可，无法识别。", card.getErrorMsg());
        assertFalse(face.isSuccess());
    }

    @Test
    void identityNumbersAreCheckedByTheirCountry() {
        IHspmIdentityService identity = IHspmIdentityService.getInstance();

        // The two CN numbers differ only in the final character, the check digit of the 18-digit
        // mainland identity number, so only one of them can pass.
        assertTrue(identity.validIdentityCardNo(1L, "CN", "11010519491231002X"));
        assertFalse(identity.validIdentityCardNo(1L, "CN", "110105194912310021"));
    }
}
