/*
 * Lists Word download outcomes with a numeric code and a fixed Chinese message: 200 for success
 * with an empty message, and 501 to 505 for the failure cases.
 */
package kd.sihc.soebs.common.enums;

/**
 * Word 下载结果
 */
public enum DownLoadResultEnum {

    /**
     * 下载成功
     */
    SUCCESS(200, ""),

    /**
     * 模板不存在
     */
    FAIL_TEMPLATE(501, "未找到下载模板。"),

    /**
     * 模板替换失败
     */
    FAIL_REPLACE(502, "模板内容替换失败。"),

    /**
     * 下载数据为空
     */
    FAIL_EMPTY_LIST(503, "下载数据为空。"),

    /**
     * 必填字段为空
     */
    FAIL_EMPTY_FIELD(504, "不能为空。"),

    /**
     * 参数校验异常
     */
    FAIL_CHECKPARAM(505, "下载参数校验异常。");

    private final int code;

    private final String errMsg;

    DownLoadResultEnum(int code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }

    public int getCode() {
        return code;
    }

    /**
     * The messages are literal strings, not loaded through ResManager like the texts in DateUtils.
     */
    public String getErrMsg() {
        return errMsg;
    }
}
