/*
 * Callback receiving a time label, milliseconds and a percentage stored in a byte.
 */
package me.zensanex.core;

public interface ITimerCallback {
    void setTimeProgress(String timeLabel, long timeMillis, byte percentTimeWorkout);
}
