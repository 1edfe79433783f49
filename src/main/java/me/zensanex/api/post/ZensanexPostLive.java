/*
 * Stores a live stream attached to a post, keyed by the post id, as an ORMLite row with a foreign
 * link to its stream post, and lets it pass through an Android Parcel. The JSON constructor reads
 * the session, the first play URL, dimensions and thumbnail, then saves the row; the parcel form
 * carries only the plain fields, not the stream post link.
 */
package me.zensanex.api.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.database.DBTable;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexPostLive extends DBTable implements Parcelable {

    /**
     * Column name of the foreign key, public so queries can refer to the same name.
     */
    public static final String streamPostField = "streamPost";

    public static final Creator<ZensanexPostLive> CREATOR = new Creator<ZensanexPostLive>() {
        @Override
        public ZensanexPostLive createFromParcel(Parcel in) {
            return new ZensanexPostLive(in);
        }

        @Override
        public ZensanexPostLive[] newArray(int size) {
            return new ZensanexPostLive[size];
        }
    };

    @DatabaseField(id = true)
    private String postId;

    @DatabaseField
    private String thumbnailUrl;

    @DatabaseField
    private String streamUrl;

    @DatabaseField
    private String sessionId;

    @DatabaseField(foreign = true, columnName = streamPostField)
    private ZensanexStreamPost post;

    /**
     * Stay 0 when the JSON has no usable "dimension" object.
     */
    @DatabaseField
    private int width = 0;

    @DatabaseField
    private int height = 0;

    public ZensanexPostLive() {

    }

    /**
     * Reads in the same order writeToParcel writes; the stream post link is not part of the
     * parcel.
     */
    public ZensanexPostLive(Parcel in) {
        postId = in.readString();
        thumbnailUrl = in.readString();
        streamUrl = in.readString();
        sessionId = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * With a null jsonObject only postId and post are set and nothing is saved; createOrUpdate()
     * runs only when JSON is given.
     */
    public ZensanexPostLive(String postId, JSONObject jsonObject, ZensanexStreamPost post) {
        this.postId = postId;
        this.post = post;

        if(jsonObject != null) {
            if(jsonObject.has("session_id")) {
                this.sessionId = jsonObject.optString("session_id");
            }

            if (jsonObject.has("play_url")) {
                JSONArray streamUrls = jsonObject.optJSONArray("play_url");
                if (streamUrls != null) {
                    // Only the first play URL is kept. optString(0) returns an empty string when
                    // the array is empty.
                    this.streamUrl = streamUrls.optString(0);
                }
            }

            if(jsonObject.has("dimension")) {
                JSONObject dimensions = jsonObject.optJSONObject("dimension");
                if(dimensions != null) {
                    this.width = dimensions.optInt("width");
                    this.height = dimensions.optInt("height");
                }
            }

            if(jsonObject.has("thumbnail_url")) {
                this.thumbnailUrl = jsonObject.optString("thumbnail_url");
            }

            createOrUpdate();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(postId);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(streamUrl);
        parcel.writeString(sessionId);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
