/*
 * Result of an OCR or face-detection call: a success flag and a failure message.
 */
package kd.sihc.soebs.common.entity.ocr;

/**
 * OCR 识别/人脸检测结果
 */
public class AlgoResultData {

    /**
     * 是否识别成功
     */
    private boolean success;

    /**
     * 失败原因
     */
    private String errorMsg;

    /**
     * success is a primitive, so a new instance reports failure until setSuccess(true) is called.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
