package kd.hr.hbp.common.enums.smartsearch;

import kd.hr.hbp.common.api.EnumResponseCode;

/** Stand-in for the platform's search response codes: success is the API success code. */
public enum SearchRespCodeEnum {
    SUCCESS(EnumResponseCode.SUCCESS.getCode());

    private final String code;

    SearchRespCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
