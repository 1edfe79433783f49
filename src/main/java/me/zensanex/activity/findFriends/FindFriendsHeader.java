/*
 * Header placed above the find-friends list, holding a table of invite-source buttons and a search
 * that swaps the shared adapter's contents. Typing schedules a server user search 200 ms later;
 * its results replace the adapter list and hide the table. Clearing the text puts the suggested
 * users back and shows the table again. The click listeners, the search callback and the query
 * listener share the adapter from setListAdapter, the results in findList and the query in
 * findText, so a row click opens the profile from whichever list is showing.
 */
package me.zensanex.activity.findFriends;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.api.UserInterface;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class FindFriendsHeader extends LinearLayout {

	private Context activity;

	private LinearLayout zensanexButton;
	private LinearLayout facebookButton;
	private LinearLayout twitterButton;
	private LinearLayout gmailButton;
	private LinearLayout directButton;

	private TextView textZensanex;
	private TextView textZensanexHint;
	private TextView textFacebook;
	private TextView textFacebookHint;
	private TextView textTwitter;
	private TextView textTwitterHint;
	private TextView textGmail;
	private TextView textGmailHint;
	private TextView textDirect;
	private TextView textDirectHint;

	private ZensanexFriendsAdapter adapter;

	private TableLayout table;

	private Handler handler;

	/**
	 * While true, the next button or row click only resets it to false and does nothing else.
	 */
	private boolean isSearchPrepeared;

	/**
	 * The suggested users given through setSuggestedUsers, which are put back into the adapter
	 * when the query is cleared.
	 */
	private List<UserInterface> users;

	/**
	 * The list the adapter is showing, either search results or the suggested users. Row positions
	 * index into it.
	 */
	private List<UserInterface> findList;

	/**
	 * The latest non-empty query, or null once the field is cleared. The delayed search reads it
	 * when it runs, not when it was posted.
	 */
	private String findText;

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (!FindFriendsHeader.this.isSearchPrepeared) {
				HomeActivity homeActivity = (HomeActivity) FindFriendsHeader.this.activity;
				if (homeActivity != null && FindFriendsHeader.this.findList != null) {
					// Position i counts the header row that FindFriendsFragment added, so i - 1 is
					// the index in findList. Tapping the first user gives i = 1 and index 0.
					homeActivity.pushFragment(
							ProfileFragment.newInstance(FindFriendsHeader.this.findList.get(i - 1).getId()));
				}
			} else {
				FindFriendsHeader.this.isSearchPrepeared = false;
			}
		}
	};

	/**
	 * Each run searches for whatever findText holds at that moment, so two runs posted 100 ms
	 * apart both search for the latest text.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ZensanexThreadManager.searchUsers(FindFriendsHeader.this.findText, null,
					new IThreadCallback() {

						@Override
						public void onFinish(Object object, ZensanexResponseType message) {
							// Results are dropped once findText has become null, so a search that
							// finishes after the field was cleared cannot overwrite the restored
							// suggestions.
							if (message == ZensanexResponseType.SUCCESS &&
									FindFriendsHeader.this.findText != null &&
									object != null && object instanceof List) {

								FindFriendsHeader.this.findList = (List<UserInterface>) object;

								FindFriendsHeader.this.adapter.setList(FindFriendsHeader.this.findList);
								FindFriendsHeader.this.table.setVisibility(View.GONE);
							}
						}

					});
		}
	};

	private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {

			Logger.e("onQueryTextChange", "length"+newText.length());

			if (FindFriendsHeader.this.adapter != null && newText.length() > 0) {
				FindFriendsHeader.this.findText = newText;

				// Earlier posts are not removed, so each keystroke inside the delay adds another
				// search.
				FindFriendsHeader.this.handler.postDelayed(FindFriendsHeader.this.runnable, 200);
			}

			// Empty text ends the search: findText is cleared, the source table reappears and the
			// suggested users go back into the adapter.
			if (newText.length() < 1) {
				FindFriendsHeader.this.findText = null;
				FindFriendsHeader.this.table.setVisibility(View.VISIBLE);
				FindFriendsHeader.this.findList = FindFriendsHeader.this.users;

				FindFriendsHeader.this.adapter.setList(FindFriendsHeader.this.findList);
			}

			return false;
		}
	};

	public FindFriendsHeader(Activity activity) {
		super(activity);

		this.activity = activity;

		LayoutInflater inflater = LayoutInflater.from(activity);
		if(inflater != null) {
			inflater.inflate(R.layout.find_friends_header_view, this);

			this.textZensanex = (TextView) this.findViewById(R.id.textZensanex);
			this.textZensanex.setTypeface(Fonts.helveticaNeue);

			this.textZensanexHint = (TextView) this.findViewById(R.id.textZensanexHint);
			this.textZensanexHint.setTypeface(Fonts.helveticaNeue);

			this.textFacebook = (TextView) this.findViewById(R.id.textFacebook);
			this.textFacebook.setTypeface(Fonts.helveticaNeue);

			this.textFacebookHint = (TextView) this.findViewById(R.id.textFacebookHint);
			this.textFacebookHint.setTypeface(Fonts.helveticaNeue);

			this.textTwitter = (TextView) this.findViewById(R.id.textTwitter);
			this.textTwitter.setTypeface(Fonts.helveticaNeue);

			this.textTwitterHint = (TextView) this.findViewById(R.id.textTwitterHint);
			this.textTwitterHint.setTypeface(Fonts.helveticaNeue);

			this.textDirect = (TextView) this.findViewById(R.id.textDirect);
			this.textDirect.setTypeface(Fonts.helveticaNeue);

			this.textDirectHint = (TextView) this.findViewById(R.id.textDirectHint);
			this.textDirectHint.setTypeface(Fonts.helveticaNeue);

			this.zensanexButton = (LinearLayout) this.findViewById(R.id.zensanexButton);
			this.zensanexButton.setOnClickListener(this.onClickListener);

			this.facebookButton = (LinearLayout) this.findViewById(R.id.facebookButton);
			this.facebookButton.setOnClickListener(this.onClickListener);

			this.twitterButton = (LinearLayout) this.findViewById(R.id.twitterButton);
			this.twitterButton.setOnClickListener(this.onClickListener);

			this.directButton = (LinearLayout) this.findViewById(R.id.directButton);
			this.directButton.setOnClickListener(this.onClickListener);

			this.table = (TableLayout) this.findViewById(R.id.tableLayout);

			// Binds to the looper of the thread that builds the view, and the delayed searches run
			// on that thread.
			this.handler = new Handler();
		}
	}

	/**
	 * Each source button pushes its own fragment onto the home activity. The Facebook and Twitter
	 * fragments receive the adapter's current list, which is the search result while a query is
	 * shown.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!FindFriendsHeader.this.isSearchPrepeared) {
				switch (view.getId()) {
					case R.id.zensanexButton:
						((HomeActivity) FindFriendsHeader.this.activity).pushFragment(FindFriendsZensanexFragment.newInstance(), FindFriendsZensanexFragment.TAG);

						break;
					case R.id.facebookButton:
						((HomeActivity) FindFriendsHeader.this.activity).pushFragment(FindFriendsFacebookFragment.newInstance(FindFriendsHeader.this.adapter.getList()), "find_friends_facebook_tag");

						break;
					case R.id.twitterButton:
						((HomeActivity) FindFriendsHeader.this.activity).pushFragment(FindFriendsTwitterFragment.newInstance(FindFriendsHeader.this.adapter.getList()), "find_friends_twitter_tag");
						break;
					case R.id.directButton:
						((HomeActivity) FindFriendsHeader.this.activity).pushFragment(InviteFriendsFragment.newInstance(), "invite friends tag");

						break;
				}
			} else {
				FindFriendsHeader.this.isSearchPrepeared = false;
			}
		}
	};

	/**
	 * Called by FindFriendsFragment once its first load succeeds. Until then the adapter is null,
	 * so typing does not start a search.
	 */
	public void setListAdapter(ZensanexFriendsAdapter adapter){
		this.adapter = adapter;
	}

	/**
	 * Both fields get the same reference, so the shown list starts out as the suggested users.
	 */
	public void setSuggestedUsers(List<UserInterface> users) {
		this.users			= users;
		this.findList		= users;
	}
}
