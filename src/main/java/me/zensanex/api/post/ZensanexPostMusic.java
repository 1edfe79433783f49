/*
 * Stores a music embed for a post, keyed by the post id, with its type, player URL, cover image
 * and name, as an ORMLite row linked to its stream post. The JSON constructor reads the nested
 * "music" object plus the post's top-level "image", then saves. The parcel form carries only
 * postId, type, url, imgUrl and name, in that order.
 */
package me.zensanex.api.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.database.DBTable;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexPostMusic extends DBTable implements Parcelable {

    public static final String SPOTIFY = "spotify";

    public static final String SOUNDCLOUD = "soundcloud";

    public static final String SOUNDCLOUD_URL = "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/";

    public static final String SPOTIFY_URL = "https://embed.spotify.com/?uri=spotify:track:";

    public static final String MUSIC = "music";

    public static final String MP3 = "mp3";

    public static final Creator<ZensanexPostMusic> CREATOR = new Creator<ZensanexPostMusic>() {
        public ZensanexPostMusic createFromParcel(Parcel in) {
            return new ZensanexPostMusic(in);
        }

        public ZensanexPostMusic[] newArray(int size) {
            return new ZensanexPostMusic[size];
        }
    };

    @DatabaseField(id = true)
    private String postId;

    @DatabaseField
    private String type;

    @DatabaseField
    private String url;

    @DatabaseField
    private String imgUrl;

    @DatabaseField
    private String mName;

    @DatabaseField
    private int height;

    @DatabaseField(foreign = true)
    private ZensanexStreamPost streamPost;

    public ZensanexPostMusic() {

    }

    public ZensanexPostMusic(String postId, JSONObject jsonObject, ZensanexStreamPost streamPost) {
        this.postId = postId;
        this.streamPost = streamPost;
        // type and url default to null and height to 0 when their keys are missing from the
        // "music" object.
        JSONObject musicObject = jsonObject.optJSONObject(MUSIC);
        type = musicObject.optString("type", null);
        url = musicObject.optString("url", null);
        height = musicObject.optInt("height", 0);

        // Every case falls through to the same branch, so each type gets the same handling.
        switch (type) {
            case SPOTIFY:
            case SOUNDCLOUD:
            default:
                // The cover image comes from the outer post JSON, not from the music object; it is
                // read only when "image" is a JSON object.
                if (jsonObject.has("image") && jsonObject.optJSONObject("image") != null)
                    imgUrl = jsonObject.optJSONObject("image").optString("url", null);
                mName = musicObject.optString("name");
                break;
        }
        this.createOrUpdate();
    }

    /**
     * Reads the same five strings in the order writeToParcel writes them; height and the stream
     * post link are not carried.
     */
    public ZensanexPostMusic(Parcel in) {
        postId = in.readString();
        type = in.readString();
        url = in.readString();
        imgUrl = in.readString();
        mName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(postId);
        out.writeString(type);
        out.writeString(url);
        out.writeString(imgUrl);
        out.writeString(mName);
    }

    public long getId() {
        return 0;
    }

    public String getPostId() {
        return postId;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return mName;
    }

    public int getHeight() {
        return height;
    }
}
