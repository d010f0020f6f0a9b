package kd.bos.unifiedthreadpool.tasktype;

/** Stand-in for the platform's thread limit model of the unified thread pool: a limit by number of threads. */
public enum ThreadLimitedModel {
    NUMBER
}
