/*
 * Shows one hub (community) row on a profile. The constructor inflates the layout into this view,
 * caches the child views and sets their typefaces. bindData fills in the hub thumbnail, a badge
 * count with a singular or plural label, the badge title and badge image when a badge is given,
 * and the hub's color on the name and status. The progress bar stays until the badge bitmap
 * reports a result of 1, or is hidden at once when there is no badge.
 */
package me.zensanex.activity.profile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;

public class ProfileCommunityView extends RelativeLayout{
    private RoundedProgressWebImageView hubImage;
    private ProgressBar hubProgressBar;
    private URLImageView hubLevel;
    private TextView hubName;
    private TextView status;

    public ProfileCommunityView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {
            // With a non-null root and no attach flag, inflate attaches the layout's children to
            // this view.
            inflater.inflate(R.layout.profile_communities_item, this);

            hubImage = (RoundedProgressWebImageView) findViewById(R.id.userProfileHubImage);
            hubProgressBar = (ProgressBar) findViewById(R.id.userProfileHubProgressBar);
            hubLevel = (URLImageView) findViewById(R.id.userProfileHubLevel);
            hubName = (TextView) findViewById(R.id.userProfileHubName);
            status = (TextView) findViewById(R.id.profileHubStatus);

            hubName.setTypeface(Fonts.helveticaNeueMedium);
            status.setTypeface(Fonts.helveticaNeue);
        }
    }


    public void bindData(ZensanexHub hub, ZensanexUserProfileBadge badge){
        hubImage.setDefaultResource(R.drawable.avatar_default_grey_small);
        if (!Utils.isEmpty(hub.getThumbnailUrl())) {
            hubImage.setUrl(hub.getThumbnailUrl());
        } else {
            hubImage.setUrl(null);
        }

        int badgesAmount = hub.getBadgesCount();
        // For example, 1 gives "1 " plus R.string.badge, while 0 or 3 give the count plus
        // R.string.badges.
        String bagegText = badgesAmount + " " + (badgesAmount != 1 ? this.getResources().getString(R.string.badges) : this.getResources().getString(R.string.badge));



        if (!Utils.isEmpty(badge)) {
            // The status joins the badge title and the count, as in title plus " - 3 " plus the
            // plural label.
            status.setText(badge.getTitle() + " - " + bagegText);
            // hubLevel becomes visible only inside this callback and only for result 1; any other
            // result leaves the progress bar shown.
            hubLevel.loadBitmapFromURL(badge.getUrl(), new URLImageView.OnLoadBitmapFromURLListener() {
                @Override
                public void onLoad(int result) {
                    // 1 means the badge bitmap loaded
                    if (result == 1) {
                        hubProgressBar.setVisibility(GONE);
                        hubLevel.setVisibility(VISIBLE);
                    }
                }
            });
        } else {
            status.setText(bagegText);
            hubProgressBar.setVisibility(GONE);
        }

        hubName.setText(hub.getName());
        // The same hub color string is parsed for both the name and the status; Color.parseColor
        // accepts forms such as #RRGGBB.
        hubName.setTextColor(Color.parseColor(hub.getColor()));
        status.setTextColor(Color.parseColor(hub.getColor()));
    }
}
