/*
 * Work returning an object; DatabaseHelper.callInTransaction runs it in one transaction.
 */
package me.zensanex.core;

public interface IDelegator {
    Object delegate();
}
