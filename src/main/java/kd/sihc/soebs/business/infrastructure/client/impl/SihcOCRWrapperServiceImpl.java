/*
 * Reaches OcrService in the ai cloud's cvp app. The license check sends the fixed group AI_CVP_LIC
 * with null template numbers. Image recognition passes the caller's argument array unchanged. The
 * license check logs its input and result and turns any exception into false.
 */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Arrays;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sihc.soebs.business.infrastructure.client.IOCRWrapperService;

public class SihcOCRWrapperServiceImpl implements IOCRWrapperService {

    private static final Log LOG = LogFactory.getLog(SihcOCRWrapperServiceImpl.class);
    private static final String[] OCR_LICENSE_GROUP = {"AI_CVP_LIC"};
    @Override
    public Boolean checkCVPLicense() {
        return checkOcrLicense8(OCR_LICENSE_GROUP, null);
    }

    @Override
    public String distinguishOcrImage(Object[] params) {
        // params is used directly as the remote argument array, so the caller decides its length
        // and order.
        return (String) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService",
                "distinguishOcrImage", params);
    }

    private boolean checkOcrLicense8(String[] groupNumbers, String[] templateNumbers) {
        LOG.info("OCRWrapperServiceImpl.checkOcrLicense8 groupNumbers|{},templateNumbers|{}", Arrays.toString(groupNumbers), Arrays.toString(templateNumbers));

        try {
            // The cast unboxes the reply, so a null reply throws NullPointerException, which the
            // catch below turns into false.
            boolean checkResult = (boolean) DispatchServiceHelper.invokeBizService("ai", "cvp", "OcrService", "checkCVPLicense8", new Object[]{groupNumbers, templateNumbers});
            LOG.info("OCRWrapperServiceImpl.checkOcrLicense8 checkResult {}", checkResult);
            return checkResult;
        } catch (Exception e) {
            LOG.error("OCRWrapperServiceImpl checkCVPLicense8 error.", e);
            // Any failure, such as an unreachable service or a reply of the wrong type, is
            // reported as not licensed rather than propagated.
            return false;
        }
    }

}
