/*
 * A grid cell for one hub. It inflates the layout returned by getLayoutId, shows the hub's image
 * and its name in the hub's own color, and passes any tap on the cell to the listener set by
 * bindData. The click handler reads the listener field at tap time, so a recycled cell follows its
 * latest binding.
 */
package me.zensanex.activity.explore.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.Fonts;

public class HubGridLoginView extends RelativeLayout {
    private ZensanexHub hub;

    private RoundedProgressWebImageView hubImage;
    private TextView hubName;

    protected SubscribeListener subscribeListener;

    public HubGridLoginView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutId(), this);

        hubImage = (RoundedProgressWebImageView) findViewById(R.id.hubImage);
        hubName = (TextView) findViewById(R.id.hubName);
        hubName.setTypeface(Fonts.helveticaNeueLight);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindData must have run before a tap, because the listener field read here is set
                // only there.
                subscribeListener.onClick(HubGridLoginView.this);
            }
        });
    }

    public void bindData(ZensanexHub hub, SubscribeListener listener) {
        this.hub = hub;
        this.subscribeListener = listener;

        hubImage.setDefaultResource(R.drawable.avatar_default_grey);
        hubImage.setIsAvatar(false);
        // The image is set as a plain picture, not an avatar, with a grey default until the URL
        // loads.
        hubImage.setUrl(hub.getImageUrl());
        hubName.setText(hub.getName());
        // The hub color must be a string that Color.parseColor accepts, such as "#RRGGBB"; other
        // strings throw IllegalArgumentException.
        hubName.setTextColor(Color.parseColor(hub.getColor()));
    }

    /**
     * initView inflates whatever this returns, so a subclass that overrides it changes the cell
     * layout. The override runs during the constructor.
     */
    public int getLayoutId() {
        return R.layout.select_hub_item_layout;
    }

    public ZensanexHub getHub() {
        return hub;
    }

    public static interface SubscribeListener {
        void onClick(HubGridLoginView hubGridView);
    }
}
