/*
 * Builds and drives the Twitter section of the find-friends screen. onCreate starts the sign-in
 * through the hosting activity, and onActivityResult with RESULT_OK calls initUsers, which builds
 * the adapter. The adapter reaches the list from whichever of initUsers and onCreateView runs
 * second, so the view and the result may arrive in either order. A tap on a row's action either
 * invites the matched account on the server or starts a second round trip to send a direct
 * message, whose RESULT_MESSAGE_SENT result then registers the invitation and updates that same
 * row.
 */
package me.zensanex.activity.findFriends;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.findFriends.list.FindFriendsListAdapter;
import me.zensanex.activity.findFriends.list.SocialUser;
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.activity.findFriends.list.UserItemView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.socials.PostSocialsDialog;
import me.zensanex.activity.socials.Shared;
import me.zensanex.activity.socials.T4JTwitterLoginActivity;
import me.zensanex.activity.views.sectionlistview.view.SectionListView;
import me.zensanex.api.UserInterface;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.social.ZensanexSocialInviteType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

import twitter4j.User;

/**
 * Lists the user's Twitter followers in two groups: those matched to a Zensanex account by Twitter
 * id (invited on the server) and the others (sent a direct message with an invitation). The list
 * is built when the Twitter sign-in returns.
 */
public class FindFriendsTwitterFragment extends BaseFragment {

    public static final String TAG = "find_friends_twitter_tag";

    /**
     * Both launches, the sign-in and the direct message, use this one request code, so
     * onActivityResult tells them apart only by the result code.
     */
    private static final int REQUEST_TWITTER = 8;
    /**
     * Result code of T4JTwitterLoginActivity after a direct message was sent, with the long
     * "friend_id" extra.
     */
    private static final int RESULT_MESSAGE_SENT = 7;

    private FindFriendsListAdapter adapter;
    private SectionListView listView;
    /**
     * Only newInstance sets this; a fragment created any other way has it null, and initUsers then
     * returns without building a list.
     */
    private List<UserInterface> users;
    /**
     * The last row whose action was tapped; the direct-message result is applied to it.
     */
    private UserItemView user;

