package kd.hr.hbp.common.api;

/** Stand-in for the platform's API response codes: "200" is success (callers also compare with "200"). */
public enum EnumResponseCode {
    SUCCESS("200"),
    FAIL("500");

    private final String code;

    EnumResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
