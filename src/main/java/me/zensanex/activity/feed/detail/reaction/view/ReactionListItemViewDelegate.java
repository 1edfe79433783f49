/*
 * Callbacks a reaction row sends when its chat or add button is tapped, with the row and its user.
 */
package me.zensanex.activity.feed.detail.reaction.view;

import me.zensanex.api.stream.ZensanexPostUser;

public interface ReactionListItemViewDelegate {

	public void onChatButtonClick(ReactionListItemView view, ZensanexPostUser user);

	public void onAddButtonClick(ReactionListItemView view, ZensanexPostUser user);

}
