/*
 * Pairs a video post (info) with its video payload and stored ids, and can be built from raw ids,
 * a server JSON item or an Android Parcel. The JSON path fills only info and video, leaving id,
 * infoId and postVideoId at 0 or null. The id constructor does the opposite, leaving info and
 * video null until setInfo and setVideo are called. writeToParcel and the Parcel constructor share
 * the order id, infoId, postVideoId, info, video.
 */
package me.zensanex.api.media;

import android.os.Parcel;
import android.os.Parcelable;

import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostVideo;

import org.json.JSONObject;

public class ZensanexMediaVideo implements Parcelable {


    /**
     * Filled only by the id constructor or a Parcel; the JSON constructor leaves it 0.
     */
    private long id;
    private String infoId;
    private long postVideoId;
    private ZensanexPost info;
    private ZensanexPostVideo video;

    public ZensanexMediaVideo(long id, String infoId, long postVideoId) {
        this.id = id;
        this.infoId = infoId;
        this.postVideoId = postVideoId;
    }

    /**
     * info is parsed first because the payload is built with info.getId(). The payload is the
     * "video" object nested under "data", using the key constants from ZensanexMediaMusic and
     * ZensanexMedia.
     */
    public ZensanexMediaVideo(JSONObject mediaJSONs) {
        info = new ZensanexPost(mediaJSONs, null);
        video = new ZensanexPostVideo(info.getId(), mediaJSONs.optJSONObject(ZensanexMediaMusic.DATA).optJSONObject(ZensanexMedia.VIDEO), null);
    }

    /**
     * Each nested object is read with its own class loader so Parcel can instantiate it.
     */
    public ZensanexMediaVideo(Parcel in) {
        id = in.readLong();
        infoId = in.readString();
        postVideoId = in.readLong();
        info = in.readParcelable(ZensanexPost.class.getClassLoader());
        video = in.readParcelable(ZensanexPostVideo.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(infoId);
        out.writeLong(postVideoId);
        out.writeParcelable(info, flags);
        out.writeParcelable(video, flags);
    }

    public static final Parcelable.Creator<ZensanexMediaVideo> CREATOR = new Creator<ZensanexMediaVideo>() {
        @Override
        public ZensanexMediaVideo createFromParcel(Parcel in) {
            return new ZensanexMediaVideo(in);
        }

        @Override
        public ZensanexMediaVideo[] newArray(int size) {
            return new ZensanexMediaVideo[size];
        }
    };

    public ZensanexPost getInfo() {
        return info;
    }

    public void setInfo(ZensanexPost info) {
        this.info = info;
    }

    public ZensanexPostVideo getVideo() {
        return video;
    }

    /**
     * Replaces the payload without changing postVideoId, so the stored id and the payload can
     * refer to different videos after this call.
     */
    public void setVideo(ZensanexPostVideo videoMedia) {
        this.video = videoMedia;
    }

    public String getInfoId() {
        return infoId;
    }

    public long getPostVideoId() {
        return postVideoId;
    }
}
