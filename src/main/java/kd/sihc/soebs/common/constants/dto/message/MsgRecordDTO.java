/*
 * Records the outcome of sending one message: batch and message ids, the business objects
 * concerned, the content, the channel and whether it succeeded. Fields are plain and unchecked,
 * filled one by one through setters.
 */
package kd.sihc.soebs.common.constants.dto.message;

import java.util.List;

/**
 * 消息发送记录
 */
public class MsgRecordDTO {

    /**
     * 消息批次id
     */
    private Long msgBatchId;

    /**
     * 业务对象id
     */
    private List<Long> bizObj;

    /**
     * 消息内容
     */
    private String msgContent;

    /**
     * 发送状态（0 未成功，1 成功）
     */
    private String sendStatus;

    /**
     * 消息id
     */
    private Long msgID;

    /**
     * 发送渠道
     */
    private String sendChannel;

    public Long getMsgBatchId() {
        return msgBatchId;
    }

    public void setMsgBatchId(Long msgBatchId) {
        this.msgBatchId = msgBatchId;
    }

    public List<Long> getBizObj() {
        return bizObj;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setBizObj(List<Long> bizObj) {
        this.bizObj = bizObj;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    /**
     * The status is text: compare with "1".equals(status), which also treats a null status as not
     * successful rather than throwing.
     */
    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Long getMsgID() {
        return msgID;
    }

    public void setMsgID(Long msgID) {
        this.msgID = msgID;
    }

    public String getSendChannel() {
        return sendChannel;
    }

    public void setSendChannel(String sendChannel) {
        this.sendChannel = sendChannel;
    }
}
