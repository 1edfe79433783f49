/*
 * Holds one span of text, a start position and a length, which is read from a JSON object or
 * restored from an Android Parcel.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ZensanexFocusRange
        implements Parcelable
{
    private int location;
    private int length;

    /**
     * optInt yields 0 for a missing or non-numeric key, so an absent "location" or "length"
     * becomes 0 rather than failing.
     */
    public ZensanexFocusRange(final JSONObject jsonObject)
    {
        location = jsonObject.optInt("location");
        length = jsonObject.optInt("length");
    }

    public int getLocation()
    {
        return location;
    }

    public int getLength()
    {
        return length;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // The write order, location then length, must match the reads in the Parcel constructor;
        // swapping either side would exchange the two values on restore.
        dest.writeInt(location);
        dest.writeInt(length);
    }

    public ZensanexFocusRange(final Parcel in)
    {
        location = in.readInt();
        length = in.readInt();
    }

    public static final Creator<ZensanexFocusRange> CREATOR = new Creator<ZensanexFocusRange>()
    {
        @Override
        public ZensanexFocusRange createFromParcel(final Parcel source)
        {
            return new ZensanexFocusRange(source);
        }

        @Override
        public ZensanexFocusRange[] newArray(final int size)
        {
            return new ZensanexFocusRange[size];
        }
    };
}
