/*
 * Reads the device's contact email rows once, when the fragment is created, and sorts them by
 * display name. It shows them in a list whose first row is a search box that filters by name as
 * the user types. Tapping a row first fetches the invitation text through ShareContent. Only if
 * that succeeds does it open a mail app addressed to the contact and then report the invite for
 * the active hub. While resumed, the fragment also installs its own action bar and switches the
 * window's keyboard mode to pan.
 */
package me.zensanex.activity.findFriends;

import android.app.ActionBar;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.findFriends.list.ContactsListAdapter;
import me.zensanex.activity.findFriends.list.SocialUser;
import me.zensanex.activity.findFriends.list.UserItemActionListener;
import me.zensanex.activity.findFriends.list.UserItemView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.SearchViewLayout;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.social.ZensanexSocialInviteType;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Lists the user's contacts that have an email address; "Email" opens the mail app with an
 * invitation and reports the invite to the server.
 */
public class InviteFriendsByEmailFragment extends BaseFragment {

    public static final String TAG = InviteFriendsByEmailFragment.class.getSimpleName();

    private ListView listView;
    /**
     * Built in onCreateView over the same list instance filled in onCreate, so it is null until
     * the view exists; the search listener checks for that.
     */
    private ContactsListAdapter adapter;
    /**
     * Filled once in onCreate and never reloaded, so contacts added while the fragment lives
     * appear only after it is recreated.
     */
    private List<SocialUser> list;
    private SearchViewLayout searchView;

    public static InviteFriendsByEmailFragment newInstance() {
        return new InviteFriendsByEmailFragment();
    }

    /**
     * Only text changes matter here: submitting, opening and cancelling the search do nothing, and
     * each keystroke refilters the adapter with the lowercased text.
     */
    private SearchViewLayout.SearchViewListener searchViewListener = new SearchViewLayout.SearchViewListener() {
        @Override
        public void onSearch(String query) {
        }

        @Override
        public void onOpen() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onTextChange(String newText) {
            if (adapter != null) {
                adapter.filterListByName(newText.toLowerCase());
            }
        }
    };

    /**
     * Each email row of the contacts provider becomes one entry, so a contact with two addresses
     * appears twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<SocialUser>();
        Cursor emails = null;
        try {
            // The null projection, selection and sort order return every column of every email row
            // in the provider's default order; sorting happens after the loop.
            emails = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, null, null, null);
            // A null cursor leaves the list empty instead of failing.
            if (emails != null) {
                int indexContactId = emails.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                int indexName = emails.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int indexAddress = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                while (emails.moveToNext()) {
                    String address = emails.getString(indexAddress);
                    String name = emails.getString(indexName);
                    // A contact without a name is listed under its address.
                    list.add(new SocialUser(name != null ? name : address, null, address,
                            emails.getInt(indexContactId), SocialUser.DIRECT_EMAIL));
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the entries added before it, and the sort still
            // runs on them.
            Logger.e(TAG, "Contacts could not be read: " + e);
        } finally {
            // Because this is in finally, the cursor is closed on every path, including after an
            // exception.
            if (emails != null) {
                emails.close();
            }
        }
        // String.compareTo is case-sensitive, so names are ordered by character code: "Zoe" sorts
        // before "adam" because 'Z' (90) is below 'a' (97).
        Collections.sort(list, new Comparator<SocialUser>() {
            public int compare(SocialUser s1, SocialUser s2) {
                return s1.getUserName().compareTo(s2.getUserName());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment has no view, and the action bar is left untouched.
        if (container == null) {
            return null;
        }
        prepareActionBar(inflater);
        setActionBarOverlay(false);

        fragmentView = inflater.inflate(R.layout.find_friends_contacts_layout, container, false);
        searchView = new SearchViewLayout(getActivity());
        searchView.setBackgroundColor(Colors.lightening(Colors.getColor(), 0.85f));
        searchView.setOnSearchViewListener(searchViewListener);

        listView = (ListView) fragmentView.findViewById(R.id.listView);
        adapter = new ContactsListAdapter(list, getActivity(), userItemActionListener);
        // The search box is added as a header before setAdapter, which older Android versions
        // require for header views; it scrolls with the rows as position 0.
        listView.addHeaderView(searchView);
        listView.setAdapter(adapter);
        // Starts with the search header scrolled away, as the text invitation list does.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the list's first layout; positions count the header as 0, and a
                // duration of 0 makes the move immediate.
                listView.smoothScrollToPositionFromTop(2, searchView.getDefaultHeight(), 0);
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // While this screen is active the keyboard pans the window instead of resizing it, so
            // the list keeps its height when the search box is focused.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // Leaving puts the window back in resize mode for whatever is shown next.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private UserItemActionListener userItemActionListener = new UserItemActionListener() {
        @Override
        public void onClick(View parent, View current) {
            // The tapped row arrives as the parent view, and its user data is used as the
            // recipient address.
            final UserItemView user = (UserItemView) parent;
            // The invitation link is fetched first; the mail app opens and the invite is reported
            // only when it arrives.
            ShareContent.getInviteUrl(new IThreadCallback() {
                @Override
                public void onFinish(Object textMessage, ZensanexResponseType message) {
                    // isAdded guards against the callback arriving after the fragment was
                    // detached, when getString and startActivity would fail; a non-success result
                    // does nothing.
                    if (message == ZensanexResponseType.SUCCESS && isAdded()) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        // The address is percent-encoded so characters such as '+' or spaces
                        // survive inside the mailto URI.
                        emailIntent.setData(Uri.parse("mailto:" + Uri.encode(user.getUserData())));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.find_friends_invite_title));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, textMessage.toString());
                        try {
                            startActivity(emailIntent);
                        } catch (ActivityNotFoundException e) {
                            Logger.e(TAG, "No app can send the email: " + e);
                            // Without a mail app, nothing is reported to the server.
                            return;
                        }

                        // The invite is reported as soon as the mail app opens, whether or not the
                        // user actually sends the message.
                        List<String> ids = new ArrayList<String>();
                        ids.add(user.getUserData());
                        // The report always uses the SOCIAL_GMAIL type, whichever mail app was
                        // chosen, and its result is ignored.
                        ZensanexThreadManager.externalInviteFriend(ids,
                                ContentController.sharedInstance().getActiveHub().getId(),
                                ZensanexSocialInviteType.SOCIAL_GMAIL, new IThreadCallback() {
                                    @Override
                                    public void onFinish(Object result, ZensanexResponseType message) {
                                    }
                                });
                    }
                }
            });
        }
    };

    /**
     * Replaces the action bar content with a custom view holding a back button and the title;
     * nothing changes if the activity has no action bar.
     */
    public void prepareActionBar(LayoutInflater inflater) {
        FragmentActivity fragmentActivity = getActivity();
        fragmentActivity.invalidateOptionsMenu();
        ActionBar actionBar = fragmentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View actionBarView = inflater.inflate(R.layout.find_friends_socials_action_bar_layout, null);
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            ImageButton back = (ImageButton) actionBarView.findViewById(R.id.backButton);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard, which may be open from the search box, before leaving
                    // this screen.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    popFragment();
                }
            });
            TextView title = (TextView) actionBarView.findViewById(R.id.textTitle);
            title.setText(getTitle());
            title.setTypeface(Fonts.helveticaNeueLight);
            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.find_friends_contacts);
    }
}
