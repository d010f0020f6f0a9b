package kd.sihc.soebs.common.entity.ocr;

import java.util.Map;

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
     * 识别出的内容
     */
    private Map<String, Object> data;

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

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
