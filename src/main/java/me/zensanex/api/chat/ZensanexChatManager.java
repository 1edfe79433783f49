/*
 * Static helpers that prepare chat data for display. groupChatList filters a chat list and folds
 * chats that share a hub into one entry. updateMessageList sets client-only flags on a page of
 * history messages, using the chat's participants. Both change the passed objects in place.
 */
package me.zensanex.api.chat;

import java.util.ArrayList;
import java.util.List;

public class ZensanexChatManager {

    /**
     * Keeps input order. The first valid chat of each hub is kept, and later chats of that hub
     * only raise its conversationCount, so calling this twice on the same chats counts them again.
     */
    public static List<ZensanexChat> groupChatList(List<ZensanexChat> list, String myUserId) {
        List<ZensanexChat> result = new ArrayList<>();
        for (ZensanexChat chat: list) {
            if (isValidateChat(result, chat, myUserId)) {
                result.add(chat);
            }
        }
        return result;
    }

    public static boolean isValidateChat(List<ZensanexChat> list, ZensanexChat userChat, String myUserId) {
        String hubId = userChat.getHubId();

        boolean result = true;

        if (!userChat.isValidateParticipants(myUserId)) {
            result = false;
        }

        // The hub check runs even when the participant check has already failed, so such a chat
        // still adds to the listed hub's count.
        if (hubId != null) {
            // A chat of an already listed hub is counted on that entry instead of being added
            for (ZensanexChat chat : list) {
                if (hubId.equals(chat.getHubId())) {
                    chat.addConversationCount();
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static void updateMessageList(List<ZensanexChatHistoryMessage> list, ZensanexChat chat, String myUserId) {
        String prevId = null;
        for (ZensanexChatHistoryMessage message : list) {
            ZensanexChatMessage msg = message.getMessage();
            msg.setMy(myUserId.equals(msg.getUserId()));
            // Sender names are shown only when the chat has more than one participant.
            msg.setShowUserName(chat.getParticipants().size() > 1);
            ZensanexParticipant participant = chat.getParticipantById(msg.getUserId());
            if (participant != null) {
                msg.setUserImgUrl(participant.getProfileImgUrl());
            }
            String nowId = msg.getUserId();
            // showDate is set only when the sender differs from the previous message's sender, so
            // senders A, A, B mark the first and third. It is never reset to false here.
            if (prevId == null || !(prevId.equals(nowId))) {
                msg.setShowDate(true);
            }
            prevId = nowId;
        }
    }

}
