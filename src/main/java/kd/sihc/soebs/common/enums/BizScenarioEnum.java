package kd.sihc.soebs.common.enums;

/**
 * Word 下载业务场景
 */
public enum BizScenarioEnum {

    /**
     * 干部履历（99版）
     */
    CADRE_RESUME_99,

    /**
     * 干部履历（15版）
     */
    CADRE_RESUME_15,

    /**
     * 任免审批表
     */
    APPOINTMENT_APPROVAL,

    /**
     * 标准表单
     */
    STD_FORM,

    /**
     * 任免记录
     */
    APPOINTMENT_RECORD
}
