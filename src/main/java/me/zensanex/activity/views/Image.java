/*
 * Wraps a single image URL as a ParcelableImage so it can travel in a Parcel. writeToParcel writes
 * only the URL string, and CREATOR rebuilds an Image by reading that string back through the
 * private Parcel constructor.
 */
package me.zensanex.activity.views;

import android.os.Parcel;
import android.os.Parcelable;

import me.zensanex.api.post.ParcelableImage;

/**
 * A picture known only by its URL, for opening single links in the gallery.
 */
public class Image implements ParcelableImage {

    private String url;

    public Image(String url) {
        this.url = url;
    }

    private Image(Parcel in) {
        // Reads the one string writeToParcel wrote, so both methods must keep the same fields in
        // the same order.
        url = in.readString();
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
