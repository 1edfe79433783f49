/*
 * Shows one settings row, for a social network or for a time delay, with an icon, a name and an
 * active-account line. Taps anywhere on the row go to the click listener given at construction.
 * The row starts with a greyscale icon. setActiveAccountName fills in the account text and
 * switches the icon and name to the colours of the row's type.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;

public class SocialSettingsView extends RelativeLayout {

    public enum SocialViewType {

        FACEBOOK, TWITTER, INSTAGRAM, DELAY
    }

    private SocialViewType viewType;

    private TextView activeAccountTextView;
    private TextView socialNameTextView;
    private ImageView iconImageView;
    private ImageView nextButton;

    public SocialSettingsView(Context context, SocialViewType viewType, OnClickListener onClickListener) {
        super(context);

        // viewType has to be set before initViews, because bindData switches on it while the view
        // is being built.
        this.viewType = viewType;

        initViews(context);

        setOnClickListener(onClickListener);
    }

    private void initViews(Context context) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        if (inflater != null) {
            inflater.inflate(
                    R.layout.admin_social_settings_view,
                    this);
            iconImageView = (ImageView) findViewById(R.id.socialNetworkIconView);
            socialNameTextView = (TextView) findViewById(R.id.socialNetworkNameView);
            activeAccountTextView = (TextView) findViewById(R.id.activeAccountView);
            activeAccountTextView.setTextColor(context.getResources().getColor(R.color.admin_active_social_account_color));
            nextButton = (ImageView) findViewById(R.id.nextButton);

            socialNameTextView.setTypeface(Fonts.helveticaNeue);
            activeAccountTextView.setTypeface(Fonts.helveticaNeueLight);

            // The icon starts with a greyscale filter that only setActive removes or replaces.
            if (iconImageView != null) {
                iconImageView.setColorFilter(Colors.getGreyscaleColorFilter());
            }
        }
        bindData();
    }

    private void bindData() {

        // Each of the four types picks its own icon drawable and name string, so adding a type
        // means adding a case here and in setActive.
        switch (viewType) {

            case FACEBOOK:
                iconImageView.setImageResource(R.drawable.icn_fb_settings);
                socialNameTextView.setText(getContext().getString(R.string.facebook));
                break;
            case TWITTER:
                iconImageView.setImageResource(R.drawable.icn_tw_settings);
                socialNameTextView.setText(getContext().getString(R.string.twitter));
                break;
            case INSTAGRAM:
                iconImageView.setImageResource(R.drawable.icn_ig_settings);
                socialNameTextView.setText(getContext().getString(R.string.instagram));
                break;
            case DELAY:
                iconImageView.setImageResource(R.drawable.icn_delay_settings);
                socialNameTextView.setText(getContext().getString(R.string.set_time_delay));
                break;
        }

    }

    public SocialViewType getViewType() {
        return viewType;
    }

    public void setActiveAccountName(String screenName) {
        // Any string, including an empty one, marks the row active; nothing in this class returns
        // it to the greyscale look.
        activeAccountTextView.setText(screenName);
        setActive();
    }

    private void setActive() {

        // The greyscale filter is removed first. Only DELAY then sets a new filter, while the
        // network rows keep the icon's own colours and tint just the name.
        iconImageView.setColorFilter(null);

        switch (viewType) {

            case FACEBOOK:
                socialNameTextView.setTextColor(getResources().getColor(R.color.facebook_button));
                break;
            case TWITTER:
                socialNameTextView.setTextColor(getResources().getColor(R.color.twitter_primary_color));
                break;
            case INSTAGRAM:
                socialNameTextView.setTextColor(getResources().getColor(R.color.instagram_primary_color));
                break;
            case DELAY:
                iconImageView.setColorFilter(Colors.getColorFilter());
                socialNameTextView.setTextColor(Colors.getColor());
                break;
        }

    }
}
