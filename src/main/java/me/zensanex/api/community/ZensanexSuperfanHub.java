/*
 * Builds hub records from a server JSON object or an Android Parcel and lets ORMLite persist them,
 * with the user profile as a foreign link. newInstance returns null for a null or empty JSON
 * object. The JSON constructor reads only guid and display_name, so moderatableSection starts at
 * 0. The Parcel carries guid, display name and moderatableSection in that order and leaves out the
 * user profile.
 */
package me.zensanex.api.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.userProfile.ZensanexUserProfile;

import org.json.JSONObject;

/**
 * ORMLite table keyed by guid, holding the same fields as ZensanexManagableHub under a different key
 * name.
 */
@DatabaseTable
public class ZensanexSuperfanHub implements Parcelable {

    @DatabaseField(id = true)
    public String guid;

    @DatabaseField
    public String displayName;

    @DatabaseField
    public int moderatableSection = 0;

    /**
     * Set through setUserProfile, and ORMLite keeps only the profile's id in this row.
     */
    @DatabaseField(foreign = true)
    public ZensanexUserProfile userProfile;

    public static ZensanexSuperfanHub newInstance(JSONObject json) {
        return json != null && json.length() > 0 ? new ZensanexSuperfanHub(json) : null;
    }

    /**
     * ORMLite uses this no-argument constructor when it builds rows read from the table.
     */
    public ZensanexSuperfanHub() {

    }

    /**
     * Must read fields in exactly the order that writeToParcel writes them.
     */
    public ZensanexSuperfanHub(Parcel source) {
        this.guid = source.readString();
        this.displayName = source.readString();
        this.moderatableSection = source.readInt();
    }

    public ZensanexSuperfanHub(JSONObject json) {
        guid = json.optString("guid");
        // optString yields an empty string for a missing key, so the guid primary key can end up
        // empty.
        displayName = json.optString("display_name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.displayName);
        dest.writeInt(this.moderatableSection);
    }

    public void setUserProfile(ZensanexUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public static final Parcelable.Creator<ZensanexSuperfanHub> CREATOR = new Parcelable.Creator<ZensanexSuperfanHub>() {
        @Override
        public ZensanexSuperfanHub createFromParcel(Parcel source) {
            return new ZensanexSuperfanHub(source);
        }

        @Override
        public ZensanexSuperfanHub[] newArray(int size) {
            return new ZensanexSuperfanHub[size];
        }
    };
}
