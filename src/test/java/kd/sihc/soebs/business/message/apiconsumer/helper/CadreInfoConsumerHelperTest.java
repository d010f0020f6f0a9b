/*
 * Checks that sendMQMsg publishes one message through HRProducerServiceHelper to the soebs message
 * queue of the sihc app, with a JSON body that holds the message type and the person ids.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

class CadreInfoConsumerHelperTest {

    @BeforeEach
    void clear() {
        EntityStore.clear();
    }

    @Test
    void sendMQMsgPublishesTypeAndPersonIdsToTheSoebsQueue() {
        // Counting before the call lets the test find its own entry even if earlier tests already
        // published.
        int before = HRProducerServiceHelper.getPublished().size();

        CadreInfoConsumerHelper.sendMQMsg("quitCadreFile", Arrays.asList(1001L, 1002L));

        List<HRProducerServiceHelper.Published> published = HRProducerServiceHelper.getPublished();
        assertEquals(before + 1, published.size());
        HRProducerServiceHelper.Published message = published.get(before);
        assertEquals("sihc", message.app);
        assertEquals("kd.sihc.soebs.soebs_mq_msgs", message.queue);
        // The payload is turned into a string and parsed back, so the test pins the JSON field
        // names msgtype and msgcontent rather than a Java type.
        JSONObject json = JSON.parseObject(String.valueOf(message.message));
        assertEquals("quitCadreFile", json.getString("msgtype"));
        assertEquals(Arrays.asList(1001L, 1002L), json.getJSONArray("msgcontent").toJavaList(Long.class));
    }
}
