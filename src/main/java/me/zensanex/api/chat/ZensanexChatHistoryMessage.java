/*
 * Pairs a chat message with the guid and action of the history entry that carried it. The pair is
 * built from server JSON, from ready parts, or from a Parcel.
 * ZensanexChatManager.updateMessageList reads the wrapped message to set its display flags.
 */
package me.zensanex.api.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ZensanexChatHistoryMessage implements Parcelable {

    /** From server **/
    private String guid;
    private String action;
    private ZensanexChatMessage message;

    public ZensanexChatHistoryMessage(JSONObject jsonObject) {
        guid = jsonObject.optString("guid");
        action = jsonObject.optString("action");
        // The message is built from the params object; without params the wrapped message stays
        // null.
        JSONObject params = jsonObject.optJSONObject("params");
        if (params != null) {
            message = new ZensanexChatMessage(params);
        }

    }

    public ZensanexChatHistoryMessage(ZensanexChatMessage message, String action, String guid) {
        this.message = message;
        this.action = action;
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    public String getAction() {
        return action;
    }

    public ZensanexChatMessage getMessage() {
        return message;
    }

    /*** Methods for Parcelable ***/

    public ZensanexChatHistoryMessage(Parcel in) {
        // Read order must match writeToParcel: guid, action, then the nested message.
        guid = in.readString();
        action = in.readString();
        message = in.readParcelable(ZensanexChatMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<ZensanexChatHistoryMessage> CREATOR = new Parcelable.Creator<ZensanexChatHistoryMessage>() {
        @Override
        public ZensanexChatHistoryMessage createFromParcel(Parcel in) {
            return new ZensanexChatHistoryMessage(in);
        }

        @Override
        public ZensanexChatHistoryMessage[] newArray(int size) {
            return new ZensanexChatHistoryMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(action);
        // The message is written as a nested Parcelable, so ZensanexChatMessage's own write and
        // read order governs its part.
        dest.writeParcelable(message, flags);
    }
}
