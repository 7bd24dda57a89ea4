/*
 * Runs Runnable tasks on a ThreadPoolExecutor whose waiting tasks are held in a
 * PriorityObjectBlockingQueue, and adds a busy check and a guarded core-size setter. The pool
 * keeps poolSize core threads and may grow to 256. Threads above the core count exit after one
 * idle second. Every instance shares one thread factory, so thread names count up across all
 * executors.
 */
package com.alvetro.niuwa.common.util.xutils.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityExecutor implements Executor {

    private static final int DEFAULT_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 256;
    private static final int KEEP_ALIVE_SECONDS = 1;

    /**
     * The counter is static, so a second executor's first thread continues the numbering, for
     * example "PriorityExecutor #6" after five threads were already made.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "PriorityExecutor #" + threadNumber.getAndIncrement());
        }
    };

    private final BlockingQueue<Runnable> queue = new PriorityObjectBlockingQueue<Runnable>();
    private final ThreadPoolExecutor executor;

    public PriorityExecutor(int poolSize) {
        // ThreadPoolExecutor throws IllegalArgumentException for a negative poolSize or one above
        // MAX_POOL_SIZE.
        executor = new ThreadPoolExecutor(
                poolSize,
                MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                queue,
                THREAD_FACTORY);
    }

    public PriorityExecutor() {
        this(DEFAULT_POOL_SIZE);
    }

    public int getCorePoolSize() {
        return executor.getCorePoolSize();
    }

    public void setCorePoolSize(int corePoolSize) {
        // Zero and negative sizes are ignored, so the previous core size stays.
        if (corePoolSize > 0) {
            executor.setCorePoolSize(corePoolSize);
        }
    }

    public boolean isBusy() {
        // With a core size of 5, five running tasks already count as busy, even though the pool
        // may still start extra threads.
        return executor.getActiveCount() >= executor.getCorePoolSize();
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
