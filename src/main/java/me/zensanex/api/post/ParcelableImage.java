/*
 * Marks a parcelable image whose one added contract is its URL.
 */
package me.zensanex.api.post;

import android.os.Parcelable;

public interface ParcelableImage extends Parcelable {
    public String getUrl();

}
