/*
 * Holds one processing record: the date, type, result, handling opinion and impact period, written
 * and read through plain accessors with no checks.
 */
package kd.sihc.soebs.common.constants.cadre;

import java.util.Date;

/**
 * 处分信息Dto：一条组织处理或提醒函询记录
 */
public class CadreFileProcessDto {

    private Date processingDate;

    private String processingType;

    private String processingResult;

    private String handleOpi;

    /**
     * A primitive int, so an unset period reads as 0 while the other fields read as null; its unit
     * is not fixed here.
     */
    private int impactPeriod;

    public Date getProcessingDate() {
        return processingDate;
    }

    /**
     * Stores the Date reference given, so later changes to that Date object also change this
     * record.
     */
    public void setProcessingDate(Date processingDate) {
        this.processingDate = processingDate;
    }

    public String getProcessingType() {
        return processingType;
    }

    public void setProcessingType(String processingType) {
        this.processingType = processingType;
    }

    public String getProcessingResult() {
        return processingResult;
    }

    public void setProcessingResult(String processingResult) {
        this.processingResult = processingResult;
    }

    public String getHandleOpi() {
        return handleOpi;
    }

    public void setHandleOpi(String handleOpi) {
        this.handleOpi = handleOpi;
    }

    public int getImpactPeriod() {
        return impactPeriod;
    }

    public void setImpactPeriod(int impactPeriod) {
        this.impactPeriod = impactPeriod;
    }
}
