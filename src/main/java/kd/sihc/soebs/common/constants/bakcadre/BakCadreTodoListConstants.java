package kd.sihc.soebs.common.constants.bakcadre;

/**
 * 后备干部待办常量
 */
public interface BakCadreTodoListConstants {

    /**
     * 退出类型：离职（后备干部退出类型 soecs_bcexittype 预置数据主键）
     */
    Long QUITTYPE_QUIT = 1010L;

    /**
     * 退出类型：任职（后备干部退出类型 soecs_bcexittype 预置数据主键）
     */
    Long QUITTYPE_APP = 1020L;

    /**
     * 退出类型：其他（后备干部退出类型 soecs_bcexittype 预置数据主键）
     */
    Long OTHER_TYPE = 1030L;
}
