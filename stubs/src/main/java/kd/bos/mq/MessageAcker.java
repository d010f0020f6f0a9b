package kd.bos.mq;

/** Stand-in for the platform's MQ acknowledger. */
public interface MessageAcker {
    void ack(String messageId);

    void deny(String messageId);
}
