/*
 * Submits work to the platform thread pool, named after its task type.
 */
package kd.sihc.soebs.business.thread;

import kd.bos.threads.ThreadPools;

/**
 * 统一线程池执行器
 *
 */
public class SIHCThreadExecutor {

    /**
     * 按任务类型提交任务到线程池异步执行
     *
     * @param task     任务
     * @param taskType 任务类型，其名称作为任务名
     */
    public static void execute(Runnable task, SIHCUnifiedTaskTypeEnum taskType) {
        // A null taskType throws NullPointerException here, before the pool sees the task.
        ThreadPools.executeOnce(taskType.getName(), task);
    }
}
