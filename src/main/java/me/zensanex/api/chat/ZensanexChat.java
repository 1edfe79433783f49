/*
 * Holds one chat room, read from server JSON or from an Android Parcel, and derives views of its
 * participant list for lookup, search, validity checks and a display title. The JSON constructor
 * builds the participant list, which every participant method then walks. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them. Two static helpers build
 * outgoing JSON requests: one to listen to rooms and one to add a message. conversationCount is
 * client-only state that ZensanexChatManager raises when it folds several chats of one hub into a
 * single entry.
 */
package me.zensanex.api.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexChat implements Parcelable {

    /**
     * Title cap used by getChatName: once the next name would push the title past 20 characters,
     * the names still left are summarised as a count instead.
     */
    private static final int CHAT_NAME_MAX_LENGTH = 20;

    public static final Parcelable.Creator<ZensanexChat> CREATOR = new Parcelable.Creator<ZensanexChat>() {
        public ZensanexChat createFromParcel(Parcel parcel) {
            return new ZensanexChat(parcel);
        }

        public ZensanexChat[] newArray(int size) {
            return new ZensanexChat[size];
        }
    };

    /** From server **/
    private int newMsgCount;
    private int usersCount;
    private String lastMsgId;
    private String roomId;
    private String name;
    private String welcomeMessage;
    private String hubId;
    private String ownerId;
    private ZensanexChatMessage lastMessage;
    private List<ZensanexParticipant> participants;

    /** Only Client **/
    private int conversationCount = 1;

    /**
     * Action name that createChatMessage sends with a new message.
     */
    public static final String MESSAGE = "add_msg";

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public ZensanexChat(Parcel in) {
        newMsgCount = in.readInt();
        usersCount = in.readInt();
        lastMsgId = in.readString();
        roomId = in.readString();
        name = in.readString();
        welcomeMessage = in.readString();
        hubId = in.readString();
        ownerId = in.readString();
        lastMessage = in.readParcelable(ZensanexChatMessage.class.getClassLoader());
        participants = new ArrayList<ZensanexParticipant>();
        // readList appends into the given list, so a fresh list is created first.
        in.readList(participants, ZensanexParticipant.class.getClassLoader());
    }

    /**
     * Missing counts become 0 and missing ids and names become empty strings. Only hubId stays
     * null when absent, which ZensanexChatManager treats as no hub.
     */
    public ZensanexChat(JSONObject jsonObject) {
        newMsgCount = jsonObject.optInt("count_new_msg");
        usersCount = jsonObject.optInt("users_count");
        lastMsgId = jsonObject.optString("last_msg_guid");
        roomId = jsonObject.optString("room_id");
        name = Utils.optString(jsonObject, "name");
        welcomeMessage = Utils.optString(jsonObject, "welcome_message");
        hubId = Utils.optString(jsonObject, "hub_id", null);
        JSONObject owner = jsonObject.optJSONObject("owner");
        // ownerId is only taken when an owner object is present.
        if (owner != null) {
            ownerId = owner.optString("guid");
        }
        JSONObject lastMsg = jsonObject.optJSONObject("last_msg");
        if (lastMsg != null) {
            lastMessage = new ZensanexChatMessage(lastMsg);
        }
        JSONArray jsonParticipants = jsonObject.optJSONArray("participants");
        participants = new ArrayList<ZensanexParticipant>();
        if (jsonParticipants != null) {
            int length = jsonParticipants.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject gives null for a non-object entry; that participant is still added
                // with every field null, so isValidateParticipants counts it as having no id.
                JSONObject json = jsonParticipants.optJSONObject(i);
                ZensanexParticipant participant = new ZensanexParticipant(json);
                participants.add(participant);
            }
        }
    }

    /**
     * Builds {"action":"listen","params":{"room":[...]}} with the ids in argument order; with no
     * arguments the room array is empty.
     */
    public static JSONObject getListenChat(String... roomIds) {
        JSONObject obj = new JSONObject();
        Utils.putToJSONObject(obj, "action", "listen");
        JSONObject params = new JSONObject();
        JSONArray arr = new JSONArray();
        for(String roomId : roomIds) {
            arr.put(roomId);
        }
        Utils.putToJSONObject(params, "room", arr);
        Utils.putToJSONObject(obj, "params", params);
        return obj;
    }

    /**
     * Wraps the message's outgoing JSON under the add_msg action; if a put fails, the error is
     * printed and the partly filled object is still returned.
     */
    public static JSONObject createChatMessage(ZensanexChatMessage message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", MESSAGE);
            obj.put("params", message.getJSONMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Linear scan comparing ids with equals; participants whose id is null never match, and null
     * is returned when nothing matches.
     */
    public ZensanexParticipant getParticipantById(String userId) {
        for (ZensanexParticipant participant : participants) {
            if (userId.equals(participant.getId())) {
                return participant;
            }
        }
        return null;
    }

    /**
     * Get the chat's participants other than the current user.
     * @param myUserId My user id
     * @return List of Zensanex Participant
     */
    public List<ZensanexParticipant> getParticipantWithoutMe(String myUserId) {
        List<ZensanexParticipant> list = new ArrayList<ZensanexParticipant>();
        for (ZensanexParticipant participant : participants) {
            // Participants with no id are kept, since they cannot be shown to be the current user.
            if (participant.getId() == null || !participant.getId().equals(myUserId)) {
                list.add(participant);
            }
        }
        return list;
    }

    /**
     * Return false when the current user appears more than once, when the current user is the only participant,
     * or when no participant has an id. Otherwise return true.
     * @param myUserId My user id
     * @return Boolean for checking current list of chat's users
     */
    public boolean isValidateParticipants(String myUserId) {
        // count tracks how often myUserId appears and numNullId how many ids are missing. Example:
        // ids [me, me] return false on the second match; [me] ends with count 1 and size 1, so
        // false; [null, null] gives numNullId 2, equal to size, so false; [me, u2] passes. An
        // empty list also fails, because size and numNullId are both 0.
        int count = 0;
        int numNullId = 0;
        for (ZensanexParticipant participant : participants) {
            if (participant.getId() == null) {
                numNullId++;
                continue;
            }
            if (participant.getId().equals(myUserId) && (++count > 1)) {
                return false;
            }
        }

        if ((participants.size() == 1 && count > 0) || (participants.size() == numNullId)) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive substring search over first and last names that stops at the first match;
     * names that Utils.isEmpty reports as empty are skipped.
     */
    public boolean findParticipants(String word) {
        for (ZensanexParticipant participant: participants) {
            String first = participant.getFirstName();
            String last = participant.getLastName();
            if ((!Utils.isEmpty(first) && first.toLowerCase().contains(word.toLowerCase())) || (!Utils.isEmpty(last) && last.toLowerCase().contains(word.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }

    public String[] getParticipantsId() {
        // Ids are copied in list order; a participant with no id leaves a null entry.
        String[] result = new String[participants.size()];
        for (int i = 0; i < participants.size(); i++) {
            result[i] = participants.get(i).getId();
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(newMsgCount);
        parcel.writeInt(usersCount);
        parcel.writeString(lastMsgId);
        parcel.writeString(roomId);
        parcel.writeString(name);
        parcel.writeString(welcomeMessage);
        parcel.writeString(hubId);
        parcel.writeString(ownerId);
        // The nested message and the participant list come last, after the plain fields, matching
        // the read order of the parcel constructor.
        parcel.writeParcelable(lastMessage, i);
        parcel.writeList(participants);
    }

    /*** Getters ***/

    public List<ZensanexParticipant> getParticipants() {
        return participants;
    }

    public boolean isOneToOneChat() {
        // True only for a non-null list of zero or one participant.
        return participants != null && (participants.size() == 1 || participants.size() == 0);
    }

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public String getHubId() {
        return hubId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getUsersCount() {
        return usersCount;
    }

    public ZensanexChatMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * Joins the first word of each participant's first name. The first name stands alone and later
     * ones get ", ". Because size counts the participants not yet added, the last one gets " & ".
     * Example: first names of 9, 8 and 11 letters give 9 characters, then 19; the third would make
     * 33, over the cap, so the title becomes the first two names followed by " & 1More".
     */
    public String getChatName() {
        if (participants != null) {
            String result = "";
            int size = participants.size();
            for (ZensanexParticipant participant : participants) {
                String firstName = participant.getFirstName();
                String[] words = firstName != null ? firstName.split(" ") : new String[0];
                String name;
                if (words.length > 0) {
                    name = words[0];
                } else {
                    name = "";
                }
                String temp;
                if (result.length() == 0) {
                    temp = result.concat(name);
                } else if (size == 1) {
                    temp = result.concat(" & ").concat(name);
                } else {
                    temp = result.concat(", ").concat(name);
                }

                // On overflow the current name is dropped; size still includes it, so it equals
                // the number of names left out.
                if (temp.length() > CHAT_NAME_MAX_LENGTH) {
                    result = result.concat(" & " + size + "More");
                    break;
                }
                size--;
                result = temp;

            }
            return result;
        }
        // A null participant list gives an empty title.
        return "";
    }

    public int getConversationCount() {
        return conversationCount;
    }

    /** Only Client **/
    public void addConversationCount() {
        // Called by ZensanexChatManager for each further chat of the same hub; the count starts at
        // 1 for the chat itself.
        conversationCount++;
    }

    /** Only Client **/
    public void setConversationCount(int conversationCount) {
        this.conversationCount = conversationCount;
    }
}
