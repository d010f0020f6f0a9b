/*
 * Sends notice messages through the platform message center on the channel each content object
 * names. Each message is addressed to the object's system user id and carries its custom
 * parameters unchanged. The single path returns the id the message center gives back. The batch
 * path builds one message and one pending record per input in the same order, sends all messages
 * in one call, then marks as sent the records whose ids appear in the reported successes. The
 * interface's shared builders supply the common message fields and record defaults before the
 * channel fields are applied.
 */
package kd.sihc.soebs.business.domain.message;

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

public class CustomMessageHandler implements MessageHandler {

    private static final Log logger = LogFactory.getLog(CustomMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        String channelNumber = messageContentDO.getChannelNumber();
        logger.info("send Custom message, channel:{}", channelNumber);

        // construct service params
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        // Overrides the "message" type set by the shared builder; the notify type routes the
        // message to the content object's channel.
        message.setType("notice");
        message.setNotifyType(channelNumber);
        // Without a system id, this code sets no user ids on the message.
        if (messageContentDO.getSystemId() != null) {
            message.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
        }

        Map<String, Object> params = messageContentDO.getCustomParams();
        // A missing map is replaced by an empty one and written back, so the content object and
        // the message share the same map afterwards.
        if (params == null) {
            params = new HashMap<>();
            messageContentDO.setCustomParams(params);
        }
        message.setParams(params);

        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("Custom messageId:{}, channel:{}", msgId, channelNumber);
        return msgId;
    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {
        logger.info("send Custom message batch, size:{}", messageContentDOs.size());
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs = new ArrayList<>(messageContentDOs.size());
        // An empty batch returns an empty list without calling the message center.
        if (messageContentDOs.size() == 0) {
            return msgRecordDTOs;
        }

        for (MessageContentDO messageContentDO : messageContentDOs) {
            String channelNumber = messageContentDO.getChannelNumber();
            MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO = constructMsgRecord(messageContentDO);
            message.setType("notice");
            message.setNotifyType(channelNumber);
            if (messageContentDO.getSystemId() != null) {
                message.setUserIds(Collections.singletonList(messageContentDO.getSystemId()));
            }

            Map<String, Object> params = messageContentDO.getCustomParams();
            if (params == null) {
                params = new HashMap<>();
                messageContentDO.setCustomParams(params);
            }
            message.setParams(params);

            messageInfos.add(message);
            // This is the message id the builder copied from the content object; returnDataHandle
            // compares it against the reported success ids to raise the status to "1".
            msgRecordDTO.setMsgID(message.getId());
            msgRecordDTO.setSendChannel(channelNumber);
            msgRecordDTOs.add(msgRecordDTO);
        }
        Map<String, Object> stringObjectMap = MessageCenterServiceHelper.batchSendMessages(messageInfos);
        // The raw result is logged before the record statuses are derived from it.
        logger.info("Custom batchSend result:{}",stringObjectMap);
        returnDataHandle(msgRecordDTOs, stringObjectMap);
        return msgRecordDTOs;
    }
}
