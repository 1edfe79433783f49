/*
 * Groups a hub's media into three lists (videos, photos and music), where each element wraps a
 * post together with its media payload. The lists move between a server JSON object and an Android
 * Parcel. The JSON constructor reads an array under each of "video", "photo" and "music" and
 * passes every element to the matching item class's JSON constructor. id and hubId are not read
 * from JSON; they come from the two-argument constructor or setHubId. The Parcel form writes id,
 * hubId and then the three lists in a fixed order.
 */
package me.zensanex.api.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexMedia implements Parcelable {

    public static final String VIDEO = "video";
    public static final String PHOTO = "photo";
    public static final String MUSIC = "music";
    public static final String COMMON = "common";

    private long id;
    private String hubId;
    /**
     * Lists start empty, so a media kind that is absent from the JSON leaves an empty list rather
     * than null.
     */
    private List<ZensanexMediaVideo> videoList = new ArrayList<>();
    private List<ZensanexMediaPhoto> photoList = new ArrayList<>();
    private List<ZensanexMediaMusic> musicList = new ArrayList<>();

    public ZensanexMedia() {
    }

    public ZensanexMedia(long id, String hubId) {
        this.id = id;
        this.hubId = hubId;
    }

    public ZensanexMedia(JSONObject mediaJSON) {
        JSONArray jsonArray;
        int i, length;
        // Each kind is optional and has() skips an absent key; for a present key, each array index
        // becomes one item, e.g. a "photo" array of 3 objects yields 3 ZensanexMediaPhoto entries
        // in array order.
        if (mediaJSON.has(VIDEO)) {
            jsonArray = mediaJSON.optJSONArray(VIDEO);
            length = jsonArray.length();
            for (i = 0; i < length; i++) {
                videoList.add(new ZensanexMediaVideo(jsonArray.optJSONObject(i)));
            }
        }
        if (mediaJSON.has(PHOTO)) {
            jsonArray = mediaJSON.optJSONArray(PHOTO);
            length = jsonArray.length();
            for (i = 0; i < length; i++) {
                photoList.add(new ZensanexMediaPhoto(jsonArray.optJSONObject(i)));
            }
        }
        if (mediaJSON.has(MUSIC)) {
            jsonArray = mediaJSON.optJSONArray(MUSIC);
            length = jsonArray.length();
            for (i = 0; i < length; i++) {
                musicList.add(new ZensanexMediaMusic(jsonArray.optJSONObject(i)));
            }
        }
    }

    /**
     * Replaces the initial lists with fresh ones filled by readList, in the video, photo, music
     * order that writeToParcel uses; each class loader lets Parcel resolve that element class.
     */
    public ZensanexMedia(Parcel in) {
        id = in.readLong();
        hubId = in.readString();
        videoList = new ArrayList<>();
        in.readList(videoList, ZensanexMediaVideo.class.getClassLoader());
        photoList = new ArrayList<>();
        in.readList(photoList, ZensanexMediaPhoto.class.getClassLoader());
        musicList = new ArrayList<>();
        in.readList(musicList, ZensanexMediaMusic.class.getClassLoader());
    }

    public static final Parcelable.Creator<ZensanexMedia> CREATOR = new Creator<ZensanexMedia>() {
        @Override
        public ZensanexMedia createFromParcel(Parcel in) {
            return new ZensanexMedia(in);
        }

        @Override
        public ZensanexMedia[] newArray(int size) {
            return new ZensanexMedia[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(hubId);
        // writeList records each element's class so readList can rebuild it; this order must stay
        // in step with the Parcel constructor.
        out.writeList(videoList);
        out.writeList(photoList);
        out.writeList(musicList);
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the held list itself, so a caller's changes to it are seen by this object.
     */
    public List<ZensanexMediaVideo> getVideoList() {
        return videoList;
    }

    public List<ZensanexMediaPhoto> getPhotoList() {
        return photoList;
    }

    public List<ZensanexMediaMusic> getMusicList() {
        return musicList;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }
}
