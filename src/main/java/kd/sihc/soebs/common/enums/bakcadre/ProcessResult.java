/*
 * Encodes review conclusions as code and display name, with NONE as the fallback for anything
 * unrecognized.
 */
package kd.sihc.soebs.common.enums.bakcadre;

/**
 * 考察结论（调研结论、复会结论、谈话意见、审查意见）
 */
public enum ProcessResult {

    /**
     * 无
     */
    NONE("", ""),

    /**
     * 同意
     */
    AGREE("1", "同意"),

    /**
     * 不同意
     */
    DISAGREE("0", "不同意");

    /**
     * 编码
     */
    public final String code;

    /**
     * 名称
     */
    public final String name;

    ProcessResult(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 按编码或名称取结论
     *
     * @param value 编码或名称
     * @return 结论，未知值返回 NONE
     */
    public static ProcessResult getEnum(String value) {
        // Matches either field, so "1" and "同意" both give AGREE; NONE comes first with empty code
        // and name, so an empty string returns NONE by match and null falls through to the final
        // NONE.
        for (ProcessResult result : values()) {
            if (result.code.equals(value) || result.name.equals(value)) {
                return result;
            }
        }
        return NONE;
    }
}
