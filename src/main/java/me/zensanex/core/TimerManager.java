/*
 * Runs per-key countdowns kept in one static map and ticked once a second by a single shared
 * java.util.Timer. Each tick is posted to the Handler made in schedule, so map updates and
 * callbacks run on the calling thread, which needs a Looper. A tick decrements the entry's
 * seconds, reports a percentage of max, and at zero calls onFinish. pauseTimer and finishTimer
 * only set flags that the next tick acts on, and schedule resumes a paused entry.
 */
package me.zensanex.core;

import android.os.Handler;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {
    private final static String TAG = TimerManager.class.getSimpleName();
    private final static Timer TIMER = new Timer();
    private static final HashMap<String, ZensanexTimerValue> timerMap = new HashMap<String, ZensanexTimerValue>();

    public static void schedule(ITimerCallback callback, String key, long max, long value, ICallback listener) {
        final Handler uiHandler = new Handler();

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimer(key, max);
                    }
                });

            }

            private void updateTimer(String timerKey, long max) {
                ZensanexTimerValue timerValue = timerMap.get(timerKey);
                if (timerValue == null || timerValue.task != this) {
                    // The entry was removed or replaced; this task no longer owns the key.
                    cancel();
                } else {
                    long seconds = timerValue.seconds;
                    if (seconds > 0) {
                        // A paused entry stops its task and clears started, which lets a later
                        // schedule call start a new task for it.
                        if(timerValue.aborted) {
                            timerValue.started = false;
                            timerMap.put(timerKey, timerValue);
                            cancel();
                        } else {

                            long newSeconds = seconds - 1;
                            // Progress is newSeconds as a percentage of max. With max 10 and 10
                            // seconds left, the first tick reports 9 and 90.
                            timerValue.callback.setTimeProgress(timerKey, newSeconds, (byte) (100f * ((float) newSeconds / (float) max)));
                            timerValue.seconds = newSeconds;
                            timerMap.put(timerKey, timerValue);

                        }

                    } else {
                        cancel();
                        // An entry ended by finishTimer arrives here aborted, so it reports its
                        // remaining progress instead of calling onFinish.
                        if (!timerValue.aborted) {
                            // onFinish and progress go to whatever listener and callback the entry holds now.
                            timerValue.listener.onFinish();
                        } else {
                            timerValue.callback.setTimeProgress(timerKey, seconds, (byte) (100f * ((float) seconds / (float) max)));
                        }

                        // The entry then stays in the map as finished, with seconds 0 and aborted
                        // set, until removeTimer or resetMap drops it.
                        timerValue.started = false;
                        timerValue.aborted = true;
                        timerValue.seconds = 0;
                        timerMap.put(timerKey, timerValue);
                    }
                }
            }
        };

        // A key already mapped, even a finished one, never gets a second entry. A finished key
        // must be removed before it can count down again.
        if (!timerMap.containsKey(key)) {
            // start a new timer
            ZensanexTimerValue timerValue = new ZensanexTimerValue(callback, value);
            timerValue.started = true;
            timerValue.listener = listener;
            timerValue.task = timerTask;
            timerMap.put(key, timerValue);
            // The first report uses max and 100 before any tick, while the countdown itself starts
            // from value. The period of 1000 ms with no delay makes the first tick run at once.
            callback.setTimeProgress(key, max, (byte) 100);
            TIMER.scheduleAtFixedRate(timerTask, 0, 1000);

        } else {
            // update existing timer
            ZensanexTimerValue timerValue = timerMap.get(key);
            timerValue.listener = listener;
            long seconds = Math.max(timerValue.seconds - 1, 0);
            // Reports one second less than stored, the value the next tick will reach, never below zero.
            callback.setTimeProgress(key, seconds, (byte) (100f * ((float) seconds / (float) max)));

            if (seconds > 0) {
                // update to new callback reference
                timerValue.callback = callback;
                timerMap.put(key, timerValue);
            }

            if (timerValue.aborted && timerValue.seconds > 0) {
                // remove abort status and start again
                timerValue.aborted = false;
                // If a pause happened but the old task has not ticked yet, started is still true.
                // No second task is scheduled then, and the old one keeps counting now that
                // aborted is cleared.
                if(!timerValue.started) {
                    timerValue.started = true;
                    timerValue.task = timerTask;
                    TIMER.scheduleAtFixedRate(timerTask, 0, 1000);
                }
                // set new value and persist
                timerMap.put(key, timerValue);
            }
        }
    }

    /**
     * Marks the entry done without stopping its task directly. The next tick sees zero seconds,
     * cancels, and reports progress rather than calling onFinish because aborted is set.
     */
    public static void finishTimer(String key) {
        ZensanexTimerValue timerValue = timerMap.get(key);
        if(timerValue != null) {
            // finish timer in map
            timerValue.seconds = 0;
            timerValue.aborted = true;
            timerMap.put(key, timerValue);
        }
    }

    /**
     * A task still scheduled for this key then finds no entry it owns and cancels itself; a later schedule
     * call starts a fresh timer.
     */
    public static void removeTimer(String key) {
        ZensanexTimerValue timerValue = timerMap.get(key);
        if(timerValue != null) {
            // remove timer of key from map
            timerMap.remove(key);
        }
    }

    /**
     * True for an entry that ended by itself or through finishTimer. False for unknown keys,
     * paused entries with time left, and running ones.
     */
    public static boolean isFinishTimer(String key) {
        ZensanexTimerValue timerValue = timerMap.get(key);
        return timerValue != null && timerValue.aborted && timerValue.seconds <= 0;
    }

    public static void pauseTimer(String key) {
        ZensanexTimerValue timerValue = timerMap.get(key);
        if(timerValue != null) {
            if(!timerValue.aborted) {
                timerValue.aborted = true;
                timerMap.put(key, timerValue);
            }
        }
    }

    /**
     * True only for a known key whose entry is finished or paused; false while it is running or
     * absent.
     */
    public static boolean isStartedForId(String key) {
        return timerMap.containsKey(key) && (timerMap.get(key).seconds <= 0 || timerMap.get(key).aborted);
    }

    /**
     * Tasks still scheduled then find no entry and cancel on their next tick.
     */
    public static void resetMap() {
        timerMap.clear();
    }

    private static class ZensanexTimerValue {

        private boolean started;
        private boolean aborted;
        private long seconds;
        private ITimerCallback callback;
        private ICallback listener;
        private TimerTask task;

        private ZensanexTimerValue(ITimerCallback callback, long seconds) {
            this.callback = callback;
            this.seconds = seconds;
        }
    }

}
