package kd.sihc.soebs.business.mservice;

import kd.sihc.soebs.business.mservice.impl.HspmOcrServiceImpl;
import kd.sihc.soebs.common.entity.ocr.AlgoResultData;

public interface IHspmOcrService {

    /**
     * Each call returns a new HspmOcrServiceImpl, so nothing is held between calls made through
     * this factory.
     */
    static IHspmOcrService getInstance() {
        return new HspmOcrServiceImpl();
    }

    /**
     * OCR图像识别
     *
     * @param url  图片路径
     * @param side 成员
     */
    AlgoResultData distinguishOcrImage(String url, String side, String cardType);

    /**
     * 人脸检测
     *
     * @param url  图片base64Url
     * @return    AlgoResultData
     */
    AlgoResultData detectFaceImage(String url);


}
