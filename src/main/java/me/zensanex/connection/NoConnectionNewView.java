/*
 * A no-connection popup laid out just below the status bar and, when one is showing, the action
 * bar. Touching its label dismisses it. The Context constructor builds it through init: it
 * inflates the layout, sets the label font, computes the top padding and sets the tag. show and
 * close then find the popup by that tag, the same way InternetConnectionView does.
 */
package me.zensanex.connection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.base.NetworkConnectivityActivity;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class NoConnectionNewView extends RelativeLayout implements View.OnTouchListener {

    /**
     * The simple class name differs from InternetConnectionView's tag, so lookups for one banner
     * never match the other.
     */
    private static final String TAG = NoConnectionNewView.class.getSimpleName();

    TextView labelTextView;


    public NoConnectionNewView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.no_connection_popup, this);
        labelTextView = (TextView) findViewById(R.id.no_connection_label);
        labelTextView.setTypeface(Fonts.helveticaNeueLight);
        // Example: a 24 px status bar and a showing 56 px action bar give a top padding of 80 px.
        // A hidden action bar adds 0.
        int topPadding = ScreenUtils.getStatusBarHeight();
        // The action bar height is only added when the context is a NetworkConnectivityActivity
        // whose action bar is non-null. Any other context is padded by the status bar alone.
        if (getContext() instanceof NetworkConnectivityActivity && ((NetworkConnectivityActivity) getContext()).getActionBar() != null) {
            topPadding += ((NetworkConnectivityActivity) getContext()).getActionBar().isShowing() ? ScreenUtils.getActionBarHeight(getContext()) : 0;
        }
        setPadding(0, topPadding, 0, 0);

        setTag(TAG);
        // Only the label listens, so touches elsewhere on the popup leave it open.
        labelTextView.setOnTouchListener(this);
    }

    public NoConnectionNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoConnectionNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(ViewGroup view) {
        if (view != null && this.getParent() == null) {
            View noConnectionView = view.findViewWithTag(TAG);
            // A view with the same tag already in the group is made visible rather than adding a
            // second popup.
            if (noConnectionView == null) {
                view.addView(this);
            } else {
                noConnectionView.setVisibility(VISIBLE);
            }
        }
    }

    public void close() {
        if (getParent() != null) {
            View view = ((ViewGroup) getParent()).findViewWithTag(TAG);
            if (view != null) {
                ((ViewGroup) getParent()).removeView(view);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        close();
        // Returning true consumes each touch event, so the label handles the whole gesture. The
        // close calls after the first find no parent and do nothing.
        return true;
    }
}
