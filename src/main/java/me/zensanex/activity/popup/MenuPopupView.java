/*
 * Base view for popup menus. It inflates a caller-given layout into itself. That layout must
 * contain a linear layout with id body and a relative layout with id progressBarContainer, plus
 * arrowUp and arrowDown views if changeArrowDirection is used. Subclasses switch the arrow, cover
 * the body with the progress overlay while work runs, and keep a PopupItemListener for item
 * clicks.
 */
package me.zensanex.activity.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import me.zensanex.R;

public class MenuPopupView extends RelativeLayout {

    protected LinearLayout body;
    /**
     * Stored for subclasses; this class never calls it.
     */
    protected PopupItemListener clickListener;
    protected ViewGroup.LayoutParams progressParams;
    protected RelativeLayout progressBarContainer;

    public MenuPopupView(Context context, int resourcesId) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(resourcesId, this, true);
        body = (LinearLayout) findViewById(R.id.body);
        progressBarContainer = (RelativeLayout) findViewById(R.id.progressBarContainer);
    }

    protected void changeArrowDirection(ARROW_DIRECTION arrowDirection) {
        // Any value other than UP, including null, shows the down arrow.
        if (arrowDirection == ARROW_DIRECTION.UP) {
            findViewById(R.id.arrowDown).setVisibility(View.GONE);
            findViewById(R.id.arrowUp).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.arrowUp).setVisibility(View.GONE);
            findViewById(R.id.arrowDown).setVisibility(View.VISIBLE);
        }
    }

    protected void startProgress() {
        // The overlay takes the body's current size so it covers the body exactly. Before the body
        // is laid out, both sizes are 0.
        progressParams = progressBarContainer.getLayoutParams();
        progressParams.width = body.getWidth();
        progressParams.height = body.getHeight();
        progressBarContainer.setLayoutParams(progressParams);
        progressBarContainer.setVisibility(View.VISIBLE);
    }

    protected void stopProgress() {
        progressBarContainer.setVisibility(View.GONE);
    }

    protected void setClickListener(PopupItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public enum ARROW_DIRECTION {
        UP, DOWN
    }
}
