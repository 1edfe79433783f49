/*
 * Callback that receives chat history messages, one call per message.
 */
package me.zensanex.api.response;

import me.zensanex.api.chat.ZensanexChatHistoryMessage;

public interface ZensanexSocketListener {
	
	public void onMessage(ZensanexChatHistoryMessage message);

}
