package kd.sihc.soebs.common.constants.whitelist;

/**
 * 消息白名单常量
 */
public interface WhiteListConstants {
}
