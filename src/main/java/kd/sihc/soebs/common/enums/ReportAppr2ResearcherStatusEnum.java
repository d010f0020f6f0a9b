/*
 * Maps each report-approval state to the pair of status codes given to the person under review, a
 * survey status and an approval status.
 */
package kd.sihc.soebs.common.enums;

/**
 * 报审单状态对应的考察对象状态：调研状态与审批状态
 */
public enum ReportAppr2ResearcherStatusEnum {

    /**
     * 报审单保存：调研中，暂存
     */
    SAVE("B", "A"),

    /**
     * 报审单提交生效：调研结束，已审核
     */
    SUBMITANDEFFECT("C", "C");

    /**
     * 调研状态
     */
    private final String surveryStatus;

    /**
     * 审批状态
     */
    private final String approveStatus;

    /**
     * Both codes are plain strings; SUBMITANDEFFECT uses "C" for both.
     */
    ReportAppr2ResearcherStatusEnum(String surveryStatus, String approveStatus) {
        this.surveryStatus = surveryStatus;
        this.approveStatus = approveStatus;
    }

    public String getSurveryStatus() {
        return surveryStatus;
    }

    public String getApproveStatus() {
        return approveStatus;
    }
}
