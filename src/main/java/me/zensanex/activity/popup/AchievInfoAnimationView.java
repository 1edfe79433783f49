/*
 * Shows one profile badge in a full-screen detail layout. The constructor inflates the layout into
 * this view, tints the content panel with a gradient built from the hub color, and hides the whole
 * view. bindData then chooses the image address and texts from the badge's locked and converted
 * flags and starts an image download. The view becomes visible only when that download reports
 * success. The constructor must run before bindData, because bindData uses the child views the
 * constructor looks up.
 */
package me.zensanex.activity.popup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.DateFormat;

import me.zensanex.R;
import me.zensanex.activity.views.TypefaceTextView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

public class AchievInfoAnimationView extends RelativeLayout {

    private ImageView badgeView;
    private TypefaceTextView captionView;
    private TypefaceTextView descriptionView;
    private TypefaceTextView awardedView;
    private RelativeLayout contentLayout;

    public AchievInfoAnimationView(Context context, int hubColor) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // If no inflater is available, the child fields stay null and a later bindData call would
        // fail on them.
        if (inflater != null) {
            inflater.inflate(R.layout.alert_achiev_info_layout, this);

            captionView = (TypefaceTextView) findViewById(R.id.captionView);
            descriptionView = (TypefaceTextView) findViewById(R.id.descriptionView);
            awardedView = (TypefaceTextView) findViewById(R.id.awarded);
            awardedView.setTypeface(Fonts.helveticaNeueLight);
            badgeView = (ImageView) findViewById(R.id.badgeView);
            contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
            GradientDrawable gradient = Colors.getGradient(hubColor,
                    getResources().getColor(R.color.my_badges_default_background),
                    0);
            contentLayout.setBackgroundDrawable(gradient);
            contentLayout.setAlpha(0.0f);
        }
        // The whole view stays hidden until the download in bindData succeeds.
        setVisibility(View.INVISIBLE);

    }

    public void bindData(final ZensanexUserProfileBadge badge, float startX, float startY,
            int startSize) {
        String imageUrl = "";
        // A locked badge shows its locked image unless it was converted from a post badge;
        // converted and unlocked badges use the normal image.
        if (badge.isLocked() && !badge.isConvertedFromZensanexPostBadge()) {
            imageUrl = badge.getLockedUrl();
        } else {
            imageUrl = badge.getUrl();
        }

        // The default badge drawable fills the image view while the download runs.
        badgeView.setImageDrawable(getResources().getDrawable(R.drawable.default_badge));
        ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
                imageUrl, badgeView, false, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        // Only a successful download reveals the view; on any other result it
                        // stays invisible.
                        if (message == ZensanexResponseType.SUCCESS) {
                            setVisibility(View.VISIBLE);
                        }
                    }
                });
        captionView.setVisibility(View.VISIBLE);
        captionView.setText(badge.getTitle());
        descriptionView.setVisibility(View.VISIBLE);
        // This test differs from the image test. A locked converted badge gets the normal image
        // but the locked description, and an unlocked converted badge also gets the locked
        // description.
        if (badge.isLocked() || badge.isConvertedFromZensanexPostBadge()) {
            descriptionView.setText(badge.getLockedDescription());
        } else {
            descriptionView.setText(badge.getDescription());
        }
        // The awarded line appears only for unlocked badges, as the label followed by the badge
        // date in the default locale's short date-and-time format. For locked badges it keeps the
        // visibility set in the layout.
        if (!badge.isLocked()) {
            awardedView.setVisibility(View.VISIBLE);
            awardedView.setText(
                    getContext().getString(R.string.awarded_label) + DateFormat.getInstance()
                            .format(badge.getDate()));
        }
    }
}
