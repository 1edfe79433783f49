/*
 * Shows one page of the user's notifications, either friend requests or all other notifications as
 * chosen by the type argument, in an endlessly scrolling list that loads 20 items at a time, from
 * the server or from the local database when offline. Row taps and context-menu picks go to one
 * listener, which marks the item read and then opens a hub, a profile, a post, a comment or a
 * topic. Opening a post can first subscribe the user to the post's hub. Server calls return
 * through IThreadCallback, and those callbacks update the adapter, the shared unread counter in
 * ProfileController and the badge on HomeActivity. Subscriptions to NotificationCenter begin in
 * onResume and end in onPause or onDestroy.
 */
package me.zensanex.activity.notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.detail.CommunityDetailFragment;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.activity.views.endlesslistview.EndlessListView;
import me.zensanex.activity.views.endlesslistview.EndlessListViewListener;
import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.notifications.ZensanexNotification;
import me.zensanex.api.notifications.ZensanexNotificationComment;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexSocketAnswer;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.thread.ZensanexThreadUserProfile;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

public class NotificationsListFragment extends BaseFragment {

	/**
	 * Bundle key under which newInstance stores the page type and onCreate reads it back.
	 */
	private static final String ARGS_TYPE = "argsType";
	private static final String TAG = NotificationsListFragment.class.getSimpleName().intern();

	private ProgressBar progressBar;
	private SwipeRefreshLayout refreshLayout;
	private EmptyView emptyView;

	/**
	 * Row picked by a tap or a long press, or -1 when none; onContextItemSelected uses it later to
	 * find the item.
	 */
	private int clickedPosition = -1;
	/**
	 * Page kind, compared with NotificationsFragment.NOTIFICATIONS and
	 * NotificationsFragment.FRIENDS_REQUESTS to choose the server calls and to decide whether the
	 * parent's clear button applies.
	 */
	private int type;

	private EndlessListView listView;

	private NotificationsListAdapter adapter;

	/**
	 * Receives NotificationCenter broadcasts; only mode 13 is handled, and it adds the newest
	 * socket notification to this page.
	 */
	private NotificationCenter.Observer onNewNotificationObserver = new NotificationCenter.Observer() {
		@Override
		public void didReceiveNotification(int notificationMode, Bundle args) {
			switch (notificationMode) {
				case 13:
					onNewNotification();
					break;
			}
		}
	};

