/*
 * Shows the user's friends as a checkable list so the user can pick people for a new chat. Each
 * time the fragment resumes it asks the server for the friend list, and showMyFriends stores it in
 * list along with a parallel listIsChecked array of one false flag per friend. Row clicks flip the
 * flag at that position and hand the flags to the adapter. The custom action bar's new-message
 * button reads the same two lists by index and either shows an error dialog or opens ChatActivity
 * with the chosen ids. Cancel pops the fragment.
 */
package me.zensanex.activity.chat;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.chat.adapter.MessageFriendsListAdapter;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.endlesslistview.EndlessListView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class MessageFriendsFragment extends BaseFragment {

	public static String TAG = MessageFriendsFragment.class.getSimpleName();

	private MessageFriendsListAdapter adapter;
	/**
	 * Friends from the last successful load; index i here pairs with index i in listIsChecked.
	 */
	private List<ZensanexUserProfile> list = new ArrayList<ZensanexUserProfile>();
	private EndlessListView listView;
	/**
	 * Selection flags kept at the same size and order as list; showMyFriends rebuilds them on
	 * every successful load.
	 */
	private List<Boolean> listIsChecked;

	public static MessageFriendsFragment newInstance() {
		MessageFriendsFragment messageFriendsFragment = new MessageFriendsFragment();
		return messageFriendsFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment instance, and the adapter keeps a reference to it.
		listIsChecked = new ArrayList<Boolean>();
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {

		View fragmentView = inflater.inflate(R.layout.messages_layout, container, false);
		listView = (EndlessListView) fragmentView.findViewById(R.id.messagesListView);
		listView.setDividerHeight(0);
		return fragmentView;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container there is nothing to attach to, so neither the view nor the action bar
		// is built.
		if (container == null) {
			return null;
		} else {
			// The action bar is set up before initView, so its buttons exist even before the list
			// view is inflated.
			prepareActionBar(inflater);
		}

		return initView(inflater, container);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request runs on every resume, and each successful reply replaces the list and clears
		// all selections.
		ZensanexThreadManager.getServerMyFriends(null, 0, new IThreadCallback() {
			@Override
			public void onFinish(Object result, ZensanexResponseType message) {
				showMyFriends(result, message);
			}
		});

		// Row positions index straight into listIsChecked, so a click only works after a load has
		// filled the flags to the list's size.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Toggles the flag: tapping the same row twice returns it to unchecked.
				if (listIsChecked.get(i)) listIsChecked.set(i, false);
				else listIsChecked.set(i, true);

				adapter.update(listIsChecked);
			}
		});
	}

	private void showMyFriends(Object result, ZensanexResponseType message) {
		switch (message){
			case SUCCESS:
				// Any response other than SUCCESS falls through to default and leaves the previous
				// list and flags unchanged.
				list = (List<ZensanexUserProfile>) result;
				// keep one flag per friend in the freshly loaded list
				listIsChecked.clear();
				// One false flag per friend; for 3 friends listIsChecked becomes [false, false,
				// false].
				for (int i = 0; i < list.size(); i++){
					listIsChecked.add(i, false);
				}
				Logger.e(TAG, "count " + list.size());
				// The adapter is created on the first successful load and then reused, with later
				// loads passing it the new list and flags.
				if (adapter == null) {
					adapter = new MessageFriendsListAdapter(getActivity(), list, listIsChecked);
					listView.setAdapter(adapter);
				} else {
					adapter.setList(list, listIsChecked);
				}
				break;
			default:
				break;
		}
	}

	private View.OnClickListener onNewMessageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ArrayList<String> userIds = new ArrayList<String>();
			// Collects the ids of checked friends by position. For example, flags [true, false,
			// true] pick the ids of list items 0 and 2.
			for (int i = 0; i < listIsChecked.size(); i++){
				if (listIsChecked.get(i)) {
					userIds.add(list.get(i).getId());
				}
			}
			// No selection shows an error dialog built from a custom layout instead of starting a
			// chat.
			if (userIds.isEmpty()) {
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
						.setTitle("Error!")
						.setCancelable(true)
						.setNegativeButton("Close", null);
				RelativeLayout relativeLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.message_dialog_error, null);
				TextView text = (TextView) relativeLayout.findViewById(R.id.messanges_dialog_error);
				text.setText("You need choose somebody");
				ScreenUtils.wrapContentHeight(text, 2, 2);
				adb.setView(relativeLayout);
				adb.show();
			} else {
				// Opens ChatActivity with the chosen ids under "users" and "is_new" set to true.
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putStringArrayListExtra("users", userIds);
				intent.putExtra("is_new", true);
				startActivity(intent);
			}
		}
	};

	public void prepareActionBar(LayoutInflater inflater) {
		FragmentActivity fragmentActivity = getActivity();
		// Makes the host activity rebuild its options menu for this screen before the custom
		// action bar view is set.
		fragmentActivity.invalidateOptionsMenu();
		ActionBar actionBar = fragmentActivity.getActionBar();

		// When the activity has no action bar, none of the buttons are created, including
		// new-message and cancel.
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View actionBarView = inflater.inflate(R.layout.messages_friend_list_action_bar_layout, null);

			TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.messagesTitle);
			TextView cancelButton = (TextView) actionBarView.findViewById(R.id.messagesCancel);
			TextView newMessageButton = (TextView) actionBarView.findViewById(R.id.messagesNewMessage);

			cancelButton.setTypeface(Fonts.helveticaNeueLight);
			newMessageButton.setTypeface(Fonts.helveticaNeueLight);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popFragment();
				}
			});
			newMessageButton.setOnClickListener(onNewMessageClickListener);
			actionBarTitleView.setTypeface(Fonts.helveticaNeueMedium);
			actionBar.setCustomView(actionBarView);
		}
	}

	@Override
	public String getTitle() {
		return getTitle(R.string.chat_new_chat);
	}
}
