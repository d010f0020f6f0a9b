package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.id.ID;
import kd.bos.orm.EntityStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the platform's message centre: keeps every message it is given as a row of
 * "msg_message" in the in-memory store (id, notifytype, type, entitynumber, bizdataid, title,
 * content, userids, senderid, params, contenturl, and the message itself under "messageinfo").
 * A message without an id is given one. It accepts every message and answers with their ids.
 */
public class MessageCenterServiceHelper {
    private static final String ENTITY = "msg_message";

    /** Keeps the message; returns its id. */
    public static Long sendMessage(MessageInfo message) {
        if (message.getId() == null) {
            message.setId(ID.genLongId());
        }
        DynamicObject row = new DynamicObject(EntityStore.type(ENTITY));
        row.set("id", message.getId());
        row.set("notifytype", message.getNotifyType());
        row.set("type", message.getType());
        row.set("entitynumber", message.getEntityNumber());
        row.set("bizdataid", message.getBizDataId());
        row.set("title", text(message.getMessageTitle()));
        row.set("content", text(message.getMessageContent()));
        row.set("userids", message.getUserIds());
        row.set("senderid", message.getSenderId());
        row.set("params", message.getParams());
        row.set("contenturl", message.getContentUrl());
        row.set("messageinfo", message);
        // The row in the in-memory store is the only effect: no user gets the message, unlike the
        // platform's message centre, which delivers it to the users it names.
        EntityStore.put(ENTITY, row);
        return message.getId();
    }

    /** Keeps every message; answers {"data": {"successMsgIds": [ids]}}. */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        List<Long> ids = new ArrayList<>(messages.size());
        for (MessageInfo message : messages) {
            ids.add(sendMessage(message));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("successMsgIds", ids);
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }

    private static String text(ILocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }
}
