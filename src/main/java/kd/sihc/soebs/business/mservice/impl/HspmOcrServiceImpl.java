/*
 * Exposes OCR card recognition and face detection, both routed through one private helper that
 * first checks the CVP license. Without a license it returns a failed result with a localized
 * message and never calls the recognition service. With one, it passes the argument array through
 * and parses the returned JSON into AlgoResultData.
 */
package kd.sihc.soebs.business.mservice.impl;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.infrastructure.client.IOCRWrapperService;
import kd.sihc.soebs.business.mservice.IHspmOcrService;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;

/**
 * @description OCR识别服务
 * @title: HspmOcrServiceImpl
 */
public class HspmOcrServiceImpl implements IHspmOcrService {

    private static final Log LOG = LogFactory.getLog(HspmOcrServiceImpl.class);

    @Override
    public AlgoResultData distinguishOcrImage(String url, String side, String cardType) {
        return invokeOcr(new Object[]{url, side, cardType});
    }

    @Override
    public AlgoResultData detectFaceImage(String url) {
        // Face detection uses the same wrapper call as card recognition; only the argument array
        // differs, holding just the url.
        return invokeOcr(new Object[]{url});
    }

    /**
     * 校验CVP授权后调用OCR服务，未授权时不识别
     */
    private AlgoResultData invokeOcr(Object[] params) {
        IOCRWrapperService ocrWrapperService = IOCRWrapperService.getInstance();
        // Boolean.TRUE.equals treats a null license answer the same as false, so an unknown
        // license state means no recognition.
        if (!Boolean.TRUE.equals(ocrWrapperService.checkCVPLicense())) {
            LOG.info("HspmOcrServiceImpl.invokeOcr no CVP license");
            AlgoResultData resultData = new AlgoResultData();
            resultData.setSuccess(false);
            resultData.setErrorMsg(ResManager.loadKDString("未获取OCR识别许可，无法识别。", "HspmOcrServiceImpl_0", "sihc-soebs-business"));
            return resultData;
        }
        String result = ocrWrapperService.distinguishOcrImage(params);
        return JSON.parseObject(result, AlgoResultData.class);
    }
}
