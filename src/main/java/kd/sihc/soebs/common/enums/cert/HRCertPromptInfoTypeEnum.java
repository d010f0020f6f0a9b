/*
 * Names the prompt levels of a license check as lowercase strings.
 */
package kd.sihc.soebs.common.enums.cert;

/**
 * 许可校验提示类型
 */
public enum HRCertPromptInfoTypeEnum {

    /**
     * 正常
     */
    NORMAL("normal"),

    /**
     * 预警（用量达到 90%）
     */
    WARNING("warning"),

    /**
     * 超发（用量达到 100%）
     */
    EXCEED("exceed"),

    /**
     * 禁止（用量达到 110%）
     */
    FORBIDDEN("forbidden");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    /**
     * getName returns the lowercase string, e.g. "warning", whereas the built-in name() returns
     * the constant name "WARNING".
     */
    public String getName() {
        return name;
    }
}
