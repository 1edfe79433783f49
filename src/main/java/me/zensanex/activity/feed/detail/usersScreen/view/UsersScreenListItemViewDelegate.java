/*
 * Receives the two button actions of UsersScreenListItemView, each with the row and its bound
 * user.
 */
package me.zensanex.activity.feed.detail.usersScreen.view;

import me.zensanex.api.stream.ZensanexPostUser;

public interface UsersScreenListItemViewDelegate {
    void onChatButtonClick(UsersScreenListItemView view, ZensanexPostUser user);
    void onAddButtonClick(UsersScreenListItemView view, ZensanexPostUser user);
}
