package kd.sihc.soebs.common.entity.ocr;

/**
 * OCR 识别/人脸检测结果
 */
public class AlgoResultData {
}
