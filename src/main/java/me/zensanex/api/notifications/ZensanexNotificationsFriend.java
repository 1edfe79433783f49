/*
 * Holds the friend part of an older friends notification: the friend id and the action type, read
 * from the JSON keys id and type. It round-trips through a Parcel as two strings in a fixed order.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

@Deprecated
public class ZensanexNotificationsFriend implements Parcelable {

    public static final String ADD_FRIEND = "add_friend";
    public static final String ANSWER_FRIEND = "answer_friend";

    private String idFriend;
    private String actionType;

    /**
     * optString turns missing keys into empty strings, so both fields are non-null after this
     * constructor.
     */
    public ZensanexNotificationsFriend(JSONObject json) {
        this.idFriend   = json.optString("id");
        this.actionType = json.optString("type");
    }

    public String getActionType() {
        return actionType;
    }

    public String getIdFriend() {
        return idFriend;
    }

    public ZensanexNotificationsFriend(Parcel in) {
        this.idFriend = in.readString();
        this.actionType = in.readString();
    }

    public static final Creator<ZensanexNotificationsFriend> CREATOR = new Creator<ZensanexNotificationsFriend>() {
        @Override
        public ZensanexNotificationsFriend createFromParcel(Parcel source) {
            return new ZensanexNotificationsFriend(source);
        }

        @Override
        public ZensanexNotificationsFriend[] newArray(int size) {
            return new ZensanexNotificationsFriend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * idFriend is written first and actionType second; the Parcel constructor reads them in that
     * same order, so swapping them here would exchange the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idFriend);
        dest.writeString(actionType);
    }
}
