package me.zensanex.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's event bus: posts reach the observers of their id on the main thread, and a removed observer hears nothing. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void deliversPerIdOnTheMainThreadUntilRemoved() {
        final List<String> heard = new ArrayList<>();
        NotificationCenter.Observer observer = (id, args) -> heard.add(id + ":" + args.getString("date")
                + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        NotificationCenter.defaultCenter.addObserver(10, observer);

        Bundle bundle = new Bundle();
        bundle.putString("date", "2027-01-02 10:30");
        NotificationCenter.defaultCenter.postNotification(10, bundle);
        NotificationCenter.defaultCenter.postNotification(11, bundle);
        assertEquals(0, heard.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("10:2027-01-02 10:30:true"), heard);

        NotificationCenter.defaultCenter.postNotification(10, bundle);
        NotificationCenter.defaultCenter.removeObserver(10, observer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }
}
