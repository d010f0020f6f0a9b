/*
 * Drives SIHCBizCommConsumer.consumeMessage with workflow-style maps and records each ack or deny
 * through a recording MessageAcker. Each test checks that exactly one of the two happens per
 * message. Only bill 61 of soecadm_appremreg is seeded, so bill 99 stands for a bill the consumer
 * cannot find.
 */
package kd.sihc.soebs.business.mq;

import static kd.sihc.soebs.test.Rows.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mq.MessageAcker;
import kd.bos.orm.EntityStore;

class SIHCBizCommConsumerTest {
    /**
     * JUnit 5 makes a new test instance per test method by default, so each test sees only the
     * calls its own message produced.
     */
    private final List<String> acks = new ArrayList<>();
    private final MessageAcker acker = new MessageAcker() {
        @Override
        public void ack(String messageId) {
            acks.add("ack " + messageId);
        }

        @Override
        public void deny(String messageId) {
            acks.add("deny " + messageId);
        }
    };

    @BeforeEach
    void seed() {
        EntityStore.clear();
        row("soecadm_appremreg", "id", 61L);
    }

    /**
     * Every message binds to soecadm_appremreg with fixed activity and sla values; only the bill
     * id and the instance id vary between tests.
     */
    private static Map<String, Object> message(Object billId, Object instanceId) {
        Map<String, Object> m = new HashMap<>();
        m.put("bindBizKey", "soecadm_appremreg");
        m.put("activityId", 71L);
        m.put("instanceId", instanceId);
        m.put("bizBillId", billId);
        m.put("sla", 2);
        return m;
    }

    @Test
    void acceptedMessageIsOnlyAcked() {
        new SIHCBizCommConsumer().consumeMessage(message(61L, 72L), "m1", false, acker);
        assertEquals(List.of("ack m1"), acks);
    }

    @Test
    void refusedMessageIsOnlyDenied() {
        // Bill 99 is unknown, but the instance id is present, so the message is dispatched and the
        // test expects a deny and no ack.
        new SIHCBizCommConsumer().consumeMessage(message(99L, 72L), "m2", false, acker);
        assertEquals(List.of("deny m2"), acks);
    }

    @Test
    void incompleteMessageIsNotDispatchedButAcked() {
        // With a null instance id and an unknown bill, the test still expects an ack rather than a
        // deny.
        new SIHCBizCommConsumer().consumeMessage(message(99L, null), "m3", false, acker);
        assertEquals(List.of("ack m3"), acks);
    }
}
