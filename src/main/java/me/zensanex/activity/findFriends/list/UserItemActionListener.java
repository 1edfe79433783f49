package me.zensanex.activity.findFriends.list;

import android.view.View;

/**
 * "Add" button click callback for UserItemView
 */
public interface UserItemActionListener {
    /**
     * view is the whole UserItemView row, so the listener can read its user id, type, position and
     * user data. button is the action text.
     */
    void onClick(View view, View button);
}
