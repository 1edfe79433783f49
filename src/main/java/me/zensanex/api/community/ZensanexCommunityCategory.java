/*
 * Models a community or forum category that can be filled from two JSON shapes, persisted through
 * ORMLite-annotated fields, and passed between Android components as a Parcelable. The JSON
 * constructor picks parseCommunity or parsePost from the CategoryType. Each path fills a different
 * subset of fields and leaves the rest at null or zero. The parcel constructor and writeToParcel
 * share one field order, so a change to either must be made to both. toJSONObject writes back only
 * id, title, description and type.
 */
package me.zensanex.api.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the category for Community and Forum features of our implementation
 */
@DatabaseTable
public class ZensanexCommunityCategory extends DBTable implements Parcelable {
    /**
     * JSON keys read by parsePost; TOPIC_COUNT_NEW is read by both parse paths.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String TOPIC_COUNT_NEW = "topic_count_new";
    public static final String CATEGORY = "category";
    public static final String POST_ID = "post_id";

    /**
     * JSON keys for the integer fields read by parseCommunity; optInt yields 0 for any key that is
     * absent.
     */
    public static final String TOPIC_COUNT = "topic_count";
    public static final String TYPE = "type";
    public static final String DESCRIPTION = "description";
    public static final String LEVEL = "level";

    @DatabaseField
    private String id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    private int topicCount;
    @DatabaseField
    private int countNew;
    @DatabaseField
    private int type;
    @DatabaseField
    private int level;

    /**
     * These are not ORMLite fields, so cover, icon and topics live only in memory and in parcels.
     * topics starts empty and is filled only by parsePost or the parcel constructor.
     */
    private ZensanexUploadedImage cover;
    private ZensanexUploadedImage icon;
    private List<ZensanexCommunityTopic> topics = new ArrayList<>();

    /**
     * Reads values in exactly the order writeToParcel writes them: seven scalars, then cover and
     * icon, then the topic list. Reordering one side alone misassigns every later field.
     */
    private ZensanexCommunityCategory(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.topicCount = in.readInt();
        this.countNew = in.readInt();
        this.type = in.readInt();
        this.level = in.readInt();

        // The class loader lets the parcel rebuild the image type; a null image written by
        // writeToParcel comes back as null.
        this.cover = in.readParcelable(ZensanexUploadedImage.class.getClassLoader());
        this.icon = in.readParcelable(ZensanexUploadedImage.class.getClassLoader());

        in.readTypedList(this.topics, ZensanexCommunityTopic.CREATOR);
    }

    /**
     * Initialises a category with the given id
     *
     * @param id of the category
     */
    ZensanexCommunityCategory(String id) {
        this.id = id;
    }

    /**
     * Parses the JSON representation of the ZensanexCommunityCategory and is parse according to the api
     * request
     *
     * @param jsonObject JSON representation of the object
     * @param type       The type of API call made to the endpoint ({@link CategoryType}
     *                   describes possible types of API calls)
     */
    public ZensanexCommunityCategory(JSONObject jsonObject, CategoryType type) {
        // type must be non-null, because switching on a null enum throws NullPointerException
        // before either parser runs.
        switch (type) {
            case COMMUNITY_CATEGORY:
                this.parseCommunity(jsonObject);
                break;
            case POST_CATEGORY:
                this.parsePost(jsonObject);
                break;
        }
    }

