// Stand-in for libVLC's org.videolan.libvlc.EventHandler: hands player events to the registered
// Handlers as Messages whose data Bundle holds the event code under "event".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

    // Event codes the players listen for.
    static final int MEDIA_PLAYER_PLAYING = 260;
    static final int MEDIA_PLAYER_PAUSED = 261;
    static final int MEDIA_PLAYER_STOPPED = 262;
    static final int MEDIA_PLAYER_TIME_CHANGED = 267;

    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Each Handler gets the event on its own thread (the main thread for the players). */
    synchronized void callEvent(int event) {
        for (Handler handler : handlers) {
            Bundle data = new Bundle();
            data.putInt("event", event);
            Message msg = Message.obtain(handler);
            msg.setData(data);
            msg.sendToTarget();
        }
    }
}
