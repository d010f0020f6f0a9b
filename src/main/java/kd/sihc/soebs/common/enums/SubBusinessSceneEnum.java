/*
 * Maps the event-subscription sub-scene for appointment-removal relations to the entity key
 * "hrpi_appointremoverel".
 */
package kd.sihc.soebs.common.enums;

/**
 * 事件订阅子业务场景
 */
public enum SubBusinessSceneEnum {

    /**
     * 任免关系
     */
    APPOINT_REMOVE_REL("hrpi_appointremoverel");

    private final String code;

    SubBusinessSceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
