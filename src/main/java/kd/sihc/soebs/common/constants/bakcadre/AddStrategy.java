package kd.sihc.soebs.common.constants.bakcadre;

/**
 * 后备干部档案新增策略
 */
public enum AddStrategy {

    /**
     * 新建档案
     */
    NEW,

    /**
     * 在已有档案上新增版本
     */
    ADDVERSION
}
