/*
 * Models the video attached to a post and stores it as an ORMLite row keyed by postId, with a
 * foreign link to its stream post. The JSON constructor reads the "stream" object and fills
 * externalId first. It then derives a playable stream URL and a thumbnail from the type value, and
 * finally calls the inherited createOrUpdate. A second constructor builds an MP4 video from a
 * direct URL. The object moves between Android components through the Parcel constructor and
 * writeToParcel, which must stay in step. getJSONObject writes it back out as a thumbnail object
 * plus a stream object.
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
public class ZensanexPostVideo extends DBTable implements Parcelable {
    /**
     * Column name of the foreign key to the owning stream post. The streamPost field annotation
     * uses this same constant, so code can query by it.
     */
    public static final String streamPostField = "streamPost";
    /**
     * Fallback sizes, used only by getJSONObject when the stored width or height is zero or
     * negative.
     */
    public static final int MIN_WIDTH = 240;
    public static final int MIN_HEIGHT = 320;
    /**
     * Values matched against the stream "type" string by createStreamUrl, buildThumbnailForType
     * and the constructor. QUICKTIME and MP4 are MIME-style values.
     */
    public static final String VEVO = "vevo";
    public static final String YOUTUBE = "youtube";
    public static final String VINE = "vine";
    public static final String NERDIST = "nerdist";
    public static final String FUNNYORDIE = "funnyordie";
    public static final String WHIPCLIP = "whipclip";
    public static final String QUICKTIME = "video/quicktime";
    public static final String MP4 = "video/mp4";
    public static final String MOV = "mov";

    /**
     * The %s templates receive externalId through String.format in createStreamUrl.
     */
    private static final String YOUTUBE_LINK = "http://www.youtube.com/watch?v=";
    private static final String VINE_LINK = "http://vine.co/v/%s/embed/simple?autoplay=1";
    private static final String VEVO_LINK = "http://cache.vevo.com/m/html/embed.html?video=%s";
    private static final String NERDIST_LINK = "http://content.nerdist.com/players/%s.html";
    private static final String FUNNYORDIE_LINK = "http://www.funnyordie.com/embed/%s";
    private static final String WHIPCLIP_LINK = "https://www.whipclip.com/embed/%s";
    /**
     * Rebuilds instances through the Parcel constructor, so its read order governs what comes
     * back.
     */
    public static final Parcelable.Creator<ZensanexPostVideo> CREATOR = new Parcelable.Creator<ZensanexPostVideo>() {
        public ZensanexPostVideo createFromParcel(Parcel in) {
            return new ZensanexPostVideo(in);
        }

        public ZensanexPostVideo[] newArray(int size) {
            return new ZensanexPostVideo[size];
        }
    };
    @DatabaseField
    private String thumbnailUrl;
    @DatabaseField
    private String guid;
    @DatabaseField
    private String thumbnailGuid;
    @DatabaseField
    private String externalId;
    @DatabaseField
    private long duration;
    @DatabaseField
    private long screenShotTime;
    @DatabaseField
    private String type;
    @DatabaseField
    private String streamUrl;
    /**
     * postId is the row id, so there is one stored video per post id.
     */
    @DatabaseField(id = true)
    private String postId;
    /**
     * streamPost is not written to the parcel, so an unparceled copy has it null until
     * setStreamPost is called.
     */
    @DatabaseField(foreign = true, columnName = streamPostField)
    private ZensanexStreamPost streamPost;
    /**
     * Both sizes are 0 when the stream JSON lacks them, because optInt defaults to 0.
     */
    @DatabaseField
    private int width, height;

    public ZensanexPostVideo() {

    }

    /**
     * If "stream" is missing or is not an object, only postId and streamPost are set. guid then
     * stays null, so isValidate returns false, and createOrUpdate still runs.
     */
    public ZensanexPostVideo(String postId, JSONObject jsonObject, ZensanexStreamPost streamPost) {
        this.postId = postId;
        this.streamPost = streamPost;
        if (jsonObject.has("stream")) {
            if (jsonObject.optJSONObject("stream") != null) {
                JSONObject stream = jsonObject.optJSONObject("stream");
                this.guid = Utils.optString(stream, "guid");
                this.externalId = Utils.optString(stream, "external_id");
                this.duration = stream.optLong("duration");
                this.screenShotTime = stream.optLong("screenshot_time");
                this.type = Utils.optString(stream, "type");
                // externalId must already be assigned here, because createStreamUrl formats it
                // into the provider links.
                this.streamUrl = createStreamUrl(stream, type);

                // Thumbnail source depends on type. MP4, QUICKTIME and VINE use the stream's
                // "thumb_url". YOUTUBE builds one from externalId. Any other type falls back to
                // the post's top-level "thumbnail.url", and if that is absent thumbnailUrl stays
                // null.
                if (type.equals(MP4) || type.equals(QUICKTIME) || type.equals(VINE)) {
                    thumbnailUrl = Utils.optString(stream, "thumb_url");
                } else if (type.equals(YOUTUBE)) {
                    thumbnailUrl = buildThumbnailForType(type);
                } else if (jsonObject.has("thumbnail")) {
                    if (jsonObject.optJSONObject("thumbnail") != null) {
                        thumbnailUrl = Utils.optString(jsonObject.optJSONObject("thumbnail"), "url");
                    }
                }

                width = stream.optInt("width");
                height = stream.optInt("height");
            }
        }
        // Runs after every field is filled, so the inherited createOrUpdate sees the finished
        // object.
        createOrUpdate();
    }

    /**
     * Provider types get an embed URL built from externalId. MP4, QUICKTIME and any unlisted type
     * use the stream's own "url". For example, type VINE with externalId "abc" gives VINE_LINK
     * with "abc" in place of %s.
     */
    private String createStreamUrl(JSONObject stream, String type) {
        String url;
        switch (type) {
            case VINE:
                url = String.format(VINE_LINK, externalId);
                break;
            case YOUTUBE:
                url = "http://www.youtube.com/embed/" + externalId + "?feature=player_detailpage&playsinline=1";
                break;
            case VEVO:
                url = String.format(VEVO_LINK, externalId);
                break;
            case NERDIST:
                url = String.format(NERDIST_LINK, externalId);
                break;
            case FUNNYORDIE:
                url = String.format(FUNNYORDIE_LINK, externalId);
                break;
            case WHIPCLIP:
                url = String.format(WHIPCLIP_LINK, externalId);
                break;
            default:
                url = Utils.optString(stream, "url");

        }
        return url;
    }

    /**
     * Sets the thumbnail id and URL together. Nothing is stored to the database here.
     */
    public void addVideoThumbnail(String thumbUrl, String thumbId) {
        thumbnailGuid = thumbId;
        thumbnailUrl = thumbUrl;
    }

    /**
     * True only when guid is set, which happens through the JSON constructor's stream object or
     * through setGuid.
     */
    public boolean isValidate() {
        return guid != null;
    }

    /**
     * Direct-URL variant. The type is fixed to MP4, and guid, externalId and the sizes are left
     * unset, so isValidate returns false.
     */
    public ZensanexPostVideo(String postId, String videoUrl, JSONObject thumbnailImage, ZensanexStreamPost streamPost) {
        this.postId = postId;
        this.streamPost = streamPost;
        this.streamUrl = videoUrl;
        this.type = MP4;
        if (thumbnailImage != null) {
            this.thumbnailUrl = thumbnailImage.optString("url");
        }
        createOrUpdate();
    }

    /**
     * Reads the same 11 values in exactly the order writeToParcel writes them. Reordering either
     * side would shift every later field.
     */
    public ZensanexPostVideo(Parcel in) {
        thumbnailUrl = in.readString();
        guid = in.readString();
        externalId = in.readString();
        duration = in.readLong();
        screenShotTime = in.readLong();
        type = in.readString();
        streamUrl = in.readString();
        postId = in.readString();
        thumbnailGuid = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must mirror the Parcel constructor; streamPost is deliberately left out.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnailUrl);
        dest.writeString(guid);
        dest.writeString(externalId);
        dest.writeLong(duration);
        dest.writeLong(screenShotTime);
        dest.writeString(type);
        dest.writeString(streamUrl);
        dest.writeString(postId);
        dest.writeString(thumbnailGuid);
        dest.writeInt(width);
        dest.writeInt(height);

    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getGuid() {
        return guid;
    }

    public String getExternalId() {
        return externalId;
    }

    public long getDuration() {
        return duration;
    }

    public long getScreenShotTime() {
        return screenShotTime;
    }

    public String getType() {
        return type;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScreenShotTime(long screenShotTime) {
        this.screenShotTime = screenShotTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getThumbnailGuid() {
        return thumbnailGuid;
    }

    public void setThumbnailGuid(String thumbnailGuid) {
        this.thumbnailGuid = thumbnailGuid;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Builds {"thumbnail": {guid, url}, "stream": {...}}, writing the same type under both "type"
     * and "item_type". On a JSONException the trace is printed and the partly filled object is
     * returned.
     */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject thumb = new JSONObject();
            thumb.put("guid", thumbnailGuid);
            thumb.put("url", thumbnailUrl);
            obj.put("thumbnail", thumb);

            JSONObject stream = new JSONObject();
            stream.put("type", type);
            stream.put("item_type", type);
            stream.put("guid", guid);
            stream.put("url", streamUrl);
            stream.put("thumb_url", thumbnailUrl);
            stream.put("screenshot_time", screenShotTime);
            stream.put("duration", duration);
            // For example, width 0 and height 720 are written as 240 and 720.
            stream.put("width", width > 0 ? width : MIN_WIDTH);
            stream.put("height", height > 0 ? height : MIN_HEIGHT);
            obj.put("stream", stream);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * YOUTUBE builds an image URL from externalId, for example externalId "xyz" yields a path
     * ending "/xyz/hqdefault.jpg". NERDIST and FUNNYORDIE return the current thumbnailUrl, and
     * every other type returns an empty string.
     */
    public String buildThumbnailForType(String type) {
        String url;
        switch (type) {
            case VEVO:
                url = "";
                break;
            case NERDIST:
                url = thumbnailUrl;
                break;

            case YOUTUBE:
                url = "http://img.youtube.com/vi/" + externalId + "/hqdefault.jpg";
                break;

            case FUNNYORDIE:
                url = thumbnailUrl;
                break;

            case VINE:
            case WHIPCLIP:
            default:
                url = "";
                break;
        }

        return url;
    }

    /**
     * Restores the owner link, which parceling does not carry.
     */
    public void setStreamPost(ZensanexStreamPost streamPost) {
        this.streamPost = streamPost;
    }
}
