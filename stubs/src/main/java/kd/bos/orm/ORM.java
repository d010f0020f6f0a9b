package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the platform's ORM: only its id generator, one increasing sequence for all entities. */
public class ORM {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() * 1000L % 1_000_000_000_000L);
    private static final ORM INSTANCE = new ORM();

    public static ORM create() {
        return INSTANCE;
    }

    public long genLongId(String entity) {
        return SEQ.incrementAndGet();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = SEQ.incrementAndGet();
        }
        return ids;
    }

    public static long nextId() {
        return SEQ.incrementAndGet();
    }
}
