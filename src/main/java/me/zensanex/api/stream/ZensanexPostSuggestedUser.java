/*
 * Represents a suggested user as an ORMLite table row that can also be passed between Android
 * components in a Parcel and read through UserInterface. The JSON constructor fills the fields
 * from a server object and falls back to user_id when id is missing or empty. It then picks the
 * image url and finally calls the inherited createOrUpdate, so building from JSON also saves the
 * row. writeToParcel and the Parcel constructor share one fixed field order. Roles and the updates
 * link are not part of that order, so an unparceled copy keeps an empty role set and has no
 * updates link.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.EnumSet;

import me.zensanex.api.UserInterface;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexPostSuggestedUser extends DBTable
        implements Parcelable, UserInterface {

    /**
     * JSON keys read by the JSON constructor; the mutual friend count arrives under the short key
     * cnt.
     */
    public static final String ID = "id";
    public static final String FB_ID = "fb_id";
    public static final String TW_ID = "tw_id";
    public static final String GM_ID = "gm_id";
    public static final String USERNAME = "username";
    public static final String USER_ID = "user_id";
    public static final String POST_ID = "post_id";
    public static final String IS_FRIEND = "is_friend";
    public static final String IS_SUBSCRIBED = "is_subscribed";
    public static final String IS_SENT_INVITE = "is_sent_invite";
    public static final String MUTUAL_FRIENDS_CNT = "cnt";
    public static final String IS_CELEBRITY = "is_celebrity";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String IS_FOLLOW = "is_follow";
    public static final String IS_FOLLOWED = "is_followed";
    private static final String ROLE = "role";
    public static final String URL = "url";

    /**
     * ORMLite primary key, so stored rows are told apart by this value alone.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String facebookId;
    @DatabaseField
    private String twitterId;
    @DatabaseField
    private String gmailId;
    @DatabaseField
    private String username;
    @DatabaseField
    private boolean isFollow;
    @DatabaseField
    private boolean isFollowed;
    @DatabaseField
    private boolean friend;
    @DatabaseField
    private boolean subscribed;
    @DatabaseField
    private String firstName;
    @DatabaseField
    private String lastName;
    @DatabaseField
    private String url;
    @DatabaseField
    private boolean sendInvite;
    @DatabaseField
    private int mutualFriendsCnt;
    @DatabaseField
    private boolean celebrity;
    /**
     * Stored as one serialized column; it starts as an empty set, and the Parcel constructor
     * leaves it that way.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EnumSet<UserRole.ERoleType> roles = EnumSet.noneOf(UserRole.ERoleType.class);

    /**
     * Foreign link to the owning ZensanexUpdates; ORMLite keeps only that object's id in this row.
     */
    @DatabaseField(foreign = true)
    private ZensanexUpdates updates;


    /**
     * No-argument constructor that ORMLite needs to create instances when it loads rows.
     */
    public ZensanexPostSuggestedUser() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean travels as one
     * byte, and any non-zero byte reads as true.
     */
    public ZensanexPostSuggestedUser(Parcel in) {
        super();
        id = in.readString();
        facebookId = in.readString();
        twitterId = in.readString();
        gmailId = in.readString();
        friend = in.readByte() != 0;
        subscribed = in.readByte() != 0;
        celebrity = in.readByte() != 0;
        firstName = in.readString();
        lastName = in.readString();
        url = in.readString();
        sendInvite = in.readByte() != 0;
        mutualFriendsCnt = in.readInt();
        isFollow = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        username = in.readString();
    }

    /**
     * Missing booleans read as false and a missing cnt reads as 0, as optBoolean and optInt
     * default.
     */
    public ZensanexPostSuggestedUser(JSONObject jsonObject, ZensanexUpdates updates) {
        super();
        id = Utils.optString(jsonObject, ID);
        // An object that carries only user_id still gets its id from that key.
        if (id == null || id.isEmpty()) {
            id = Utils.optString(jsonObject, USER_ID);
        }
        // A null updates argument leaves the foreign link unset.
        if (updates != null)
            this.updates = updates;
        facebookId = Utils.optString(jsonObject, FB_ID);
        twitterId = Utils.optString(jsonObject, TW_ID);
        gmailId = Utils.optString(jsonObject, GM_ID);
        friend = jsonObject.optBoolean(IS_FRIEND);
        subscribed = jsonObject.optBoolean(IS_SUBSCRIBED);
        mutualFriendsCnt = jsonObject.optInt(MUTUAL_FRIENDS_CNT);
        celebrity = jsonObject.optBoolean(IS_CELEBRITY);
        lastName = Utils.optString(jsonObject, LAST_NAME);
        firstName = Utils.optString(jsonObject, FIRST_NAME);
        username = Utils.optString(jsonObject, USERNAME);
        isFollow = jsonObject.optBoolean(IS_FOLLOW);
        isFollowed = jsonObject.optBoolean(IS_FOLLOWED);
        // profile_image wins when both image objects are present; with neither key, url stays
        // null.
        if (jsonObject.has("profile_image")) {
            url = Utils.optString(jsonObject.optJSONObject("profile_image"), URL);
        } else if (jsonObject.has("image")) {
            url = Utils.optString(jsonObject.optJSONObject("image"), URL);
        }
        // This payload uses the singular "role" key, unlike the "roles" key read by ZensanexPostUser.
        roles = UserRole.getUserRole(jsonObject.optJSONArray(ROLE));
        // Runs last, after every field including roles is set, so what it stores reflects the
        // parsed values.
        createOrUpdate();
    }

    /**
     * Lets Android rebuild objects from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ZensanexPostSuggestedUser> CREATOR = new Parcelable.Creator<ZensanexPostSuggestedUser>() {
        @Override
        public ZensanexPostSuggestedUser createFromParcel(Parcel in) {
            return new ZensanexPostSuggestedUser(in);
        }

        @Override
        public ZensanexPostSuggestedUser[] newArray(int size) {
            return new ZensanexPostSuggestedUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format for the Parcel constructor; a new field must go at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(facebookId);
        dest.writeString(twitterId);
        dest.writeString(gmailId);
        dest.writeByte((byte) (friend ? 1 : 0));
        dest.writeByte((byte) (subscribed ? 1 : 0));
        dest.writeByte((byte) (celebrity ? 1 : 0));
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(url);
        dest.writeByte((byte) (sendInvite ? 1 : 0));
        dest.writeInt(mutualFriendsCnt);
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeString(username);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getFacebookId() {
        return facebookId;
    }

    @Override
    public String getTwitterId() {
        return twitterId;
    }

    /**
     * No relationship is tracked here: this always reports 0, and setRelationship ignores its
     * argument.
     */
    @Override
    public int getRelationship() {
        return 0;
    }

    @Override
    public void setRelationship(int type) {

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

    public String getGmailId() {
        return gmailId;
    }

    public boolean isFriend() {
        return friend;
    }

    @Override
    public boolean isCelebrity() {
        return celebrity;
    }

    /**
     * No colour is supplied for this type; callers always get null.
     */
    @Override
    public String getCelebrityColor() {
        return null;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public String getUrl() {
        return url;
    }

    public void setSubscribed(boolean isSubscribe) {
        subscribed = isSubscribe;
    }

    public boolean isSendInvite() {
        return sendInvite;
    }

    public void setSendInvite(boolean sendInvite) {
        this.sendInvite = sendInvite;
    }

    @Override
    public EnumSet<UserRole.ERoleType> getRoles() {
        return roles;
    }

    public int getMutualFriendsCnt() {
        return mutualFriendsCnt;
    }

    /**
     * Joins the two names with one space, for example Ann and Lee give "Ann Lee".
     */
    @Override
    public String getFullName() {
        return firstName + " " + lastName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    /**
     * Returns the same value as getUrl, under the interface's name.
     */
    @Override
    public String getProfileImage() {
        return url;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
