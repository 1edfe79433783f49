/*
 * Holds a post author's identity, names, avatar, roles and follow flags as an ORMLite row that can
 * also travel as an Android Parcel. It can be filled three ways: from a parcel, from a full user
 * profile, or from a JSON author object, which is then saved with createOrUpdate(). writeToParcel
 * and the Parcel constructor must keep the same field order. The role set is stored as a
 * serialized column and is rebuilt from the profile or the JSON "role" array, never from a parcel.
 */
package me.zensanex.api.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.EnumSet;

import me.zensanex.api.UserInterface;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.api.userProfile.UserRole.ERoleType;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexPostAuthor extends DBTable implements Parcelable, UserInterface {

    private static final String TAG = ZensanexPostAuthor.class.getSimpleName();

    public static final Creator<ZensanexPostAuthor> CREATOR = new Creator<ZensanexPostAuthor>() {
        public ZensanexPostAuthor createFromParcel(Parcel in) {
            return new ZensanexPostAuthor(in);
        }

        public ZensanexPostAuthor[] newArray(int size) {
            return new ZensanexPostAuthor[size];
        }
    };

    /**
     * Starts with an empty role set so getRoles() and isCelebrity() have a set to check before any
     * roles are assigned.
     */
    public ZensanexPostAuthor() {
        userRole = EnumSet.noneOf(ERoleType.class);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans come back as bytes
     * where any non-zero value means true. The role set is initialised empty here and is not read
     * from the parcel.
     */
    public ZensanexPostAuthor(Parcel in) {
        userRole = EnumSet.noneOf(ERoleType.class);

        id = in.readString();
        userName = in.readString();
        firstName = in.readString();
        name = in.readString();
        lastName = in.readString();
        roleTitle = in.readString();
        profileId = in.readString();
        profileImage = in.readString();
        active = in.readByte() != 0;
        created = in.readLong();
        devActive = in.readInt();
        isFollow = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
    }

    /**
     * Copies a profile into an author; the id doubles as profileId. created is stamped with the
     * current time and devActive is set to 1.
     */
    public ZensanexPostAuthor(ZensanexUserProfile profile, String managerRoleTitle) {
        userRole = EnumSet.noneOf(ERoleType.class);

        id = profile.getId();
        firstName = profile.getFirstName();
        this.name = profile.getName();
        lastName = profile.getLastName();
        profileId = profile.getId();
        profileImage = profile.getProfileImage();
        userName = profile.getUsername();
        userRole = profile.getRoles();

        // We display the title only for managers
        if(profile.getRoles().contains(ERoleType.CELEBRITY) || !profile.getRoles().contains(ERoleType.MANAGER) || managerRoleTitle == null) {
            roleTitle = "";
        } else {
            roleTitle = managerRoleTitle;
        }
        active = profile.isActive();
        isFollow = profile.isFollow();
        isFollowed = profile.isFollowed();
        created = new Date().getTime();
        devActive = 1;
    }

    /**
     * Builds the author from JSON and persists it with createOrUpdate() at the end.
     */
    public ZensanexPostAuthor(JSONObject jsonObject) {
        userRole = EnumSet.noneOf(ERoleType.class);

        id = Utils.optString(jsonObject, PROFILE_IMAGE_ID);
        // The id comes from the "guid" key; when Utils.isEmpty reports that empty, the "user_id"
        // key is used instead.
        id = Utils.isEmpty(id)? Utils.optString(jsonObject, USER_ID) : id;

        // Called once the id is known and before any JSON field is applied, so each key present
        // below overwrites what the field holds after refresh(), while an absent key leaves that
        // value in place.
        refresh();
        if(jsonObject.has(USER_NAME)) {
            userName = Utils.optString(jsonObject, USER_NAME);
        }
        if(jsonObject.has(FIRST_NAME)) {
            firstName = Utils.optString(jsonObject, FIRST_NAME);
        }
        if(jsonObject.has(NAME)) {
            this.name = Utils.optString(jsonObject, NAME);
        }
        if(jsonObject.has(LAST_NAME)) {
            lastName = Utils.optString(jsonObject, LAST_NAME);
        }
        if(jsonObject.has(USER_ROLE_TITLE)) {
            roleTitle = Utils.optString(jsonObject, USER_ROLE_TITLE);
        }

        JSONObject profileImageJson = jsonObject.optJSONObject(PROFILE_IMAGE);
        // Profile id and URL are taken only from a non-empty nested image object; otherwise they
        // stay as they were.
        if (profileImageJson != null && profileImageJson.length() > 0) {
            profileId = Utils.optString(profileImageJson, PROFILE_IMAGE_ID);
            profileImage = Utils.optString(profileImageJson, PROFILE_IMAGE_URL);
        }

        if(jsonObject.has(ROLE)) {
            userRole = UserRole.getUserRole(jsonObject.optJSONArray(ROLE));
        }
        if(jsonObject.has(IS_ACTIVE)) {
            active = jsonObject.optBoolean(IS_ACTIVE);
        }
        if(jsonObject.has(CREATED)) {
            created = jsonObject.optLong(CREATED);
        }
        if(jsonObject.has(IS_DEV_ACTIVE)) {
            devActive = jsonObject.optInt(IS_DEV_ACTIVE);
        }

        if(jsonObject.has(IS_FOLLOW)) {
            isFollow = jsonObject.optBoolean(IS_FOLLOW);
        }
        if(jsonObject.has(IS_FOLLOWED)) {
            isFollowed = jsonObject.optBoolean(IS_FOLLOWED);
        }

        createOrUpdate();
    }

    @Override
    public void setRelationship(int relationship) {

    }

    @Override
    public String getCelebrityColor() {
        return null;
    }

    @Override
    public int getRelationship() {
        return 0;
    }

    /**
     * Order here is the contract with the Parcel constructor; adding a field means adding it at
     * the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(roleTitle);
        dest.writeString(profileId);
        dest.writeString(profileImage);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeLong(created);
        dest.writeInt(devActive);
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return this.userName;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    public String getProfileId() {
        return profileId;
    }

    @Override
    public String getProfileImage() {
        return profileImage;
    }

    public String getRoleTitle() {
        return roleTitle;
    }

    /**
     * Joins first and last name with a space after the first name. With first "Ann" and no last
     * name the result is "Ann " with a trailing space; with neither it is "".
     */
    @Override
    public String getFullName() {
        StringBuilder builder = new StringBuilder();
        if(!Utils.isEmpty(firstName)) {
            builder.append(firstName).append(' ');
        }
        if(!Utils.isEmpty(lastName)) {
            builder.append(lastName);
        }
        return builder.toString();
    }

    @Override
    public String getFacebookId() {
        return null;
    }

    @Override
    public String getTwitterId() {
        return null;
    }

    @Override
    public boolean isFollow() {
        return isFollow;
    }

    @Override
    public void setFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    @Override
    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    @Override
    public EnumSet<ERoleType> getRoles() {
        return userRole;
    }

    @Override
    public boolean isCelebrity() {
        // Checks for null first because the role field is reassigned from the profile or from
        // UserRole.getUserRole.
        return userRole != null && userRole.contains(ERoleType.CELEBRITY);
    }

    public boolean isActive() {
        return active;
    }

    public long getCreated() {
        return created;
    }

    public int getDevActive() {
        return devActive;
    }

    public EnumSet<ERoleType> getUserRole() {
        return userRole;
    }

    public String getUserName() {
        return userName;
    }


    /**
     * JSON keys read by the JSON constructor. PROFILE_IMAGE_ID and GUID share the value "guid",
     * which is read both at the top level for the id and inside the nested profile image object.
     */
    public static final String GUID = "guid";
    public static final String PROFILE_IMAGE_ID = "guid";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "username";
    public static final String FIRST_NAME = "first_name";
    public static final String NAME = "name";
    public static final String LAST_NAME = "last_name";
    public static final String USER_ROLE_TITLE = "user_role_title";
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String ROLE = "role";
    public static final String IS_ACTIVE = "is_active";
    public static final String CREATED = "created";
    public static final String IS_DEV_ACTIVE = "is_dev_active";
    public static final String IS_FOLLOW = "is_follow";
    public static final String IS_FOLLOWED = "is_followed";
    public static final String PROFILE_IMAGE_URL = "url";

    /**
     * Primary key, so a createOrUpdate() with the same id replaces the stored author row.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String userName;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String name;

    @DatabaseField
    private String lastName;

    @DatabaseField
    private String roleTitle;

    @DatabaseField
    private String profileId;

    @DatabaseField
    private String profileImage;

    @DatabaseField
    private boolean active;

    @DatabaseField
    private long created;

    @DatabaseField
    private int devActive;

    @DatabaseField
    private boolean isFollow;

    @DatabaseField
    private boolean isFollowed;

    /**
     * Stored as a serialized value rather than as separate columns.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EnumSet<ERoleType> userRole;
}
