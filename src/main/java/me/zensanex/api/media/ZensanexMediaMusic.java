/*
 * Pairs a music post (info) with its music payload and three stored ids, and can be built from raw
 * ids, from a server JSON item or from an Android Parcel. The JSON path fills only info and music,
 * leaving id, infoId and postMusicId at 0 or null. The id path fills only the ids, leaving info
 * and music null until the setters run.
 */
package me.zensanex.api.media;

import android.os.Parcel;
import android.os.Parcelable;

import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostMusic;
import me.zensanex.api.post.ZensanexPostVideo;

import org.json.JSONObject;

public class ZensanexMediaMusic implements Parcelable {

    public static final String MUSIC = "music";
    /**
     * Key of the nested payload object; the photo and video item classes also use this constant.
     */
    public static final String DATA = "data";

    private long id;
    private String infoId;
    private long postMusicId;
    private ZensanexPost info;
    private ZensanexPostMusic music;

    public ZensanexMediaMusic(long id, String infoId, long postMusicId) {
        this.id = id;
        this.infoId = infoId;
        this.postMusicId = postMusicId;
    }

    /**
     * info is parsed first because the music payload is built with info.getId(); the payload comes
     * from the same item's nested "data" object.
     */
    public ZensanexMediaMusic(JSONObject musicJSON) {
        info = new ZensanexPost(musicJSON, null);
        music = new ZensanexPostMusic(info.getId(), musicJSON.optJSONObject(DATA), null);
    }

    /**
     * Reads id, infoId and postMusicId, then the two parcelables, in the order writeToParcel
     * writes them.
     */
    public ZensanexMediaMusic(Parcel in) {
        id = in.readLong();
        infoId = in.readString();
        postMusicId = in.readLong();
        info = in.readParcelable(ZensanexPost.class.getClassLoader());
        music = in.readParcelable(ZensanexPostVideo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(infoId);
        out.writeLong(postMusicId);
        // Each nested object is written with its class name so readParcelable can recreate its
        // type.
        out.writeParcelable(info, flags);
        out.writeParcelable(music, flags);
    }

    public static final Parcelable.Creator<ZensanexMediaMusic> CREATOR = new Creator<ZensanexMediaMusic>() {
        @Override
        public ZensanexMediaMusic createFromParcel(Parcel in) {
            return new ZensanexMediaMusic(in);
        }

        @Override
        public ZensanexMediaMusic[] newArray(int size) {
            return new ZensanexMediaMusic[size];
        }
    };

    public ZensanexPost getInfo() {
        return info;
    }

    public ZensanexPostMusic getMusic() {
        return music;
    }

    public void setInfo(ZensanexPost info) {
        this.info = info;
    }

    public void setMusic(ZensanexPostMusic music) {
        this.music = music;
    }

    public String getInfoId() {
        return infoId;
    }

    public long getPostMusicId() {
        return postMusicId;
    }
}
