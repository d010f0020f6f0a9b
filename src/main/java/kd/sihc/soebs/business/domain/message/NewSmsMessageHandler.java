/*
 * Sends notice messages through the platform message center to one phone number per content
 * object, on the channel that object names. The number goes into a one-element list stored under
 * "phone" in the content object's custom parameter map, which becomes the message parameters. The
 * single path returns the message center's id. The batch path builds a message and a pending
 * record per input in order, sends them all in one call, and marks the records whose ids appear in
 * the result's success list.
 */
package kd.sihc.soebs.business.domain.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

public class NewSmsMessageHandler implements MessageHandler {
    private static final Log logger = LogFactory.getLog(NewSmsMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        String channelNumber = messageContentDO.getChannelNumber();
        logger.info("send NewSms message, channel:{}", channelNumber);

        // construct service params
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        // Replaces the builder's "message" type; no user ids are set, so the phone list is the
        // only recipient given here.
        message.setType("notice");
        message.setNotifyType(channelNumber);

        //field specific to NewSms
        List<String> phones = new ArrayList<>(10);
        phones.add(messageContentDO.getReceiverPhone());
        Map<String, Object> map = messageContentDO.getCustomParams();
        // Writing the map back means "phone" is also stored in the caller's content object,
        // replacing any earlier "phone" value.
        if (map == null) {
            map = new HashMap<>();
            messageContentDO.setCustomParams(map);
        }
        map.put("phone",phones);
        message.setParams(map);

        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("NewSms messageId:{}, channel:{}", msgId, channelNumber);
        return msgId;
    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {
        logger.info("send NewSms message batch, size:{}", messageContentDOs.size());
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs = new ArrayList<>(messageContentDOs.size());
        // An empty batch returns at once without contacting the message center.
        if(messageContentDOs.size() == 0) {
            return msgRecordDTOs;
        }

        for (MessageContentDO messageContentDO: messageContentDOs) {
            String channelNumber = messageContentDO.getChannelNumber();
            MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO = constructMsgRecord(messageContentDO);

            message.setType("notice");
            message.setNotifyType(channelNumber);

            //field specific to NewSms
            List<String> phones = new ArrayList<>(10);
            phones.add(messageContentDO.getReceiverPhone());
            Map<String, Object> map = messageContentDO.getCustomParams();
            if (map == null) {
                map = new HashMap<>();
                messageContentDO.setCustomParams(map);
            }
            map.put("phone",phones);
            message.setParams(map);

            messageInfos.add(message);
            // Copied from the message id the builder took from the content object;
            // returnDataHandle compares it with the reported success ids.
            msgRecordDTO.setMsgID(message.getId());
            msgRecordDTO.setSendChannel(channelNumber);
            msgRecordDTOs.add(msgRecordDTO);
        }

        Map<String, Object> stringObjectMap = MessageCenterServiceHelper.batchSendMessages(messageInfos);
        // The raw result is logged before the record statuses are derived from it.
        logger.info("NewSms batchSend result:{}" ,stringObjectMap);
        returnDataHandle(msgRecordDTOs, stringObjectMap);
        return msgRecordDTOs;
    }
}
