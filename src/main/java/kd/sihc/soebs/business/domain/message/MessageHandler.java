/*
 * Defines the send contract each channel handler implements, plus shared helpers that handlers
 * call in order. The first builds the common message fields, the second builds a pending send
 * record, and after a batch send the third marks records as sent from the message center's result.
 * Handlers then override the type and add recipients and parameters on the message the builder
 * returns.
 */
package kd.sihc.soebs.business.domain.message;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;

public interface MessageHandler {

    /**
     * Sends one message and returns the id reported by the message center.
     */
    Long sendMessage(MessageContentDO messageContentDO);

    /**
     * Sends a batch and returns one record per input in input order, with status "1" if the result
     * reports it successful and "0" otherwise.
     */
    List<MsgRecordDTO> batchSendMessage(List<MessageContentDO> messageContentDOs);

    // extract general field
    default MessageInfo constructMsgInfoGeneralField(MessageContentDO messageContentDO) {
        MessageInfo message = new MessageInfo();

        ILocaleString title = new LocaleString();
        title.setLocaleValue(messageContentDO.getMessageTitle());
        ILocaleString content = new LocaleString();
        content.setLocaleValue(messageContentDO.getMessageContent());
        ILocaleString tag = new LocaleString();
        // The tag is a localized resource looked up by key, with the given text as its default.
        tag.setLocaleValue(ResManager.loadKDString("通知","MessageHandler_0" ,"sihc-soebs-business", new Object[0]));

        message.setId(messageContentDO.getMsgId());
        message.setEntityNumber("soefam_certificate");
        // This second call replaces the fixed entity number, so the business object type is what
        // the message carries.
        message.setEntityNumber(messageContentDO.getBoType());
        // Only the first business object id is used, cast to Long; a null list gives 0, while an
        // empty list makes get(0) throw.
        message.setBizDataId(messageContentDO.getBusObjId()!=null? (Long) messageContentDO.getBusObjId().get(0):Long.valueOf(0L));
        message.setMessageTitle(title);
        message.setMessageContent(content);
        message.setMessageTag(tag);
        // Needs a request context on the current thread; the sender is its current user.
        message.setSenderId(RequestContext.get().getCurrUserId());
        message.setType("message");
        message.setTplScene("success");
        return message;
    }

    default MsgRecordDTO constructMsgRecord(MessageContentDO messageContentDO) {
        MsgRecordDTO msgRecordDTO = new MsgRecordDTO();
        msgRecordDTO.setMsgBatchId(messageContentDO.getMsgBatchId());
        msgRecordDTO.setBizObj(messageContentDO.getBusObjId());
        msgRecordDTO.setMsgContent(messageContentDO.getMessageContent());
        // Every record starts as "0", and only returnDataHandle raises it to "1".
        msgRecordDTO.setSendStatus("0");

        return msgRecordDTO;
    }

    default void returnDataHandle(List<MsgRecordDTO> msgRecordDTOs, Map<String, Object> stringObjectMap) {
        // Expects "data" to be a map holding a list of successful message ids; if either is
        // missing, every status stays "0", and other shapes fail the casts.
        Object data = stringObjectMap.get("data");
        if(data != null) {
            Map<String, Object> data_msg = (Map<String, Object>) data;
            Object successMsgIds_obj = data_msg.get("successMsgIds");
            if(successMsgIds_obj != null){
                List<Long> successMsgIds = (List<Long>) successMsgIds_obj;
                for(MsgRecordDTO msgRecordDTO:msgRecordDTOs){
                    // Matching uses equals through contains; for example, records with ids 5 and 7
                    // and successes [7] leave 5 at "0" and set 7 to "1".
                    if(successMsgIds.contains(msgRecordDTO.getMsgID())) {
                        msgRecordDTO.setSendStatus("1");
                    }
                }
            }
        }
    }
}
