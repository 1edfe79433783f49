/*
 * Stores a hub record as an ORMLite row keyed by id, built from a server JSON object, from an
 * Android Parcel, or by ORMLite through the no-argument constructor. newInstance returns null for
 * a null or empty JSON object. Otherwise the JSON constructor fills only the id and display name.
 * The Parcel carries id, display name and moderatableSection in that order and leaves out the
 * linked user profile.
 */
package me.zensanex.api.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.userProfile.ZensanexUserProfile;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexManagableHub implements Parcelable {

    /**
     * Matches the name of the id field, which ORMLite uses as the primary key column.
     */
    public static final String ID = "id";

    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String displayName;

    /**
     * Not read from JSON, so it stays 0 unless it is set through the setter, by ORMLite or from a
     * Parcel.
     */
    @DatabaseField
    public int moderatableSection = 0;

    /**
     * ORMLite stores only the profile's id in this row. The link is made with setUserProfile and
     * is not part of the Parcel.
     */
    @DatabaseField(foreign = true)
    public ZensanexUserProfile userProfile;

    public static ZensanexManagableHub newInstance(JSONObject json) {
        return json != null && json.length() > 0 ? new ZensanexManagableHub(json) : null;
    }

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads.
     */
    public ZensanexManagableHub() {

    }

    public ZensanexManagableHub(Parcel source) {
        this.id = source.readString();
        this.displayName = source.readString();
        this.moderatableSection = source.readInt();
    }

    public ZensanexManagableHub(JSONObject json) {
        // The JSON key guid becomes the id primary key. optString yields an empty string when a
        // key is missing.
        id = json.optString("guid");
        displayName = json.optString("display_name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.displayName);
        dest.writeInt(this.moderatableSection);
    }

    public void setUserProfile(ZensanexUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getModeratableSection() {
        return moderatableSection;
    }

    public void setModeratableSection(int moderatableSection) {
        this.moderatableSection = moderatableSection;
    }

    public ZensanexUserProfile getUserProfile() {
        return userProfile;
    }

    public static final Parcelable.Creator<ZensanexManagableHub> CREATOR = new Parcelable.Creator<ZensanexManagableHub>() {
        @Override
        public ZensanexManagableHub createFromParcel(Parcel source) {
            return new ZensanexManagableHub(source);
        }

        @Override
        public ZensanexManagableHub[] newArray(int size) {
            return new ZensanexManagableHub[size];
        }
    };
}
