/*
 * Holds one chat participant's id, names, and profile image url and guid, read from a participant
 * JSON object or from a Parcel. ZensanexChat looks participants up by id, searches their names and
 * builds its title from them.
 */
package me.zensanex.api.chat;

import android.os.Parcel;
import android.os.Parcelable;

import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

public class ZensanexParticipant implements Parcelable{

    String id;
    String profileImgUrl;
    String firstName;
    String lastName;
    String profileImgId;

    public static final Parcelable.Creator<ZensanexParticipant> CREATOR = new Parcelable.Creator<ZensanexParticipant>() {
        public ZensanexParticipant createFromParcel(Parcel parcel) {
            return new ZensanexParticipant(parcel);
        }

        public ZensanexParticipant[] newArray(int size) {
            return new ZensanexParticipant[size];
        }
    };

    public ZensanexParticipant(JSONObject jsonObject) {
        // A null object leaves every field null, giving a participant with no id.
        if (jsonObject != null) {
            // id stays null when absent, which ZensanexChat treats as a participant who cannot be
            // the current user.
            this.id = Utils.optString(jsonObject, "id", null);
            this.firstName = jsonObject.optString("first_name");
            this.lastName = jsonObject.optString("last_name");
            // Image url and guid are set only when a profile_image key exists.
            if (jsonObject.has("profile_image")) {
                this.profileImgUrl = jsonObject.optJSONObject("profile_image").optString("url");
                this.profileImgId = jsonObject.optJSONObject("profile_image").optString("guid");
            }
        }
    }

    public ZensanexParticipant(Parcel in) {
        // Read order is id, names, image url, image guid, matching writeToParcel rather than the
        // order the fields are declared in.
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        profileImgUrl = in.readString();
        profileImgId = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getProfileImgId() {
        return profileImgId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(profileImgUrl);
        parcel.writeString(profileImgId);
    }
}
