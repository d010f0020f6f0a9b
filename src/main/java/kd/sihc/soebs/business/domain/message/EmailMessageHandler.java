/*
 * Sends notice messages through the platform message center to one email address per content
 * object, on the channel that object names. The address is wrapped in a one-element list and
 * stored under the "email" key of the content object's custom parameter map, which then becomes
 * the message parameters. The single path returns the message center's id. The batch path builds a
 * message and a pending record per input, sends them all in one call and marks as successful the
 * records whose ids the result lists.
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

public class EmailMessageHandler implements MessageHandler {
    private static final Log logger = LogFactory.getLog(EmailMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        String channelNumber = messageContentDO.getChannelNumber();
        logger.info("send Email message, channel:{}", channelNumber);

        // construct service params
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        // Replaces the "message" type from the shared builder; no user ids are set, so the address
        // in the parameters is the only recipient given here.
        message.setType("notice");
        message.setNotifyType(channelNumber);

        //field specific to Email
        List<String> emails = new ArrayList<>();
        // A null receiver email is still added, giving a one-element list that holds null.
        emails.add(messageContentDO.getReceiverEmail());
        Map<String,Object> map= messageContentDO.getCustomParams();
        // Creating and storing the map when absent means the "email" entry is also written into
        // the caller's content object, overwriting any earlier "email" value there.
        if(map == null) {
            map = new HashMap<>();
            messageContentDO.setCustomParams(map);
        }
        map.put("email", emails);
        message.setParams(map);

        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("Email messageId:{}, channel:{}", msgId, channelNumber);
        return msgId;
    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {
        logger.info("send Email message batch, size:{}", messageContentDOs.size());
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs = new ArrayList<>(messageContentDOs.size());
        // An empty batch returns at once, so batchSendMessages is not called with no messages.
        if(messageContentDOs.size() == 0) {
            return msgRecordDTOs;
        }

        for (MessageContentDO messageContentDO : messageContentDOs) {
            String channelNumber = messageContentDO.getChannelNumber();
            MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO = constructMsgRecord(messageContentDO);
            message.setType("notice");
            message.setNotifyType(channelNumber);

            //field specific to Email
            List<String> emails = new ArrayList<>();
            emails.add(messageContentDO.getReceiverEmail());
            Map<String,Object> map= messageContentDO.getCustomParams();
            if(map == null) {
                map = new HashMap<>();
                messageContentDO.setCustomParams(map);
            }
            map.put("email", emails);
            message.setParams(map);

            messageInfos.add(message);
            // Taken from the message after the builder copied the content object's msg id, so it
            // is the id checked against the success list.
            msgRecordDTO.setMsgID(message.getId());
            msgRecordDTO.setSendChannel(channelNumber);
            msgRecordDTOs.add(msgRecordDTO);
        }

        Map<String,Object> stringObjectMap = MessageCenterServiceHelper.batchSendMessages(messageInfos);
        returnDataHandle(msgRecordDTOs, stringObjectMap);
        // Logs only the count, after statuses have been updated; the raw send result is not logged
        // here.
        logger.info("Email batch sent, count:{}", messageInfos.size());
        return msgRecordDTOs;
    }
}
