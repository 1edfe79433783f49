/*
 * Backs a flat list of contact rows with two copies of the users. bufferList keeps the full set
 * given to the constructor or setList, and list holds the rows on screen, which the two filter
 * methods rebuild from bufferList by a name or email substring. getCount, getItem and getView all
 * read list, and each change runs a main-thread check before notifyDataSetChanged so the attached
 * view redraws.
 */
package me.zensanex.activity.findFriends.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.core.util.AppUtil;

/**
 * Contacts List adapter to display the list of contact items
 *
 */
public class ContactsListAdapter extends BaseAdapter {
    /**
     * Rows on screen. Each filter rebuilds this from bufferList, so one filter replaces the last
     * one instead of narrowing it further.
     */
    List<SocialUser> list = new ArrayList<>();
    List<SocialUser> bufferList = new ArrayList<>();
    Context context;
    private UserItemActionListener userItemActionListener;

    public ContactsListAdapter(List<SocialUser> list, Context context, UserItemActionListener userItemActionListener) {
        this.context = context;
        this.userItemActionListener = userItemActionListener;
        this.list.clear();
        this.list.addAll(list);
        this.bufferList.clear();
        this.bufferList.addAll(list);
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise both lists are replaced,
     * which also clears any active filter.
     */
    public void setList(List<SocialUser> _list) {
        if (_list != null) {
            list.clear();
            list.addAll(_list);
            bufferList.clear();
            bufferList.addAll(_list);
            AppUtil.crashOnNotMainThread();
            notifyDataSetChanged();
        }
    }

    /**
     * Names are lower-cased before the test but findWord is not, so the match ignores case only
     * when findWord is already lower case. For example, "ann" finds "Anna" but "Ann" finds
     * nothing. An empty findWord keeps every user.
     */
    public void filterListByName(String findWord) {
        this.list.clear();
        for (SocialUser u : this.bufferList) {
            if (u.getUserName().toLowerCase().contains(findWord))
                this.list.add(u);
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    public void filterListByEmail(String findWord) {
        this.list.clear();
        for (SocialUser u : this.bufferList) {
            if (u.getEmail().toLowerCase().contains(findWord))
                this.list.add(u);
        }
        AppUtil.crashOnNotMainThread();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public SocialUser getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserItemView userItemView;
        if (convertView == null) {
            // In this flat list the index path is always (0,0,0). The row number reaches the view
            // through setPosition below.
            userItemView = new UserItemView(context, new IndexPath(0,0,0));
        } else {
            userItemView = (UserItemView) convertView;
        }
        userItemView.bindData(getItem(position));
        userItemView.setOnActionButtonClickListener(userItemActionListener);
        userItemView.setPosition(position);
        return userItemView;
    }
}
