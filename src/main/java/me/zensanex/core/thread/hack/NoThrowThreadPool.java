package me.zensanex.core.thread.hack;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.zensanex.core.utils.Logger;

/**
 * A ThreadPoolExecutor whose tasks cannot throw out of their worker: an exception a task raises
 * is logged and the worker goes on to the next task, instead of dying and crashing the app.
 */
public class NoThrowThreadPool extends ThreadPoolExecutor {
    private static final String TAG = NoThrowThreadPool.class.getSimpleName();

    public NoThrowThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                             BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    public void execute(final Runnable command) {
        super.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (Exception e) {
                    Logger.e(TAG, "Task failed: " + Log.getStackTraceString(e));
                }
            }
        });
    }
}