	/**
	 * The one place where row actions run, shared by the adapter's buttons, context-menu picks and
	 * row taps in handleNotificationClick.
	 */
	private OnNotificationsListener onNotificationsListener = new OnNotificationsListener() {

		// Accepts the request from the row's user in the current hub and removes the row once the
		// server confirms it. The position is captured when the call starts, so the row deleted is
		// whichever sits at that index when the callback runs.
		@Override
		public void onAcceptFriend(final int position) {
			final ZensanexNotification notification = adapter.getItem(position);
			Logger.e(TAG, "onAcceptFriend " + notification.getId());
			if (notification != null) {
				if (notification.getUserProfile() != null) {
					// The server call takes a list, so the single profile id is wrapped with
					// Arrays.asList.
					ZensanexThreadManager.acceptFriendServer(ApplicationLoader.getInstance().getHubId(),
							Arrays.asList(notification.getUserProfile().getId()), new IThreadCallback() {
								@Override
								public void onFinish(Object data, ZensanexResponseType serverMessage) {
									if (serverMessage == ZensanexResponseType.SUCCESS) {
										adapter.deleteItem(position);
										updateClearButtonVisibility();
									} else {
										showAlertDialog((ZensanexErrors) data);
									}
								}
							});
				}
			}
		}

		@Override
		public void onDenyFriend(int position) {
			// Denying a request goes through the same server call and row removal as deleting a
			// notification.
			Logger.e(TAG, "onDenyFriend " + position);
			onDelete(position, true);
		}

		// Opens the user through a mode 2 broadcast with profile_id and open_option. A user with
		// the CELEBRITY role opens as a hub page (SHOW_HUB) and any other user as a profile
		// (SHOW_PROFILE). With no profile an error alert appears instead.
		@Override
		public void onViewProfile(String notificationId, ZensanexUserProfile userProfile) {
			if (userProfile != null) {
				Bundle bundle = new Bundle();
				bundle.putString("profile_id", userProfile.getId());
				if (userProfile.getRoles().contains(UserRole.ERoleType.CELEBRITY)) {
					bundle.putInt("open_option", BaseFragment.SHOW_HUB);
				} else {
					bundle.putInt("open_option", BaseFragment.SHOW_PROFILE);
				}
				NotificationCenter.defaultCenter.postNotification(2, bundle);
			} else {
				showSimpleAlertDialog(getString(R.string.text_message_send_error));
			}
		}

		// An inactive hub only shows a dialog. An active hub the user already follows is switched
		// to directly. If the user does not follow it, the join popup appears when online and the
		// no-connection window when offline.
		@Override
		public void onOpenHub(ZensanexNotification notification) {
			Logger.e(TAG, "onOpenHub " + notification.getId());

			if (notification.getHub().isActive()) {
				if (ProfileController.sharedInstance().isSubscribedToHub(notification.getHub())) {
					performChangeHub(notification.getHub(), ZensanexResponseType.SUCCESS);
				} else {
					if (Utils.isConnected(parentActivity)) {
						showJoinHub(notification.getHub());
					} else {
						showNoInternetConnectionWindow();
					}
				}
			} else {
				PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.hubInactive), getActivity());
			}
		}

		// Marks the notification read, then opens its post when there is either a comment or both
		// a post id and a hub id. The hub id is taken from the comment when present, otherwise
		// from the notification itself.
		@Override
		public void onOpenPost(ZensanexNotification notification) {

			final ZensanexNotificationComment comment = notification.getComment();
			Logger.e(TAG, "notificationId: " + notification.getId());
			if (comment != null) {
				changeColorsByHubId(comment.getHubId());
			}
			// The local flag is set first so the row redraws at once; setRead then tells the
			// server and lowers the unread counter in its callback.
			if (!notification.isRead()) {
				notification.setRead(true);
				setRead(notification.getId());
				adapter.notifyDataSetChanged();

				if(getActivity() != null) {
					((HomeActivity) getActivity()).updateNotificationsCount();
				}
			}

			if (comment != null || (notification.getPostId() != null
					&& notification.getHubId() != null)) {

				String targetHubId;
				if(comment == null){
					targetHubId = notification.getHubId();
				}else{
					targetHubId = comment.getHubId();
				}

				// The post can only be opened once the user follows its hub
				if (!ProfileController.sharedInstance().getProfile().isSubscribedForHub(targetHubId)) {
					performSubscribeHub(targetHubId, notification);
				} else {

					finishOpeningPost(notification);
				}
			}
		}

		// Opens the post behind a comment reply with its comments shown
		// (SHOW_POST_COMMENTS_COMMENT). It needs a comment that has a post id, otherwise it only
		// hides the progress bar again.
		@Override
		public void onOpenComment(ZensanexNotification notification) {

			final ZensanexNotificationComment comment = notification.getComment();
			Logger.e(TAG, "notificationId: " + notification.getId());

			// The inline progress bar is hidden in every path: in each server callback, or in the
			// else branch when there is nothing to fetch.
			progressBar.setVisibility(View.VISIBLE);
			if (comment != null) {
				changeColorsByHubId(comment.getHubId());
			}

			if (!notification.isRead()) {
				notification.setRead(true);
				setRead(notification.getId());
				adapter.notifyDataSetChanged();

				if(getActivity() != null) {
					((HomeActivity) getActivity()).updateNotificationsCount();
				}
			}


			if (comment != null && comment.getPostId() != null) {

				// Replies inside community posts are fetched as community topics; every other
				// comment type is fetched as a stream post.
				if(notification.getType().equalsIgnoreCase("community_comment_reply")) {

					ZensanexThreadStream.getServerCommunityTopic(comment.getHubId(), comment.getPostId(),
							new IThreadCallback() {
								@Override
								public void onFinish(Object data, ZensanexResponseType serverMessage) {
									hideProgressDialog();
									progressBar.setVisibility(View.GONE);
									switch (serverMessage) {
										case SUCCESS:
											showSinglePostPage((ZensanexStreamPost) data, comment, FeedDetailFragment.StartMode.SHOW_POST_COMMENTS_COMMENT);
											break;

										default:
											showAlertDialog((ZensanexErrors) data);
											break;
									}
								}
							});

				}else{
					ZensanexThreadManager.getServerPost(comment.getHubId(), comment.getPostId(),
							new IThreadCallback() {
								@Override
								public void onFinish(Object data, ZensanexResponseType serverMessage) {
									Logger.e(TAG, "post " + data);
									progressBar.setVisibility(View.GONE);
									switch (serverMessage) {
										case SUCCESS:
											showSinglePostPage((ZensanexStreamPost) data, comment, FeedDetailFragment.StartMode.SHOW_POST_COMMENTS_COMMENT);
											break;
										default:
											showAlertDialog((ZensanexErrors) data);
											break;
									}
								}
							});
				}
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}

		// Marks the notification read and, when it carries a message, recolours for the message's
		// hub and fetches the topic by its guid. FAIL shows the server error and NO_CONNECTION the
		// offline window.
		@Override
		public void onOpenTopic(ZensanexNotification notification) {
			// The dialog is hidden in the topic callback, or at once when there is no message.
			showProgressDialog();

			ZensanexCommunityPostReplies message = notification.getMessage();

			if (!notification.isRead()) {
				notification.setRead(true);
				setRead(notification.getId());
				adapter.notifyDataSetChanged();

				if(getActivity() != null) {
					((HomeActivity) getActivity()).updateNotificationsCount();
				}
			}

			if (message != null) {
				changeColorsByHubId(message.getHubId());

				ZensanexThreadCommunity.getTopic(message.getTopicGuid(), new IThreadCallback() {
					@Override
					public void onFinish(Object data, ZensanexResponseType serverMessage) {
						hideProgressDialog();
						switch (serverMessage) {
							case SUCCESS:
								try {
									ZensanexCommunityTopic topic = (ZensanexCommunityTopic) data;
								} catch (ClassCastException e) {

								}
								break;
							case FAIL:
								showAlertDialog((ZensanexErrors) data);
								break;
							case NO_CONNECTION:
								showNoInternetConnectionWindow();
								break;
						}
					}
				});
			} else {
				hideProgressDialog();
			}
		}

		// Marks the row read locally, then asks the server to update that one id with the flag
		// true, where setRead sends false. The third argument says whether this is the
		// friend-request page. The row is removed only on SUCCESS, and the progress dialog is
		// hidden after every result.
		@Override
		public void onDelete(final int position, boolean isDenyFriend) {
			final String id = adapter.getItem(position).getId();
			Logger.e(TAG, "onDelete : position " + id);
			adapter.setRead(id);
			showProgressDialog();
			ZensanexThreadManager.putServerNotifies(Arrays.asList(id), true, type == NotificationsFragment.FRIENDS_REQUESTS,
					new IThreadCallback() {
						@Override
						public void onFinish(Object data, ZensanexResponseType serverMessage) {
							switch (serverMessage) {
								case SUCCESS:
									adapter.deleteItem(position);
									updateClearButtonVisibility();
									break;
								case NO_CONNECTION:
									showNoInternetConnectionPopup();
									break;
								case FAIL:
									showAlertDialog((ZensanexErrors) data);
									break;
							}
							hideProgressDialog();
						}
					});
		}

	};

	/**
	 * Handles the parent's clear button. It deletes all notifications on the server, and on
	 * success it empties the adapter, sets the stored unread count to 0, saves the profile with
	 * createOrUpdate and refreshes the activity badge.
	 */
	private View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showProgressDialog();
			ZensanexThreadManager.deleteAllNotifies(true, false,
					new IThreadCallback() {
						@Override
						public void onFinish(Object message, ZensanexResponseType serverMessage) {
							hideProgressDialog();
							switch(serverMessage){
								case SUCCESS:
									adapter.clearAll();
									updateClearButtonVisibility();
									ProfileController.sharedInstance().getProfile()
											.setUnreadNotificationsCount(0);
									ProfileController.sharedInstance().getProfile().createOrUpdate();
									if(getActivity() != null) {
										((HomeActivity) getActivity()).updateNotificationsCount();
									}
									break;
								case FAIL:
									showAlertDialog((ZensanexErrors) message);
									break;
								case NO_CONNECTION:
									showNoInternetConnectionPopup();
									break;
							}
						}
					});
		}
	};

	/**
	 * Stores the type in the fragment arguments rather than a field, so Android can rebuild the
	 * fragment with the same page type after recreation.
	 */
	public static NotificationsListFragment newInstance(int type) {
		NotificationsListFragment fragment = new NotificationsListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARGS_TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The parent's clear button is shared by its pages, so the page that becomes visible sets its
	 * state. It shows for a non-empty NOTIFICATIONS page and hides on an empty one or on any other
	 * type. The adapter may still be null here if this runs before onCreate, so null counts as
	 * empty.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Fragment fragment = getParentFragment();
			boolean isEmpty = false;
			if(adapter == null || adapter.getCount() == 0){
				isEmpty = true;
			}
			if (fragment instanceof NotificationsFragment) {
				if (type == NotificationsFragment.NOTIFICATIONS) {
					(((NotificationsFragment) fragment).getClearView()).setOnClickListener(clearListener);
					if(isEmpty){
						((NotificationsFragment) fragment).getClearView().setVisibility(View.INVISIBLE);
					}else{
						((NotificationsFragment) fragment).getClearView().setVisibility(View.VISIBLE);
					}
				} else {
					((NotificationsFragment) fragment).getClearView().setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	/**
	 * A missing ARGS_TYPE key defaults to NOTIFICATIONS; with no arguments at all, type keeps its
	 * field default. The adapter is built here, before any view exists, so it survives view
	 * recreation and onResume can ask whether it is empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt(ARGS_TYPE, NotificationsFragment.NOTIFICATIONS);
		}
		Logger.i(TAG, "Type in onCreate: " + type);
		adapter = new NotificationsListAdapter(getActivity(), onNotificationsListener, type);
	}

	/**
	 * Long-presses on the list record the row and let the adapter choose the menu items for that
	 * row's kind. A long press on any other view resets clickedPosition to -1, which makes
	 * onContextItemSelected ignore the pick.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.notificationsListView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			clickedPosition = info.position;
			adapter.createMenuItems(menu, info.position);
		} else {
			clickedPosition = -1;
		}
	}

	/**
	 * The bounds check guards against the list shrinking between the menu opening and an item
	 * being picked, for example after a delete callback. Each menu id maps to the listener method
	 * of the same action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (clickedPosition >= 0 && clickedPosition < adapter.getCount()) {
			ZensanexNotification notification = adapter.getItem(clickedPosition);
			if (notification != null) {
				switch (item.getItemId()) {

					case R.id.menu_delete:
						onNotificationsListener.onDelete(clickedPosition, false);
						break;
					case R.id.menu_accept:
						onNotificationsListener.onAcceptFriend(clickedPosition);
						break;
					case R.id.menu_deny:
						onNotificationsListener.onDenyFriend(clickedPosition);
						break;
					case R.id.menu_view_profile:
						onNotificationsListener.onViewProfile(notification.getId(), notification.getUserProfile());
						break;
					case R.id.menu_open_hub:
						onNotificationsListener.onOpenHub(notification);
						break;
					case R.id.menu_open_topic:
						onNotificationsListener.onOpenTopic(notification);
						break;
					case R.id.menu_open_post:
						onNotificationsListener.onOpenPost(notification);
						break;
					case R.id.menu_open_comment:
						onNotificationsListener.onOpenComment(notification);
						break;
					default:
						break;
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Without a container there is nothing to attach to, so no view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		fragmentView = initView(inflater, container);
		return fragmentView;
	}

	/**
	 * The first resume, or any resume with an empty adapter, shows the progress bar and loads the
	 * first page. Otherwise the data is kept and only the empty view and clear button are updated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adapter.isEmpty()) {
			progressBar.setVisibility(View.VISIBLE);
			loadNotifications();
		} else {
			updateClearButtonVisibility();
		}

		NotificationCenter.defaultCenter.addObserver(2, userClickObserver);

		// The mode 13 observer is removed only in onDestroy, so new notifications keep reaching
		// the adapter while the fragment is paused. The mode 2 observer is removed in onPause.
		NotificationCenter.defaultCenter.addObserver(13, onNewNotificationObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NotificationCenter.defaultCenter.removeObserver(13, onNewNotificationObserver);
	}

	/**
	 * Inflates the layout and connects swipe refresh, paging, the context menu and row taps to the
	 * adapter that onCreate built.
	 */
	private View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.notifications_layout, container, false);


		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_blue_light, android.R.color.holo_orange_light);
		// A refresh reloads the first page only when online; offline it stops the spinner at once
		// and shows the no-connection window.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (Utils.isConnected(getActivity())) {
					refreshLayout.setRefreshing(true);
					loadNotifications();
				} else {
					refreshLayout.setRefreshing(false);
					showNoInternetConnectionWindow();
				}
			}
		});


		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		listView = (EndlessListView) view.findViewById(R.id.notificationsListView);
		emptyView = (EmptyView) view.findViewById(R.id.emptyView);



		progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
		registerForContextMenu(listView);
		listView.setAdapter(adapter);
		// Paging uses the date of the adapter's last item as the cursor and asks for the next 20
		// items. The friend-request page uses its own request list, and other pages use the
		// general notifications call.
		listView.setEndlessListViewListener(new EndlessListViewListener() {
			@Override
			public void onShouldLoadData() {
				if (adapter != null) {
					if (type == NotificationsFragment.FRIENDS_REQUESTS) {
						ZensanexThreadUserProfile.getServerFriendRequests(adapter.getLastItem().getDate(), 20,
								ApplicationLoader.getInstance().getHubId(),
								new IThreadCallback() {
									@Override
									public void onFinish(Object data, ZensanexResponseType serverMessage) {
										switch (serverMessage) {
											case SUCCESS:
												List<ZensanexNotification> list = (List<ZensanexNotification>) data;
												// Only a non-empty page is appended and clears the
												// list's loading flag.
												if (list != null && !list.isEmpty()) {
													adapter.addList(list);
													listView.setLoading(false);
												}
												break;
											default:
												showAlertDialog((ZensanexErrors) data);
												break;
										}
									}
								});
					} else {
						ZensanexThreadUserProfile.getServerNotifies(adapter.getLastItem().getDate(), 20, true,
								ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
									@Override
									public void onFinish(Object data, ZensanexResponseType serverMessage) {
										switch (serverMessage) {
											case SUCCESS:
												List<ZensanexNotification> list = (List<ZensanexNotification>) data;
												if (list != null && !list.isEmpty()) {
													adapter.addList(list);
													listView.setLoading(false);
												}
												break;
											// Only FAIL shows an alert here; other results leave
											// the list unchanged.
											case FAIL:
												showAlertDialog((ZensanexErrors) data);
												break;
										}
									}
								});
					}
				}
			}

			@Override
			public void onStartScroll() {
			}

			@Override
			public void onScrollItem(int firstVisibleItem, int visibleItemCount) {
			}
		});
		// Taps record the position and go through handleNotificationClick, which opens the item
		// and marks it read.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				clickedPosition = position;
				ZensanexNotification notification = adapter.getItem(position);
				handleNotificationClick(notification);
			}
		});
		return view;
	}

	/**
	 * Skips empty ids. The callback marks the adapter row read, lowers the stored unread count by
	 * one, saves the profile and refreshes the badge. It does this for every server result, not
	 * only SUCCESS.
	 */
	private void setRead(final String id) {
		if (!Utils.isEmpty(id)) {
			ZensanexThreadManager.putServerNotifies(
					Arrays.asList(id),
					false,
					type != NotificationsFragment.FRIENDS_REQUESTS ? false : true,
					new IThreadCallback() {
						@Override
						public void onFinish(Object data, ZensanexResponseType serverMessage) {
							adapter.setRead(id);
							ProfileController.sharedInstance().getProfile().decreaseUnreadNotificationsCount();
							ProfileController.sharedInstance().getProfile().createOrUpdate();
							if(getActivity() != null) {
								((HomeActivity) getActivity()).updateNotificationsCount();
							}
						}
					});
		}
	}

	/**
	 * Loads the first page with the current time as cursor and a page size of 20. Both branches
	 * replace the adapter's list, stop both spinners and update the clear button, and errors show
	 * an alert.
	 */
	private void loadNotifications() {
		if (type == NotificationsFragment.FRIENDS_REQUESTS) {
			ZensanexThreadUserProfile.getServerFriendRequests(new Date(), 20,
					ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
						@Override
						public void onFinish(Object data, ZensanexResponseType serverMessage) {
							progressBar.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
							switch (serverMessage) {
								case SUCCESS:
									adapter.setList((List<ZensanexNotification>) data);
									break;
								default:
									showAlertDialog((ZensanexErrors) data);
									break;
							}
							updateClearButtonVisibility();
						}
					});
		} else {
			// Shared by the server and the local database paths, so both fill the adapter the same
			// way and refresh the activity badge.
			IThreadCallback callback = new IThreadCallback() {
				@Override
				public void onFinish(Object data, ZensanexResponseType serverMessage) {
					progressBar.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					switch (serverMessage) {
						case SUCCESS:
							adapter.setList((List<ZensanexNotification>) data);
							if(getActivity() != null) {
								((HomeActivity) getActivity()).updateNotificationsCount();
							}
							break;
						default:
							showAlertDialog((ZensanexErrors) data);
							break;
					}
					updateClearButtonVisibility();
				}
			};
			// Offline: fall back to the notifications cached in the local database
			if (Utils.isConnected(getActivity())) {
				ZensanexThreadUserProfile.getServerNotifies(new Date(), 20, true,
						ApplicationLoader.getInstance().getHubId(), callback);
			} else {
				DBFetcher.fetchAllAsync(ZensanexNotification.class, null, null, "date", false, 20L, callback);
			}
		}
	}

	/**
	 * On SUCCESS it sets the stored unread count to 0, saves the profile and refreshes the badge;
	 * other results change nothing.
	 */
	private void deleteUnread() {
		ZensanexThreadUserProfile.deleteUnreadNotifies(new IThreadCallback() {
			@Override
			public void onFinish(Object data, ZensanexResponseType message) {
				switch (message) {
					case SUCCESS:
						ProfileController.sharedInstance().getProfile().setUnreadNotificationsCount(0);
						ProfileController.sharedInstance().getProfile().createOrUpdate();
						if(getActivity() != null) {
							((HomeActivity) getActivity()).updateNotificationsCount();
						}
						break;
				}
			}
		});
	}

	/**
	 * Error dialog with a try-again button. Choosing OK runs performChangeHub again for the same
	 * hub; cancel does nothing.
	 */
	private void showAlert(final ZensanexHub hub, String message) {
		PopupAlertDialogBuilder.show(PopupAlertDialog.OK_CANCEL_DIALOG_TYPE, getString(R.string.error_title),
				message,
				getActivity(),
				new PopupAlertDialog.PopupAlertDialogListener() {
					@Override
					public void onListen(int buttonId) {
						switch (buttonId) {
							case PopupAlertDialog.OK:
								performChangeHub(hub, ZensanexResponseType.SUCCESS);
								break;
						}
					}
				},
				getString(R.string.tryAgain), getString(R.string.cancel));
	}

	/**
	 * Builds a notification from the last socket answer and adds it to its page: friend requests
	 * to type 1, all others to type 0. Nothing happens when there is no answer.
	 */
	public void onNewNotification() {
		ZensanexSocketAnswer answer = ZensanexSocketApi.getAnswer();
		// The equality of two booleans sends friendship_request answers only to the friend-request
		// page and every other type only to the other page. For example, a friendship_request
		// answer on the FRIENDS_REQUESTS page gives true == true and is added, while the same
		// answer on the NOTIFICATIONS page gives false == true and is skipped.
		if (answer != null && (type == NotificationsFragment.FRIENDS_REQUESTS) == "friendship_request".equals(answer.getParams().getType())) {
			ZensanexNotification notification = new ZensanexNotification(answer.getParams(), answer.getGuid(),
					answer.getAction());
			adapter.addItem(notification);
			if(getActivity() != null) {
				((HomeActivity) getActivity()).updateNotificationsCount();
			}
		}
	}

	/**
	 * Guarded by isAdded because async callbacks may run after the fragment has been detached. The
	 * clear listener is attached only when the button is shown. The parent's button is shared, so
	 * only the page that shows changes it.
	 */
	private void updateClearButtonVisibility() {
		if (isAdded()) {
			boolean isEmpty = adapter.getCount() == 0;
			if (isEmpty) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}

			Fragment fragment = getParentFragment();

			if (fragment instanceof NotificationsFragment && getUserVisibleHint()) {
				if (type == NotificationsFragment.NOTIFICATIONS) {
					if (isEmpty) {
						((NotificationsFragment) fragment).getClearView().setVisibility(View.INVISIBLE);
					} else {
						((NotificationsFragment) fragment).getClearView().setVisibility(View.VISIBLE);
						((NotificationsFragment) fragment).getClearView().setOnClickListener(clearListener);
					}
				} else {
					((NotificationsFragment) fragment).getClearView().setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	/**
	 * Offers to join the hub. OK subscribes on the server; on success the hub is added to the
	 * profile's hub list unless already present, then the app switches to it. Server errors show
	 * an alert.
	 */
	private void showJoinHub(final ZensanexHub zensanexHub) {
		PopupAlertDialogBuilder.showJoinPopUp(getActivity(), zensanexHub.getName(),
				zensanexHub.getThumbnailUrl(), new PopupAlertDialog.PopupAlertDialogListener() {
					@Override
					public void onListen(int buttonId) {
						switch (buttonId) {
							case PopupAlertDialog.OK:
								showProgressDialog();
								ZensanexThreadHub.subscribeHub(zensanexHub.getId(), new IThreadCallback() {
									@Override
									public void onFinish(Object data, ZensanexResponseType serverMessage) {
										hideProgressDialog();
										switch (serverMessage) {

											case SUCCESS:
												List<ZensanexHub> currentHubs = ProfileController.sharedInstance()
														.getProfile().getHubList();
												if (!currentHubs.contains(zensanexHub)) {
													currentHubs.add(zensanexHub);
												}
												performChangeHub(zensanexHub, serverMessage);
												break;
											default:
												showAlertDialog((ZensanexErrors) data);
												break;
										}
									}
								});
								break;
							default:

								break;
						}
					}
				});
	}

	/**
	 * Maps the notification's type string to a local code, then calls the listener method for that
	 * code. For example, "community_comment_reply" becomes COMMENT_REPLY (9) and calls
	 * onOpenComment.
	 */
	private void handleNotificationClick(ZensanexNotification notification) {
		Logger.i(TAG, "HANDLE_NOTIF: " + (notification == null ));
		if (notification != null) {
			final int ZENSANEX_STAT = 0;
			final int HUB = 1;
			final int TOPIC = 2;
			final int MY_FRIENDS_REQUEST = 3;
			final int ACCEPT_FRIEND_REQUEST = 4;
			final int MY_POST = 5;
			final int MY_COMMENT = 6;
			final int FAVORITE_POST = 7;
			final int FAVORITE_COMMENT = 8;
			final int COMMENT_REPLY = 9;
			final int USER_FOLLOWING = 10;
			final int MENTION_SOMEONE_IN_COMMUNITY_POST = 11;
			final int MENTION_SOMEONE_IN_POST = 12;
			final int FB_FRIEND = 13;


			int notificationType = 0;

			switch (notification.getType()) {
				case "new_hub_was_created":
					notificationType = ZENSANEX_STAT;
					break;
				case "my_friend_starting_following_new_hub":
					notificationType = HUB;
					break;
				case "answer_on_msg":
					notificationType = TOPIC;
					break;
				case "friendship_request":
					notificationType = MY_FRIENDS_REQUEST;
					break;
				case "someone_confirmed_my_friends_request":
					notificationType = ACCEPT_FRIEND_REQUEST;
					break;
				case "new_post_comment":
					notificationType = MY_POST;
					break;
				case "my_friend_commented_my_comment":
					notificationType = MY_COMMENT;
					break;
				case "community_post_reply":
					notificationType = FAVORITE_POST;
					break;
				case "community_repost":
					notificationType = FAVORITE_COMMENT;
					break;
				case "community_comment_reply":
					notificationType = COMMENT_REPLY;
					break;

				case "user_following":
					notificationType = USER_FOLLOWING;
					break;
				case "community_post_mention":
					notificationType = MENTION_SOMEONE_IN_COMMUNITY_POST;
					break;
				case "feed_post_mention":
					notificationType = MENTION_SOMEONE_IN_POST;
					break;
				case "social_friend_fb":
					notificationType = FB_FRIEND;
					break;
				default:
					// Unknown type strings get -1, which matches no case below, so nothing opens
					// but the item is still marked read.
					notificationType = -1;
					break;
			}

			// Hub-type codes open hubs; friend, follow and Facebook codes open profiles; post,
			// comment, mention, repost and community-reply codes open posts.
			switch (notificationType) {
				case ZENSANEX_STAT:
				case HUB:
					onNotificationsListener.onOpenHub(notification);
					break;
				case TOPIC:
					onNotificationsListener.onOpenTopic(notification);
					break;
				case MY_FRIENDS_REQUEST:
				case ACCEPT_FRIEND_REQUEST:
				case USER_FOLLOWING:
				case FB_FRIEND:
					onNotificationsListener.onViewProfile(notification.getId(), notification.getUserProfile());
					break;
				case MY_COMMENT:
				case MY_POST:
					onNotificationsListener.onOpenPost(notification);
					break;
				case COMMENT_REPLY:
					onNotificationsListener.onOpenComment(notification);
					break;
				case MENTION_SOMEONE_IN_COMMUNITY_POST:
					onNotificationsListener.onOpenPost(notification);
					break;
				case FAVORITE_COMMENT:
					onNotificationsListener.onOpenPost(notification);
					break;
				case FAVORITE_POST:
					onNotificationsListener.onOpenPost(notification);
					break;
				case MENTION_SOMEONE_IN_POST:
					onNotificationsListener.onOpenPost(notification);
					break;
				default:
					break;
			}
			// Open methods that already marked the item set isRead, so this check skips a second
			// server call for them. It still marks the profile, hub and unknown types, whose open
			// paths do not.
			if (!notification.isRead()) {
				notification.setRead(true);
				setRead(notification.getId());
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Null items and stat posts (community_stat, zensanex_stat) are never opened. Community posts
	 * open in CommunityDetailFragment, all others in FeedDetailFragment.
	 */
	private void showSinglePostPage(ZensanexStreamPost item, ZensanexNotificationComment comment,
									FeedDetailFragment.StartMode startMode) {
		if (item != null && !item.getInfo().getPostType().equals("community_stat")
				&& !item.getInfo().getPostType().equals("zensanex_stat")) {
			FeedDetailFragment fragment;
			if (item.getInfo().isCommunity()) {
				fragment = CommunityDetailFragment.newInstance(item,
						comment, startMode);
			} else {
				fragment = FeedDetailFragment.newInstance(item, comment,
						startMode);
			}
			fragment.defaultListeners();
			pushDummyFragment(fragment);
		}
	}

	/**
	 * Only SUCCESS acts: it shows the progress dialog, makes the hub current in ApplicationLoader
	 * and asks HomeActivity to switch to it through redirect.
	 */
	private void performChangeHub(ZensanexHub activeHub, ZensanexResponseType serverMessage) {
		switch (serverMessage) {
			case SUCCESS:
				showProgressDialog();
				ApplicationLoader.getInstance().updateHub(activeHub);
				redirect(activeHub, ZensanexResponseType.SUCCESS);
				break;
		}
	}

	/**
	 * SUCCESS switches hub when the fragment is still attached to an activity. NO_CONNECTION and
	 * other results open showAlert, which offers to retry the change.
	 */
	private void redirect(final ZensanexHub activeHub, ZensanexResponseType serverMessage) {
		switch (serverMessage) {
			case SUCCESS:
				HomeActivity homeActivity = (HomeActivity) getActivity();
				if (homeActivity != null) {
					homeActivity.switchHub();
				}
				break;
			case NO_CONNECTION:
				showAlert(activeHub, getResources().getString(R.string.noConnection));
				break;
			default:
				showAlert(activeHub, getResources().getString(R.string.serverlFailed));
				break;
		}
	}

	/**
	 * Subscribes first, then fetches the hub and adds it to the profile's hub list before opening
	 * the post. The post opens only when the fetch returns a ZensanexHub.
	 */
	private void performSubscribeHub(final String hubId, final ZensanexNotification notification) {
		// The progress dialog stays up through both server calls and is hidden in each branch that
		// ends the chain.
		showProgressDialog();
		ZensanexThreadHub.subscribeHub(hubId, new IThreadCallback() {
			@Override
			public void onFinish(Object data, ZensanexResponseType message) {
				switch (message) {
					case SUCCESS:
						ZensanexThreadManager.getZensanexHub(hubId, new IThreadCallback() {
							@Override
							public void onFinish(Object data, ZensanexResponseType message) {
								hideProgressDialog();
								switch (message) {
									case SUCCESS:
										// A SUCCESS result that is not a ZensanexHub ends the
										// chain with the dialog hidden and no post opened.
										if (data instanceof ZensanexHub) {
											ProfileController.sharedInstance()
													.getProfile().getHubList().add((ZensanexHub) data);
											finishOpeningPost(notification);
										}
										break;
								}
							}
						});
						break;
					case NO_CONNECTION:
						hideProgressDialog();
						showNoInternetConnectionWindow();
						break;
					default:
						hideProgressDialog();
						showAlertDialog((ZensanexErrors) data);
						break;
				}
			}
		});
	}

	/**
	 * Recolours for the target hub and shows the progress dialog, then fetches and opens the post.
	 * The hub and post ids come from the comment when there is one, otherwise from the
	 * notification. For example, a community_repost notification with no comment uses the
	 * notification's own hub and post ids.
	 */
	private void finishOpeningPost(ZensanexNotification notification) {
		final ZensanexNotificationComment comment = notification.getComment();
		Logger.e(TAG, "notificationId: " + notification.getId());

		if (comment != null) {
			changeColorsByHubId(comment.getHubId());
		}
		showProgressDialog();
		if (comment != null || (notification.getPostId() != null
				&& notification.getHubId() != null)) {

			String targetHubId;
			if(comment == null){
				targetHubId = notification.getHubId();
			}else{
				targetHubId = comment.getHubId();
			}

			String targetPostId;
			if(comment == null){
				targetPostId = notification.getPostId();
			}else{
				targetPostId = comment.getPostId();
			}
			changeColorsByHubId(targetHubId);

			// The three community types go through the community fetch, which follows reposts and
			// retries on 404. All other types use a single stream-post fetch.
			if(notification.getType().equalsIgnoreCase("community_post_reply") ||
					notification.getType().equalsIgnoreCase("community_repost") ||
					notification.getType().equalsIgnoreCase("community_post_mention")){

				retreiveAndShowCommunityPost(notification, targetHubId, targetPostId);

			}else {
				// Opens the post in SHOW_POST_COMMENT mode, together with the notification's
				// comment, which may be null.
				ZensanexThreadManager.getServerPost(targetHubId, targetPostId,
						new IThreadCallback() {
							@Override
							public void onFinish(Object data, ZensanexResponseType serverMessage) {
								hideProgressDialog();
								switch (serverMessage) {
									case SUCCESS:
										showSinglePostPage((ZensanexStreamPost) data, comment, FeedDetailFragment.StartMode.SHOW_POST_COMMENT);
										break;

									default:
										showAlertDialog((ZensanexErrors) data);
										break;
								}
							}
						});
			}
		}
	}

	/**
	 * Fetches a community post and opens it, calling itself again for reposts and for a missing
	 * post. A post of type repost with an original id is replaced by its original, so a chain of
	 * reposts is followed until a non-repost is reached.
	 */
	public void retreiveAndShowCommunityPost(final ZensanexNotification zensanexNotification, final String targetHubId, final String targetPostId) {
		ZensanexThreadStream.getServerCommunityTopic(targetHubId, targetPostId,
				new IThreadCallback() {
					@Override
					public void onFinish(Object data, ZensanexResponseType serverMessage) {
						hideProgressDialog();
						switch (serverMessage) {
							case SUCCESS:
								// A repost is followed to its original post
								if(((ZensanexStreamPost) data).getInfo().getPostType().equals("repost")
										&& ((ZensanexStreamPost) data).getOriginalPostId() != null){

									retreiveAndShowCommunityPost(zensanexNotification, targetHubId, ((ZensanexStreamPost) data).getOriginalPostId());

								}else {
									showSinglePostPage((ZensanexStreamPost) data, zensanexNotification.getComment(), FeedDetailFragment.StartMode.SHOW_POST_COMMENT);
								}
								break;
							case FAIL:
								// Post not found: retry with the original post id, if any
								if(((ZensanexErrors) data).getStatusCode() == 404 &&
										!Utils.isEmpty(zensanexNotification.getOriginalPostId()) &&
										!zensanexNotification.getOriginalPostId().equals(targetPostId)){

									// For example, if target p1 returns 404 and the notification's
									// original id is p0, p0 is fetched next. If p0 also returns
									// 404, the original id now equals the target, so the error
									// alert appears and the retries end.
									retreiveAndShowCommunityPost(zensanexNotification, targetHubId, zensanexNotification.getOriginalPostId());

								}else{
									showAlertDialog((ZensanexErrors) data);
								}
								break;
							// NO_CONNECTION and any other result only hide the progress dialog.
							default:
								break;
						}
					}
				});
	}

	/**
	 * Recolours only when the hub differs from the current one and is found among the profile's
	 * hubs; a null id or an unknown hub leaves the colours as they are.
	 */
	private void changeColorsByHubId(String hubId) {
		if (hubId != null &&
				!ApplicationLoader.getInstance().getHubId().equals(hubId)) {
			ZensanexHub hub = ProfileController.sharedInstance().findHubById(hubId);
			if (hub != null) {
				Colors.updateMainColor(hub.getColor(), hub.getSecondColor());
			}
		}
	}


}
