/*
 * Adapts a list of chat participants for a list view: each row is a ChatMemberView, reused when
 * the list hands one back and rebound to the participant at that position.
 */
package me.zensanex.activity.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.zensanex.activity.chat.view.ChatMemberView;
import me.zensanex.api.chat.ZensanexParticipant;

/**
 * Members of a chat, one ChatMemberView per participant.
 */
public class MembersAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept as given, so changes made to it show in the list once
     * notifyDataSetChanged is called.
     */
    private List<ZensanexParticipant> list;

    public MembersAdapter(Context context, List<ZensanexParticipant> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexParticipant getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The cast works only because this adapter makes ChatMemberView rows and nothing else, so
        // any recycled view is one of them.
        ChatMemberView view = (ChatMemberView) convertView;
        if (view == null) {
            view = new ChatMemberView(context);
        }
        // A reused row still shows its previous participant until it is bound here, so binding
        // happens on every call.
        view.bindData(getItem(position));
        return view;
    }
}
