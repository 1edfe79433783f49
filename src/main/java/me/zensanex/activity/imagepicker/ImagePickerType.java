/*
 * Picker kinds that can travel in a Bundle: each one is written to a Parcel as its ordinal and
 * read back by indexing values(), so the order of the constants is the encoding.
 */
package me.zensanex.activity.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

public enum ImagePickerType implements Parcelable {

    PHOTO, VIDEO, PHOTO_AVIARY, PHOTO_AND_VIDEO_AVIARY;

    public static final Parcelable.Creator<ImagePickerType> CREATOR = new Creator<ImagePickerType>() {
        @Override
        public ImagePickerType createFromParcel(Parcel parcel) {
            // An int outside the range of the ordinals throws ArrayIndexOutOfBoundsException here.
            return ImagePickerType.values()[parcel.readInt()];
        }

        @Override
        public ImagePickerType[] newArray(int size) {
            return new ImagePickerType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ordinal());
    }
}