    public static FindFriendsTwitterFragment newInstance(List<UserInterface> users) {
        FindFriendsTwitterFragment fragment = new FindFriendsTwitterFragment();
        // The caller's list is kept as is, not copied, and is read again on every initUsers call.
        fragment.users = users;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-in loads the followers into Shared.twitterUsers before it returns.
        Intent intent = new Intent(getActivity(), T4JTwitterLoginActivity.class);
        intent.putExtra(T4JTwitterLoginActivity.ACTION, T4JTwitterLoginActivity.MY_FRIENDS);
        getActivity().startActivityForResult(intent, REQUEST_TWITTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated and the fragment has no view.
        if (container == null) {
            return null;
        }
        setActionBarOverlay(false);
        prepareActionBar(inflater);

        fragmentView = inflater.inflate(R.layout.find_friends_section_list, container, false);
        listView = (SectionListView) fragmentView.findViewById(R.id.listView);
        // The sign-in may have returned before the view existed, in which case initUsers built the
        // adapter but could not attach it; it is attached here.
        if (adapter != null) {
            listView.setDataSource(adapter);
        }
        return fragmentView;
    }

    private UserItemActionListener userItemActionListener = new UserItemActionListener() {
        @Override
        public void onClick(View parent, View current) {
            // The row is stored on every tap, replacing the previous one, so a later message-sent
            // result updates the most recently tapped row.
            user = (UserItemView) parent;
            // Matched rows carry the Zensanex account id from initUsers, while the others carry
            // the Twitter id as a decimal string that sendDirectMessage parses back to a long.
            if (user.getType() == SocialUser.ZENSANEX) {
                inviteOnServer(user);
            } else {
                sendDirectMessage(user.getUserId());
            }
        }
    };

    private void inviteOnServer(final UserItemView row) {
        List<String> ids = new ArrayList<String>();
        ids.add(row.getUserId());
        ZensanexThreadManager.inviteServerFriend(ids, ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    // The adapter's backing item is marked as well as the row view; on failure the
                    // result object is taken to be the error passed to the alert.
                    row.setActionButtonPending();
                    adapter.getZensanexFriend(row.getPosition()).setInvited(true);
                } else {
                    showAlertDialog((ZensanexErrors) result);
                }
            }
        });
    }

    /**
     * The message is the invitation text with the user's name and referral link, as in the
     * Facebook invitation.
     */
    private void sendDirectMessage(String twitterId) {
        ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
        // Every literal "userName" in the template is replaced; for example, "Join me, userName"
        // with the name Ann becomes "Join me, Ann", followed by a space and the referral link.
        String text = getString(R.string.find_friends_invite_description).replace("userName", profile.getName())
                + " " + profile.getRefLink();

        Intent intent = new Intent(getActivity(), T4JTwitterLoginActivity.class);
        intent.putExtra(T4JTwitterLoginActivity.ACTION, T4JTwitterLoginActivity.PUBLISH_MY_FRIEND);
        // Long.parseLong throws NumberFormatException for a non-numeric id; the ids built in
        // initUsers come from String.valueOf of a long, so they parse back.
        intent.putExtra(T4JTwitterLoginActivity.FRIEND_ID, Long.parseLong(twitterId));
        intent.putExtra(PostSocialsDialog.POST_TITLE, text);
        getActivity().startActivityForResult(intent, REQUEST_TWITTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != REQUEST_TWITTER) {
            return;
        }
        // The message-sent case is tested first and needs both a tapped row and a result intent;
        // otherwise only RESULT_OK has any effect.
        if (resultCode == RESULT_MESSAGE_SENT && user != null && data != null) {
            // The callback uses this final copy, so a tap that replaces user before the server
            // answers does not redirect the update.
            final UserItemView row = user;
            List<String> ids = new ArrayList<String>();
            // A missing extra falls back to 0, which is sent as the id "0".
            ids.add(String.valueOf(data.getLongExtra(T4JTwitterLoginActivity.FRIEND_ID, 0)));
            ZensanexThreadManager.externalInviteFriend(ids, ContentController.sharedInstance().getActiveHub().getId(),
                    ZensanexSocialInviteType.SOCIAL_TW, new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            if (message == ZensanexResponseType.SUCCESS) {
                                row.setActionButtonInvited();
                                // The row is in the non-matched section, so its item is looked up
                                // with getSocialFriend rather than getZensanexFriend.
                                adapter.getSocialFriend(row.getPosition()).setInvited(true);
                            }
                        }
                    });
        } else if (resultCode == FragmentActivity.RESULT_OK) {
            // Each RESULT_OK rebuilds the whole adapter from the current follower list.
            initUsers();
        }
    }

    /**
     * Each follower is matched against the Zensanex users by Twitter id; Twitter ids are numbers and
     * are compared as strings.
     */
    private void initUsers() {
        // If either list is missing, no adapter is made and any list already shown stays as it
        // was.
        if (Shared.twitterUsers == null || users == null) {
            return;
        }
        List<SocialUser> zensanexUsers = new ArrayList<SocialUser>();
        List<SocialUser> socialUsers = new ArrayList<SocialUser>();
        // The lookup is a nested scan, followers times accounts, and when several accounts share a
        // Twitter id the first one in users wins.
        for (User twitterUser : Shared.twitterUsers) {
            String twitterId = String.valueOf(twitterUser.getId());
            UserInterface match = null;
            for (UserInterface zensanexUser : users) {
                if (twitterId.equals(zensanexUser.getTwitterId())) {
                    match = zensanexUser;
                    break;
                }
            }
            if (match != null) {
                // Null name parts become empty strings, so first name Ann with no last name gives
                // "Ann " with a trailing space.
                zensanexUsers.add(new SocialUser(match.getProfileImage(),
                        (match.getFirstName() == null ? "" : match.getFirstName()) + " "
                        + (match.getLastName() == null ? "" : match.getLastName()), match.getId(), SocialUser.ZENSANEX));
            } else {
                // An unmatched follower keeps its Twitter name, mini profile image URL and numeric
                // id as a string.
                socialUsers.add(new SocialUser(twitterUser.getMiniProfileImageURL(), twitterUser.getName(),
                        twitterId, SocialUser.TWITTER));
            }
        }
        adapter = new FindFriendsListAdapter(getActivity(), zensanexUsers, socialUsers, userItemActionListener);
        // listView is null before onCreateView has run; onCreateView attaches the adapter later.
        if (listView != null) {
            listView.setDataSource(adapter);
        }
    }

    public void prepareActionBar(LayoutInflater inflater) {
        FragmentActivity fragmentActivity = getActivity();
        fragmentActivity.invalidateOptionsMenu();
        ActionBar actionBar = fragmentActivity.getActionBar();
        // Without an action bar the custom bar, title and back button are not set up.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // The custom bar takes the fragment title and a back button that pops this fragment.
            View actionBarView = inflater.inflate(R.layout.find_friends_socials_action_bar_layout, null);
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            TextView title = (TextView) actionBarView.findViewById(R.id.textTitle);
            title.setText(getTitle());
            title.setTypeface(Fonts.helveticaNeueLight);

            ImageButton back = (ImageButton) actionBarView.findViewById(R.id.backButton);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public String getTitle() {
        // This title is shown in the custom action bar built by prepareActionBar.
        return getTitle(R.string.twitter);
    }
}
