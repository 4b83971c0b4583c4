/*
 * Keeps one process-wide ThreadPoolExecutor backed by a size-limited TaskQueue and submits tasks
 * to it, turning rejection into a false result instead of an exception.
 */
package com.obnoro.kangxi.framework.component.ThreadPool;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static ThreadPoolExecutor executor;

    public static void configure(int corePoolSize, int maximumPoolSize, int queueSize) {
        // Each call builds a new executor and replaces the stored one; threads above the core
        // count are reclaimed after 60 milliseconds idle.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60L,
                TimeUnit.MILLISECONDS,
                new TaskQueue<Runnable>(queueSize));
    }

    public static boolean execute(Task task) {
        // Lazily configures 5 core threads, 10 maximum and a queue of 50 when configure was never
        // called.
        if (executor == null) {
            configure(5, 10, 50);
        }
        try {
            // When the queue refuses a task, the executor starts extra threads up to the maximum
            // and rejects the task only after that.
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            // task queue is full
        }
        return false;
    }

}
