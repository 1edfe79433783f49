/*
 * Callback through which QrWebViewFragment reports a finished QR activation flow.
 */
package me.zensanex.activity.profile.qr;

public interface QrActivationListener {
    void onComplete();

    void onError();
}
