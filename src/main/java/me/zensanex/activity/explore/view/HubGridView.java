package me.zensanex.activity.explore.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.util.AppUtil;

/**
 * Square tile for a joined hub. It shows an unread badge, and in edit mode a delete button that
 * leaves the hub.
 */
public class HubGridView extends RelativeLayout {
    protected RoundedProgressWebImageView userAvatar;
    protected ImageView deleteButton;
    protected boolean isEditable;
    protected UnSubscribeListener unSubscribeListener;
    protected ZensanexHub hub;
    protected TextView badgeTextView;


    public HubGridView(Context context) {
        super(context);
        initLoad();
    }

    public HubGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoad();
    }

    public HubGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoad();
    }

    public void initLoad() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.explore_hub_view, this);

        // The tile is a quarter of the screen width on each side. For example, 1080 wide gives
        // 270, a delete button of 67 and a badge corner radius of 33.
        int widthDP = ScreenUtils.getScreenWidth() / 4;
        int heightDP = ScreenUtils.getScreenWidth() / 4;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(widthDP, heightDP);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(params);

        this.setLayoutParams(layoutParams);

        userAvatar = (RoundedProgressWebImageView) findViewById(R.id.exploreHubImage);
        ViewGroup.LayoutParams userImageParams = userAvatar.getLayoutParams();
        userImageParams.width = widthDP;
        userImageParams.height = heightDP;

        deleteButton = (ImageView) findViewById(R.id.exploreDeleteButton);
        ViewGroup.LayoutParams deleteParams = deleteButton.getLayoutParams();
        deleteParams.width = widthDP / 4;
        deleteParams.height = widthDP / 4;

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unSubscribeListener != null) {
                    unSubscribeListener.onClick(HubGridView.this);
                }
            }
        });

        badgeTextView = (TextView) findViewById(R.id.exploreUnreadBadge);

        int drawableSize = widthDP / 8;

        // There are two radii per corner for four corners. A radius of half the badge height
        // rounds short counts to a circle and wider text to a pill.
        float[] outerRadii = new float[]{drawableSize, drawableSize, drawableSize, drawableSize, drawableSize, drawableSize, drawableSize, drawableSize};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(getResources().getColor(R.color.explore_tab_badge_color));

        // setBackground exists only from Jelly Bean on. Older versions need setBackgroundDrawable.
        if (AppUtil.hasJellyBean()) {
            badgeTextView.setBackground(shapeDrawable);
        } else {
            badgeTextView.setBackgroundDrawable(shapeDrawable);
        }

        // getDimension already returns pixels, so the size is applied as PX to avoid scaling it
        // twice.
        badgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.explore_badge_text_size));

        badgeTextView.setMinWidth(widthDP / 4);
        badgeTextView.setMinHeight(widthDP / 4);
        badgeTextView.setGravity(Gravity.CENTER);
        badgeTextView.setTypeface(Fonts.helveticaNeue);
        badgeTextView.setSingleLine();

        RelativeLayout.LayoutParams badgeTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, widthDP / 4);
        badgeTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        badgeTextViewParams.rightMargin = ScreenUtils.getDP(getContext(), 8);
        badgeTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeTextViewParams.topMargin = ScreenUtils.getDP(getContext(), 8);
        badgeTextView.setLayoutParams(badgeTextViewParams);
    }

    public void bindData(ZensanexHub hub, UnSubscribeListener listener, boolean mIsEditable) {
        this.unSubscribeListener = listener;
        this.hub = hub;

        userAvatar.setDefaultResource(R.drawable.avatar_default_grey);
        userAvatar.setIsAvatar(true);
        userAvatar.setUrl(hub.getImageUrl());

        // A hub can be deleted only when the profile has more than one hub, the hub is not in demo
        // state and the caller allows editing. This needs a non-null profile.
        isEditable = ProfileController.sharedInstance().getProfile().getHubList().size() > 1 && !hub.isInDemoState() && mIsEditable;

        // isEditable must be set before the badge count is applied, because the badge hides while
        // editing.
        toggleGridViewEditable();

        setUnreadPostsBadgeCount(hub.getUnreadPostsBadgeCount());
    }

    public void switchEditable(boolean isEditableSwitch) {
        if (ProfileController.sharedInstance().getProfile().getHubList().size() > 1) {
            // A demo hub keeps its current edit state, whatever is requested.
            if (!hub.isInDemoState()) {
                isEditable = isEditableSwitch;
            }
        } else {
            isEditable = false;
        }

        toggleGridViewEditable();
    }

    public ZensanexHub getHub() {
        return hub;
    }

    public void setUnreadPostsBadgeCount(int count) {
        // Counts 1 to 999 are shown as they are. 1000 or more shows "999+" with extra side
        // padding. Zero or less hides the badge.
        if (count > 0 && count < 1000) {
            badgeTextView.setText(String.valueOf(count));
            badgeTextView.setVisibility(isEditable ? View.GONE : View.VISIBLE);
        } else if (count >= 1000) {
            badgeTextView.setText(String.valueOf(999) + "+");
            badgeTextView.setPadding(ScreenUtils.getDP(getContext(), 2), 0, ScreenUtils.getDP(getContext(), 2), 0);
            badgeTextView.setVisibility(isEditable ? View.GONE : View.VISIBLE);
        } else {
            badgeTextView.setVisibility(View.GONE);
        }
    }

    public void toggleGridViewEditable() {
        if (isEditable) {
            deleteButton.setVisibility(View.VISIBLE);
            badgeTextView.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            // The badge is only shown here, never hidden. A zero count relies on
            // setUnreadPostsBadgeCount to keep it hidden.
            if (hub.getUnreadPostsBadgeCount() > 0) {
                badgeTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static interface UnSubscribeListener {
        void onClick(HubGridView hubGridView);
    }
}
