/*
 * Holds the like state of one item, read from JSON and passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must keep the same field order: id,
 * flag, count.
 */
package me.zensanex.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ZensanexLike implements Parcelable {

    /**
     * Rebuilds a ZensanexLike through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ZensanexLike> CREATOR = new Parcelable.Creator<ZensanexLike>() {

        @Override
        public ZensanexLike createFromParcel(Parcel source) {
            return new ZensanexLike(source);
        }

        @Override
        public ZensanexLike[] newArray(int size) {
            return new ZensanexLike[size];
        }
    };

    private int id;
    private boolean isLike;
    private int likeCount;

    /**
     * Missing keys fall back to 0 for id and like_count and to false for is_like.
     */
    public ZensanexLike(JSONObject json) {
        id = json.optInt("id");
        isLike = json.optBoolean("is_like");
        likeCount = json.optInt("like_count");
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getId() {
        return id;
    }

    public boolean isLike() {
        return isLike;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // isLike is written as a single byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeInt(likeCount);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one side alone
     * would shift every later value.
     */
    private ZensanexLike(Parcel parcel) {
        id = parcel.readInt();
        isLike = parcel.readByte() != 0;
        likeCount = parcel.readInt();
    }

}