    /**
     * Parses the list of categories as fetched from community section
     *
     * @param json parse the json object using internal attribute names
     */
    private void parseCommunity(JSONObject json) {
        this.id = Utils.optString(json, "guid");
        this.title = Utils.optString(json, "title");
        this.description = Utils.optString(json, "description");
        // Missing integer keys leave 0, so a category without a type value matches none of the
        // ContentType constants.
        this.topicCount = json.optInt(TOPIC_COUNT);
        this.countNew = json.optInt(TOPIC_COUNT_NEW);
        this.type = json.optInt(TYPE);
        this.level = json.optInt(LEVEL);

        // Cover and icon are built only from a present, non-empty object; an absent value or {}
        // leaves the field null. The jsonObject variable is reused for the icon lookup below.
        JSONObject jsonObject = json.optJSONObject("cover");
        if (jsonObject != null && jsonObject.length() > 0) {
            this.cover = new ZensanexUploadedImage(jsonObject);
        }
        jsonObject = json.optJSONObject("icon");
        if (jsonObject != null && jsonObject.length() > 0) {
            this.icon = new ZensanexUploadedImage(jsonObject);
        }
    }

    /**
     * Fills only id, title, countNew and topics; description, topicCount, type and level keep
     * their defaults. For example, isMediaCategory returns false for such a category because type
     * stays 0.
     */
    private void parsePost(JSONObject jsonObject) {
        this.id = Utils.optString(jsonObject, CATEGORY_ID);
        this.title = Utils.optString(jsonObject, CATEGORY);
        this.countNew = jsonObject.optInt(TOPIC_COUNT_NEW);

        JSONArray jsonArray = jsonObject.optJSONArray("topics");
        ZensanexCommunityTopic topic;
        // Each array element becomes a topic parsed with the false flag and is appended in array
        // order.
        for (int i = 0; i < jsonArray.length(); i++) {
            topic = new ZensanexCommunityTopic(jsonArray.optJSONObject(i), false);
            this.topics.add(topic);
        }
    }

    /**
     * @return true if this category holds photo or video content
     */
    public boolean isMediaCategory() {
        // With the ContentType values, type 10 or 20 gives true, while 30, 40 or an unset 0 gives
        // false.
        return this.type == ContentType.PHOTO ||
                this.type == ContentType.VIDEO;
    }

    /**
     * @return the JSON representation of this object
     */
    public JSONObject toJSONObject() {
        // putOpt skips a null value, so a null id, title or description leaves that key out. type
        // is always written, as 0 when it was never set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("guid", this.id);
            jsonObject.putOpt("title", ZensanexThreadCommunity.smileSupportString(this.title));
            jsonObject.putOpt("description", ZensanexThreadCommunity.smileSupportString(this.description));
            jsonObject.put("type", this.type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.topicCount);
        dest.writeInt(this.countNew);
        dest.writeInt(this.type);
        dest.writeInt(this.level);

        dest.writeParcelable(this.cover, flags);
        dest.writeParcelable(this.icon, flags);

        // Written last, matching the final readTypedList in the parcel constructor.
        dest.writeTypedList(this.topics);
    }

    public void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public void setCover(ZensanexUploadedImage cover) {
        this.cover = cover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTopicCount() {
        return topicCount;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public ZensanexUploadedImage getCover() {
        return cover;
    }

    public ZensanexUploadedImage getIcon() {
        return icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public int getCountNew() {
        return countNew;
    }

    /**
     * Returns the live list, so a caller's changes alter this category and what is later
     * parcelled.
     */
    public List<ZensanexCommunityTopic> getTopics() {
        return topics;
    }

    @Override
    public String toString() {
        return "ZensanexCommunityCategory{" +
                "id='" + this.id + '\'' +
                ", title='" + this.title + '\'' +
                ", countNew=" + this.countNew +
                ", topics=" + this.topics +
                '}';
    }

    public enum CategoryType {
        POST_CATEGORY,
        COMMUNITY_CATEGORY
    }

    /**
     * Android looks up this CREATOR to rebuild categories from a parcel through the private
     * constructor.
     */
    public static Creator<ZensanexCommunityCategory> CREATOR = new Creator<ZensanexCommunityCategory>() {
        @Override
        public ZensanexCommunityCategory createFromParcel(Parcel source) {
            return new ZensanexCommunityCategory(source);
        }

        @Override
        public ZensanexCommunityCategory[] newArray(int size) {
            return new ZensanexCommunityCategory[size];
        }
    };
}
