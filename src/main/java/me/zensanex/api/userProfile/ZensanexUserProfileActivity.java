/*
 * Builds one activity entry of a user profile from a JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor takes the owning profile's id and reads the
 * scalar keys. It wraps each focus_range span of the text in <b> tags through escapeHtml, reads
 * the optional image and second_image objects, and parses the date, falling back to the current
 * time. writeToParcel and the Parcel constructor handle the same fifteen fields in the same order.
 * toString prints those fields in a fixed key order.
 */
package me.zensanex.api.userProfile;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexUserProfileActivity implements Parcelable {
    public static final String ACTIVITY_CREATE_NEW_CHAT = "create_new_chat";
    public static final String ACTIVITY_INVITE_FRIEND = "invite_friend";
    public static final String ACTIVITY_ACCEPT_FRIEND_REQUEST = "accept_friend_request";
    public static final String ACTIVITY_SUBSCRIBE_HUB = "subscribe_hub";
    public static final String ACTIVITY_UNSUBSCRIBE_HUB = "unsubscribe_hub";
    /**
     * This spelling is both the JSON key read for coinsDelta and the label in toString, so
     * changing it changes which key is read.
     */
    public static final String COINT_DELTA = "coint_delta";
    public static final String ACTIVITY_PROFILE_UPDATED = "profile_updated";
    public static final String ACTIVITY_EMOTION = "emotion";
    public static final String ACTIVITY_COMMENTED = "commented";
    public static final String ID = "id";
    public static final String DESCRIPTION = "description";
    public static final String TEXT = "text";
    public static final String DATE = "date";
    public static final String IMAGE = "image";
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE_GUID = "image_guid";
    public static final String SECOND_IMAGE = "second_image";
    public static final String SECOND_IMAGE_URL = "second_image_url";
    public static final String SECOND_IMAGE_GUID = "second_image_guid";
    public static final String TYPE = "type";
    public static final String POST_ID = "post_id";
    public static final String HUB_ID = "hub_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String GUID = "guid";
    public static final String URL = "url";
    public static final String COMMENT_ID = "comment_id";
    public static final String FRIEND_ID = "friend_id";

    private String id;
    private String description;
    private String text;
    private long coinsDelta;
    private Date date;
    private String imageGuid;
    private String imageUrl;
    private String secondImageGuid;
    private String secondImageUrl;
    private String type;
    private String hubId;
    private String profileId;
    private String postId;
    private String commentId;
    private String friendId;

    /**
     * profileId is taken from the passed profile rather than the JSON, so that profile must be
     * non-null.
     */
    public ZensanexUserProfileActivity(ZensanexUserProfile zensanexUserProfile, JSONObject json) {
        this.profileId = zensanexUserProfile.getId();
        this.id = Utils.optString(json, ID);
        this.text = Utils.optString(json, TEXT);
        // optLong returns 0 when the key is missing or not numeric, so an entry with no delta
        // reports 0 coins.
        this.coinsDelta = json.optLong(COINT_DELTA);
        this.description = Utils.optString(json, DESCRIPTION);
        this.hubId = Utils.optString(json, HUB_ID);

        // text is rewritten only when focus_range is present; otherwise it stays exactly as read.
        JSONArray boldJson = json.optJSONArray("focus_range");
        if (boldJson != null) {
            // sorted by location so the tag offsets in escapeHtml add up in order
            Map<Integer, Integer> boldRange = new TreeMap<>();
            for (int i = 0; i < boldJson.length(); i++) {
                JSONObject boldObj = boldJson.optJSONObject(i);
                if (boldObj != null) {
                    // optInt gives 0 for a missing key, and a repeated location overwrites the
                    // earlier entry, so only the last length for a location is used.
                    int location = boldObj.optInt("location");
                    int length = boldObj.optInt("length");
                    boldRange.put(location, length);
                }
            }

            this.text = escapeHtml(new StringBuilder(text), boldRange);
        }

        // has() only checks that the key exists; optJSONObject returns null when the value is not
        // a JSON object.
        if (json.has(SECOND_IMAGE)) {
            JSONObject secondImageJson = json.optJSONObject(SECOND_IMAGE);
            this.secondImageGuid = Utils.optString(secondImageJson, GUID);
            this.secondImageUrl = Utils.optString(secondImageJson, URL);
        }
        if (json.has(IMAGE)) {
            JSONObject imageJson = json.optJSONObject(IMAGE);
            this.imageGuid = Utils.optString(imageJson, GUID);
            this.imageUrl = Utils.optString(imageJson, URL);
        }
        this.type = Utils.optString(json, TYPE);
        String dateString = Utils.optString(json, DATE);
        // A missing, empty or unparseable date all fall back to the construction time, so date is
        // never null after this constructor. writeToParcel relies on that.
        if (!Utils.isEmpty(dateString)) {
            try {
                this.date = Utils.DATE_FORMAT.parse(dateString);
            } catch (ParseException pe) {
                this.date = new Date();
                pe.printStackTrace();
            }
        } else {
            this.date = new Date();
        }
        this.postId = Utils.optString(json, POST_ID);
        this.commentId = Utils.optString(json, COMMENT_ID);
        this.friendId = Utils.optString(json, FRIEND_ID);
    }

    /**
     * Reads in exactly writeToParcel's order. Adding or moving a field in one method without the
     * other shifts every later value into the wrong field.
     */
    public ZensanexUserProfileActivity(Parcel parcel) {
        this.profileId = parcel.readString();
        this.hubId = parcel.readString();
        this.id = parcel.readString();
        this.text = parcel.readString();
        this.coinsDelta = parcel.readLong();
        this.description = parcel.readString();
        this.imageGuid = parcel.readString();
        this.imageUrl = parcel.readString();
        this.secondImageGuid = parcel.readString();
        this.secondImageUrl = parcel.readString();
        this.type = parcel.readString();
        // The long is the epoch milliseconds that writeToParcel took from getTime().
        this.date = new Date(parcel.readLong());
        this.postId = parcel.readString();
        this.commentId = parcel.readString();
        this.friendId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.profileId);
        dest.writeString(this.hubId);
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeLong(this.coinsDelta);
        dest.writeString(this.description);
        dest.writeString(this.imageGuid);
        dest.writeString(this.imageUrl);
        dest.writeString(this.secondImageGuid);
        dest.writeString(this.secondImageUrl);
        dest.writeString(this.type);
        // date is dereferenced without a null check; both constructors always leave it set.
        dest.writeLong(this.date.getTime());
        dest.writeString(this.postId);
        dest.writeString(this.commentId);
        dest.writeString(this.friendId);
    }

    // Wraps each range (location -> length) in <b> tags; j tracks the length of tags already inserted
    private String escapeHtml(StringBuilder sb, Map<Integer, Integer> boldList) {
        try {
            int j = 0;
            // Keys arrive in ascending order from the TreeMap. For example, with "hello world" and
            // {0:5, 6:5}, "<b>" goes at 0 and j becomes 3, then "</b>" goes at 0+5+3=8 and j
            // becomes 7. Next, "<b>" goes at 6+7=13 and j becomes 10, and "</b>" goes at
            // 6+5+10=21, giving "<b>hello</b> <b>world</b>".
            for (int i : boldList.keySet()) {
                sb.insert(i + j, "<b>");
                j += 3;
                // The offset j already includes the opening tag just inserted, so the closing tag
                // lands length characters past where the span's text now starts.
                sb.insert(i + boldList.get(i) + j, "</b>");
                j += 4;
            }
        } catch (StringIndexOutOfBoundsException exc) {
            exc.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ZensanexUserProfileActivity> CREATOR = new Creator<ZensanexUserProfileActivity>() {
        @Override
        public ZensanexUserProfileActivity createFromParcel(Parcel source) {
            return new ZensanexUserProfileActivity(source);
        }

        @Override
        public ZensanexUserProfileActivity[] newArray(int size) {
            return new ZensanexUserProfileActivity[size];
        }
    };

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the output reads {id=..., text=...,
        // coint_delta=..., ...} in the order of the puts below.
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("id", this.id);
        output.put("text", this.text);
        output.put("coint_delta", this.coinsDelta);
        output.put("description", this.description);
        output.put("date", this.date);
        output.put("image_guid", this.imageGuid);
        output.put("image_url", this.imageUrl);
        output.put("second_image_guid", this.secondImageGuid);
        output.put("second_image_url", this.secondImageUrl);
        output.put("type", this.type);
        output.put("comment_id", this.commentId);
        output.put("friend_id", this.friendId);
        output.put("hub_id", this.hubId);
        output.put("post_id", this.postId);
        output.put("profile_id", this.profileId);
        return output.toString();
    }

    public String getId() {
        return this.id;
    }

    public String getText() {
        return this.text;
    }

    public long getCoinsDelta() {
        return this.coinsDelta;
    }

    public String getDescription() {
        return this.description;
    }

    public Date getDate() {
        return this.date;
    }

    public String getImageGuid() {
        return this.imageGuid;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getSecondImageGuid() {
        return this.secondImageGuid;
    }

    public String getSecondImageUrl() {
        return this.secondImageUrl;
    }

    public String getType() {
        return this.type;
    }

    public String getCommentId() {
        return this.commentId;
    }

    public String getFriendId() {
        return this.friendId;
    }

    public String getHubId() {
        return this.hubId;
    }

    public String getPostId() {
        return this.postId;
    }

    public String getProfileId() {
        return this.profileId;
    }
}
