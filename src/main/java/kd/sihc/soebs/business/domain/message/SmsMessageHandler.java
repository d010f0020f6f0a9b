/*
 * Sends SMS or email notices through MessageCenterServiceHelper, either one at a time or as a
 * batch. Each message starts from the MessageInfo returned by constructMsgInfoGeneralField. It is
 * marked as a notice on the request's own channel number and gets the single receiver phone under
 * the "phone" key of the request's custom parameters. The batch path also builds one MsgRecordDTO
 * per request, sends all messages in one call, and passes the records with the service result to
 * returnDataHandle before returning them.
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

/**
 * @desription 短信、邮箱消息发送处理类
 */
public class SmsMessageHandler implements MessageHandler{

    private static final Log logger = LogFactory.getLog(SmsMessageHandler.class);

    @Override
    public Long sendMessage(MessageContentDO messageContentDO) {
        // The channel number is both the notify type and the logged value, so the request alone
        // picks the delivery channel.
        String channelNumber = messageContentDO.getChannelNumber();
        logger.info("send SMS message, channel:{}", channelNumber);
        MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
        message.setType("notice");
        message.setNotifyType(channelNumber);
        // 邮箱、短信接收人
        List<String> phones = new ArrayList<>(10);
        phones.add(messageContentDO.getReceiverPhone());
        // The request's own map is reused, not copied, so the caller's custom parameters gain the
        // "phone" entry. A null map is replaced by a new one stored back on the request.
        Map<String, Object> map = messageContentDO.getCustomParams();
        if (map == null) {
            map = new HashMap<>();
            messageContentDO.setCustomParams(map);
        }
        map.put("phone", phones);
        message.setParams(map);
        // 发送消息
        Long msgId = MessageCenterServiceHelper.sendMessage(message);
        logger.info("SMS messageId:{}, channel:{}", msgId, channelNumber);
        return msgId;

    }

    @Override
    public List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs) {
        logger.info("send SMS message batch, size:{}", messageContentDOs.size());
        List<MessageInfo> messageInfos = new ArrayList<>(messageContentDOs.size());
        List<MsgRecordDTO> msgRecordDTOs = new ArrayList<>(messageContentDOs.size());
        // An empty list returns here, so no batch call is made to the message service.
        if (messageContentDOs.size() == 0) {
            return msgRecordDTOs;
        }
        for (MessageContentDO messageContentDO : messageContentDOs) {
            String channelNumber = messageContentDO.getChannelNumber();
            MessageInfo message = constructMsgInfoGeneralField(messageContentDO);
            MsgRecordDTO msgRecordDTO = constructMsgRecord(messageContentDO);
            message.setType("notice");
            message.setNotifyType(channelNumber);
            // 邮箱、短信接收人
            List<String> phones = new ArrayList<>(10);
            phones.add(messageContentDO.getReceiverPhone());
            Map<String, Object> map = messageContentDO.getCustomParams();
            if (map == null) {
                map = new HashMap<>();
                messageContentDO.setCustomParams(map);
            }
            map.put("phone", phones);
            message.setParams(map);

            messageInfos.add(message);
            msgRecordDTO.setMsgID(message.getId());
            // Records are added in input order, one per request, each with the channel taken from
            // its own request.
            msgRecordDTO.setSendChannel(channelNumber);
            msgRecordDTOs.add(msgRecordDTO);
        }
        // 发送消息
        Map<String, Object> stringObjectMap = MessageCenterServiceHelper.batchSendMessages(messageInfos);
        logger.info("SMS batchSend result:{}", stringObjectMap);
        // 更新消息发送记录表
        returnDataHandle(msgRecordDTOs,stringObjectMap);
        return msgRecordDTOs;

    }
}
