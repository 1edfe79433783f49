/*
 * Stores one photo of a post, keyed by its guid, with URL, size, name and watermark flag, as an
 * ORMLite row indexed by post id and optionally linked to a stream post. The three JSON
 * constructors all reach one main constructor that applies size defaults and saves the row. getUrl
 * builds a watermarked URL from the current width and height, and getUrl(int, int) changes those
 * before building it. Parcelling carries every field except the stream post link.
 */
package me.zensanex.api.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexPostPhoto extends DBTable implements ParcelableImage {

    public static final String streamPostField = "streamPost";

    public static final java.lang.String URL = "url";

    /**
     * Fallback width used when the JSON width is missing or not positive.
     */
    public static final int MIN_WIDTH = 480;

    /**
     * Fallback height used when the JSON height is missing or not positive.
     */
    public static final int MIN_HEIGHT = 640;

    public static final java.lang.String GUID = "guid";

    public static Parcelable.Creator<me.zensanex.api.post.ZensanexPostPhoto> CREATOR = new Parcelable.Creator<me.zensanex.api.post.ZensanexPostPhoto>() {

        public me.zensanex.api.post.ZensanexPostPhoto createFromParcel(android.os.Parcel source) {

            return new me.zensanex.api.post.ZensanexPostPhoto(source);

        }



        public me.zensanex.api.post.ZensanexPostPhoto[] newArray(int size) {

            return new me.zensanex.api.post.ZensanexPostPhoto[size];

        }

    };

    /**
     * Primary key taken from the JSON "guid", so createOrUpdate() with the same guid replaces the
     * row.
     */
    @DatabaseField(id = true)
    private String guid;

    @DatabaseField
    private String url;

    @DatabaseField(index = true)
    private String postId;

    @DatabaseField(foreign = true, columnName = streamPostField)
    private ZensanexStreamPost streamPost;

    @DatabaseField
    private int height;

    @DatabaseField
    private int width;

    @DatabaseField
    private String name;

    @DatabaseField
    private boolean isWatermark;

    public ZensanexPostPhoto() {

    }

    /**
     * Links the photo to a post by id only; the stream post stays null.
     */
    public ZensanexPostPhoto(String postId, JSONObject jsonObject) {
        this(null, postId, jsonObject);
    }

    /**
     * Links the photo to a stream post object; postId stays null.
     */
    public ZensanexPostPhoto(me.zensanex.api.stream.ZensanexStreamPost post, JSONObject jsonObject) {
        this(post, null, jsonObject);
    }

    public ZensanexPostPhoto(ZensanexStreamPost post, String postId, JSONObject jsonObject) {
        guid = Utils.optString(jsonObject, GUID);
        this.postId = postId;
        this.streamPost = post;
        url = Utils.optString(jsonObject, URL);
        isWatermark = jsonObject.optBoolean("is_watermark");
        height = jsonObject.optInt("height");
        // A height of 0 or less becomes 640; for example JSON without "height" gives 640. Width
        // falls back to 480 the same way.
        if(height <= 0) {
            height = MIN_HEIGHT;
        }
        width = jsonObject.optInt("width");
        if(width <= 0) {
            width = MIN_WIDTH;
        }
        name = jsonObject.optString("name");
        createOrUpdate();
    }

    /**
     * Gives guid, url, width and height back as JSON; a JSONException is printed and the partly
     * filled object is still returned.
     */
    public JSONObject getJSONObject() {
        JSONObject result = new JSONObject();
        try {
            result.put(GUID, guid);
            result.put(URL, url);
            result.put("options", null);
            result.put("width", width);
            result.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(url);
        dest.writeString(postId);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeString(name);
        dest.writeByte((byte) (isWatermark ? 1 : 0));
    }

    /**
     * Reads in the order writeToParcel writes; the watermark flag comes back as a byte where
     * non-zero means true.
     */
    private ZensanexPostPhoto(Parcel in) {
        guid = in.readString();
        url = in.readString();
        postId = in.readString();
        height = in.readInt();
        width = in.readInt();
        name = in.readString();
        isWatermark = in.readByte() != 0;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public String getUrl() {
        // For a watermarked photo every "origin" in the URL is replaced by width.height.water:
        // width 480 and height 640 turn ".../origin/a.jpg" into ".../480.640.water/a.jpg".
        // Otherwise the stored URL is returned unchanged.
        return isWatermark && url != null ? url.replace("origin", width + "." + height + ".water") : url;
    }

    /**
     * Overwrites the stored width and height, so later getWidth(), getHeight() and getUrl() calls
     * use these values too.
     */
    public String getUrl(int width, int height) {
        this.width = width;
        this.height = height;
        return getUrl();
    }

    public String getPostId() {
        return postId;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    public boolean isWatermark() {
        return isWatermark;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setStreamPost(ZensanexStreamPost streamPost) {
        this.streamPost = streamPost;
    }
}
