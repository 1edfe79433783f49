/*
 * Holds one shared NoThrowThreadPool for background tasks, with 20 core threads. It grows to 40
 * threads once its 20-slot queue is full, and extra idle threads end after 10 seconds.
 */
package me.zensanex.core.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.zensanex.core.thread.hack.NoThrowThreadPool;

public class ZensanexThreadPoolExecutor {

    private static final ThreadPoolExecutor executorPool;

    static {
        executorPool = new NoThrowThreadPool(20, 40, 10, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(20));
    }

    public static void execute(Runnable runnable){
        executorPool.execute(runnable);
    }
}
