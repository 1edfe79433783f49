/*
 * Loads the device's phone contacts into a name-sorted list and shows them under a search header
 * so the user can invite one of them by SMS. onCreate builds the list first, and onCreateView then
 * hands that same list to the adapter, so the order of these two callbacks matters. Typing in the
 * search header filters the adapter. Tapping a contact fetches the invite text asynchronously,
 * opens the SMS composer with that text, and then reports the invite for the active hub.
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
import android.widget.AdapterView;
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
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * This fragment inflates a list of user's contacts who can be invited by text
 */
public class InviteFriendsByTextFragment extends BaseFragment {

	public static final String TAG = InviteFriendsByTextFragment.class.getSimpleName();

	public static InviteFriendsByTextFragment newInstance() {
		InviteFriendsByTextFragment findFragment = new InviteFriendsByTextFragment();
		return findFragment;
	}

	private ListView listView;
	private ContactsListAdapter adapter;
	/**
	 * Filled and sorted in onCreate, then given to the adapter in initView; it is empty if reading
	 * the contacts failed.
	 */
	private List<SocialUser> list;
	/**
	 * Set to true when a search opens or runs, and set to false on cancel or on the next list item
	 * tap.
	 */
	private boolean isSearchPrepeared;

	private SearchViewLayout searchView;
	private SearchViewLayout.SearchViewListener searchViewListener = new SearchViewLayout.SearchViewListener() {
		@Override
		public void onSearch(String query) {
			isSearchPrepeared = true;
		}

		@Override
		public void onOpen() {
			isSearchPrepeared = true;
		}

		@Override
		public void onCancel() {
			isSearchPrepeared = false;
		}

		@Override
		public void onTextChange(String newText) {
			// The query is lowercased before it reaches the adapter, so it is matched in
			// lowercase.
			if (adapter != null) {
				adapter.filterListByName(newText.toLowerCase());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view, action bar or adapter is
		// built.
		if (container == null) {
			return null;
		}

		prepareActionBar(inflater);
		setActionBarOverlay(false);
		fragmentView = initView(inflater, container, savedInstanceState);

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// While this screen is shown, the keyboard pans the window instead of resizing it, so
			// the list keeps its size while the user types a search.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			// Each call replaces the whole soft input mode, so the activity is left in
			// adjust-resize mode for the screens that follow.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.find_friends_contacts_layout, container, false);

		searchView = new SearchViewLayout(getActivity());
		searchView.setBackgroundColor(Colors.lightening(Colors.getColor(), 0.85f));
		searchView.setOnSearchViewListener(searchViewListener);
		listView = (ListView)fragmentView.findViewById(R.id.listView);
		adapter = new ContactsListAdapter(list, getActivity(), userItemActionListener);


		// The search view becomes list position 0, so every adapter row sits one position lower in
		// ListView terms.
		listView.addHeaderView(searchView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (isSearchPrepeared) {
					isSearchPrepeared = false;
				}
			}
		});

		// Posting defers the scroll until after the first layout pass. Position 2 is the second
		// contact, because the header is position 0, and it is placed the search view's default
		// height below the top.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPositionFromTop(2, searchView.getDefaultHeight(), 0);
			}
		});

		return fragmentView;
	}

	private UserItemActionListener userItemActionListener = new UserItemActionListener() {

		@Override
		public void onClick(View parent, View current) {
			// The tapped row's user data is used both as the SMS recipient and as the invited
			// contact reported to the server.
			final UserItemView user = (UserItemView) parent;
			ShareContent.getInviteUrl(new IThreadCallback() {
				@Override
				public void onFinish(Object textMessage, ZensanexResponseType message) {
					// On any response other than SUCCESS, no SMS is opened and no invite is
					// recorded.
					if (message == ZensanexResponseType.SUCCESS) {
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
						// The number is URI-encoded inside the smsto URI, and it is also passed
						// raw as the address extra, together with the invite text as the body.
						smsIntent.setData(Uri.parse("smsto:" + Uri.encode(user.getUserData())));
						smsIntent.putExtra("address", user.getUserData());
						smsIntent.putExtra("sms_body", textMessage.toString());
						try {
							startActivity(smsIntent);
						} catch (ActivityNotFoundException e) {
							Logger.e(TAG, "No app can send the text: " + e);
							// Returning here skips the server report, so an invite is recorded
							// only when an SMS app was actually launched.
							return;
						}
						List<String> list = new ArrayList<String>();
						list.add(user.getUserData());
						// Reports the single number as a phone invite for the active hub; the
						// callback ignores the result.
						ZensanexThreadManager.externalInviteFriend(
								list,
								ContentController.sharedInstance().getActiveHub().getId(),
								ZensanexSocialInviteType.SOCIAL_PHONE, new IThreadCallback() {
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
	 * Replaces the action bar with a custom view that has a gradient background, a title and a
	 * back button.
	 */
	public void prepareActionBar(LayoutInflater inflater) {

		FragmentActivity fragmentActivity = getActivity();
		fragmentActivity.invalidateOptionsMenu();
		ActionBar actionBar = fragmentActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View actionBarView = inflater.inflate(R.layout.find_friends_socials_action_bar_layout, null);
			if (!AppUtil.hasJellyBean()) {
				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			}
			else {
				actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			}
			ImageButton back = (ImageButton) actionBarView.findViewById(R.id.backButton);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard through the search view's window before popping, so it
					// does not stay open over the previous screen.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads every phone entry, so a contact with several numbers produces one SocialUser per
		// number.
		Cursor phones = null;
		list = new ArrayList<SocialUser>();

		try {
			phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
			int indexContactId = phones.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			int indexName = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int indexNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			Logger.d("contact", "size = " + phones.getCount());
			phones.moveToFirst();
			do {
				String name   = phones.getString(indexName);
				String number = phones.getString(indexNumber);
				int contactId = phones.getInt(indexContactId);

				list.add(new SocialUser(name, number, "", contactId, SocialUser.DIRECT_SMS));

			} while (phones.moveToNext());

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(phones != null) {
				phones.close();
			}
		}
		// The names are compared case-sensitively, so "Zoe" sorts before "adam" because uppercase
		// letters come first.
		Collections.sort(list, new Comparator<SocialUser>() {
			public int compare(SocialUser s1, SocialUser s2) {
				return s1.getUserName().compareTo(s2.getUserName());
			}
		});

	}

	@Override
	public String getTitle() {
		return getTitle(R.string.find_friends_contacts);
	}

}
