/*
 * A comment on a post, possibly a reply, built from server JSON, from a locally composed reply, or
 * from a Parcel, and stored through ORMLite. The JSON constructor parses dates, the media picture,
 * the reply target, a parent id and nested "children", then saves itself. Each child is built by
 * the same constructor, so each one saves itself before its parent does. The parent is held only
 * as an object reference, and from JSON it is a stub carrying just the id. Children live only in
 * memory. Equality and hashing use the id alone.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexPostComment extends DBTable implements Parcelable {
    public static final String MODIFIED_DATE = "modified_date";
    public static final String PUBLISH_DATE = "publish_date";
    public static final String TEXT = "text";
    public static final String COMMENT_COUNT = "comment_count";
    public static final String PICTURE_URL = "url";
    public static final String PICTURE = "picture";
    public static final String PICTURE_GUID = "guid";
    public static final String PICTURE_HEIGHT = "height";
    public static final String PICTURE_WIDTH = "width";
    public static final String PARENT_ID = "parent_id";
    /**
     * Default picture size, used until a JSON picture object replaces it.
     */
    public static final int MAX_IMAGE_HEIGHT = 640;
    public static final int MAX_IMAGE_WIDTH = 480;
    public static final String HUB_ID = "hub_id";
    public static final String IS_REMOVED = "is_removed";
    public static final String POST_ID_FIELD = "topicGuid";
    public static final String LIKES = "likes";
    public static final String CREATED_COMMENT_ID = "created_comment_id";
    public static final String REPLY_TO_USER = "reply_to_user";
    public static final String GUID = "guid";
    public static final String TOPIC_GUID = "topic_guid";

    private static final String TAG = ZensanexPostComment.class.getSimpleName();

    @DatabaseField(id = true) private String id;
    /**
     * foreignAutoRefresh loads the author row together with the comment.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true) private ZensanexPostAuthor author;
    @DatabaseField(columnName = "publishDate") private Date publishDate;
    @DatabaseField private Date modifiedDate;
    @DatabaseField private int commentCount;
    @DatabaseField private String text;
    @DatabaseField private String pictureId;
    @DatabaseField private String pictureUrl;
    @DatabaseField private int pictureHeight = MAX_IMAGE_HEIGHT;
    @DatabaseField private int pictureWidth = MAX_IMAGE_WIDTH;
    @DatabaseField(columnName = "topicGuid") private String topicGuid;
    @DatabaseField(columnName = "hubId") private String hubId;
    @DatabaseField private boolean removed;
    @DatabaseField private int likes;
    @DatabaseField private String replyToUser;
    @DatabaseField private String createdCommentId;

    /**
     * Not persisted. From JSON it is an id-only stub; for a local reply it is the replied-to
     * comment itself.
     */
    private ZensanexPostComment parent;
    /**
     * Not persisted or parcelled, so a comment rebuilt from a parcel has an empty child list.
     */
    private List<ZensanexPostComment> childs = new ArrayList<>();

    public static Parcelable.Creator<ZensanexPostComment> CREATOR = new Parcelable.Creator<ZensanexPostComment>() {
        @Override
        public ZensanexPostComment createFromParcel(Parcel source) {
            return new ZensanexPostComment(source);
        }

        @Override
        public ZensanexPostComment[] newArray(int size) {
            return new ZensanexPostComment[size];
        }
    };

    public ZensanexPostComment() {

    }

    /**
     * The read order must match writeToParcel. A stored -1 stands for a null date. parent is read
     * recursively, so the whole ancestor chain travels with the comment.
     */
    private ZensanexPostComment(Parcel from) {
        this.id = from.readString();
        this.commentCount = from.readInt();
        this.text = from.readString();
        long tmpPublishDate = from.readLong();
        this.publishDate = tmpPublishDate == -1 ? null : new Date(tmpPublishDate);
        long tmpModifiedDate = from.readLong();
        this.modifiedDate = tmpModifiedDate == -1 ? null : new Date(tmpModifiedDate);
        this.hubId = from.readString();
        this.removed = from.readByte() != 0;
        this.topicGuid = from.readString();
        this.likes = from.readInt();
        this.replyToUser = from.readString();
        this.createdCommentId = from.readString();
        this.pictureId = from.readString();
        this.pictureUrl = from.readString();
        this.pictureHeight = from.readInt();
        this.pictureWidth = from.readInt();
        parent = from.readParcelable(ZensanexPostComment.class.getClassLoader());
        this.author = from.readParcelable(ZensanexPostAuthor.class.getClassLoader());
    }

    /**
     * Builds an id-only stub, used as the parent reference when parsing JSON.
     */
    public ZensanexPostComment(String id) {
        this.id = id;
    }

    /**
     * Composes a reply locally without saving it. The id is a random int rendered as text and may
     * be negative.
     */
    public ZensanexPostComment(String hubId, String text, ZensanexUserProfile profile, ZensanexPostComment replyComment) {
        Random rand = new Random();
        this.id = String.valueOf(rand.nextInt());
        this.text = text;
        this.hubId = hubId;

        this.author = profile.toPostAuthor(null);
        if(replyComment != null) {
            parent = replyComment;
            // replyComment must have an author. For example, a user name of "sam" gives "@sam".
            replyToUser = "@" + replyComment.getAuthor().getUserName();
        }
        publishDate = new Date();
    }

    public ZensanexPostComment(JSONObject json) {
        this.id = Utils.optString(json, GUID);
        this.commentCount = json.optInt(COMMENT_COUNT);
        this.text = Utils.optString(json, TEXT);
        try {
            // Round-trips the text through UTF-8 bytes. The exception cannot occur in practice,
            // because UTF-8 is a charset every Java runtime must support.
            text = new String(text.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // The has() check skips absent keys. A date that cannot be parsed leaves the field
            // null and prints the stack trace.
            if(json.has(PUBLISH_DATE)) {
                this.publishDate = Utils.DATE_FORMAT.parse(json.optString(PUBLISH_DATE));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            if(json.has(MODIFIED_DATE)) {
                this.modifiedDate = Utils.DATE_FORMAT.parse(json.optString(MODIFIED_DATE));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.hubId = Utils.optString(json, HUB_ID);
        this.removed = json.optBoolean(IS_REMOVED);
        this.topicGuid = Utils.optString(json, TOPIC_GUID);
        this.likes = json.optInt(LIKES);
        this.createdCommentId = json.optString(CREATED_COMMENT_ID);
        // isNull is true both for a missing key and for an explicit JSON null, so replyToUser
        // stays null in both cases.
        if(!json.isNull(REPLY_TO_USER))
            this.replyToUser = Utils.optString(json, REPLY_TO_USER);
        // A non-null parent_id makes isChild() return true for this comment.
        if(!json.isNull(PARENT_ID)) {
            this.parent = new ZensanexPostComment(Utils.optString(json, PARENT_ID));
        }

        JSONObject media = json.optJSONObject("media");
        // optInt turns a missing height or width into 0, which overrides the 640 and 480 defaults.
        if(media != null && media.length() > 0) {
            Logger.i(TAG, "Parse media " + media);
            JSONObject picture = media.optJSONObject("picture");
            if(picture != null) {
                this.pictureId = picture.optString(PICTURE_GUID);
                this.pictureUrl = picture.optString(PICTURE_URL);
                this.pictureHeight = picture.optInt(PICTURE_HEIGHT);
                this.pictureWidth = picture.optInt(PICTURE_WIDTH);
            }
        }

        // quote_msg is only logged, not stored.
        JSONObject quote_msg = json.optJSONObject("quote_msg");
        if(quote_msg != null && quote_msg.length() > 0) {
            Logger.i(TAG, "Parse quote_msg " + quote_msg);
        }

        // "children" may arrive as an array or as a single object, and both forms are handled.
        // Each child recursively parses its own subtree and saves itself.
        JSONArray list = json.optJSONArray("children");
        if(list != null) {
            for(int i = 0; i < list.length(); i++) {
                childs.add(new ZensanexPostComment(list.optJSONObject(i)));
            }
        } else {
            JSONObject child = json.optJSONObject("children");
            if(child != null) {
                childs.add(new ZensanexPostComment(child));
            }
        }

        // optJSONObject yields null when "author" is absent, and that null is passed on.
        // createOrUpdate comes last so the stored row holds every parsed field.
        this.author = new ZensanexPostAuthor(json.optJSONObject("author"));
        createOrUpdate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.commentCount);
        dest.writeString(this.text);
        // -1 marks a null date for the Parcel constructor.
        dest.writeLong(this.publishDate != null ? this.publishDate.getTime() : -1);
        dest.writeLong(this.modifiedDate != null ? this.modifiedDate.getTime() : -1);
        dest.writeString(this.hubId);
        dest.writeByte(this.removed ? (byte) 1 : (byte) 0);
        dest.writeString(this.topicGuid);
        dest.writeInt(this.likes);
        dest.writeString(this.replyToUser);
        dest.writeString(this.createdCommentId);
        dest.writeString(this.pictureId);
        dest.writeString(this.pictureUrl);
        dest.writeInt(this.pictureHeight);
        dest.writeInt(this.pictureWidth);
        // parent is parcelled recursively, together with its own parent and so on up the chain.
        dest.writeParcelable(parent, 0);
        dest.writeParcelable(this.author, 0);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means a subclass instance is never equal. An id-only stub equals
        // the full comment with the same id.
        if (o == null || !o.getClass().equals(ZensanexPostComment.class)) {
            return false;
        }

        ZensanexPostComment another = (ZensanexPostComment) o;
        return id.equals(another.getId());
    }

    @Override
    public int hashCode() {
        // Based on id only, which keeps it consistent with equals.
        return id.hashCode();
    }

    public boolean isChild() {
        return parent != null;
    }

    public ZensanexPostAuthor getAuthor() {
        return author;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPictureId() {
        return pictureId;
    }

    public ZensanexPostComment getParent() {
        return parent;
    }

    public String getReplyToUser() {
        return replyToUser;
    }

    public void setReplyToUser(String replyToUser) {
        this.replyToUser = replyToUser;
    }

    public int getLikes() {
        return likes;
    }

    public String getTopicGuid() {
        return topicGuid;
    }

    public boolean isRemoved() {
        return removed;
    }

    public String getHubId() {
        return hubId;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public String getText() {
        return text;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getId() {
        return id;
    }

    public List<ZensanexPostComment> getChilds() {
        // Returns the live list, so callers that change it change this comment's children.
        return childs;
    }

    public void setChilds(List<ZensanexPostComment> childs) {
        this.childs = childs;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreatedCommentId() {
        return createdCommentId;
    }
}
