package me.zensanex.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-process event bus. Observers register per notification id; a post reaches every
 * observer registered for its id, on the main thread, whichever thread posted it.
 */
public class NotificationCenter {

    public interface Observer {
        void didReceiveNotification(int id, Bundle args);
    }

    public static final NotificationCenter defaultCenter = new NotificationCenter();

    private final SparseArray<List<Observer>> observers = new SparseArray<List<Observer>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Adding the same observer twice for one id has no further effect.
     */
    public void addObserver(int id, Observer observer) {
        synchronized (observers) {
            List<Observer> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<Observer>();
                observers.put(id, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void removeObserver(int id, Observer observer) {
        synchronized (observers) {
            List<Observer> list = observers.get(id);
            if (list != null) {
                list.remove(observer);
                if (list.isEmpty()) {
                    observers.remove(id);
                }
            }
        }
    }

    /**
     * Posted on the main thread, delivered at once (observers may read state that the next event
     * replaces, e.g. the socket's last answer); from another thread, later through the main Looper,
     * in posting order. The observers are the ones registered at delivery time, so an observer
     * removed in between receives nothing; an observer may add or remove observers while it
     * handles the notification.
     */
    public void postNotification(final int id, final Bundle args) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                List<Observer> receivers;
                synchronized (observers) {
                    List<Observer> list = observers.get(id);
                    if (list == null) {
                        return;
                    }
                    receivers = new ArrayList<Observer>(list);
                }
                for (Observer observer : receivers) {
                    observer.didReceiveNotification(id, args);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }
}
