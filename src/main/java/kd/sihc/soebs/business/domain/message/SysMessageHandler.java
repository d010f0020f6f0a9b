/*
 * Sends in-app system messages through MessageCenterServiceHelper, singly or as a batch. Each
 * MessageInfo starts from constructMsgInfoGeneralField and always uses the MC channel number as
 * its notify type, whatever channel the request names. It targets the one user given by
 * getSystemId and carries the content URL and, when non-empty, the sender name. The batch path
 * pairs each message with a MsgRecordDTO, sends all messages in one call, and passes the records
 * with the service result to returnDataHandle.
 */
package kd.sihc.soebs.business.domain.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

/**
 * @desription 系统消息发送处理类
 */
public class SysMessageHandler implements MessageHandler {

    private static final Log logger = LogFactory.getLog(SysMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        // The channel number is only logged here; delivery always goes through the MC channel set
        // below.
        String channelNumber = messageContentDO.getChannelNumber();
        logger.info("send sys message, channel:{}", channelNumber);
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        message.setNotifyType(MessageChannels.MC.getNumber());
        // 如果配置为空，则传空map
        message.setParams(messageContentDO.getCustomParams() != null
                ? messageContentDO.getCustomParams() : new HashMap<>());
        message.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
        message.setContentUrl(messageContentDO.getContentUrl());
        // When the sender name is empty, this method leaves the message's sender name as
        // constructMsgInfoGeneralField left it.
        if (!HRObjectUtils.isEmpty(messageContentDO.getSenderName())) {
            message.setMessageSenderName(messageContentDO.getSenderName());
        }
        // 发送消息
        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("sys messageId:{}, channel:{}", msgId, channelNumber);
        return msgId;

    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {

        logger.info("send sys message batch, size:{}", messageContentDOs.size());
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs = new ArrayList<>(messageContentDOs.size());
        // Returning before the loop means an empty batch never reaches the message service.
        if (messageContentDOs.size() == 0) {
            return msgRecordDTOs;
        }
        for (MessageContentDO messageContentDO : messageContentDOs) {
            MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO = constructMsgRecord(messageContentDO);
            message.setNotifyType(MessageChannels.MC.getNumber());
            // 如果配置为空，则传空map
            message.setParams(messageContentDO.getCustomParams() != null
                    ? messageContentDO.getCustomParams() : new HashMap<>());
            message.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
            message.setContentUrl(messageContentDO.getContentUrl());
            if (!HRObjectUtils.isEmpty(messageContentDO.getSenderName())) {
                message.setMessageSenderName(messageContentDO.getSenderName());
            }

            messageInfos.add(message);
            msgRecordDTO.setMsgID(message.getId());
            // Channel and status are fixed codes written for every record before the send. They
            // are not taken from the request, whose channel number is ignored for the record too.
            msgRecordDTO.setSendChannel("2");
            msgRecordDTO.setSendStatus("0");
            msgRecordDTOs.add(msgRecordDTO);
        }
        // 发送消息
        Map<String, Object> stringObjectMap = MessageCenterServiceHelper.batchSendMessages(messageInfos);
        logger.info("sys batchSend result:{}", stringObjectMap);
        // 更新消息发送记录表
        returnDataHandle(msgRecordDTOs, stringObjectMap);
        return msgRecordDTOs;
    }
}
