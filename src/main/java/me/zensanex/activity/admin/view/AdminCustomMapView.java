package me.zensanex.activity.admin.view;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * Map shown as the header of the places list. While a finger is on the map the list is kept from
 * taking the gesture, so dragging pans the map instead of scrolling the list.
 */
public class AdminCustomMapView extends MapView {

    public AdminCustomMapView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
