/*
 * A list row for one hub, showing an avatar, a name and a join/leave button whose icon shows
 * whether the current profile already has the hub. bindData works out that membership by id
 * against the profile's hub list, makes a row tap open the hub only if it is joined, and refreshes
 * the button. Pressing the button shows a spinner and hands the row to the subscribe or
 * unsubscribe listener. The spinner stays until setSubscribed is called with the result, which
 * redraws the button and hides the spinner.
 */
package me.zensanex.activity.explore.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;

public class HubListView extends RelativeLayout {

    private Context context;
    protected RoundedProgressWebImageView userAvatar;
    protected TextView userName;
    protected boolean hubIsJoined;
    protected SubscribeListener subscribeListener;
    protected UnSubscribeListener unSubscribeListener;
    protected ZensanexHub hub;
    protected ImageView joinHub;
    protected ProgressBar progressBar;
    private RelativeLayout layout;

    public HubListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.explore_tab_list_item, this);

        userAvatar = (RoundedProgressWebImageView) findViewById(R.id.userImageView);
        userName = (TextView) findViewById(R.id.userNameView);
        joinHub = (ImageView) findViewById(R.id.joinHubView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layout = (RelativeLayout) findViewById(R.id.layout);


        joinHub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A joined hub with an unsubscribe listener takes the leave path, which does
                // nothing while the profile holds one hub or fewer, so the last hub can't be left;
                // this path expects a profile to exist. Any other case, including a joined hub
                // with no unsubscribe listener, calls the subscribe listener.
                if (unSubscribeListener != null && hubIsJoined) {
                    if (ProfileController.sharedInstance().getProfile().getHubList().size() > 1) {
                        startProgress();
                        unSubscribeListener.onClick(HubListView.this);
                    }
                } else if (subscribeListener != null) {
                    startProgress();
                    subscribeListener.onClick(HubListView.this);
                }
            }
        });

        userName.setTypeface(Fonts.helveticaNeueLight);
    }

    /**
     * Swaps the button for the spinner; endProgress swaps them back.
     */
    public void startProgress() {
        progressBar.setVisibility(View.VISIBLE);
        joinHub.setVisibility(View.GONE);
    }

    public void endProgress() {
        progressBar.setVisibility(View.GONE);
        joinHub.setVisibility(View.VISIBLE);
    }

    public void bindData(ZensanexHub hub, SubscribeListener listener, UnSubscribeListener unSubscribeListener) {
        this.hub = hub;
        this.subscribeListener = listener;
        this.unSubscribeListener = unSubscribeListener;

        userName.setText(hub.getName());
        userAvatar.setDefaultResource(R.drawable.avatar_default_grey);
        userAvatar.setIsAvatar(true);
        // The URL is set only when it is empty or differs (ignoring case), so a recycled row that
        // already shows this image does not reload it.
        if (Utils.isEmpty(userAvatar.getUrl()) || !userAvatar.getUrl().equalsIgnoreCase(hub.getImageUrl())) {
            userAvatar.setUrl(hub.getImageUrl());
        }
        // The flag is reset before the scan because rows are recycled; without this, a row reused
        // from a joined hub would stay marked as joined.
        hubIsJoined = false;

        if (ProfileController.sharedInstance().getProfile() != null) {
            // Membership compares ids, not objects. With no profile, the hub counts as not joined.
            for (ZensanexHub hubIter : ProfileController.sharedInstance().getProfile().getHubList()) {
                if (hubIter.getId().equals(hub.getId())) {
                    hubIsJoined = true;
                }
            }
        }

        if (hubIsJoined) {
            // Only joined hubs open on a row tap: the hub becomes active, and if the context is a
            // HomeActivity it is asked to switch. Clearing the listener otherwise stops a recycled
            // row from opening a hub that is not joined.
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentController.sharedInstance().setActiveHub(hub);
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).switchHub();
                    }
                }
            });
        } else {
            layout.setOnClickListener(null);
        }

        initJoinButton();
    }

    public void initJoinButton() {
        // Demo hubs hide the button, but the icon below is still set.
        if (hub.isInDemoState()) {
            joinHub.setVisibility(View.GONE);
        } else {
            joinHub.setVisibility(View.VISIBLE);
        }
        // A joined hub shows the unfollow icon; a hub not joined shows the follow icon.
        if (hubIsJoined) {
            joinHub.setImageDrawable(getResources().getDrawable(R.drawable.friend_unfollow));
        } else {
            joinHub.setImageDrawable(getResources().getDrawable(R.drawable.friend_follow));
        }
    }

    public ZensanexHub getHub() {
        return hub;
    }

    /**
     * Call this once a subscribe or unsubscribe request finishes, passing the new state; it
     * updates the icon and replaces the spinner with the button.
     */
    public void setSubscribed(boolean isSubscribe) {
        hubIsJoined = isSubscribe;

        initJoinButton();

        endProgress();
    }


    public static interface SubscribeListener {
        void onClick(HubListView hubListView);
    }

    public static interface UnSubscribeListener {
        void onClick(HubListView hubListView);
    }
}
