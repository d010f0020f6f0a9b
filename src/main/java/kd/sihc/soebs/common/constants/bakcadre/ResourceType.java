/*
 * Maps the resourceType page parameter to a constant through its key string, with each constant
 * holding one fixed key.
 */
package kd.sihc.soebs.common.constants.bakcadre;

/**
 * 页面来源类型（自定义参数 resourceType）
 */
public enum ResourceType {

    /**
     * 调研任务
     */
    SURVEY_TASK("surveytask"),

    /**
     * 调研任务名称（调研信息）
     */
    SURVEY_TASK_NAME("surveytaskname"),

    /**
     * 报审新增
     */
    REPORT_APPR_ADD("reportappradd"),

    /**
     * 推荐
     */
    RECOMMENDATION("recommendation");

    public final String key;

    ResourceType(String key) {
        this.key = key;
    }

    /**
     * 按来源标识取来源类型
     *
     * @param key 来源标识
     * @return 来源类型，未知标识返回 null
     */
    public static ResourceType getResource(String key) {
        // Scans all constants with key.equals(input), so a null input returns null without
        // throwing and matching is case-sensitive: "SurveyTask" finds nothing.
        for (ResourceType resourceType : values()) {
            if (resourceType.key.equals(key)) {
                return resourceType;
            }
        }
        return null;
    }
}
