/*
 * Runs work on a shared pool of ten threads and hands results back to the Android main thread
 * through one Handler bound to the main looper.
 */
package me.zensanex.core.dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DispatchQueue
{
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static @SuppressWarnings("FieldCanBeLocal") ExecutorService executorService = Executors.newFixedThreadPool(10);

    /**
     * Calls process method in new Thread
     * Calls onComplete method in main thread after process method completed
     *
     * @param dispatch object
     */
    public static Future<?> execute(final Dispatch dispatch)
    {
        return executorService.submit(new Runnable()
        {
            @Override
            public void run()
            {
                dispatch.process();
                // onComplete is posted only after process returns normally; if process throws, the
                // exception ends up in the returned Future and onComplete never runs.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dispatch.onComplete();
                    }
                });
            }
        });
    }

    public static void executeInMainThread(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    public static void executeInMainThread(Runnable runnable, int time)
    {
        mainHandler.postDelayed(runnable, time);
    }

    /**
     * The delay is counted on the main thread's handler; when it expires the runnable is passed to
     * the pool, so it runs off the main thread.
     */
    public static void execute(final Runnable runnable, int time)
    {
        mainHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                executorService.execute(runnable);
            }
        }, time);
    }
}
