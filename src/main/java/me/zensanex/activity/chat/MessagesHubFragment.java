/*
 * Shows the conversations that belong to one hub and opens the chosen one in ChatActivity. The
 * user and hub ids come in through fragment arguments from newInstance. On each resume the hub is
 * fetched first, and its name fills the action bar title. Then the chat list for that hub id is
 * loaded into a MessagesHubListAdapter along with the hub. Row clicks use that adapter and the
 * userId argument, so they work only once the list has loaded.
 */
package me.zensanex.activity.chat;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.chat.adapter.MessagesHubListAdapter;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class MessagesHubFragment extends BaseFragment {

	public static final String TAG = MessagesHubFragment.class.getSimpleName();
	private ListView listView;
	private String userId;
	private MessagesHubListAdapter adapter;
	private TextView titleView;
	private ZensanexHub hub;
	private String hubId;

	/**
	 * Stores both ids as arguments, which onCreate reads back into fields.
	 */
	public static MessagesHubFragment newInstance(String userId, String hubId) {
		MessagesHubFragment messagesFragment = new MessagesHubFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		bundle.putString("hubId", hubId);
		messagesFragment.setArguments(bundle);
		return messagesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key leaves that field null, and the null is then passed along to the hub
		// request.
		Bundle bundle = getArguments();
		if (bundle.containsKey("userId")) {
			userId = bundle.getString("userId");
		}
        if (bundle.containsKey("hubId")) {
            hubId = bundle.getString("hubId");
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// The hub request comes before the chat list because the adapter is built with the hub.
		// The chat list is requested only if the hub call succeeds and the fragment is still
		// attached, which getString needs.
		ZensanexThreadManager.getZensanexHub(hubId, new IThreadCallback() {
			@Override
			public void onFinish(Object result, ZensanexResponseType message) {
				if (message == ZensanexResponseType.SUCCESS && isAdded()) {
					hub = (ZensanexHub) result;
					// titleView stays null when the activity has no action bar, so the title
					// update is skipped.
					if (hub != null && titleView != null) {
						titleView.setText(getString(R.string.message_from) + " " + hub.getName());
					}
					ZensanexThreadManager.getServerChatList(hubId, new IThreadCallback() {
						@Override
						public void onFinish(Object result, ZensanexResponseType message) {
							if (message == ZensanexResponseType.SUCCESS) {
								// Each successful load creates a new adapter, replacing the one
								// from any earlier resume.
								adapter = new MessagesHubListAdapter(getActivity(), (List) result, hub);
								listView.setAdapter(adapter);
							}
						}
					});
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		} else {
			View view = initView(inflater, container);
			prepareActionBar(inflater);
			return view;
		}
	}

	private View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.messages_hub_layout, container, false);

		listView = (ListView) view.findViewById(R.id.messagesHubListView);
		listView.setOnItemClickListener(onItemClickListener);
		return view;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("chat", adapter.getItem(position));
			intent.putExtra("userId", userId);
			intent.putExtra("is_new", false);
			startActivity(intent);
		}
	};

	private void prepareActionBar(LayoutInflater inflater) {
		ActionBar actionBar = getActivity().getActionBar();

		if (actionBar != null) {
			View customView = inflater.inflate(R.layout.chat_member_actionbar_layout, null);

			titleView = (TextView) customView.findViewById(R.id.title_view);
			// Shows only the prefix until the hub's name arrives and is added after it.
			titleView.setText(getString(R.string.message_from));

			ImageButton backButton = (ImageButton) customView.findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popFragment();
				}
			});
			actionBar.setCustomView(customView);
		}
	}

	@Override
	public String getTitle() {
		return getTitle(R.string.message_from);
	}
}
