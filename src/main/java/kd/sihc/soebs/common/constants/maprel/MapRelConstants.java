package kd.sihc.soebs.common.constants.maprel;

/**
 * 映射关系常量
 */
public interface MapRelConstants {

    /**
     * 系统管理员用户id（bos_user）
     */
    Long ADMINISTRATOR_ID = 1L;
}
