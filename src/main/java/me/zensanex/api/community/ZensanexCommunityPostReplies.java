/*
 * Models one reply to a forum post. It is built from a JSON payload, stored by ORMLite with the
 * reply guid as primary key, and passed between Android components as a Parcelable. The JSON
 * constructor reads the scalar fields, the author object, an optional list of pictures and two
 * dates. writeToParcel and the parcel constructor must keep the same field order, and they carry
 * the dates as millisecond longs. convertToMixpanelProperties exports a subset of the fields as
 * analytics event properties.
 */
package me.zensanex.api.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the reply to a specific post for Community and Forum features of our implementation
 */
@DatabaseTable
public class ZensanexCommunityPostReplies implements Parcelable {
    public static final String TOPIC_GUID = "topic_guid";
    public static final String PARENT_ID = "parent_id";
    public static final String PUBLISH_DATE = "publish_date";
    public static final String MODIFIED_DATE = "modified_date";
    public static final String GUID = "guid";
    public static final String TEXT = "text";
    public static final String REPLY_TO_USER = "reply_to_user";
    public static final String IS_REMOVED = "is_removed";
    public static final String COMMENT_COUNT = "comment_count";
    public static final String LIKES = "likes";
    public static final String POST_ID = "post_id";
    public static final String HUB_ID = "hub_id";

    /**
     * Primary key of the ORMLite table, taken from the guid key; two replies with the same guid
     * map to the same row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String topicGuid;
    @DatabaseField
    private String text;
    @DatabaseField
    private String replyToUser;
    @DatabaseField
    private Date publishDate;
    @DatabaseField
    private Date modifiedDate;
    @DatabaseField
    private boolean removed;
    @DatabaseField
    private int commentCount;
    @DatabaseField
    private int likes;

    // The guid of post to which this is a reply
    @DatabaseField
    private String postId;

    @DatabaseField
    private String parentId;

    @DatabaseField
    private String hubId;

    /**
     * Stored as a foreign reference; foreignAutoRefresh makes ORMLite load the full author row
     * whenever a reply is read from the database.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ZensanexPostAuthor author;

    /**
     * This is not an ORMLite field, so pictures survive only in memory and in parcels, not in the
     * database table.
     */
    private List<ZensanexUploadedImage> pictureList = new ArrayList<>();

    /**
     * ORMLite needs a no-argument constructor to create the objects it reads back. All fields
     * start null, zero or false, and the picture list starts empty.
     */
    public ZensanexCommunityPostReplies() {

    }

    public ZensanexCommunityPostReplies(Parcel parcel) {
        this.id = parcel.readString();
        this.topicGuid = parcel.readString();
        this.text = parcel.readString();
        this.replyToUser = parcel.readString();

        // The boolean travels as one byte: writeToParcel writes 1 for removed and 0 otherwise, and
        // any nonzero byte reads back as true.
        this.removed = parcel.readByte() != 0;

        this.commentCount = parcel.readInt();
        this.likes = parcel.readInt();

        this.postId = parcel.readString();
        this.parentId = parcel.readString();

        this.hubId = parcel.readString();

        // The author, the two dates and the picture list are read last, in the order writeToParcel
        // writes them. Each date is rebuilt from its millisecond long.
        this.author = parcel.readParcelable(ZensanexPostAuthor.class.getClassLoader());
        this.publishDate = new Date(parcel.readLong());
        this.modifiedDate = new Date(parcel.readLong());

        parcel.readTypedList(this.pictureList, ZensanexUploadedImage.CREATOR);
    }

