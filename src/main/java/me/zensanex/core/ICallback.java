/*
 * Callback with no arguments or result, called when some work finishes.
 */
package me.zensanex.core;

public interface ICallback {
    void onFinish();
}
