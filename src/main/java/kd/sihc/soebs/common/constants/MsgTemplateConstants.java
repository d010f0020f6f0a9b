package kd.sihc.soebs.common.constants;

/**
 * 消息模板常量
 */
public interface MsgTemplateConstants {

    /**
     * 邮件渠道主键
     */
    Long EMAIL_CHANNEL_PRIMARY_KEY = 0L;

    /**
     * 短信渠道主键
     */
    Long SMS_CHANNEL_PRIMARY_KEY = 1L;

    /**
     * 云之家（系统通知）渠道主键
     */
    Long YZJ_CHANNEL_PRIMARY_KEY = 2L;
}