    /**
     * Builds an object from a JSONObject representation
     *
     * @param jsonObject JSONObject representation of the object
     */
    public ZensanexCommunityPostReplies(JSONObject jsonObject) {
        this.id = Utils.optString(jsonObject, GUID);
        this.topicGuid = Utils.optString(jsonObject, TOPIC_GUID);
        this.text = Utils.optString(jsonObject, TEXT);
        this.replyToUser = Utils.optString(jsonObject, REPLY_TO_USER);

        // optBoolean and optInt give false and 0 when the key is missing.
        this.removed = jsonObject.optBoolean(IS_REMOVED);

        this.commentCount = jsonObject.optInt(COMMENT_COUNT);
        this.likes = jsonObject.optInt(LIKES);

        this.postId = Utils.optString(jsonObject, POST_ID);
        this.parentId = Utils.optString(jsonObject, PARENT_ID);

        this.hubId = Utils.optString(jsonObject, HUB_ID);
        // Every JSON-built reply gets a new author object here; convertToMixpanelProperties later
        // reads its full name.
        this.author = new ZensanexPostAuthor(jsonObject.optJSONObject("author"));

        JSONObject jsonImage;
        // Pictures come from media.picture, and a missing picture array adds nothing. Array
        // entries that are not objects are skipped, so three entries of which one is a number
        // yield two images.
        if (jsonObject.has("media")) {
            JSONArray jsonArray = jsonObject.optJSONObject("media").optJSONArray("picture");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonImage = jsonArray.optJSONObject(i);
                    if (jsonImage != null) {
                        this.pictureList.add(new ZensanexUploadedImage(jsonImage));
                    }
                }
            }
        }

        // Only ParseException is caught; an unparseable publish date falls back to the moment of
        // construction.
        try {
            this.publishDate = Utils.DATE_FORMAT.parse(Utils.optString(jsonObject, PUBLISH_DATE));
        } catch (ParseException e) {
            this.publishDate = new Date();
        }

        // The modified date uses the same fallback but is parsed on its own, so one date can fall
        // back while the other parses.
        try {
            this.modifiedDate = Utils.DATE_FORMAT.parse(Utils.optString(jsonObject, MODIFIED_DATE));
        } catch (ParseException e) {
            this.modifiedDate = new Date();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.topicGuid);

        dest.writeString(this.text);
        dest.writeString(this.replyToUser);

        dest.writeByte((byte) (this.removed ? 1 : 0));

        dest.writeInt(this.commentCount);
        dest.writeInt(this.likes);

        dest.writeString(this.postId);
        dest.writeString(this.parentId);

        dest.writeString(this.hubId);

        dest.writeParcelable(this.author, flags);
        // Dates are written as milliseconds since the epoch. Both must be non-null at this point,
        // which the JSON constructor ensures through its fallback.
        dest.writeLong(this.publishDate.getTime());
        dest.writeLong(this.modifiedDate.getTime());

        dest.writeTypedList(this.pictureList);
    }

    @Override
    public String toString() {
        return "ZensanexCommunityPostReplies{" +
                "id='" + this.id + '\'' +
                ", topicGuid='" + this.topicGuid + '\'' +
                ", text='" + this.text + '\'' +
                ", replyToUser='" + this.replyToUser + '\'' +
                ", publishDate=" + this.publishDate +
                ", modifiedDate=" + this.modifiedDate +
                ", removed=" + this.removed +
                ", commentCount=" + this.commentCount +
                ", likes=" + this.likes +
                ", postId='" + this.postId + '\'' +
                ", parentId='" + this.parentId + '\'' +
                ", hubId='" + this.hubId + '\'' +
                ", author=" + this.author +
                ", pictureList=" + this.pictureList +
                '}';
    }

    /**
     * Generates Mixpanel event properties for the current object
     *
     * @param eventProperty object to add the properties to, or null to create a new one
     * @return the generated property json object
     */
    public JSONObject convertToMixpanelProperties(JSONObject eventProperty) {
        // A null argument gets a fresh object; otherwise the caller's object is filled in place
        // and the same instance is returned.
        if (eventProperty == null) {
            eventProperty = new JSONObject();
        }

        try {
            eventProperty.put("Forum Message id", this.id);
            eventProperty.put("Forum Message Topic id", this.topicGuid);
            eventProperty.put("Forum Message Author", this.author.getFullName());
            eventProperty.put("Forum Message Title", this.text);

            // Both flags below are derived from the pictureList size: with two pictures both read
            // YES, and with none both read NO.
            eventProperty.put("Forum Message Contains Images", pictureList.size() > 0 ? "YES" : "NO");
            eventProperty.put("Forum Message Contains Videos", pictureList.size() > 0 ? "YES" : "NO");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventProperty;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getTopicGuid() {
        return topicGuid;
    }

    public String getText() {
        return text;
    }

    public String getReplyToUser() {
        return replyToUser;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public boolean isRemoved() {
        return removed;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikes() {
        return likes;
    }

    public String getPostId() {
        return postId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getHubId() {
        return hubId;
    }

    public ZensanexPostAuthor getAuthor() {
        return author;
    }

    /**
     * Returns the live list, so a caller's changes alter what writeToParcel later sends.
     */
    public List<ZensanexUploadedImage> getPictureList() {
        return pictureList;
    }

    /**
     * Android uses this CREATOR to rebuild replies through the parcel constructor.
     */
    public static final Creator<ZensanexCommunityPostReplies> CREATOR = new Creator<ZensanexCommunityPostReplies>() {
        @Override
        public ZensanexCommunityPostReplies createFromParcel(Parcel source) {
            return new ZensanexCommunityPostReplies(source);
        }

        @Override
        public ZensanexCommunityPostReplies[] newArray(int size) {
            return new ZensanexCommunityPostReplies[size];
        }
    };
}
