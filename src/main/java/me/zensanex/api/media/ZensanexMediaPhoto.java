/*
 * Pairs a photo post (info) with a single photo payload, and can be built from raw ids, a server
 * JSON item or an Android Parcel. From JSON, info is built from the whole item and the photo from
 * the first entry of the "images" array inside its "data" object. The Parcel layout is id, infoId,
 * postPhotoId, info, photo.
 */
package me.zensanex.api.media;

import android.os.Parcel;
import android.os.Parcelable;

import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexMediaPhoto implements Parcelable {


    private long id;
    private String infoId;
    private long postPhotoId;
    private ZensanexPost info;
    private ZensanexPostPhoto photo;


    /**
     * Fills only the stored ids; info and photo stay null until set.
     */
    public ZensanexMediaPhoto(long id, String infoId, long postPhotoId) {
        this.id = id;
        this.infoId = infoId;
        this.postPhotoId = postPhotoId;
    }

    public ZensanexMediaPhoto(JSONObject photoJSON) {
        // info must exist before the photo payload, which is built with info.getId().
        info = new ZensanexPost(photoJSON, null);
        // Uses the "data" key constant defined on ZensanexMediaMusic.
        JSONArray dataImages = photoJSON.optJSONObject(ZensanexMediaMusic.DATA).optJSONArray("images");
        // Only index 0 is used: an item with three images yields a photo built from the first one,
        // and a missing or empty array leaves photo null.
        if (dataImages != null && dataImages.length() > 0) {
            photo = new ZensanexPostPhoto(info.getId(), dataImages.optJSONObject(0));
        }
    }

    /**
     * Must read in the same order that writeToParcel writes.
     */
    public ZensanexMediaPhoto(Parcel in) {
        id = in.readLong();
        infoId = in.readString();
        postPhotoId = in.readLong();
        info = in.readParcelable(ZensanexPost.class.getClassLoader());
        photo = in.readParcelable(ZensanexPostPhoto.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(infoId);
        out.writeLong(postPhotoId);
        out.writeParcelable(info, flags);
        out.writeParcelable(photo, flags);
    }

    public static final Parcelable.Creator<ZensanexMediaPhoto> CREATOR = new Creator<ZensanexMediaPhoto>() {
        @Override
        public ZensanexMediaPhoto createFromParcel(Parcel in) {
            return new ZensanexMediaPhoto(in);
        }

        @Override
        public ZensanexMediaPhoto[] newArray(int size) {
            return new ZensanexMediaPhoto[size];
        }
    };

    public ZensanexPost getInfo() {
        return info;
    }

    /**
     * Null when the JSON item had no images or when the object was built from ids only.
     */
    public ZensanexPostPhoto getPhoto() {
        return photo;
    }

    public void setInfo(ZensanexPost info) {
        this.info = info;
    }

    public void setPhoto(ZensanexPostPhoto photo) {
        this.photo = photo;
    }

    public String getInfoId() {
        return infoId;
    }

    public long getPostPhotoId() {
        return postPhotoId;
    }
}
