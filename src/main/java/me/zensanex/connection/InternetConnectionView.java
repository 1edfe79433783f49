/*
 * A closable banner that inflates a connection-message layout, sets the message font and removes
 * itself when its close button is tapped. show adds the view to a given group, or makes an
 * existing view with the same tag visible instead. close removes the tagged view from the parent
 * this view is attached to.
 */
package me.zensanex.connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Fonts;

public class InternetConnectionView extends RelativeLayout {
    private static final String TAG = "noInternetConnectionView";

    private TextView message;
    private ImageView closeBtn;

    public InternetConnectionView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Without an inflater the view stays empty and untagged, so the tag lookups in show and
        // close won't find it.
        if (inflater != null) {
            inflater.inflate(R.layout.include_connection_message, this);

            message = (TextView) findViewById(R.id.connectionLostMessage);
            message.setTypeface(Fonts.helveticaNeueMedium);

            closeBtn = (ImageView) findViewById(R.id.closeBtn);
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });

            // The fixed tag is what show and close search for, so at most one banner is added per
            // group through show.
            setTag(TAG);
        }
    }

    public void show(ViewGroup view) {
        // Does nothing while this view already has a parent, even if it was hidden there.
        if (view != null && this.getParent() == null) {
            View noConnectionView = view.findViewWithTag(TAG);
            if (noConnectionView == null) {
                view.addView(this);
            } else {
                noConnectionView.setVisibility(VISIBLE);
            }
        }
    }


    public void close() {
        if (getParent() != null) {
            // Removes whichever view with this tag the parent finds first, which is this view when
            // it is the only tagged one.
            View view = ((ViewGroup) getParent()).findViewWithTag(TAG);
            if (view != null) {
                ((ViewGroup) getParent()).removeView(view);
            }
        }
    }
}
