/*
 * Drives the chat overview list. It keeps the full chat list and a filtered copy, and getCount,
 * getItem and getView all read the copy. Filtering rebuilds the copy from the full list,
 * clearFilter restores it, and removeItem deletes from both. Chats with a hub id use a hub row
 * type, the others a simple one. One shared click listener turns row clicks into onItemClick
 * calls, with the position read from the row's tag.
 */
package me.zensanex.activity.chat.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.chat.view.ChatGroupView;
import me.zensanex.activity.chat.view.ChatHubGroupView;
import me.zensanex.api.chat.ZensanexChat;
import me.zensanex.core.util.AppUtil;

public class MessagesListAdapter extends BaseAdapter implements View.OnCreateContextMenuListener {
    private Context context;
    private List<ZensanexChat> list;
    private List<ZensanexChat> filterList;

    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * A single listener serves every row; the row it was clicked on is found through the tag that
     * getView sets.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The parent is passed as null, the position comes from the Integer tag, and the
                // id argument is the view's id rather than getItemId.
                onItemClickListener.onItemClick(null, v, (Integer) v.getTag(), v.getId());
            }
        }
    };

    /**
     * The view types must stay within 0 to TYPE_COUNT - 1 for the ListView to recycle rows by
     * type.
     */
    private final static int SIMPLE = 0;
    private final static int HUB = 1;
    private final static int TYPE_COUNT = 2;

    public MessagesListAdapter(Context context, List<ZensanexChat> list, AdapterView.OnItemClickListener onItemClickListener) {
        this.context = context;

        this.list = list;
        // The filtered list starts as a full copy, so the first display shows every chat.
        this.filterList = new ArrayList<ZensanexChat>();
        filterList.addAll(list);
        this.onItemClickListener = onItemClickListener;
    }

    public void filterListByName(String findWord) {
        // The copy is rebuilt from the full list each time, so calls do not stack: searching "an"
        // and then "anna" matches against all chats both times.
        filterList.clear();
        for (ZensanexChat chat : list) {
            if (chat.findParticipants(findWord)) {
                filterList.add(chat);
            }
        }

        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public void clearFilter() {
        filterList.clear();
        filterList.addAll(list);
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The position indexes the filtered list, so the chat is found in the full list by room
        // id.
        String id = filterList.get(position).getRoomId();

        for (ZensanexChat chat : list) {
            if (chat.getRoomId().equals(id)) {
                list.remove(chat);
                // Stopping right after remove avoids a ConcurrentModificationException on the next
                // step of the for-each loop. It also means only the first chat with that room id
                // is removed.
                break;
            }
        }

        // This calls remove(int), which drops by index, not by object.
        filterList.remove(position);
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public boolean isHub(int position) {
        // A chat counts as a hub chat exactly when its hub id is non-null, the same test
        // getItemViewType uses.
        return filterList.get(position).getHubId() == null ? false : true;
    }

    @Override
    public int getCount() {
        return filterList.size();
    }

    @Override
    public ZensanexChat getItem(int position) {
        return filterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        ZensanexChat chat = getItem(position);
        return chat.getHubId() == null ? SIMPLE : HUB;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout view = null;
        ZensanexChat chat = getItem(position);
        int type = getItemViewType(position);

        if (type == SIMPLE) {
            ChatGroupView cgview = null;

            if (convertView == null || !(convertView.getClass().equals(ChatGroupView.class.getClass()))) {
                cgview = new ChatGroupView(parent.getContext());
                view = cgview;
            } else {
                cgview = (ChatGroupView) convertView;
                view = cgview;
            }

            cgview.bindData(chat);
            // The tag holds the position that onClickListener later reads back.
            cgview.setTag(position);
            cgview.setOnClickListener(onClickListener);
            cgview.setOnCreateContextMenuListener(this);
        } else {
            ChatHubGroupView cgview = null;

            if (convertView == null || !(convertView.getClass().equals(ChatHubGroupView.class.getClass()))) {
                cgview = new ChatHubGroupView(parent.getContext());
                view = cgview;
            } else {
                cgview = (ChatHubGroupView) convertView;
                view = cgview;
            }

            // Hub rows use the one-argument bindData, which loads the hub by id asynchronously.
            cgview.bindData(chat);
            cgview.setTag(position);
            cgview.setOnClickListener(onClickListener);
            cgview.setOnCreateContextMenuListener(this);
        }

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

}
