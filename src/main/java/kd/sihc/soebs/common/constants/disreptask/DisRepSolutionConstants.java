package kd.sihc.soebs.common.constants.disreptask;

/**
 * 下发填报方案常量
 */
public interface DisRepSolutionConstants {
}
