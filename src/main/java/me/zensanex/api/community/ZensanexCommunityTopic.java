/*
 * Builds a community topic from a server JSON object and keeps its counters, flags and dates. It
 * can copy part of that state through an Android Parcel or into an analytics JSON object. The JSON
 * constructor is the usual entry point: it fills every field except the author, and it leaves the
 * cover null when none is given. It takes the top-topic flag from its caller, not from the JSON.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * since a Parcel holds no field names. The setters let callers change the title, detail, cover,
 * reply counts and flags after the topic is built.
 */
package me.zensanex.api.community;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexCommunityTopic implements Parcelable {

    public final static String TYPE = "type";

    /**
     * Keys read from the topic JSON. CATEGORY_NAME gives only the category text; the category
     * object is built from a separate category_guid key.
     */
    public static final String GUID = "guid";
    public static final String TITLE = "title";
    public static final String DETAIL = "detail";
    public static final String IS_POPULAR = "is_popular";
    public static final String IS_FAVOURITE = "is_favourite";
    public static final String IS_PINNED = "is_pinned";
    public static final String IS_READ = "is_read";
    public static final String IS_VOTED = "is_voted";
    public static final String POST_ID = "post_id";
    public static final String PUBLISH_DATE = "publish_date";
    public static final String MODIFIED_DATE = "modified_date";
    public static final String LAST_REPLY_COUNT_NEW = "last_reply_count_new";
    public static final String VOTE_COUNT = "vote_count";
    public static final String REPLY_COUNT = "reply_count";
    public static final String REPLY_COUNT_NEW = "reply_count_new";
    public static final String USER_RATE = "user_rate";
    public static final String RATE24 = "rate24";
    public static final String RATE = "rate";
    public static final String LEVEL = "level";
    public static final String CATEGORY_NAME = "category";
    public static final String IS_TOP_TOPIC = "is_top_topic";

    private String guid;
    private String title;
    private String detail;


    /**
     * The JSON constructor never leaves the dates null, because a failed parse falls back to the
     * current time. They are null only when read from a parcel that holds -1 for them.
     */
    private Date publishDate;

    private Date modifiedDate;
    private Date lastMessageDate;

    private int voteCount;
    private int replyCount;
    private int replyCountNew;
    /**
     * Read from the same key as replyCountNew but has no setter, so it keeps the received value
     * after setReplyCountNew changes the other count.
     */
    private int replyCountNewInCommunityUpdate;
    private int userRate;
    private int rate;
    private int level;
    private int type;

    private int dayRate;
    private boolean favourite;
    private boolean pinned;
    private boolean read;

    /**
     * Comes from the constructor's isTop argument or setTopTopic, never from the JSON. It is not
     * in the Parcel layout, so a topic rebuilt from a Parcel has it false.
     */
    private boolean topTopic;

    private boolean popular;
    private boolean voted;
    private ZensanexUploadedImage cover;
    private ZensanexCommunityCategory category;
    /**
     * Only the Parcel constructor assigns this, so a topic built from JSON has a null author until
     * it is parcelled from one that has an author.
     */
    private ZensanexPostAuthor author;

    private String categoryName;

    //region creation methods

    @Deprecated
    public static ZensanexCommunityTopic fetchTopic(String topicId) throws SQLException {
        return null;
    }

    /**
     * Missing numeric and boolean keys fall back to 0 and false through optInt and optBoolean.
     * isTop is stored as given.
     */
    public ZensanexCommunityTopic(JSONObject json, boolean isTop) {
        guid = Utils.optString(json, GUID);
        detail = Utils.optString(json, DETAIL);
        title = Utils.optString(json, TITLE);

        categoryName = Utils.optString(json, CATEGORY_NAME);

        voteCount = json.optInt(VOTE_COUNT);
        replyCount = json.optInt(REPLY_COUNT);
        replyCountNew = json.optInt(REPLY_COUNT_NEW);
        // Starts equal to replyCountNew, because both read REPLY_COUNT_NEW.
        replyCountNewInCommunityUpdate = json.optInt(REPLY_COUNT_NEW);
        pinned = json.optBoolean(IS_PINNED);
        favourite = json.optBoolean(IS_FAVOURITE);
        popular = json.optBoolean(IS_POPULAR);
        read = json.optBoolean(IS_READ);
        voted = json.optBoolean(IS_VOTED);
        userRate = json.optInt(USER_RATE);
        rate = json.optInt(RATE);
        level = json.optInt(LEVEL);
        type = json.optInt(TYPE);
        dayRate = json.optInt(RATE24);

        JSONObject coverObject = json.optJSONObject("cover");
        // A cover is built only for a non-empty JSON object. Both "cover": {} and a non-object
        // value leave cover null, and the analytics property then reads NO.
        if (coverObject != null && coverObject.length() > 0) {
            cover = new ZensanexUploadedImage(coverObject);
        }

        // A category is always created, even when category_guid is absent, and only its guid comes
        // from this JSON.
        category = new ZensanexCommunityCategory(Utils.optString(json, "category_guid"));

        try {
            // Each date falls back to the current time when its text cannot be parsed with
            // Utils.DATE_FORMAT, so a bad publish_date makes the topic look as if it was just
            // published.
            publishDate = Utils.DATE_FORMAT.parse(Utils.optString(json, PUBLISH_DATE));
        } catch (ParseException ex) {
            publishDate = new Date();
        }

        try {
            modifiedDate = Utils.DATE_FORMAT.parse(Utils.optString(json, MODIFIED_DATE));
        } catch (ParseException ex) {
            modifiedDate = new Date();
        }

        try {
            // The last message date is parsed from the last_reply_count_new key, with the same
            // fallback.
            lastMessageDate = Utils.DATE_FORMAT.parse(Utils.optString(json, LAST_REPLY_COUNT_NEW));
        } catch (ParseException ex) {
            lastMessageDate = new Date();
        }

        topTopic = isTop;
    }

    //endregion

    //region utility methods

    public boolean canMoveToCategory(ZensanexCommunityCategory targetCategory) {

        // For example, a topic of type 3 may move to a category of type 3, or to any category
        // whose type equals ContentType.GENERAL. Any other target gives false, and a null target
        // throws NullPointerException.
        boolean isSameCategoryType = type == targetCategory.getType();
        boolean isInGeneralCategory = targetCategory.getType() == ContentType.GENERAL;

        return isSameCategoryType || isInGeneralCategory;
    }

    @Override
    public String toString() {
        return "ZensanexTopic{" +
                "guid='" + guid + '\'' +
                ", title='" + title + '\'' +
                ", detail='" + detail + '\'' +
                ", publishDate=" + publishDate +
                ", modifiedDate=" + modifiedDate +
                ", lastMessageDate=" + lastMessageDate +
                ", voteCount=" + voteCount +
                ", replyCount=" + replyCount +
                ", userRate=" + userRate +
                ", rate=" + rate +
                ", level=" + level +
                ", type=" + type +
                ", dayRate=" + dayRate +
                ", favourite=" + favourite +
                ", pinned=" + pinned +
                ", read=" + read +
                ", popular=" + popular +
                ", voted=" + voted +
                ", cover=" + cover +
                ", author=" + author +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the read order in the Parcel constructor, so a new field must be
        // added at the same position in both methods.
        dest.writeString(this.guid);
        dest.writeString(this.title);
        dest.writeString(this.detail);
        dest.writeString(this.categoryName);
        // A value of -1 marks a null date, and the Parcel constructor turns it back into null.
        dest.writeLong(this.publishDate != null ? this.publishDate.getTime() : -1);
        dest.writeLong(this.modifiedDate != null ? this.modifiedDate.getTime() : -1);
        dest.writeLong(this.lastMessageDate != null ? this.lastMessageDate.getTime() : -1);
        dest.writeInt(this.voteCount);
        dest.writeInt(this.replyCount);
        dest.writeInt(this.replyCountNew);
        dest.writeInt(this.replyCountNewInCommunityUpdate);
        dest.writeInt(this.userRate);
        dest.writeInt(this.rate);
        dest.writeInt(this.level);
        dest.writeInt(this.type);
        dest.writeInt(this.dayRate);
        // Each boolean is written as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.favourite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        dest.writeByte(this.popular ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voted ? (byte) 1 : (byte) 0);
        // The author is read back with ZensanexPostAuthor's class loader, so the written object must
        // be of that type.
        dest.writeParcelable(this.author, 0);
    }

    /**
     * Rebuilds a topic from the writeToParcel layout. Cover, category and topTopic are not in that
     * layout, so they come back null or false.
     */
    private ZensanexCommunityTopic(Parcel in) {
        this.guid = in.readString();
        this.title = in.readString();
        this.detail = in.readString();
        this.categoryName = in.readString();
        long tmpPublishDate = in.readLong();
        this.publishDate = tmpPublishDate == -1 ? null : new Date(tmpPublishDate);
        long tmpModifiedDate = in.readLong();
        this.modifiedDate = tmpModifiedDate == -1 ? null : new Date(tmpModifiedDate);
        long tmpLastMessageDate = in.readLong();
        this.lastMessageDate = tmpLastMessageDate == -1 ? null : new Date(tmpLastMessageDate);
        this.voteCount = in.readInt();
        this.replyCount = in.readInt();
        this.replyCountNew = in.readInt();
        this.replyCountNewInCommunityUpdate = in.readInt();
        this.userRate = in.readInt();
        this.rate = in.readInt();
        this.level = in.readInt();
        this.type = in.readInt();
        this.dayRate = in.readInt();
        this.favourite = in.readByte() != 0;
        this.pinned = in.readByte() != 0;
        this.read = in.readByte() != 0;
        this.popular = in.readByte() != 0;
        this.voted = in.readByte() != 0;
        this.author = in.readParcelable(ZensanexPostAuthor.class.getClassLoader());
    }

    /**
     * Android looks up this field by the name CREATOR when it recreates topics from a Parcel.
     */
    public static Creator<ZensanexCommunityTopic> CREATOR = new Creator<ZensanexCommunityTopic>() {
        @Override
        public ZensanexCommunityTopic createFromParcel(Parcel source) {
            return new ZensanexCommunityTopic(source);
        }

        @Override
        public ZensanexCommunityTopic[] newArray(int size) {
            return new ZensanexCommunityTopic[size];
        }
    };

    /**
     * Adds the topic properties to the given object and returns that same object, or a new one
     * when null is passed. When the author is null, the author property is left out.
     */
    public JSONObject convertToMixpanelProperties(JSONObject object) {
        if (object == null) {
            object = new JSONObject();
        }

        // If a put throws JSONException, the remaining puts are skipped and the object is still
        // returned with the properties added before it.
        try {
            object.put("Forum Topic id", guid);
            object.put("Forum Topic author", author != null ? author.getFullName() : null);
            object.put("Forum Topic Title", title);
            object.put("Forum Topic Description", detail);
            object.put("Forum Topic Type", type);
            // The cover is reported as the text YES or NO, not as a JSON boolean.
            object.put("Forum Topic Has Cover", cover != null ? "YES" : "NO");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setCover(ZensanexUploadedImage cover) {
        this.cover = cover;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Changes only replyCountNew; getReplyCountNewInCommunityUpdate still returns the value that
     * came from the JSON or Parcel.
     */
    public void setReplyCountNew(int replyCountNew) {
        this.replyCountNew = replyCountNew;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    //endregion

    //region getter & setters

    public boolean isTopTopic() {
        return topTopic;
    }

    public void setTopTopic(boolean topTopic) {
        this.topTopic = topTopic;
    }

    public ZensanexPostAuthor getAuthor() {
        return author;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getReplyCountNew() {
        return replyCountNew;
    }

    public int getReplyCountNewInCommunityUpdate() {
        return replyCountNewInCommunityUpdate;
    }

    public int getUserRate() {
        return userRate;
    }

    public int getRate() {
        return rate;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public int getDayRate() {
        return dayRate;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isPopular() {
        return popular;
    }

    public boolean isVoted() {
        return voted;
    }

    public ZensanexUploadedImage getCover() {
        return cover;
    }

    public ZensanexCommunityCategory getCategory() {
        return category;
    }

    //endregion

}
