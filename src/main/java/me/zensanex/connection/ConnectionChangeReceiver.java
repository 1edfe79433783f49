/*
 * Keeps the socket connection and a no-connection banner in step with network broadcasts. A
 * CONNECTED network reconnects the socket if needed, runs the offline request queue and removes
 * the banner. A broadcast flagged as no connectivity shows the banner over the activity window and
 * disconnects the socket. One banner view is built with the receiver and reused by every show and
 * close.
 */
package me.zensanex.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.core.thread.OfflineRequestQueueThread;
import me.zensanex.core.utils.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private FragmentActivity activity;
    private NoConnectionNewView connectionView;

    public ConnectionChangeReceiver(FragmentActivity activity) {
        this.activity = activity;
        this.connectionView = new NoConnectionNewView(activity);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("app", "Network connectivity change");
        if (intent.getExtras() != null) {
            // Broadcasts that carry neither a CONNECTED NetworkInfo nor the no-connectivity flag
            // (for example a CONNECTING state) fall through both branches and change nothing.
            NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                // connect is only called while the socket reports itself disconnected, so repeated
                // CONNECTED broadcasts don't call it again.
                if (!ZensanexSocketApi.isConnected()) {
                    ZensanexSocketApi.connect(ZensanexSocketApi.LISTEN_ALL);
                }
                OfflineRequestQueueThread.getInstance().runQueue();

                close();
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                show();
                if (ZensanexSocketApi.isConnected()) {
                    ZensanexSocketApi.disconnect();
                }
            }
        }
    }

    public void show() {
        // The decor view's root is used so the banner is laid over the whole window content, not
        // inside one fragment's layout.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        connectionView.show(viewGroup);
    }

    public void close() {
        connectionView.close();
    }
}
