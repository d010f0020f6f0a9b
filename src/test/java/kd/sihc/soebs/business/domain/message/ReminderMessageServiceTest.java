/*
 * Seeds msg_channel rows (number, category, enable) and sends MessageContentDO objects through
 * ReminderMessageService, then inspects the msg_message rows it leaves. Each message goes by
 * channel type to a handler, which fills either a params map of email addresses or phones, or a
 * list of user ids. A system notice is stored with notify type "mc" and recorded as send channel
 * "2". Messages on a disabled or unknown channel, or with a type that has no handler, are dropped.
 * batchSendMessage returns one record per accepted message, while sendMessage returns one id slot
 * per input message.
 */
package kd.sihc.soebs.business.domain.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.sihc.soebs.common.constants.dto.message.MessageContentDO;
import kd.sihc.soebs.common.constants.dto.message.MsgRecordDTO;
import kd.sihc.soebs.test.Rows;

class ReminderMessageServiceTest {

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        // Sets current user 7 for the request, so sending has a user in the context.
        RequestContext.get().setCurrUserId(7L);
        channel("email", "email", "1");
        channel("sms", "shortMsg", "1");
        channel("newsms", "newshortMsg", "1");
        channel("sysnotice", "sysnotice", "1");
        channel("app", "mobileApp", "1");
        channel("isc", "customIntegration", "1");
        // The only disabled channel; messages on it must be dropped.
        channel("wechat", "mobileApp", "0");
    }

    private static void channel(String number, String category, String enable) {
        Rows.row("msg_channel", "number", number, "name", number, "category", category, "enable", enable);
    }

    private static MessageContentDO msg(String number, String type, long user) {
        MessageContentDO msg = new MessageContentDO();
        msg.setChannelNumber(number);
        msg.setChannelType(type);
        msg.setMessageTitle("title " + number);
        msg.setMessageContent("content " + number);
        msg.setBoType("soebs_cadrefile");
        // The business object id is 500 plus the user number, so user 2's SMS carries 502.
        msg.setBusObjId(List.of(500L + user));
        msg.setSystemId(user);
        msg.setReceiverEmail("u" + user + "@mail.test");
        // The phone is the prefix followed by the user number, so user 2 gives 13800000002.
        msg.setReceiverPhone("1380000000" + user);
        return msg;
    }

    /** One message per channel type, then one on the disabled channel. */
    private static List<MessageContentDO> oneOfEach() {
        return new ArrayList<>(List.of(msg("email", "email", 1), msg("sms", "shortMsg", 2), msg("newsms", "newshortMsg", 3),
                msg("sysnotice", "sysnotice", 4), msg("app", "mobileApp", 5), msg("isc", "customIntegration", 6),
                msg("wechat", "mobileApp", 8)));
    }

    private static Map<String, DynamicObject> sentByNotifyType() {
        // toMap fails on a repeated notify type, so each test sends at most one message per type.
        return EntityStore.rows("msg_message").stream().collect(Collectors.toMap(m -> m.getString("notifytype"), m -> m));
    }

    @Test
    void batchSendReachesTheCentreAndMarksTheAcceptedRecordsSent() {
        List<MsgRecordDTO> records = ReminderMessageService.batchSendMessage(oneOfEach());

        Map<String, DynamicObject> sent = sentByNotifyType();
        // Six notify types are present, and the message on the disabled channel produced none.
        assertEquals(List.of("app", "email", "isc", "mc", "newsms", "sms"), sent.keySet().stream().sorted().collect(Collectors.toList()));
        // Address-based handlers put their receivers in params: an email list for email, and a
        // phone list for both SMS kinds.
        assertEquals(Map.of("email", List.of("u1@mail.test")), sent.get("email").get("params"));
        assertEquals(Map.of("phone", List.of("13800000002")), sent.get("sms").get("params"));
        assertEquals(Map.of("phone", List.of("13800000003")), sent.get("newsms").get("params"));
        // User-based handlers take the receiver from the system id: 4, 5 and 6 here.
        assertEquals(List.of(4L), sent.get("mc").get("userids"));
        assertEquals(List.of(5L), sent.get("app").get("userids"));
        assertEquals(List.of(6L), sent.get("isc").get("userids"));
        // The SMS row carries the title, content, business id 502 and entity number of its source
        // message.
        assertEquals("title sms|content sms|502|soebs_cadrefile", String.join("|", sent.get("sms").getString("title"),
                sent.get("sms").getString("content"), sent.get("sms").getString("bizdataid"), sent.get("sms").getString("entitynumber")));

        // Six of the seven messages were accepted; all share one batch id, are marked sent and
        // point to a stored message.
        assertEquals(6, records.size());
        Long batchId = records.get(0).getMsgBatchId();
        for (MsgRecordDTO record : records) {
            assertEquals("1", record.getSendStatus());
            assertTrue(EntityStore.find("msg_message", record.getMsgID()) != null);
            assertEquals(batchId, record.getMsgBatchId());
        }
        // Records follow input order, and the system notice is recorded as channel "2".
        assertEquals(List.of("email", "sms", "newsms", "2", "app", "isc"), records.stream().map(MsgRecordDTO::getSendChannel).collect(Collectors.toList()));
    }

    @Test
    void sendMessageAnswersOneSlotPerMessage() {
        List<MessageContentDO> messages = oneOfEach();
        // An eighth message with no channel type.
        messages.add(msg("sms", null, 9));

        List<Long> ids = ReminderMessageService.sendMessage(messages);

        // The slots of the disabled-channel message (6) and the untyped one (7) stay null, so the
        // result lines up with the input.
        assertEquals(8, ids.size());
        assertNull(ids.get(6));
        assertNull(ids.get(7));
        Map<String, DynamicObject> sent = sentByNotifyType();
        assertEquals(6, sent.size());
        // Slot 3, the system notice, holds the id of the "mc" row.
        assertEquals(ids.get(3), sent.get("mc").get("id"));
        assertEquals(List.of(4L), sent.get("mc").get("userids"));
        assertEquals(Map.of("email", List.of("u1@mail.test")), sent.get("email").get("params"));
        assertNotNull(EntityStore.find("msg_message", ids.get(0)));
    }

    @Test
    void messagesWithoutAnEnabledChannelOrAHandlerAreDropped() {
        // The channel is enabled, but its category "sms" has no handler.
        channel("sms2", "sms", "1");
        MessageContentDO noHandler = msg("sms2", "sms", 1);
        // The number matches no seeded channel.
        MessageContentDO unknownNumber = msg("fax", "shortMsg", 2);

        assertEquals(Arrays.asList(null, null), ReminderMessageService.sendMessage(List.of(noHandler, unknownNumber)));
        assertTrue(ReminderMessageService.batchSendMessage(List.of(noHandler, unknownNumber)).isEmpty());
        assertTrue(EntityStore.rows("msg_message").isEmpty());

        // Disabling every channel empties the enabled list, and then nothing is sent at all.
        EntityStore.rows("msg_channel").forEach(c -> c.set("enable", "0"));
        assertTrue(ReminderMessageService.getEnabledChannelNumbers().isEmpty());
        assertTrue(ReminderMessageService.batchSendMessage(oneOfEach()).isEmpty());
    }
}
