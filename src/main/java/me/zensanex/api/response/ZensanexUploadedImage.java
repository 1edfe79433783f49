package me.zensanex.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.post.ZensanexPostPhoto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite table for an image the server has stored: the reply of an upload, or a cover or picture
 * inside other replies. It goes back to the server as {"guid","url","width","height"}.
 */
@DatabaseTable
public class ZensanexUploadedImage implements Parcelable {
    private static final String GUID = "guid";
    private static final String URL = "url";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String PICTURE = "picture";

    @DatabaseField
    protected String guid;
    @DatabaseField
    protected String url;
    @DatabaseField
    protected int width;
    @DatabaseField
    protected int height;

    public static final Parcelable.Creator<ZensanexUploadedImage> CREATOR = new Parcelable.Creator<ZensanexUploadedImage>() {
        @Override
        public ZensanexUploadedImage createFromParcel(Parcel source) {
            return new ZensanexUploadedImage(source);
        }

        @Override
        public ZensanexUploadedImage[] newArray(int size) {
            return new ZensanexUploadedImage[size];
        }
    };

    /**
     * Used by ORMLite to build rows, and by callers that fill the fields through the setters.
     */
    public ZensanexUploadedImage() {
    }

    /**
     * Missing keys give "" for guid and url and 0 for the sizes.
     */
    public ZensanexUploadedImage(JSONObject jsonObject) {
        guid = jsonObject.optString(GUID);
        url = jsonObject.optString(URL);
        width = jsonObject.optInt(WIDTH);
        height = jsonObject.optInt(HEIGHT);
    }

    /**
     * Reads in the order writeToParcel writes: guid, url, width, height.
     */
    public ZensanexUploadedImage(Parcel in) {
        guid = in.readString();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * The post photo is built in memory only; nothing is written to the database here.
     */
    public ZensanexPostPhoto createPostPhoto() {
        ZensanexPostPhoto photo = new ZensanexPostPhoto();
        photo.setGuid(guid);
        photo.setUrl(url);
        photo.setWidth(width);
        photo.setHeight(height);
        return photo;
    }

    /**
     * The image as the server expects it in requests: {"guid","url","width","height"}.
     */
    public JSONObject toImageJSONObject() {
        JSONObject result = new JSONObject();
        try {
            result.put(GUID, guid);
            result.put(URL, url);
            result.put(WIDTH, width);
            result.put(HEIGHT, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The "media" object of a comment: {"picture": {"guid","url","width","height"}}, the same shape
     * a comment reply carries.
     */
    public JSONObject toCommentJSONObject() {
        JSONObject result = new JSONObject();
        try {
            result.put(PICTURE, toImageJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
}
