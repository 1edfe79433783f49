/*
 * Unit of work split into a background step and a main-thread follow-up.
 */
package me.zensanex.core.dispatch;

public interface Dispatch
{
    public void process();
    public void onComplete();
}
