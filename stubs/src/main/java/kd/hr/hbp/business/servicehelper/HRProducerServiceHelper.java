package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HR MQ producer: keeps each published message (app, queue, payload) in memory,
 * in publishing order, for a test or the example to read.
 */
public class HRProducerServiceHelper {
    private static final List<Published> PUBLISHED = new ArrayList<>();

    /** One published message. */
    public static final class Published {
        public final String app;
        public final String queue;
        public final Object message;

        Published(String app, String queue, Object message) {
            this.app = app;
            this.queue = queue;
            this.message = message;
        }
    }

    public static synchronized void publish(String app, String queue, Object message) {
        PUBLISHED.add(new Published(app, queue, message));
    }

    /** A copy of the messages published so far. */
    public static synchronized List<Published> getPublished() {
        return new ArrayList<>(PUBLISHED);
    }
}
