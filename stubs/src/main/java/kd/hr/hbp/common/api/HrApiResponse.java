package kd.hr.hbp.common.api;

/**
 * Stand-in for the platform's API response: a code, an error message and the data. The
 * stand-in services build it with success(data) or fail(message).
 */
public class HrApiResponse<T> {
    private final String code;
    private final String errorMessage;
    private final T data;

    private HrApiResponse(String code, String errorMessage, T data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(EnumResponseCode.SUCCESS.getCode(), null, data);
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        return new HrApiResponse<>(EnumResponseCode.FAIL.getCode(), errorMessage, null);
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return EnumResponseCode.SUCCESS.getCode().equals(code);
    }
}
