package kd.sihc.soebs.common.constants.resume;

/**
 * 干部履历常量
 */
public interface CadreCVConstants {

    /**
     * 字段长度 100
     */
    Integer INT_100 = 100;

    /**
     * 字段长度 255
     */
    Integer INT_255 = 255;

    /**
     * 字段长度 500
     */
    Integer INT_500 = 500;

    /**
     * 现工作经历分录的 boid
     */
    Long LONG_ONE = 1L;
}
