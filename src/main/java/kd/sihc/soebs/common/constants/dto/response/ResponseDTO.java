/*
 * Generic service reply holding a success flag, a message and a typed result, all mutable and null
 * until set.
 */
package kd.sihc.soebs.common.constants.dto.response;

/**
 * 服务返回结果
 *
 * @param <T> 结果数据类型
 */
public class ResponseDTO<T> {

    /**
     * 是否成功
     */
    private Boolean success;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 结果数据
     */
    private T result;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // Uses getClass(), so a subclass prints its own name, e.g. a CertResDTO with only success
        // set to true prints CertResDTO{success=true, message=null, result=null}; subclass fields
        // are not included.
        return getClass().getSimpleName() + "{success=" + success + ", message=" + message + ", result=" + result + "}";
    }
}
