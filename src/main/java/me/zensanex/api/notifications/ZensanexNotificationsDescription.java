/*
 * Holds the text of an older notification together with its list of focus ranges, parsed from JSON
 * or restored from a Parcel.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ZensanexNotificationsDescription implements Parcelable {
    private String text;
    private List<ZensanexFocusRange> focusRanges;

    /**
     * Expects a focus_range array in the object; each element becomes one ZensanexFocusRange in
     * array order, and an empty array leaves the list empty.
     */
    public ZensanexNotificationsDescription(JSONObject jsonObject) {
        focusRanges = new ArrayList<>();
        // A missing text key yields an empty string, not null.
        this.text = jsonObject.optString("text");
        JSONArray a = jsonObject.optJSONArray("focus_range");
        for (int i = 0; i < a.length(); i++) {
            focusRanges.add(new ZensanexFocusRange(a.optJSONObject(i)));
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the list this object holds, so a caller's changes to it show in this object.
     */
    public List<ZensanexFocusRange> getFocusRanges() {
        return focusRanges;
    }

    public ZensanexNotificationsDescription(Parcel in) {
        this.text = in.readString();
        // readArrayList mirrors writeList, so text must stay first and the list second. Each
        // element is rebuilt with the ZensanexFocusRange class loader.
        this.focusRanges = in.readArrayList(ZensanexFocusRange.class.getClassLoader());
    }

    public static final Creator<ZensanexNotificationsDescription> CREATOR = new Creator<ZensanexNotificationsDescription>() {
        @Override
        public ZensanexNotificationsDescription createFromParcel(Parcel source) {
            return new ZensanexNotificationsDescription(source);
        }

        @Override
        public ZensanexNotificationsDescription[] newArray(int size) {
            return new ZensanexNotificationsDescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList tags each element with its class, so readArrayList in the Parcel constructor can
     * rebuild it as a ZensanexFocusRange.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeList(focusRanges);
    }
}
