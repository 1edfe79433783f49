/*
 * Declares a public class that has no fields or methods.
 */
package me.zensanex.core;

public class UIHelper {
}
