/*
 * Relays app-wide events over a LocalBroadcastManager reached through a static Context. setContext
 * must be called first; until then every method returns without doing anything. sendMessage posts
 * an intent whose action is BROADCAST_FILTER and puts the int identifier under the
 * BROADCAST_ACTION extra. registerReceiver subscribes to that same action.
 */
package me.zensanex.api.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class ZensanexBroadCast {
    /**
     * Identifier values that sendMessage can carry in the BROADCAST_ACTION extra.
     */
    public static final int UPDATE_COINS = 0x1;
    public static final int SOCKET_MESSAGE = 0x2;
    public static final int IN_APP_NOTIFICATION = 0x3;
    public static final String BROADCAST_ACTION = "broadcast_action";
    public static final String BROADCAST_FILTER = "zensanex_broadcast_receiver";
    public static Context context;

    public static void setContext(Context context) {
        ZensanexBroadCast.context = context;
    }

    public static void sendMessage(int identifier) {
        if(context != null ){
            Intent intent = new Intent(BROADCAST_FILTER);
            intent.putExtra(BROADCAST_ACTION, identifier);
            // Receivers read the socket's last answer, so each is handed on before the next frame replaces it.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        }
    }

    public static void registerReceiver(BroadcastReceiver receiver) {
        if(context != null ){
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(BROADCAST_FILTER));
        }
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        if(context != null ){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
