/*
 * Stores a hub record as an ORMLite row keyed by guid, built from a server JSON object, from an
 * Android Parcel, or by ORMLite through the no-argument constructor. newInstance returns null for
 * a null or empty JSON object and otherwise reads guid and display_name. Only guid and display
 * name go through the Parcel, written and read in that order. The user profile is attached
 * afterwards with setUserProfile.
 */
package me.zensanex.api.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.userProfile.ZensanexUserProfile;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexModeratableHub implements Parcelable {

    @DatabaseField(id = true)
    public String guid;

    @DatabaseField
    public String displayName;

    /**
     * Private, with a setter but no getter in this class. ORMLite keeps the profile's id here as
     * the foreign key.
     */
    @DatabaseField(foreign = true)
    private ZensanexUserProfile userProfile;

    public static ZensanexModeratableHub newInstance(JSONObject json) {
        return json != null && json.length() > 0 ? new ZensanexModeratableHub(json) : null;
    }

    public ZensanexModeratableHub() {

    }

    public ZensanexModeratableHub(JSONObject json) {
        guid = json.optString("guid");
        displayName = json.optString("display_name");
    }

    /**
     * Reads in the same order that writeToParcel writes, guid first.
     */
    public ZensanexModeratableHub(Parcel in) {
        this.guid = in.readString();
        this.displayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.displayName);
    }

    public static final Creator<ZensanexModeratableHub> CREATOR = new Creator<ZensanexModeratableHub>() {
        public ZensanexModeratableHub createFromParcel(Parcel source) {
            return new ZensanexModeratableHub(source);
        }

        public ZensanexModeratableHub[] newArray(int size) {
            return new ZensanexModeratableHub[size];
        }
    };

    public void setUserProfile(ZensanexUserProfile userProfile) {
        this.userProfile = userProfile;
    }
}
