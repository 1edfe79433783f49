/*
 * Shows the user's chat list with search filtering, long-press delete, and navigation into chats
 * or hub groups. The first resume fetches the user profile and then the server chat list, chaining
 * the second call inside the first callback. ZensanexChatManager.groupChatList groups the chats
 * using the user's id before they go into a MessagesListAdapter. That adapter is kept for the life
 * of the fragment and is reattached whenever the view is rebuilt. Search callbacks filter the
 * adapter and switch the listBgLayout overlay on and off. Row clicks open either a
 * MessagesHubFragment or ChatActivity, and both need userProfile to have been loaded.
 */
package me.zensanex.activity.chat;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.chat.adapter.MessagesListAdapter;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.api.chat.ZensanexChatManager;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class MessagesFragment extends BaseFragment {

    public static final String TAG = MessagesFragment.class.getSimpleName();

    private MessagesListAdapter adapter;
    private ListView listView;
    private Handler handler;
    private SearchView searchView;
    private RelativeLayout listBgLayout;
    private ZensanexUserProfile userProfile;

    public static MessagesFragment newInstance() {
        MessagesFragment messagesFragment = new MessagesFragment();
        return messagesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Position of the row whose context menu was last opened. It is read again when a menu item is
     * chosen and inside the delete callback.
     */
    private int positionIdToDelete;
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the chat list gets a menu, and only for rows the adapter does not mark as hubs, so
        // hub rows offer no delete option.
        if (v.getId() == R.id.messagesListView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (!adapter.isHub(info.position)) {
                positionIdToDelete = info.position;
                getActivity().getMenuInflater().inflate(R.menu.messages_chat_menu, menu);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Deletes the single chat at the stored position by sending its room id in a one-element
        // list.
        if (item.getItemId() == R.id.menu_delete && positionIdToDelete >= 0) {
            List<String> list = new ArrayList<>();
            list.add(adapter.getItem(positionIdToDelete).getRoomId());
            showProgressDialog();
            // The row leaves the adapter only after the server reports SUCCESS. The progress
            // dialog is hidden whatever the outcome.
            ZensanexThreadManager.deleteChat(list, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS) {
                        adapter.removeItem(positionIdToDelete);
                    }
                    hideProgressDialog();
                }
            });
        }
        // The super result is returned even after handling delete.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null only until the first successful load, so later resumes do not reload
        // the list or show the dialog.
        if (adapter == null) {
            showProgressDialog();
            handler = new Handler();
            // The request chain starts 500 ms later on a Handler created here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The profile is fetched first because groupChatList and both item-click paths
                    // need its id.
                    ZensanexThreadManager.getUserProfile(new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            if (message == ZensanexResponseType.SUCCESS) {
                                userProfile = (ZensanexUserProfile) result;
                                ZensanexThreadManager.getServerChatList(null, new IThreadCallback() {
                                    @Override
                                    public void onFinish(Object result, ZensanexResponseType message) {
                                        if (message == ZensanexResponseType.SUCCESS) {
                                            // Chats are grouped by the current user's id before
                                            // display, and a row may stand for a hub that holds
                                            // several conversations.
                                            List<ZensanexChat> chatList = ZensanexChatManager.groupChatList((List) result, userProfile.getId());
                                            adapter = new MessagesListAdapter(getActivity(), chatList, onItemClickListener);
                                            listView.setAdapter(adapter);
                                        }
                                        // The progress dialog is hidden on the success and failure
                                        // paths of both requests.
                                        hideProgressDialog();
                                    }
                                });
                            } else {
                                hideProgressDialog();
                            }
                        }
                    });
                }
            }, 500);

        }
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
        View view = inflater.inflate(R.layout.messages_main_layout, container, false);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(onQueryTextListener);
        searchView.setOnCloseListener(onCloseListener);
        searchView.setOnSearchClickListener(onSearchClickListener);
        // Finds the SearchView's inner text field by its platform resource name so its text colour
        // can be set to black.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (EditText) searchView.findViewById(id);
        textView.setTextColor(Color.BLACK);

        listView = (ListView) view.findViewById(R.id.messagesListView);
        // Lets a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        // On a rebuilt view this reattaches the adapter kept from an earlier load. Before the
        // first load it is null.
        listView.setAdapter(adapter);
        listBgLayout = (RelativeLayout) view.findViewById(R.id.listBgLayout);
        // The overlay starts hidden and is shown only while search is open with an empty query.
        listBgLayout.setVisibility(View.GONE);

        return view;
    }

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering waits until the adapter exists, but the overlay is still toggled. Any text
            // hides it, and clearing the query shows it again.
            if (adapter != null) {
                adapter.filterListByName(newText);
            }
            if (newText.length() > 0) {
                listBgLayout.setVisibility(View.GONE);
            } else {
                listBgLayout.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Closing search clears the filter so the whole list shows again, and hides the overlay.
     */
    private SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            if (adapter != null) {
                adapter.clearFilter();
            }
            listBgLayout.setVisibility(View.GONE);
            return false;
        }
    };

    private View.OnClickListener onSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening search shows the overlay before any text is typed.
            listBgLayout.setVisibility(View.VISIBLE);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.e("item click", "pos: " + position);
            ZensanexChat chat = adapter.getItem(position);
            // A hub row that holds more than one conversation opens the hub fragment. For example,
            // a hub with a count of 3 goes to MessagesHubFragment, while one with a count of 1 or
            // no hub id opens the chat directly.
            if (chat.getHubId() != null && chat.getConversationCount() > 1) {
                pushFragment(MessagesHubFragment.newInstance(userProfile.getId(), chat.getHubId()));
            } else {
                // ChatActivity gets the chat object, the user's id and "is_new" set to false.
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("chat", chat);
                intent.putExtra("userId", userProfile.getId());
                intent.putExtra("is_new", false);
                startActivity(intent);
            }
        }
    };

    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            View customView = inflater.inflate(R.layout.messages_action_bar_layout, null);
            ImageView backButton = (ImageView) customView.findViewById(R.id.menuButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                }
            });
            ImageView messageButton = (ImageView) customView.findViewById(R.id.chatButton);
            // The chat button pushes the friend picker, where a new chat is started.
            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragment(MessageFriendsFragment.newInstance());
                }
            });
            actionBar.setCustomView(customView);
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.messages);
    }
}
