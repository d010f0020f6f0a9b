/*
 * Consumes a queued workflow-activity message and forwards it to the onMessage operation of the
 * IActivityConsumerService business service in the sihc/soecadm app. The JSON payload is turned
 * into a map, and the activity, instance and business-bill ids, the bound business key and the sla
 * value are read from it. The message is acknowledged when the service call succeeds, or when any
 * of the four required values is missing. It is denied only when the service returns false.
 */
package kd.sihc.soebs.business.mq;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.common.util.HRJSONUtils;

public class SIHCBizCommConsumer extends HRMessageConsumer {
    private static final Log LOG = LogFactory.getLog(SIHCBizCommConsumer.class);

    private static final String ACTIVITY_ID = "activityId";
    private static final String INSTANCE_ID = "instanceId";
    private static final String BIZ_BILL_ID = "bizBillId";
    private static final String BIND_BIZ_KEY = "bindBizKey";
    private static final String SLA = "sla";

    private static final String SIHC = "sihc";
    private static final String SOEEOPT = "soeeopt";

    @Override
    public void consumeMessage(Object message, String messageId, boolean retry, MessageAcker messageAcker) {
        LOG.info(MessageFormat.format("ActivityConsumer.onMessage---start---message:{0}", message));
        Map messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(ACTIVITY_ID));
        Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));
        Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
        // sla is unboxed straight from the map value, not converted like the ids, so the payload
        // is expected to carry it as an integer.
        int sla = (int) messageObj.get(SLA);
        Object bindBizKey = messageObj.get(BIND_BIZ_KEY);

        LOG.info("generateActivityBill formId {}, activityId {}, instanceId {} , bizBillId {}",
                bindBizKey,
                activityId,
                instanceId,
                bizBillId);

        // A message lacking any of these four values skips the service call and falls through to
        // the ack below, so it is consumed without being processed.
        if (bindBizKey != null && activityId != null && instanceId != null && bizBillId != null) {

            String bizKey = String.valueOf(bindBizKey);
            boolean isSuccess = (boolean) DispatchServiceHelper.invokeBizService(SIHC, "soecadm", "IActivityConsumerService", "onMessage",
                    new Object[]{bizKey, activityId, instanceId, bizBillId, sla});

            if (!isSuccess) {
                // Denying tells the messaging layer that processing failed; the return keeps the
                // ack below from also running for the same message.
                messageAcker.deny(messageId);
                return;
            }
        }

        messageAcker.ack(messageId);
    }
}
