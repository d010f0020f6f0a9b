package kd.sihc.soebs.common.constants.appointeditor;

/**
 * 任免审批表编辑常量
 */
public interface AppointEditorConstants {

    /**
     * 写入简历的学历范围（学历基础资料id）
     */
    String[] EDUCATION_RANGE = {"1010", "1020", "1030", "1040", "1050"};
}
