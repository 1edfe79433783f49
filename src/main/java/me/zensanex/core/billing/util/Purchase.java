package me.zensanex.core.billing.util;

/**
 * An in-app purchase made through Google Play. This build never completes one (IabHelper's setup
 * always fails), so none is ever made.
 */
public class Purchase {
}
