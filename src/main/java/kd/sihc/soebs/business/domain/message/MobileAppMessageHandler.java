/*
 * Sends notice messages through the platform message center on each content object's channel. Each
 * message is addressed to the object's system user id and carries its custom parameters as message
 * parameters. The single path returns the id from the message center. The batch path builds a
 * message and a pending record per input and sends them in one call. It then logs the result with
 * the messages serialized as JSON and marks as sent the records whose ids the result reports.
 */
package kd.sihc.soebs.business.domain.message;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

public class MobileAppMessageHandler implements MessageHandler {
    private static final Log logger = LogFactory.getLog(MobileAppMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        String channelNumber = messageContentDO.getChannelNumber();
        logger.info("send MobileApp message, channel:{}", channelNumber);

        // construct service params
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        // Overrides the builder's "message" type; the notify type carries the content object's
        // channel number.
        message.setType("notice");
        message.setNotifyType(channelNumber);
        // Only a non-null system id becomes the single recipient; otherwise this code sets no user
        // ids.
        if(messageContentDO.getSystemId() != null) {
            message.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
        }

        Map<String, Object> params = messageContentDO.getCustomParams();
        // A missing parameter map is created and stored back, so later changes through either the
        // content object or the message affect the same map.
        if(params == null) {
            params = new HashMap<>();
            messageContentDO.setCustomParams(params);
        }
        message.setParams(params);

        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("MobileApp messageId:{}, channel:{}", msgId, channelNumber);
        return msgId;
    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {
        logger.info("send MobileApp message batch, size:{}", messageContentDOs.size());
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs = new ArrayList<>(messageContentDOs.size());
        // Returning the empty list early skips the batch call and its logging.
        if(messageContentDOs.size() == 0) {
            return msgRecordDTOs;
        }

        for (MessageContentDO messageContentDO: messageContentDOs) {
            String channelNumber = messageContentDO.getChannelNumber();
            MessageInfo messageInfo = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO = constructMsgRecord(messageContentDO);

            messageInfo.setType("notice");
            messageInfo.setNotifyType(channelNumber);
            if(messageContentDO.getSystemId() != null) {
                messageInfo.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
            }

            Map<String, Object> params = messageContentDO.getCustomParams();
            if(params == null) {
                params = new HashMap<>();
                messageContentDO.setCustomParams(params);
            }
            messageInfo.setParams(params);

            messageInfos.add(messageInfo);
            // Read straight from the content object, which is the same value the builder set as
            // the message id, so success matching lines up with the sent messages.
            msgRecordDTO.setMsgID(messageContentDO.getMsgId());
            msgRecordDTO.setSendChannel(channelNumber);
            msgRecordDTOs.add(msgRecordDTO);
        }

        Map<String, Object> stringObjectMap = MessageCenterServiceHelper.batchSendMessages(messageInfos);
        // Serializing every message to JSON makes this log line grow with the batch size and
        // content length.
        logger.info("MobileApp batchSend result:{}，messageInfos：{}" ,stringObjectMap, JSON.toJSONString(messageInfos));
        returnDataHandle(msgRecordDTOs, stringObjectMap);
        return msgRecordDTOs;
    }
}
