/*
 * Holds the author of a stream post as a Parcelable UserInterface that is kept only in memory and
 * not in the database. It can be built from a Parcel, from a ZensanexUserProfile plus a rating, or
 * from a JSON object, and each path fills a slightly different set of fields. Celebrity status and
 * the role list both come from the single userRole set. The full name is assembled from whichever
 * name parts are present.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

import me.zensanex.api.UserInterface;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

public class ZensanexPostUser implements Parcelable, UserInterface {

    /**
     * JSON keys; the user id and the image id both use a key named guid, read from the outer
     * object and from the image object respectively.
     */
    public static final String FIRST_NAME = "first_name";

    public static final String LAST_NAME = "last_name";

    public static final String ROLES = "roles";

    public static final String IMAGE_ID = "guid";

    public static final String IMAGE = "image";

    public static final String IMAGE_URL = "url";

    public static final String RATE = "rate";

    public static final String GUID = "guid";

    public static final String USERNAME = "username";

    public static final String IS_FOLLOW = "is_follow";

    public static final String IS_FOLLOWED = "is_followed";

    public static final String IS_USER_FRIEND = "is_user_friend";

    private String id;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private String imageId;
    private boolean myFriend;
    private boolean isFollow;
    private boolean isFollowed;
    private int rate;
    /**
     * Starts as {DEFAULT}; the profile constructor adds to it, while the JSON constructor replaces
     * it.
     */
    private EnumSet<UserRole.ERoleType> userRole = EnumSet.of(UserRole.ERoleType.DEFAULT);
    private String username;

    /**
     * Must mirror writeToParcel's order; userRole is not in the parcel, so it stays {DEFAULT}
     * here.
     */
    public ZensanexPostUser(Parcel in) {
        super();
        id = in.readString();
        firstName = in.readString();
        rate = in.readInt();
        lastName = in.readString();
        username = in.readString();
        imageId = in.readString();
        imageUrl = in.readString();
        isFollow = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        myFriend = in.readByte() != 0;
    }

    /**
     * isFollowed is not copied and stays false, and myFriend is always false for a user built this
     * way.
     */
    public ZensanexPostUser(ZensanexUserProfile profileUser, int rate) {
        super();
        id = profileUser.getId();
        firstName = profileUser.getFirstName();
        this.rate = rate;
        // Adds to the default set, so the result keeps DEFAULT; for example, a profile holding
        // CELEBRITY yields {DEFAULT, CELEBRITY}.
        userRole.addAll(profileUser.getRoles());

        lastName = profileUser.getLastName();
        imageId = profileUser.getProfileId();
        imageUrl = profileUser.getProfileImage();
        isFollow = profileUser.isFollow();
        username = profileUser.getUsername();
        myFriend = false;
    }

    /**
     * Missing numbers read as 0 and missing booleans read as false.
     */
    public ZensanexPostUser(JSONObject json) {
        super();
        id = Utils.optString(json, GUID);
        firstName = Utils.optString(json, FIRST_NAME);
        rate = json.optInt(RATE);
        userRole = UserRole.getUserRole(json.optJSONArray(ROLES));

        lastName = Utils.optString(json, LAST_NAME);
        username = Utils.optString(json, USERNAME);
        isFollow = json.optBoolean(IS_FOLLOW);
        isFollowed = json.optBoolean(IS_FOLLOWED);
        // When the singular role key is present, its array replaces whatever was parsed from
        // roles.
        if (json.has("role")) {
            userRole = UserRole.getUserRole(json.optJSONArray("role"));
        }
        // imageId and imageUrl stay null unless an image object is present.
        JSONObject image = json.optJSONObject(IMAGE);
        if (image != null) {
            imageId = Utils.optString(image, IMAGE_ID);
            imageUrl = Utils.optString(image, IMAGE_URL);
        }
        isFollow = json.optBoolean(IS_FOLLOW);
        myFriend = json.optBoolean(IS_USER_FRIEND);

    }

    public static final Parcelable.Creator<ZensanexPostUser> CREATOR = new Parcelable.Creator<ZensanexPostUser>() {
        @Override
        public ZensanexPostUser createFromParcel(Parcel in) {
            return new ZensanexPostUser(in);
        }

        @Override
        public ZensanexPostUser[] newArray(int size) {
            return new ZensanexPostUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the format the Parcel constructor reads; keep both in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeInt(rate);
        dest.writeString(lastName);
        dest.writeString(username);
        dest.writeString(imageId);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeByte((byte) (myFriend ? 1 : 0));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * Social network ids are not carried for post authors, so this and getTwitterId return null.
     */
    @Override
    public String getFacebookId() {
        return null;
    }

    @Override
    public String getTwitterId() {
        return null;
    }

    /**
     * No relationship is tracked: this is always 0, and setRelationship ignores its input.
     */
    @Override
    public int getRelationship() {
        return 0;
    }

    @Override
    public void setRelationship(int type) {

    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public int getRate() {
        return rate;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Skips null parts: Ann and Lee give "Ann Lee", Ann with no last name gives "Ann", and no
     * first name with Lee gives " Lee" with a leading space.
     */
    public String fullname() {
        StringBuilder builder = new StringBuilder();
        if (firstName != null)
            builder.append(firstName);
        if (lastName != null)
            builder.append(" ").append(lastName);
        return builder.toString();
    }

    public boolean isMyFriend() {
        return myFriend;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * True only when following without being a friend, for example isFollow true and myFriend
     * false.
     */
    public boolean isPendingFriendRequest() {
        return !myFriend && isFollow;
    }

    /**
     * Has the same effect as setFollow.
     */
    public void setFollower(boolean isFollow) {
        this.isFollow = isFollow;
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
    public boolean isFollowed(){
        return isFollowed;
    }

    /**
     * Returns the set itself, not a copy, so changes a caller makes to it also change what
     * isCelebrity reports.
     */
    public EnumSet<UserRole.ERoleType> getUserRole() {
        return userRole;
    }

    /**
     * Derived from the role set, unlike ZensanexPostSuggestedUser, which reads a separate flag.
     */
    @Override
    public boolean isCelebrity() {
        return userRole.contains(UserRole.ERoleType.CELEBRITY);
    }

    @Override
    public String getCelebrityColor() {
        return null;
    }

    @Override
    public EnumSet<UserRole.ERoleType> getRoles() {
        return userRole;
    }

    /**
     * Delegates to fullname, so null name parts are left out.
     */
    @Override
    public String getFullName() {
        return fullname();
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getProfileImage() {
        return imageUrl;
    }
}
