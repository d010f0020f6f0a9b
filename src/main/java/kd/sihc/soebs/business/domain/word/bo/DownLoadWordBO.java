/*
 * Carries the inputs of one Word template export: the template attachment entry and name, the bill
 * it belongs to, the business scenario, whether one output holds several people, and the key/value
 * parameters to fill in. It is a plain serializable holder with getters and setters. The three
 * constructors differ only in which fields they fill. Any field a constructor skips stays null,
 * except the multi-person flag, which defaults to false.
 */
package kd.sihc.soebs.business.domain.word.bo;

import java.io.Serializable;
import java.util.List;

import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

/**
 * 模板导出入参
 */
public class DownLoadWordBO implements Serializable {
    // 序列化
    private static final long serialVersionUID = 1L;
    /**
     * word模板附件分录行ID
     */
    private Long attachTplId;
    /**
     * word模板附件名称
     */
    private String attachName;
    /**
     * 单据ID
     */
    private Long billId;
    /**
     * 业务场景
     */
    private BizScenarioEnum bizScenario;
    /**
     * 是否单份数据包含多人
     */
    private boolean multiPersonInSingle = false;
    /**
     * 单据编号
     */
    private String billNumber;
    /**
     * Word模板业务数据
     */
    private List<WordDownParam> wordDownParamList;

    /**
     * Fills every field except the multi-person flag, which keeps its default of false. The
     * parameter list is stored as the same reference that was passed in.
     */
    public DownLoadWordBO(Long attachTplId, String attachName, Long billId, String billNumber,
        List<WordDownParam> wordDownParamList, BizScenarioEnum bizScenario) {
        super();
        this.attachTplId = attachTplId;
        this.attachName = attachName;
        this.billId = billId;
        this.billNumber = billNumber;
        this.wordDownParamList = wordDownParamList;
        this.bizScenario = bizScenario;
    }

    /**
     * Same as the six-argument form, but bizScenario stays null, so readers of getBizScenario must
     * handle null.
     */
    public DownLoadWordBO(Long attachTplId, String attachName, Long billId, String billNumber,
        List<WordDownParam> wordDownParamList) {
        super();
        this.attachTplId = attachTplId;
        this.attachName = attachName;
        this.billId = billId;
        this.billNumber = billNumber;
        this.wordDownParamList = wordDownParamList;

    }

    /**
     * For exports without a bill: billId, billNumber and bizScenario stay null. This is the only
     * constructor that sets the multi-person flag.
     */
    public DownLoadWordBO(Long attachTplId, String attachName, List<WordDownParam> wordDownParamList, boolean multiPersonInSingle) {
        super();
        this.attachTplId = attachTplId;
        this.attachName = attachName;
        this.wordDownParamList = wordDownParamList;
        this.multiPersonInSingle = multiPersonInSingle;
    }

    public BizScenarioEnum getBizScenario() {
        return bizScenario;
    }

    public void setBizScenario(BizScenarioEnum bizScenario) {
        this.bizScenario = bizScenario;
    }

    public Long getAttachTplId() {
        return attachTplId;
    }

    public void setAttachTplId(Long attachTplId) {
        this.attachTplId = attachTplId;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public List<WordDownParam> getWordDownParamList() {
        return wordDownParamList;
    }

    public void setWordDownParamList(List<WordDownParam> wordDownParamList) {
        this.wordDownParamList = wordDownParamList;
    }

    /**
     * Stays false unless set by the four-argument constructor or by the setter.
     */
    public boolean isMultiPersonInSingle() {
        return multiPersonInSingle;
    }

    public void setMultiPersonInSingle(boolean multiPersonInSingle) {
        this.multiPersonInSingle = multiPersonInSingle;
    }

    @Override
    public String toString() {
        // Prints the whole parameter list through WordDownParam's own toString, so the output
        // grows with the number of parameters.
        return "DownLoadWordBO{" +
                "attachTplId=" + attachTplId +
                ", attachName='" + attachName + '\'' +
                ", billId=" + billId +
                ", billNumber='" + billNumber + '\'' +
                ", wordDownParamList=" + wordDownParamList +
                ", bizScenario=" + bizScenario +
                ", isMultiPersonInSingle=" + multiPersonInSingle +
                '}';
    }
}
