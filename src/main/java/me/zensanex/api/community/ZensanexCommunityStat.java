/*
 * Collects four lists from one JSON payload, each from its own key, and carries them through
 * Android parcels. Categories are parsed in the post-category form, replies by the reply JSON
 * constructor, and the two topic lists by the topic constructor with false and true respectively.
 * writeToParcel and the parcel constructor handle the lists in the same fixed order.
 */
package me.zensanex.api.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.core.database.DBTable;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexCommunityStat extends DBTable implements Parcelable {
    /**
     * Each list starts empty, so a key absent from the JSON leaves its list empty rather than
     * null.
     */
    @DatabaseField
    private List<ZensanexCommunityCategory> categoryList = new ArrayList<>();
    @DatabaseField
    private List<ZensanexCommunityPostReplies> postReplyList = new ArrayList<>();
    @DatabaseField
    private List<ZensanexCommunityTopic> topicReplyList = new ArrayList<>();
    @DatabaseField
    private List<ZensanexCommunityTopic> topicPopularList = new ArrayList<>();

    public ZensanexCommunityStat() {

    }

    /**
     * Reads the four lists in the order writeToParcel writes them. Swapping two of them would feed
     * one type's data to another type's CREATOR.
     */
    private ZensanexCommunityStat(Parcel in) {
        in.readTypedList(this.categoryList, ZensanexCommunityCategory.CREATOR);
        in.readTypedList(this.postReplyList, ZensanexCommunityPostReplies.CREATOR);
        in.readTypedList(this.topicReplyList, ZensanexCommunityTopic.CREATOR);
        in.readTypedList(this.topicPopularList, ZensanexCommunityTopic.CREATOR);
    }

    /**
     * Builds the community statistics from their JSON representation
     *
     * @param jsonObject JSON representation of the statistics
     */
    public ZensanexCommunityStat(JSONObject jsonObject) {
        JSONArray jsonArray;
        // Each section is parsed only when its key is present, and elements are added in array
        // order.
        if (jsonObject.has("new_topics_amount")) {
            jsonArray = jsonObject.optJSONArray("new_topics_amount");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries under new_topics_amount use the POST_CATEGORY path, so each category
                // gets an id, title, new count and topics but no type.
                this.categoryList.add(new ZensanexCommunityCategory(jsonArray.optJSONObject(i),
                        ZensanexCommunityCategory.CategoryType.POST_CATEGORY));
            }
        }

        if (jsonObject.has("replies_to_my_posts")) {
            jsonArray = jsonObject.optJSONArray("replies_to_my_posts");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.postReplyList.add(new ZensanexCommunityPostReplies(jsonArray.optJSONObject(i)));
            }
        }

        if (jsonObject.has("replies_amount_in_my_topics")) {
            jsonArray = jsonObject.optJSONArray("replies_amount_in_my_topics");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Uses the same topic constructor as top_topics below, but with FALSE instead of
                // TRUE.
                this.topicReplyList.add(new ZensanexCommunityTopic(jsonArray.optJSONObject(i), Boolean.FALSE));
            }
        }

        if (jsonObject.has("top_topics")) {
            jsonArray = jsonObject.optJSONArray("top_topics");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.topicPopularList.add(new ZensanexCommunityTopic(jsonArray.optJSONObject(i), Boolean.TRUE));
            }
        }
    }

    /**
     * The getters return the live lists, not copies.
     */
    public List<ZensanexCommunityCategory> getCategoryList() {
        return categoryList;
    }

    public List<ZensanexCommunityPostReplies> getPostReplyList() {
        return postReplyList;
    }

    public List<ZensanexCommunityTopic> getTopicReplyList() {
        return topicReplyList;
    }

    public List<ZensanexCommunityTopic> getTopicPopularList() {
        return topicPopularList;
    }

    @Override
    public String toString() {
        return "CommunityUpdate{" +
                "categoryList=" + this.categoryList +
                ", postReplyList=" + this.postReplyList +
                ", topicReplyList=" + this.topicReplyList +
                ", topicPopularList=" + this.topicPopularList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.categoryList);
        dest.writeTypedList(this.postReplyList);
        dest.writeTypedList(this.topicReplyList);
        dest.writeTypedList(this.topicPopularList);
    }

    /**
     * Android uses this CREATOR to rebuild the statistics through the private parcel constructor.
     */
    public static Creator<ZensanexCommunityStat> CREATOR = new Creator<ZensanexCommunityStat>() {
        @Override
        public ZensanexCommunityStat createFromParcel(Parcel source) {
            return new ZensanexCommunityStat(source);
        }

        @Override
        public ZensanexCommunityStat[] newArray(int size) {
            return new ZensanexCommunityStat[size];
        }
    };
}
