/*
 * Builds 64-bit ids from a millisecond offset, a data center id, a worker id and a per-millisecond
 * sequence. The last timestamp and the sequence are static and change only under the class lock,
 * so every instance in the process draws from one sequence. Ids keep increasing even when the
 * clock steps back.
 */
package kd.sihc.soebs.business.util;

/**
 * 雪花算法ID生成器
 * 41位毫秒时间戳 + 5位数据中心ID + 5位机器ID + 12位序列号
 */
public class SnowFlake {

    /**
     * 起始时间戳 2020-01-01 00:00:00 UTC
     */
    private static final long START_TIMESTAMP = 1577836800000L;

    private static final long SEQUENCE_BIT = 12L;

    private static final long WORKER_BIT = 5L;

    private static final long DATACENTER_BIT = 5L;

    /**
     * Low 12 bits set gives 4095, the largest sequence within one millisecond and the mask that
     * wraps it back to 0.
     */
    private static final long MAX_SEQUENCE = ~(-1L << SEQUENCE_BIT);

    private static final long WORKER_LEFT = SEQUENCE_BIT;

    private static final long DATACENTER_LEFT = SEQUENCE_BIT + WORKER_BIT;

    /**
     * 12 + 5 + 5 = 22 bits sit below the timestamp offset.
     */
    private static final long TIMESTAMP_LEFT = DATACENTER_LEFT + DATACENTER_BIT;

    /**
     * 同一进程内每次调用都会新建实例，时间戳与序列号按类共享，保证同一进程内ID唯一且递增
     */
    private static long lastTimestamp = -1L;

    private static long sequence = 0L;

    private final long workerId;

    private final long datacenterId;

    /**
     * @param workerId     机器ID（0-31）
     * @param datacenterId 数据中心ID（0-31）
     */
    public SnowFlake(long workerId, long datacenterId) {
        this.workerId = workerId;
        this.datacenterId = datacenterId;
    }

    /**
     * 生成下一个ID
     *
     * @return ID
     */
    public long nextId() {
        synchronized (SnowFlake.class) {
            // 时钟回拨时沿用上次时间戳继续递增序列号
            long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
            if (timestamp == lastTimestamp) {
                // Example: at sequence 4095 the next call gives 4096 & 4095 = 0, which triggers
                // borrowing the following millisecond.
                sequence = (sequence + 1) & MAX_SEQUENCE;
                // 同一毫秒内序列号用尽，借用下一毫秒
                if (sequence == 0L) {
                    timestamp = lastTimestamp + 1;
                }
            } else {
                sequence = 0L;
            }
            lastTimestamp = timestamp;
            // Worked example: an offset of 1 ms, data center 1, worker 1 and sequence 0 give
            // (1<<22)|(1<<17)|(1<<12) = 4194304 + 131072 + 4096 = 4329472.
            return (timestamp - START_TIMESTAMP) << TIMESTAMP_LEFT
                | datacenterId << DATACENTER_LEFT
                | workerId << WORKER_LEFT
                | sequence;
        }
    }
}
