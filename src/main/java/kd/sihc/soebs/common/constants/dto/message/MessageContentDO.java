/*
 * Describes one outgoing message: its ids and batch, title and body, the business object type and
 * ids it concerns, and the channel given by type, number and id. It also holds custom parameters,
 * the receiving user, a link, the sender and the receiver's email and phone. It is a plain holder
 * filled field by field, and nothing checks that the channel fields agree or that the address
 * matching the channel is present.
 */
package kd.sihc.soebs.common.constants.dto.message;

import java.util.List;
import java.util.Map;

/**
 * 消息内容：一条待发送的消息
 */
public class MessageContentDO {

    /**
     * 消息id
     */
    private Long msgId;

    /**
     * 消息批次id
     */
    private Long msgBatchId;

    /**
     * 消息标题
     */
    private String messageTitle;

    /**
     * 消息内容
     */
    private String messageContent;

    /**
     * 业务对象类型（表单编码）
     */
    private String boType;

    /**
     * 业务对象id
     */
    private List<Long> busObjId;

    /**
     * 渠道类型
     */
    private String channelType;

    /**
     * 渠道编码
     */
    private String channelNumber;

    /**
     * 消息渠道id
     */
    private Long msgChannelId;

    /**
     * 自定义参数
     */
    private Map<String, Object> customParams;

    /**
     * 接收人用户id
     */
    private Long systemId;

    /**
     * 消息链接
     */
    private String contentUrl;

    /**
     * 发送人名称
     */
    private String senderName;

    /**
     * 接收人邮箱
     */
    private String receiverEmail;

    /**
     * 接收人手机号
     */
    private String receiverPhone;

    public Long getMsgId() {
        return msgId;
    }

    /**
     * Ids are boxed Long, so unset ids read as null rather than 0.
     */
    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Long getMsgBatchId() {
        return msgBatchId;
    }

    public void setMsgBatchId(Long msgBatchId) {
        this.msgBatchId = msgBatchId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getBoType() {
        return boType;
    }

    public void setBoType(String boType) {
        this.boType = boType;
    }

    public List<Long> getBusObjId() {
        return busObjId;
    }

    /**
     * Stores the caller's list itself, so adding ids to that list later changes this message too.
     */
    public void setBusObjId(List<Long> busObjId) {
        this.busObjId = busObjId;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    /**
     * Channel type, number and id are independent fields, and setting one does not fill the
     * others.
     */
    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setMsgChannelId(Long msgChannelId) {
        this.msgChannelId = msgChannelId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * Keeps the given map itself, so entries the caller adds later travel with this message.
     */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Long getSystemId() {
        return systemId;
    }

    public void setSystemId(Long systemId) {
        this.systemId = systemId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    /**
     * Email and phone are stored separately and either may be null; nothing here requires the one
     * that fits the channel.
     */
    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }
}
