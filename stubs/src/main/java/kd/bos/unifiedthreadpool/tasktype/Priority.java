package kd.bos.unifiedthreadpool.tasktype;

/** Stand-in for the platform's task priority of the unified thread pool. */
public enum Priority {
    FIVE
}
