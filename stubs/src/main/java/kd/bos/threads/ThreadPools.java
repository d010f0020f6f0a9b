package kd.bos.threads;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Stand-in for the platform's thread pools: runs the task at once on the calling thread (so it
 * sees the caller's request context). As on a pool thread, a failure of the task is logged and
 * not passed to the caller.
 */
public class ThreadPools {
    private static final Log LOG = LogFactory.getLog(ThreadPools.class);

    public static void executeOnce(String name, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOG.error("task {} failed", name, e);
        }
    }
}
