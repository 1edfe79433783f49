/*
 * Deprecated work returning an object; ZensanexAsyncTaskLoader runs it in the background.
 */
package me.zensanex.core;

@Deprecated
public interface IExecutor {
    Object execute();
}
