package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

/** Stand-in for the platform's MQ consumer base: the host hands each message to consumeMessage. */
public abstract class HRMessageConsumer {
    public abstract void consumeMessage(Object message, String messageId, boolean retry, MessageAcker messageAcker);
}
