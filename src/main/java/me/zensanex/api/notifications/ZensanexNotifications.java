/*
 * Parses one entry of a notification list from JSON, and writes or restores it as a Parcelable.
 * The constructor reads id, date, read flag, description, image url and type for every entry, so
 * link stays null unless the type is hubs, friend stays null unless it is friends, and both stay
 * null for zensanex entries. After construction, the read flag is the only value that changes,
 * through setIsRead.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;

import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

/**
 * Older notification model. The "type" value (hubs, zensanex or friends) decides which optional parts
 * are parsed.
 */
@Deprecated
public class ZensanexNotifications implements Parcelable {

    public static final String HUBS = "hubs";
    public static final String ZENSANEX = "zensanex";
    public static final String FRIENDS = "friends";

    public static final int READ = 0;
    public static final int DELETE = 1;

    private String id;
    private Date date;
    private ZensanexNotificationsDescription description;
    private String imgUrl;
    private String type;
    private boolean isRead;
    private ZensanexNotificationsFriend friend;
    private ZensanexNotificationsLink link;

    public ZensanexNotifications(JSONObject json) {
        this.id         = json.optString("id");
        try {
            // A missing date key gives an empty string, which the parser rejects, so such entries
            // take the current time.
            date        = Utils.DATE_FORMAT.parse(json.optString("date"));
        } catch (ParseException e) {
            date = new Date();
            e.printStackTrace();
        }
        this.isRead     = json.optBoolean("is_read");
        this.description= new ZensanexNotificationsDescription(json.optJSONObject("description"));
        // Only the url of the image object is kept, not the object itself.
        this.imgUrl     = json.optJSONObject("image").optString("url");
        this.type       = json.optString("type");

        // Types are compared by calling equals on the constant, so a null or unknown type adds
        // neither part.
        if (HUBS.equals(type)) {
            this.link = new ZensanexNotificationsLink(json.optJSONObject("link"));
        }

        if (FRIENDS.equals(type)) {
            this.friend = new ZensanexNotificationsFriend(json.optJSONObject("friend"));
        }
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public ZensanexNotificationsDescription getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public ZensanexNotificationsFriend getFriend() {
        return friend;
    }

    public ZensanexNotificationsLink getLink() {
        return link;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; friend and link come back null
     * when they were written as null.
     */
    public ZensanexNotifications(Parcel in) {
        this.id = in.readString();
        this.date = new Date(in.readLong());
        this.description = in.readParcelable(ZensanexNotificationsDescription.class.getClassLoader());
        this.imgUrl = in.readString();
        this.type = in.readString();
        // Any nonzero byte means read.
        this.isRead = in.readByte() != 0x00;
        this.friend = in.readParcelable(ZensanexNotificationsFriend.class.getClassLoader());
        this.link = in.readParcelable(ZensanexNotificationsLink.class.getClassLoader());
    }

    public static final Creator<ZensanexNotifications> CREATOR = new Creator<ZensanexNotifications>() {
        @Override
        public ZensanexNotifications createFromParcel(Parcel source) {
            return new ZensanexNotifications(source);
        }

        @Override
        public ZensanexNotifications[] newArray(int size) {
            return new ZensanexNotifications[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor; date travels as epoch milliseconds and isRead
     * as a byte, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(date.getTime());
        dest.writeParcelable(description, flags);
        dest.writeString(imgUrl);
        dest.writeString(type);
        dest.writeByte((byte) (isRead ? 0x01 : 0x00));
        // writeParcelable records null, so a friend or link that is missing for a given type
        // round-trips as null.
        dest.writeParcelable(friend, flags);
        dest.writeParcelable(link, flags);
    }
}
