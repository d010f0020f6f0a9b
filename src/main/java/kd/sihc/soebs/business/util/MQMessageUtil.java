/*
 * Publishes a string payload to the named queue, with "sihc" as the first argument, and logs any
 * exception instead of rethrowing it.
 */
package kd.sihc.soebs.business.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

/**
 * MQ消息工具类
 */
public class MQMessageUtil {

    private static final Log LOG = LogFactory.getLog(MQMessageUtil.class);

    public static void sendMQMessage(String queueName, String params) {
        try {
            HRProducerServiceHelper.publish("sihc", queueName, params);
        } catch (Exception ex) {
            // Callers get no signal when publishing fails.
            LOG.error("MQMessageUtil.sendMQMessage error", ex);
        }
    }
}
