/*
 * Holds the link part of an older hubs notification: a post id, a comment id, a url and a link
 * type, each read as a plain string from JSON. It passes between Android components as a
 * Parcelable whose four strings keep a fixed order.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

@Deprecated
public class ZensanexNotificationsLink implements Parcelable {

    public static final String POST = "post";
    public static final String COMMENT = "comment";
    public static final String FORUM = "forum";
    public static final String WEB = "web";

    private String postId;
    private String commentId;
    private String url;
    private String type;

    /**
     * Every key is read on its own with optString, so any key missing from the payload gives an
     * empty string, and none of the four fields is null.
     */
    public ZensanexNotificationsLink(JSONObject json) {
        this.postId = json.optString("post_id");
        this.commentId = json.optString("comment_id");
        this.url = json.optString("url");
        this.type = json.optString("type");
    }

    public String getPostId() {
        return postId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public ZensanexNotificationsLink(Parcel in) {
        this.postId = in.readString();
        this.commentId = in.readString();
        this.url = in.readString();
        this.type = in.readString();
    }

    public static final Creator<ZensanexNotificationsLink> CREATOR = new Creator<ZensanexNotificationsLink>() {
        @Override
        public ZensanexNotificationsLink createFromParcel(Parcel source) {
            return new ZensanexNotificationsLink(source);
        }

        @Override
        public ZensanexNotificationsLink[] newArray(int size) {
            return new ZensanexNotificationsLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is postId, commentId, url, type; the Parcel constructor must read in exactly that
     * order, or the strings land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postId);
        dest.writeString(commentId);
        dest.writeString(url);
        dest.writeString(type);
    }
}
