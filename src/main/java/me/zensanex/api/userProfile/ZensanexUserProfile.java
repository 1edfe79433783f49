/*
 * Models a user profile that is stored as an ORMLite table row and can also be passed between
 * Android components as a Parcelable. Profiles are built from server JSON through
 * EProfileParserType, each of whose constants creates an empty instance and runs one private parse
 * method. Most parsers settle the id, call refresh, copy only the keys that are present and then
 * save the row with createOrUpdate. Hub memberships live in separate link tables, and hubList,
 * manageHubList and statusMap cache them, reloading from the database whenever a cache is empty.
 * writeToParcel and the Parcel constructor must stay in the same field order.
 */
package me.zensanex.api.userProfile;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.UserInterface;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.community.ZensanexManagableHub;
import me.zensanex.api.community.ZensanexModeratableHub;
import me.zensanex.api.community.ZensanexSuperfanHub;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.database.links.UserProfile2Hub2BadgeLink;
import me.zensanex.core.database.links.UserProfile2HubLink;
import me.zensanex.core.database.links.UserProfile2ManageableHubLink;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Zensanex user profile.
 */
@DatabaseTable
public class ZensanexUserProfile extends DBTable implements Parcelable, UserInterface {

    /**
     * JSON key of the subscribed-hubs array read by parseUserProfile and parseFriendsProfile; each
     * entry becomes a hub plus a link row, and optionally a badge.
     */
    private static final String SUBSCRIBED_HUBS = "subscribed_hubs";
    /**
     * Key read by parseUserProfile without a presence check, so a response that lacks it resets
     * the count to optInt's default of 0.
     */
    public static final String UNREAD_NOTIFICATIONS_COUNT = "unread_notifications_count";
    /**
     * The values of these three constants spell the names of the moderatableHubList,
     * superFunHubList and manageHubList fields, so renaming a field means changing its constant
     * too.
     */
    public static final String moderatableHubListField = "moderatableHubList";
    public static final String superFunHubListField = "superFunHubList";
    public static final String manageHubListField = "manageHubList";
    @SuppressWarnings ("WeakerAccess")
    public static final int UNFAMILIAR = 0;
    @SuppressWarnings ("WeakerAccess")
    public static final int SUBSCRIBED = 1;
    @SuppressWarnings ("WeakerAccess")
    public static final int FOLLOWER = 2;
    @SuppressWarnings ("WeakerAccess")
    public static final int FRIEND = 3;
    @SuppressWarnings ("WeakerAccess")
    public static final int FOLLOWED = 4;
    /**
     * Column name of the current field, used both by the column annotation and by the bulk update
     * in setCurrent; the two must stay identical or setCurrent clears the wrong column.
     */
    public static final String CURRENT_FIELD = "current";
    /**
     * Parcelable factory; it rebuilds a profile through the Parcel constructor, so the field order
     * there must match writeToParcel.
     */
    public static final Creator<ZensanexUserProfile> CREATOR = new Creator<ZensanexUserProfile>() {
        @Override
        public ZensanexUserProfile createFromParcel(final Parcel source) {
            // Delegates to the constructor that reads fields in writeToParcel's order.
            return new ZensanexUserProfile(source);
        }

        @Override
        public ZensanexUserProfile[] newArray(final int size) {
            // Only allocates the array; Android fills its slots itself.
            return new ZensanexUserProfile[size];
        }
    };
    public static final String FOLLOWED_FIELD = "followed";
    private static final String TAG = ZensanexUserProfile.class.getSimpleName();
    /** The constant ID. */
    public static final String ID = "id";
    public static final String USERNAME = "username";
    /** The constant NAME. */
    public static final String NAME = "name";
    /** The constant FIRST_NAME. */
    public static final String FIRST_NAME = "first_name";
    /** The constant LAST_NAME. */
    public static final String LAST_NAME = "last_name";
    public static final String GENDER = "gender";
    public static final String LOCATION = "location";
    public static final String BIRTH_DATE = "birth_date";
    public static final String EMAIL = "email";
    public static final String BIO = "bio";
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String PROFILE_ID = "profile_id";
    public static final String NEW_NOTIFICATIONS = "new_notifications";
    public static final String BACKGROUND_ID = "background_id";
    public static final String BACKGROUND_IMAGE = "background_image";
    public static final String FRIENDS_COUNT = "friends_count";
    public static final String COINS = "coins";
    public static final String ACTIVITIES_COUNT = "activities_count";
    public static final String IS_PUBLIC = "is_public";
    /**
     * Fallback id key, used only when the main id key gives an empty value; parseNotifyUser uses
     * it after "guid".
     */
    private static final String USER_ID = "user_id";
    public static final String VISIBLE = "is_visible";
    public static final String SWITCH_NOTIFICATION = "switch_notification";
    public static final String SWITCH_TUTORIALS = "switch_tutorials";
    public static final String REF_LINK = "ref_link";
    public static final String TOTAL_COINS = "all_times_coins";
    /**
     * Known gender strings; the parsers copy gender from JSON unchanged, so the field may hold
     * other values.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_UNDEFINED = "undefined";
    /**
     * Fallback source for celebrityColor in parseUserProfile, read only when CELEBRITY_COLOR is
     * absent.
     */
    public static final String HUB_COLOR = "hub_color";
    private static final String CELEBRITY_COLOR = "celebrity_color";
    public static final String CHAT_ID = "chat_id";
    public static final String IS_CELEBRITY = "is_celebrity";
    public static final String HOMETOWN = "hometown";
    public static final String IS_ACTIVE = "is_active";
    public static final String RELATIONSHIP = "relationship";
    public static final String FB_ID = "fb_id";
    public static final String FOLLOW = "follow";
    public static final String IS_FOLLOW = "is_follow";
    public static final String IS_FOLLOWED = "is_followed";
    public static final String ONLINE = "online";
    private static final String ACTIVITIES = "activities";
    public static final String CURRENT_USER = "current";
    /**
     * Preferred key for the roles array; ROLE is consulted only when this key is missing.
     */
    private static final String ROLES = "roles";

    private static final String ROLE = "role";
    private static final String BADGES = "badges";
    /**
     * Read unconditionally at the end of parseUserProfile, so a missing key turns isActiveQr off.
     */
    private static final String ACTIVE_QR = "cat_ears_activate_enabled";
    private static final String PUSH_NOTIFICATIONS_ENABLED = "push_notifications_enabled";
    /**
     * Primary key of the row; equals, hashCode and every link-table query depend on it, so it must
     * be set before refresh, createOrUpdate or the hub lookups run.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String username;
    @DatabaseField
    private String firstName;
    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String lastName;
    @DatabaseField
    private String bio;
    @DatabaseField
    private int notifications;
    @DatabaseField
    private int friendsCount;
    @DatabaseField
    private String backgroundId;
    /**
     * Starts as an empty string, but the Parcel constructor and any parser that finds a background
     * image object overwrite it with whatever they read.
     */
    @DatabaseField
    private String backgroundImage = "";
    /**
     * Held as a long, though the parsers fill it with optInt and updateCoins and decreaseCoins
     * adjust it by int amounts.
     */
    @DatabaseField
    private long coins;
    @DatabaseField
    private int activitiesCount;
    @DatabaseField
    private boolean visible;
    @DatabaseField
    private boolean isPublic;
    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String location;
    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String email;
    @SuppressWarnings ("NullableProblems")
    @DatabaseField (dataType = DataType.DATE)
    private Date birthDate;
    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String profileId;
    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String profileImage = "";
    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String refLink;
    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String chatId;
    /**
     * Defaults to true and only parseFriendsProfile and the Parcel constructor change it, so
     * profiles from the other parsers report online unless a stored value says otherwise.
     */
    @DatabaseField
    private boolean online = Boolean.TRUE;

    @DatabaseField
    private int totalCoins;

    /**
     * True when the JSON flag says so or, in parseUserProfile and parseFriendsProfile, when the
     * parsed roles contain CELEBRITY.
     */
    @DatabaseField
    private boolean celebbrity;

    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String hometown;

    @DatabaseField
    private boolean active;

    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String gender;

    @DatabaseField
    private int relationship;

    /**
     * Follow and followed counts, exposed through getFollowCount and getFollowedCount; they are
     * separate from the boolean isFollow and isFollowed flags below.
     */
    @DatabaseField
    private int follow;

    @DatabaseField
    private int followed;

    @DatabaseField
    private long fbId;

    @SuppressWarnings ("NullableProblems")
    @DatabaseField
    private String celebrityColor;

    /**
     * Flags stating whether a follow relation exists; setFollow and setFollowed write these, not
     * the counts.
     */
    @DatabaseField
    private boolean isFollow;

    @DatabaseField
    private boolean isFollowed;

    @DatabaseField
    private boolean pushNotificationsEnabled;

    /**
     * Stored as one serialized column and starting as an empty set, so role checks made before any
     * parser runs see no roles instead of null.
     */
    @SuppressWarnings ("NullableProblems")
    @DatabaseField (dataType = DataType.SERIALIZABLE)
    private EnumSet<UserRole.ERoleType> roles = EnumSet.noneOf(UserRole.ERoleType.class);

    /**
     * Set only by parseHubFriends and not stored in the Parcel.
     */
    @DatabaseField
    private int level;

    @SuppressWarnings ("NullableProblems")
    @DatabaseField (columnName = CURRENT_FIELD)
    private boolean current;

    /**
     * In-memory cache of subscribed hubs; getHubList treats an empty list as not loaded and
     * queries the link table again.
     */
    private List<ZensanexHub> hubList = new ArrayList<>();
    @SuppressWarnings ("MismatchedQueryAndUpdateOfCollection")
    private List<ZensanexManagableHub> manageHubList = new ArrayList<>();
    /**
     * Badge per hub, keyed by hub id; filled while parsing subscribed hubs or lazily by
     * getStatusMap from the badge link table.
     */
    private Map<String, ZensanexUserProfileBadge> statusMap = new HashMap<>();

    @DatabaseField
    private int badgeCount;

    @DatabaseField
    private boolean isNew;

    @DatabaseField
    private boolean facebook;

    @DatabaseField
    private boolean switchNotification;

    @DatabaseField
    private boolean switchTutorials;

    /**
     * Eager ORMLite collections, filled from their child tables when the profile row is read; the
     * parsers write child rows that point back here through setUserProfile.
     */
    @ForeignCollectionField (eager = true)
    private ForeignCollection<ZensanexModeratableHub> moderatableHubList;

    @ForeignCollectionField (eager = true)
    private ForeignCollection<ZensanexSuperfanHub> superFunHubList;

    @DatabaseField
    private boolean isActiveQr;

    @DatabaseField
    private int unreadNotificationsCount;

    /**
     * Id of the comment this user replied to, taken from the "comment_id" key by parseUserProfile
     * only.
     */
    @DatabaseField
    private String repliedCommentId;

    /** Instantiates a new Zensanex user profile. */
    private ZensanexUserProfile() {
    }

    /** Instantiates a new Zensanex user profile.
     * @param in the in */
    public ZensanexUserProfile(final Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a field added to one method
        // must be added at the same place in the other. Roles, level, current, the switch flags
        // and all hub collections aren't parcelled and keep their field defaults.
        id = in.readString();
        name = in.readString();
        username = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        bio = in.readString();
        notifications = in.readInt();
        friendsCount = in.readInt();
        backgroundId = in.readString();
        backgroundImage = in.readString();
        coins = in.readLong();
        activitiesCount = in.readInt();
        visible = in.readByte() != 0;
        isPublic = in.readByte() != 0;
        location = in.readString();
        email = in.readString();
        // A zero timestamp stands for no birth date; for example, a null date is written as 0 and
        // read back as null, and so is a date set to the epoch itself.
        final long tmpBirthDate = in.readLong();
        birthDate = tmpBirthDate == 0 ? null : new Date(tmpBirthDate);
        profileId = in.readString();
        profileImage = in.readString();
        refLink = in.readString();
        chatId = in.readString();
        // Replaces the default of true with the parcelled value.
        online = in.readByte() != 0;
        totalCoins = in.readInt();
        celebbrity = in.readByte() != 0;
        hometown = in.readString();
        active = in.readByte() != 0;
        gender = in.readString();
        relationship = in.readInt();
        follow = in.readInt();
        followed = in.readInt();
        fbId = in.readLong();
        celebrityColor = in.readString();
        isFollow = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        pushNotificationsEnabled = in.readByte() != 0;
        isActiveQr = in.readByte() != 0;
        unreadNotificationsCount = in.readInt();
    }

    /** Gets unread notifications count.
     * @return the unread notifications count */
    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    /** Sets unread notifications count.
     * @param unreadNotificationsCount the unread notifications count */
    public void setUnreadNotificationsCount(final int unreadNotificationsCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
    }

    /**
     * Used when a notification arrives locally; nothing is saved here, so the caller must persist
     * the row if the count should survive.
     */
    public void increaseUnreadNotificationsCount() {
        unreadNotificationsCount++;
    }

    /**
     * Floors at zero: with a count of 0, a decrease leaves 0 instead of going to -1.
     */
    public void decreaseUnreadNotificationsCount() {
        if (unreadNotificationsCount > 0) {
            unreadNotificationsCount--;
        }
    }

    /** Parse user profile.
     *
     * @param jsonObject the json object
     * @return the zensanex user profile
     */
    private ZensanexUserProfile parseUserProfile(final JSONObject jsonObject) {
        // Logs the whole JSON payload at error level before parsing.
        Logger.e(TAG, jsonObject.toString());
        // The id comes from "id", or from "user_id" when that is empty, and must be known before
        // refresh so the stored row for this id can be used.
        id = Utils.optString(jsonObject, ID);
        id = !Utils.isEmpty(id) ? id : Utils.optString(jsonObject, USER_ID);
        // Called before any field is copied, so the JSON below overwrites only the keys it
        // actually contains and leaves every other value as refresh left it.
        refresh();
        // Each field is assigned only when its key is present, which lets a partial response
        // update a profile without wiping the fields it omits.
        if (jsonObject.has(NAME)) {
            name = Utils.optString(jsonObject, NAME);
        }
        if ((jsonObject.has(USERNAME))) {
            username = Utils.optString(jsonObject, USERNAME);
        }

        if (jsonObject.has(FIRST_NAME)) {
            firstName = Utils.optString(jsonObject, FIRST_NAME);
        }

        if (jsonObject.has(LAST_NAME)) {
            lastName = Utils.optString(jsonObject, LAST_NAME);
        }

        if (jsonObject.has(BIO)) {
            bio = Utils.optString(jsonObject, BIO);
        }
        if (jsonObject.has(NEW_NOTIFICATIONS)) {
            notifications = jsonObject.optInt(NEW_NOTIFICATIONS);
        }
        if (jsonObject.has(FRIENDS_COUNT)) {
            friendsCount = jsonObject.optInt(FRIENDS_COUNT);
        }
        if (jsonObject.has(BACKGROUND_IMAGE)) {
            // A background image key holding a non-object value is ignored; id and URL are updated
            // together from the nested "guid" and "url".
            final JSONObject jsonBackgroundImage = jsonObject.optJSONObject(BACKGROUND_IMAGE);
            if (jsonBackgroundImage != null) {
                backgroundId = Utils.optString(jsonBackgroundImage, "guid");
                backgroundImage = Utils.optString(jsonBackgroundImage, "url");
            }
        }
        if (jsonObject.has(COINS)) {
            // optInt truncates to int before widening into the long coins field.
            coins = jsonObject.optInt(COINS);
        }
        if (jsonObject.has(ACTIVITIES_COUNT)) {
            activitiesCount = jsonObject.optInt(ACTIVITIES_COUNT);
        }
        if (jsonObject.has(VISIBLE)) {
            visible = jsonObject.optBoolean(VISIBLE);
        }
        if (jsonObject.has(IS_PUBLIC)) {
            isPublic = jsonObject.optBoolean(IS_PUBLIC);
        }
        if (jsonObject.has(LOCATION)) {
            location = Utils.optString(jsonObject, LOCATION);
        }
        if (jsonObject.has(EMAIL)) {
            email = Utils.optString(jsonObject, EMAIL);
        }
        // An empty string is skipped, and a string the birth date format can't parse leaves the
        // previous birthDate in place after printing the stack trace.
        if (jsonObject.has(BIRTH_DATE)) {
            final String date = jsonObject.optString(BIRTH_DATE);
            if (!Utils.isEmpty(date)) {
                try {
                    birthDate = Utils.BIRTH_DATE_FORMAT.parse(date);
                } catch (final ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // Image data comes from the profile_image object if present, otherwise from an "image"
        // object; in the second case only the URL changes and profileId keeps its old value.
        final JSONObject jsonProfileImage = jsonObject.optJSONObject(PROFILE_IMAGE);
        if (jsonProfileImage != null) {
            profileId = Utils.optString(jsonProfileImage, "guid");
            profileImage = Utils.optString(jsonProfileImage, "url");

            // "url" wins when present; without it the URL falls back to "avatar_url", overriding
            // the value assigned just above.
            if (jsonProfileImage.has("url")) {
                profileImage = Utils.optString(jsonProfileImage, "url");
            } else {
                profileImage = Utils.optString(jsonProfileImage, "avatar_url");
            }

        } else if (jsonObject.has("image")) {
            final JSONObject jsonProfileImageOther = jsonObject.optJSONObject("image");
            if (jsonProfileImageOther != null) {
                profileImage = Utils.optString(jsonProfileImageOther, "url");
            }
        }

        if (jsonObject.has(IS_FOLLOW)) {
            isFollow = jsonObject.optBoolean(IS_FOLLOW);
        }
        if (jsonObject.has(IS_FOLLOWED)) {
            isFollowed = jsonObject.optBoolean(IS_FOLLOWED);
        }
        if (jsonObject.has(REF_LINK)) {
            refLink = Utils.optString(jsonObject, REF_LINK);
        }
        if (jsonObject.has(CHAT_ID)) {
            chatId = Utils.optString(jsonObject, CHAT_ID);
        }

        if (jsonObject.has(FOLLOW)) {
            follow = jsonObject.optInt(FOLLOW);
        }
        if (jsonObject.has(FOLLOWED_FIELD)) {
            followed = jsonObject.optInt(FOLLOWED_FIELD);
        }

        // "roles" takes precedence; "role" is read only when "roles" is absent, and with neither
        // key the roles set stays as it was.
        if (jsonObject.has(ROLES)) {
            roles = UserRole.getUserRole(jsonObject.optJSONArray(ROLES));
        } else if (jsonObject.has(ROLE)) {
            roles = UserRole.getUserRole(jsonObject.optJSONArray(ROLE));
        }

        if (jsonObject.has(TOTAL_COINS)) {
            totalCoins = jsonObject.optInt(TOTAL_COINS);
        }
        if (jsonObject.has(IS_CELEBRITY)) {
            celebbrity = jsonObject.optBoolean(IS_CELEBRITY);
        }
        // A false or missing celebrity flag is overridden by the roles, for example is_celebrity
        // false with roles holding CELEBRITY gives true; a true flag is never turned off here.
        if (!celebbrity) {
            celebbrity = roles.contains(UserRole.ERoleType.CELEBRITY);
        }
        if (jsonObject.has(HOMETOWN)) {
            hometown = Utils.optString(jsonObject, HOMETOWN);
        }
        if (jsonObject.has(IS_ACTIVE)) {
            active = jsonObject.optBoolean(IS_ACTIVE);
        }
        if (jsonObject.has(GENDER)) {
            gender = Utils.optString(jsonObject, GENDER);
        }
        if (jsonObject.has(FB_ID)) {
            fbId = jsonObject.optLong(FB_ID);
        }
        // celebrity_color takes precedence; hub_color fills celebrityColor only when
        // celebrity_color is absent, and with neither key the old color stays.
        if (jsonObject.has(CELEBRITY_COLOR)) {
            celebrityColor = Utils.optString(jsonObject, CELEBRITY_COLOR);
        } else {
            if (jsonObject.has(HUB_COLOR)) {
                celebrityColor = Utils.optString(jsonObject, HUB_COLOR);
            }
        }

        if (jsonObject.has("comment_id")) {
            repliedCommentId = Utils.optString(jsonObject, "comment_id");
        }


        if (jsonObject.has(PUSH_NOTIFICATIONS_ENABLED)) {
            pushNotificationsEnabled = jsonObject.optBoolean(PUSH_NOTIFICATIONS_ENABLED);
        }

        // Each subscribed hub is turned into a ZensanexHub and linked to this profile; a non-empty
        // badge_status also creates a badge, a three-way link and a statusMap entry keyed by hub
        // id.
        final JSONArray jsonArray = jsonObject.optJSONArray(SUBSCRIBED_HUBS);
        if (jsonArray != null) {
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                final JSONObject hubJsonObject = jsonArray.optJSONObject(i);
                final ZensanexHub zensanexHub = new ZensanexHub(hubJsonObject);
                new UserProfile2HubLink(this, zensanexHub);
                final JSONObject status = hubJsonObject.optJSONObject("badge_status");
                // An empty badge_status object is treated like a missing one, so no badge or link
                // is made for it.
                if (null != status && status.length() > 0) {
                    final ZensanexUserProfileBadge badge = new ZensanexUserProfileBadge(status);
                    new UserProfile2Hub2BadgeLink(this, zensanexHub, badge);
                    statusMap.put(zensanexHub.getId(), badge);
                }
            }
        }

        // Entries that newInstance can't turn into a hub (null result) are skipped; each kept hub
        // points back to this profile before it is saved.
        JSONArray jsonModeratableArray = jsonObject.optJSONArray("moderated");
        if (jsonModeratableArray != null) {
            final int size = jsonModeratableArray.length();
            for (int i = 0; i < size; i++) {
                final ZensanexModeratableHub hub = ZensanexModeratableHub.newInstance(jsonModeratableArray.optJSONObject(i));
                if (hub != null) {
                    hub.setUserProfile(this);
                    createOrUpdate(ZensanexModeratableHub.class, hub);
                }
            }
        }

        JSONArray jsonManagerArray = jsonObject.optJSONArray("manager_hubs");
        if (jsonManagerArray != null) {
            // Deletes all existing manageable-hub links for this user before adding new ones, so
            // the array replaces the whole set; an empty array clears it, while a missing key
            // leaves the old links alone.
            DBFetcher.deleteAllSync(UserProfile2ManageableHubLink.class, new String[] {"userProfileId"}, new String[] {getId()});
            final int size = jsonManagerArray.length();
            for (int i = 0; i < size; i++) {
                final ZensanexManagableHub hub = ZensanexManagableHub.newInstance(jsonManagerArray.optJSONObject(i));
                if (hub != null) {
                    hub.setUserProfile(this);
                    createOrUpdate(ZensanexManagableHub.class, hub);
                    new UserProfile2ManageableHubLink(this, hub);
                }
            }
        }

        // The same variable is reused for the superfan hubs, which follow the same skip-null,
        // set-owner, save pattern as the moderated hubs.
        jsonModeratableArray = jsonObject.optJSONArray("superfan_hubs");
        if (jsonModeratableArray != null) {
            final int size = jsonModeratableArray.length();
            for (int i = 0; i < size; i++) {
                final ZensanexSuperfanHub hub = ZensanexSuperfanHub.newInstance(jsonModeratableArray.optJSONObject(i));
                if (hub != null) {
                    hub.setUserProfile(this);
                    createOrUpdate(ZensanexSuperfanHub.class, hub);
                }
            }
        }

        // Unlike the fields above, these two are read without a presence check, so a missing key
        // resets them to false and 0.
        isActiveQr = jsonObject.optBoolean(ACTIVE_QR);
        unreadNotificationsCount = jsonObject.optInt(UNREAD_NOTIFICATIONS_COUNT);
        // Saves the profile after all child hubs and links have been written, then returns this
        // instance for the parser enum.
        createOrUpdate();
        return this;
    }

    /** Parse my friends zensanex user profile.
     *
     * @param jsonObject the json object
     * @return the zensanex user profile
     */
    private ZensanexUserProfile parseMyFriends(final JSONObject jsonObject) {
        // The id is read only from "id", with no "user_id" fallback, before refresh runs.
        id = Utils.optString(jsonObject, ID);
        refresh();
        if (jsonObject.has(RELATIONSHIP)) {
            relationship = jsonObject.optInt(RELATIONSHIP);
        }
        if ((jsonObject.has(FIRST_NAME))) {
            firstName = Utils.optString(jsonObject, FIRST_NAME);
        }
        if ((jsonObject.has(USERNAME))) {
            username = Utils.optString(jsonObject, USERNAME);
        }
        if ((jsonObject.has(IS_CELEBRITY))) {
            celebbrity = jsonObject.optBoolean(IS_CELEBRITY);
        }
        if ((jsonObject.has(BIO))) {
            bio = Utils.optString(jsonObject, BIO);
        }
        if ((jsonObject.has(EMAIL))) {
            email = Utils.optString(jsonObject, EMAIL);
        }
        if ((jsonObject.has(IS_ACTIVE))) {
            active = jsonObject.optBoolean(IS_ACTIVE);
        }
        if ((jsonObject.has(IS_PUBLIC))) {
            isPublic = jsonObject.optBoolean(IS_PUBLIC);
        }

        // Only the "url" key is used here, with no "avatar_url" or "image" fallback, so a
        // profile_image object without a URL sets profileImage from whatever the optString helper
        // returns for a missing key.
        final JSONObject jsonProfileImage = jsonObject.optJSONObject(PROFILE_IMAGE);
        if (jsonProfileImage != null) {
            profileId = Utils.optString(jsonProfileImage, "guid");
            profileImage = Utils.optString(jsonProfileImage, "url");
        }

        if ((jsonObject.has(LAST_NAME))) {
            lastName = Utils.optString(jsonObject, LAST_NAME);
        }
        if ((jsonObject.has(CELEBRITY_COLOR))) {
            celebrityColor = Utils.optString(jsonObject, CELEBRITY_COLOR);
        }
        if (jsonObject.has(FOLLOW)) {
            follow = jsonObject.optInt(FOLLOW);
        }

        if (jsonObject.has(FOLLOWED_FIELD)) {
            followed = jsonObject.optInt(FOLLOWED_FIELD);
        }

        if (jsonObject.has(IS_FOLLOW)) {
            isFollow = jsonObject.optBoolean(IS_FOLLOW);
        }
        if (jsonObject.has(IS_FOLLOWED)) {
            isFollowed = jsonObject.optBoolean(IS_FOLLOWED);
        }
        // Roles aren't parsed here, so celebbrity changes only through an explicit is_celebrity
        // key.
        createOrUpdate();
        return this;
    }

    /** Parse friends profile zensanex user profile.
     *
     * @param jsonObject the json object
     * @return the zensanex user profile
     */
    private ZensanexUserProfile parseFriendsProfile(final JSONObject jsonObject) {
        // The id falls back to "user_id" when "id" is empty, as in parseUserProfile.
        id = Utils.optString(jsonObject, ID);
        if (Utils.isEmpty(id)) {
            id = Utils.optString(jsonObject, USER_ID);
        }
        refresh();
        if ((jsonObject.has(CHAT_ID))) {
            chatId = Utils.optString(jsonObject, CHAT_ID);
        }
        if ((jsonObject.has(RELATIONSHIP))) {
            relationship = jsonObject.optInt(RELATIONSHIP);
        }
        if ((jsonObject.has(TOTAL_COINS))) {
            totalCoins = jsonObject.optInt(TOTAL_COINS);
        }
        if ((jsonObject.has(FIRST_NAME))) {
            firstName = Utils.optString(jsonObject, FIRST_NAME);
        }
        if ((jsonObject.has(USERNAME))) {
            username = Utils.optString(jsonObject, USERNAME);
        }
        if ((jsonObject.has(IS_CELEBRITY))) {
            celebbrity = jsonObject.optBoolean(IS_CELEBRITY);
        }
        if ((jsonObject.has(COINS))) {
            coins = jsonObject.optInt(COINS);
        }
        if ((jsonObject.has(BIO))) {
            bio = Utils.optString(jsonObject, BIO);
        }
        if ((jsonObject.has(EMAIL))) {
            email = Utils.optString(jsonObject, EMAIL);
        }
        if ((jsonObject.has(IS_ACTIVE))) {
            active = jsonObject.optBoolean(IS_ACTIVE);
        }
        if ((jsonObject.has(LOCATION))) {
            // Reads location with JSONObject.optString directly rather than the Utils helper used
            // for the other strings.
            location = jsonObject.optString(LOCATION);
        }
        if ((jsonObject.has(IS_PUBLIC))) {
            isPublic = jsonObject.optBoolean(IS_PUBLIC);
        }
        if ((jsonObject.has(FRIENDS_COUNT))) {
            friendsCount = jsonObject.optInt(FRIENDS_COUNT);
        }

        if (jsonObject.has(FOLLOW)) {
            follow = jsonObject.optInt(FOLLOW);
        }
        if (jsonObject.has(FOLLOWED_FIELD)) {
            followed = jsonObject.optInt(FOLLOWED_FIELD);
        }
        if (jsonObject.has(IS_FOLLOW)) {
            isFollow = jsonObject.optBoolean(IS_FOLLOW);
        }
        if (jsonObject.has(IS_FOLLOWED)) {
            isFollowed = jsonObject.optBoolean(IS_FOLLOWED);
        }

        final JSONObject jsonProfileImage = jsonObject.optJSONObject(PROFILE_IMAGE);
        if (jsonProfileImage != null) {
            profileId = Utils.optString(jsonProfileImage, "guid");
            profileImage = Utils.optString(jsonProfileImage, "url");
        } else {
            // Without a profile_image object, the "image" object's URL is used and profileId is
            // left unchanged.
            if (jsonObject.has("image")) {
                profileImage = Utils.optString(jsonObject.optJSONObject("image"), "url");
            }
        }
        final JSONObject jsonBackgroundImage = jsonObject.optJSONObject(BACKGROUND_IMAGE);
        if (jsonBackgroundImage != null) {
            backgroundId = Utils.optString(jsonBackgroundImage, "guid");
            backgroundImage = Utils.optString(jsonBackgroundImage, "url");
        }

        // The same hub, link and badge handling as parseUserProfile, except the badge enters
        // statusMap before its link is created.
        final JSONArray jsonArray = jsonObject.optJSONArray(SUBSCRIBED_HUBS);
        if (jsonArray != null) {
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                final JSONObject hubJsonObject = jsonArray.optJSONObject(i);
                final ZensanexHub zensanexHub = new ZensanexHub(hubJsonObject);
                new UserProfile2HubLink(this, zensanexHub);
                JSONObject status = hubJsonObject.optJSONObject("badge_status");
                if (null != status && status.length() > 0) {
                    final ZensanexUserProfileBadge badge = new ZensanexUserProfileBadge(status);
                    statusMap.put(zensanexHub.getId(), badge);
                    new UserProfile2Hub2BadgeLink(this, zensanexHub, badge);
                }
            }
        }

        if ((jsonObject.has(LAST_NAME))) {
            lastName = Utils.optString(jsonObject, LAST_NAME);
        }
        if ((jsonObject.has(ONLINE))) {
            online = jsonObject.optBoolean(ONLINE);
        }
        if ((jsonObject.has(CELEBRITY_COLOR))) {
            celebrityColor = Utils.optString(jsonObject, CELEBRITY_COLOR);
        }
        if ((jsonObject.has(ROLES))) {
            roles = UserRole.getUserRole(jsonObject.optJSONArray(ROLES));
        } else if ((jsonObject.has(ROLE))) {
            roles = UserRole.getUserRole(jsonObject.optJSONArray(ROLE));
        }
        // Derives the celebrity flag from roles only after the roles keys are read, so it must
        // stay below that block.
        if (!celebbrity) {
            celebbrity = roles.contains(UserRole.ERoleType.CELEBRITY);
        }
        createOrUpdate();
        return this;
    }

    /** Parse hub friends zensanex user profile.
     *
     * @param jsonObject the json object
     * @return the zensanex user profile
     */
    private ZensanexUserProfile parseHubFriends(final JSONObject jsonObject) {
        // Sets only four fields from a compact hub member entry and calls neither refresh nor
        // createOrUpdate, so the result isn't loaded from or saved to the database; coins_in_hub
        // goes into totalCoins.
        id = Utils.optString(jsonObject, ID);
        profileImage = Utils.optString(jsonObject, "profile_image_url");
        level = jsonObject.optInt("level");
        totalCoins = jsonObject.optInt("coins_in_hub");
        return this;
    }

    /** Parse ZensanexUserProfile from json Object
     *
     * @param jsonObject the json object
     * @return the zensanex user profile
     */
    private ZensanexUserProfile parseNotifyUser(final JSONObject jsonObject) {
        Logger.i(TAG, "parseNotifyUser: " + jsonObject.toString());
        // In notification payloads the id comes from "guid", falling back to "user_id" when that
        // is empty.
        id = Utils.optString(jsonObject, "guid");
        id = !Utils.isEmpty(id) ? id : Utils.optString(jsonObject, USER_ID);
        refresh();
        if (jsonObject.has(FIRST_NAME)) {
            firstName = Utils.optString(jsonObject, FIRST_NAME);
        }
        if (jsonObject.has(LAST_NAME)) {
            lastName = Utils.optString(jsonObject, LAST_NAME);
        }
        // Only a profile_image object is read; no "image" fallback applies here.
        final JSONObject jsonProfileImage = jsonObject.optJSONObject(PROFILE_IMAGE);
        if (jsonProfileImage != null) {
            profileId = Utils.optString(jsonProfileImage, "guid");
            profileImage = Utils.optString(jsonProfileImage, "url");
        }

        if ((jsonObject.has(NAME))) {
            name = Utils.optString(jsonObject, NAME);
        }
        if ((jsonObject.has(USERNAME))) {
            username = Utils.optString(jsonObject, USERNAME);
        }
        if ((jsonObject.has(CELEBRITY_COLOR))) {
            celebrityColor = Utils.optString(jsonObject, CELEBRITY_COLOR);
        }

        if ((jsonObject.has(ROLES))) {
            roles = UserRole.getUserRole(jsonObject.optJSONArray(ROLES));
        } else if ((jsonObject.has(ROLE))) {
            roles = UserRole.getUserRole(jsonObject.optJSONArray(ROLE));
        }

        // Saves only the name, image, color and roles changes made here; nothing about hubs is
        // parsed.
        createOrUpdate();
        return this;
    }

    /** Gets hub.
     *
     * @param hubId the hub id
     * @return the hub
     */
    public ZensanexHub getHub(final String hubId) {
        // Linear scan by id that may first load the hub list from the database; returns null when
        // no subscribed hub matches.
        for (final ZensanexHub hub : getHubList()) {
            if (hub.getId().equals(hubId)) {
                return hub;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes fields in the order the Parcel constructor reads them; booleans go as one byte
        // each (1 or 0) and birthDate as a millisecond timestamp or 0.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(bio);
        dest.writeInt(notifications);
        dest.writeInt(friendsCount);
        dest.writeString(backgroundId);
        dest.writeString(backgroundImage);
        dest.writeLong(coins);
        dest.writeInt(activitiesCount);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeString(location);
        dest.writeString(email);
        dest.writeLong(birthDate != null ? birthDate.getTime() : 0);
        dest.writeString(profileId);
        dest.writeString(profileImage);
        dest.writeString(refLink);
        dest.writeString(chatId);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeInt(totalCoins);
        dest.writeByte((byte) (celebbrity ? 1 : 0));
        dest.writeString(hometown);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(gender);
        dest.writeInt(relationship);
        dest.writeInt(follow);
        dest.writeInt(followed);
        dest.writeLong(fbId);
        dest.writeString(celebrityColor);
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeByte((byte) (pushNotificationsEnabled ? 1 : 0));
        dest.writeByte((byte) (isActiveQr ? 1 : 0));
        dest.writeInt(unreadNotificationsCount);
    }

    /** Update data.
     * @param zensanexUserProfile the ZensanexUserProfile */
    public void updateData(final ZensanexUserProfile zensanexUserProfile) {
        // Copies editable profile data, follow flags and notification settings from another
        // profile; coins, roles, relationship, level and the hub caches aren't copied, and nothing
        // is saved here.
        setProfileImage(zensanexUserProfile.getProfileImage());
        setProfileId(zensanexUserProfile.getProfileId());
        setBackgroundImage(zensanexUserProfile.getBackgroundImage());
        setBackgroundId(zensanexUserProfile.getBackgroundId());
        setBio(zensanexUserProfile.getBio());
        setName(zensanexUserProfile.getName());
        setFirstName(zensanexUserProfile.getFirstName());
        setLastName(zensanexUserProfile.getLastName());
        setLocation(zensanexUserProfile.getLocation());
        setProfileImage(zensanexUserProfile.getProfileImage());
        setProfileId(zensanexUserProfile.getProfileId());
        setBackgroundId(zensanexUserProfile.getBackgroundId());
        setBackgroundImage(zensanexUserProfile.getBackgroundImage());
        setEmail(zensanexUserProfile.getEmail());
        setBirthDate(zensanexUserProfile.getBirthDate());
        setGender(zensanexUserProfile.getGender());
        setFriendsCount(zensanexUserProfile.getFriendsCount());
        setUsername(zensanexUserProfile.getUsername());
        setFollow(zensanexUserProfile.isFollow());
        setFollowed(zensanexUserProfile.isFollowed());
        setPublic(zensanexUserProfile.isPublic());
        setSwitchNotification(zensanexUserProfile.isSwitchNotification());
        setPushNotificationsEnabled(zensanexUserProfile.isPushNotificationsEnabled());
        setActiveQr(zensanexUserProfile.isActiveQr());
        setUnreadNotificationsCount(zensanexUserProfile.getUnreadNotificationsCount());
    }

    /** Gets badge count.
     * @return the badge count */
    public int getBadgeCount() {
        // Returns the badge count of the hub whose id the API currently reports, provided the user
        // is subscribed to it; with no hub id or no matching hub the result is 0.
        final String hubId = ZensanexProductionApi.getHubId();
        if (!Utils.isEmpty(hubId) && getHubList() != null) {
            for (final ZensanexHub hub : getHubList()) {
                if (hubId.equals(hub.getId())) {
                    return hub.getBadgesCount();
                }
            }
        }
        return 0;
    }

    /** Increase coins.
     *
     * @param coins the coins to add, ignored unless positive */
    public void updateCoins(final int coins) {
        // Only positive amounts count: with 10 coins, updateCoins(5) gives 15 while
        // updateCoins(-5) or updateCoins(0) leaves 10.
        if (coins > 0) {
            this.coins += coins;
        }
    }

    public void setFriendsCount(final int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public void changeFriendsCount(final int removeFriends) {
        // Subtracts at most the current count: with 5 friends, removing 3 leaves 2 and removing 8
        // leaves 0.
        final int count = Math.min(this.friendsCount, removeFriends);
        this.friendsCount -= count;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality and hashing use only id, so two instances parsed separately for the same user
        // are equal and interchangeable as map keys; both need a non-null id.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final ZensanexUserProfile profile = (ZensanexUserProfile) obj;
        return id.equals(profile.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /** Gets id.
     *
     * @return the id
     */
    @Override
    public String getId() {
        return id;
    }

    /** Gets name.
     *
     * @return the name
     */
    public String getName() {
        // Falls back to first and last name joined by a space when name is empty, for example
        // "Ann" and "Lee" give "Ann Lee".
        return !Utils.isEmpty(name) ? name : firstName + " " + lastName;
    }

    /** Gets first name.
     *
     * @return the first name
     */
    @Override
    public String getFirstName() {
        return firstName;
    }

    /** Gets last name.
     *
     * @return the last name
     */
    @Override
    public String getLastName() {
        return lastName;
    }

    /** Gets bio.
     *
     * @return the bio
     */
    public String getBio() {
        return bio;
    }

    /** Gets notifications.
     *
     * @return the notifications
     */
    public int getNotifications() {
        return notifications;
    }

    /** Gets friends count.
     *
     * @return the friends count
     */
    public int getFriendsCount() {
        return friendsCount;
    }

    /** Gets background id.
     *
     * @return the background id
     */
    public String getBackgroundId() {
        return backgroundId;
    }

    /** Gets background image.
     *
     * @return the background image
     */
    public String getBackgroundImage() {
        return backgroundImage;
    }

    /** Gets coins.
     *
     * @return the coins
     */
    public long getCoins() {
        return coins;
    }

    /** Gets activities count.
     *
     * @return the activities count
     */
    public int getActivitiesCount() {
        return activitiesCount;
    }

    /** Is visible boolean.
     *
     * @return the boolean
     */
    public boolean isVisible() {
        return visible;
    }

    /** Gets location.
     *
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /** Sets location.
     *
     * @param location the location
     */
    public void setLocation(final String location) {
        this.location = location;
    }

    /** Gets email.
     *
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /** Gets birth date.
     *
     * @return the birth date
     */
    public Date getBirthDate() {
        return birthDate;
    }

    /** Gets profile id.
     *
     * @return the profile id
     */
    public String getProfileId() {
        return profileId;
    }

    /** Gets profile image.
     *
     * @return the profile image
     */
    @Override
    public String getProfileImage() {
        return profileImage;
    }

    /** Gets ref link.
     *
     * @return the ref link
     */
    public String getRefLink() {
        return refLink;
    }

    /** Gets chatId
     *
     * @return the chat id
     */
    public String getChatId() {
        return chatId;
    }

    /** Is online boolean.
     *
     * @return the boolean
     */
    public boolean isOnline() {
        return online;
    }

    /** Gets total coins.
     *
     * @return the total coins
     */
    public int getTotalCoins() {
        return totalCoins;
    }

    /** Is celebbrity boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean isCelebrity() {
        return celebbrity;
    }

    /** Gets hometown.
     *
     * @return the hometown
     */
    public String getHometown() {
        return hometown;
    }

    /** Is active boolean.
     *
     * @return the boolean
     */
    public boolean isActive() {
        return active;
    }

    /** Gets gender.
     *
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /** Sets gender.
     * @param gender the gender */
    public void setGender(final String gender) {
        this.gender = gender;
    }

    /** Gets relationship.
     *
     * @return the relationship
     */
    @Override
    public int getRelationship() {
        return relationship;
    }

    @Override
    public String getFullName() {
        // Always joins both names with a space, without checking them for null.
        return getFirstName() + " " + getLastName();
    }

    @Override
    public String getFacebookId() {
        // This class returns null here; the numeric id is available through getFbId instead.
        return null;
    }

    @Override
    public String getTwitterId() {
        return null;
    }

    /** Gets fb id.
     *
     * @return Facebook ID
     */
    public long getFbId() {
        return fbId;
    }

    /** Gets hub list.
     *
     * @return the hub list
     */
    public List<ZensanexHub> getHubList() {
        // A list that is null or empty is reloaded from the link table each call, so a user with
        // no hubs triggers a query every time.
        if (hubList == null || hubList.size() == 0) {
            hubList = DBFetcher.getForeignLinkCollection(ZensanexHub.class, UserProfile2HubLink.class, "hubId", "userProfileId",
                    id);
        }
        return hubList;
    }

    /** Is subscribed boolean.
     *
     * @param hubId the hub id
     * @return the boolean
     */
    public boolean isSubscribedForHub(final String hubId) {
        // Same id scan as getHub, returning a boolean; a null list counts as not subscribed.
        if (getHubList() != null) {
            for (final ZensanexHub zensanexHub : getHubList()) {
                if (zensanexHub.getId().equals(hubId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sets first name.
     *
     * @param firstName the first name
     */
    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    /** Sets last name.
     *
     * @param lastName the last name
     */
    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    /** Sets name.
     *
     * @param name the name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /** Sets email.
     *
     * @param email the email
     */
    public void setEmail(final String email) {
        this.email = email;
    }

    /** Sets birth date.
     *
     * @param birthDate the birth date
     */
    public void setBirthDate(final Date birthDate) {
        this.birthDate = birthDate;
    }

    /** Sets bio.
     *
     * @param bio the bio
     */
    public void setBio(final String bio) {
        this.bio = bio;
    }

    /** Sets background id.
     *
     * @param backgroundId the background id
     */
    public void setBackgroundId(final String backgroundId) {
        this.backgroundId = backgroundId;
    }

    /** Sets background image.
     *
     * @param backgroundImage the background image
     */
    public void setBackgroundImage(final String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /** Sets profile id.
     *
     * @param profileId the profile id
     */
    public void setProfileId(final String profileId) {
        this.profileId = profileId;
    }

    /** Sets profile image.
     *
     * @param profileImage the profile image
     */
    public void setProfileImage(final String profileImage) {
        this.profileImage = profileImage;
    }

    /** Is current boolean.
     *
     * @return the boolean
     */
    public boolean isCurrent() {
        return current;
    }

    /** Gets level.
     *
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /** Gets username.
     *
     * @return the username
     */
    @Override
    public String getUsername() {
        return username;
    }

    /** Is follow boolean.
     *
     * @return the boolean
     */
    @Override
    public boolean isFollow() {
        return isFollow;
    }

    /** Is public boolean.
     *
     * @return the boolean
     */
    public boolean isPublic() {
        return isPublic;
    }

    /** Sets public.
     *
     * @param aPublic the public
     */
    public void setPublic(final boolean aPublic) {
        isPublic = aPublic;
    }

    /** Is switchNotification boolean.
     *
     * @return the boolean
     */
    public boolean isSwitchNotification() {
        return switchNotification;
    }

    /** Sets switchNotification.
     *
     * @param notification boolean
     */
    public void setSwitchNotification(final boolean notification) {
        switchNotification = notification;
    }

    /** Is push notifications enabled.
     *
     * @return the boolean
     */
    public boolean isPushNotificationsEnabled() {
        return pushNotificationsEnabled;
    }

    /** Sets push notifications enabled.
     * @param enabled the push notifications enabled */
    public void setPushNotificationsEnabled(final boolean enabled) {
        pushNotificationsEnabled = enabled;
    }

    /** Is switchTutorials boolean.
     *
     * @return the boolean
     */
    public boolean isSwitchTutorials() {
        return switchTutorials;
    }

    /** Sets switchTutorials.
     *
     * @param notification boolean
     */
    public void setSwitchTutorials(final boolean notification) {
        switchTutorials = notification;
    }

    /** Gets moderatableHubList for UserProfile
     *
     * @return ForeignCollection
     */
    public ForeignCollection<ZensanexModeratableHub> getModeratableHubList() {
        return moderatableHubList;
    }

    /** Get hubs, those which we can manage.
     *
     * @return List<ZensanexManagableHub> */
    public List<ZensanexManagableHub> getManageHubList() {
        // Lazily loads managed hubs through the manageable-hub links written by parseUserProfile;
        // an empty result is queried again on the next call.
        if (manageHubList.size() == 0) {
            manageHubList = DBFetcher.getForeignLinkCollection(ZensanexManagableHub.class, UserProfile2ManageableHubLink.class, "hubId",
                    "userProfileId", id);
        }
        return manageHubList;
    }

    /** Get hubs, those which we can send on approve.
     *
     * @return ForeignCollection<ZensanexSuperfanHub> */
    public ForeignCollection<ZensanexSuperfanHub> getHubsForSendOnApprove() {
        // Returns the eager superfan collection that ORMLite fills when the row is read.
        return superFunHubList;
    }

    /** Gets celebrity color.
     *
     * @return the celebrity color
     */
    @Override
    public String getCelebrityColor() {
        return celebrityColor;
    }

    /** Sets celebrity color.
     *
     * @param celebrityColor the celebrity color
     */
    public void setCelebrityColor(final String celebrityColor) {
        this.celebrityColor = celebrityColor;
    }

    /** Gets statusMap*/
    public Map<String, ZensanexUserProfileBadge> getStatusMap() {
        // An empty map is rebuilt from the badge link rows for this user, skipping links whose hub
        // or badge is missing; later entries for the same hub id replace earlier ones.
        if (statusMap.size() == 0) {
            final List<UserProfile2Hub2BadgeLink> hubsAndBadges = DBFetcher.fetchAllSync(UserProfile2Hub2BadgeLink.class, new String[] {"userProfile_id"},
                    new String[] {getId()}, null, false, 0L);
            if (null != hubsAndBadges && hubsAndBadges.size() > 0) {
                for (final UserProfile2Hub2BadgeLink link : hubsAndBadges) {
                    if (null != link && null != link.getHub() && null != link.getBadge()) {
                        statusMap.put(link.getHub().getId(), link.getBadge());
                    }
                }
            }
        }
        return statusMap;
    }

    public boolean canEditTopic(ZensanexCommunityTopic topic) {
        // Editable only when the topic has an author whose id equals this profile's id; the topic
        // itself must not be null.
        return id != null && topic.getAuthor() != null && id.equals(topic.getAuthor().getId());
    }
    
    public boolean canEditMessage(ZensanexCommunityPostReplies message) {
        // Same author check as canEditTopic, but a null message just returns false.
        return id != null && message != null && message.getAuthor() != null && id.equals(message.getAuthor().getId());
    }

    public boolean hasRulesToCreatePost() {
        // Returns true as soon as any role is MANAGER, ADMIN or CELEBRITY; for example, roles
        // {CELEBRITY} give true and an empty set gives false. compareTo returning 0 means the same
        // enum constant.
        boolean result = false;
        if (roles != null) {
            for (UserRole.ERoleType role : roles) {
                result = result || role.compareTo(UserRole.ERoleType.MANAGER) == 0 || role.compareTo(UserRole.ERoleType.ADMIN) == 0
                        || role.compareTo(UserRole.ERoleType.CELEBRITY) == 0;
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /** Is facebook boolean.
     *
     * @return the boolean
     */
    public boolean isFacebook() {
        return facebook;
    }

    /** Sets facebook.
     *
     * @param facebook the facebook
     */
    public void setFacebook(final boolean facebook) {
        this.facebook = facebook;
    }

    /** Sets username.
     *
     * @param username the username */
    public void setUsername(String username) {
        this.username = username;
    }

    /** Gets roles.
     *
     * @return the roles
     */
    @Override
    public EnumSet<UserRole.ERoleType> getRoles() {
        return roles;
    }

    public String fullname() {
        // Skips null parts: "Ann" with a null last name gives "Ann", and a null first name with
        // "Lee" gives " Lee".
        StringBuilder name = new StringBuilder();
        if (firstName != null) {
            name.append(firstName);
        }
        if (lastName != null) {
            name.append(" ").append(lastName);
        }
        return name.toString();
    }

    /** Sets follow.
     *
     * @param follow the following
     */
    @Override
    public void setFollow(final boolean follow) {
        // Sets the isFollow flag; the follow count is changed through setFollowCount.
        isFollow = follow;
    }

    /** Sets relationship status.
     *
     * @param relationship
     */
    @Override
    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    /** Decrease user's coins.
     * @param decrease the value to decrease by */
    public void decreaseCoins(final int decrease) {
        // Subtracts without a lower bound: 10 coins decreased by 15 leaves -5.
        coins -= decrease;
    }

    /** Get user's follow count */
    public int getFollowCount() {
        return follow;
    }

    /** Get user's followed count */
    public int getFollowedCount() {
        return followed;
    }

    /** Set user's follow count */
    public void setFollowCount(int count) {
        follow = count;
    }

    /** Set user's followed count */
    public void setFollowedCount(int count) {
        followed = count;
    }

    /** Getting followed user */
    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    public void setNew(final boolean aNew) {
        isNew = aNew;
    }

    public boolean isNew() {
        return isNew;
    }

    /** Setting followed for user */
    @Override
    public void setFollowed(final boolean followed) {
        isFollowed = followed;
    }

    public boolean isActiveQr() {
        return isActiveQr;
    }

    public void setActiveQr(final boolean activeQr) {
        isActiveQr = activeQr;
    }

    /** Convert this ZensanexUserProfile instance to Mixpanel <b>user</b> properties
     * @param properties The incoming properties to add to returned object
     * @return Mixpanel object
     */
    public JSONObject convertToMixpanelProperties(JSONObject properties) {
        // Adds user properties for the analytics service to the given object, or to a new one when
        // null is passed, and returns it.
        if (properties == null) {
            properties = new JSONObject();
        }
        try {
            properties.put("User id", id);
            properties.put("$name", username);
            properties.put("$first_name", firstName);
            properties.put("$last_name", lastName);
            properties.put("Gender", gender);
            properties.put("Location", location);
            // The birth date key is added only when a date is known.
            if (birthDate != null) {
                properties.put("Birth date", birthDate);
            }
            properties.put("$email", email);
            properties.put("Bio", bio);
            properties.put("Public profile", isPublic);
            // These two values are fixed and don't depend on the profile.
            properties.put("Verified", "N");
            properties.put("Notifications", pushNotificationsEnabled);
            properties.put("Number of friends", friendsCount);

            // Counting hubs may trigger a database load through getHubList.
            if (getHubList() != null) {
                properties.put("Number of hubs", getHubList().size());
            }

            properties.put("Number of badges", getBadgeCount());
            properties.put("Facebook Login", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return properties;
    }

    /** Getting comment id, which replied **/
    public String getRepliedCommentId() {
        return repliedCommentId;
    }

    /** Converting user to post author
     *
     * @param managerRoleTitle the manager role title of the author */
    public ZensanexPostAuthor toPostAuthor(final String managerRoleTitle) {
        // Wraps this profile together with the given manager role title in a new post author
        // object.
        return new ZensanexPostAuthor(this, managerRoleTitle);
    }

    /** Clears the current flag on all stored profiles and marks this one as current */
    public void setCurrent() {
        try {
            // The update has no where clause, so it sets current to false on every stored profile.
            // It must run before this row is saved, or it would also clear the flag just set here.
            // If it fails, the error is printed and this row is still marked current.
            UpdateBuilder updateBuilder = getDao().updateBuilder();
            updateBuilder.updateColumnValue(CURRENT_FIELD, false);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        current = true;
        createOrUpdate();
    }

    public void removeHubFromList(ZensanexHub hub) {
        // Removes only the first cached hub whose id matches; the database link is removed
        // separately below.
        if (hubList != null) {
            for (int i = 0; i < hubList.size(); i++) {

                if (hubList.get(i).getId().equals(hub.getId())) {
                    hubList.remove(i);
                    break;
                }

            }
        }
        // Looks up the link row for this hub and user on a background thread and deletes it by id
        // once the lookup succeeds, so the cache changes at once but the link table changes later.
        DBFetcher.fetchOneAsync(UserProfile2HubLink.class, new String[] {"hubId", "userProfileId"},
                new String[] {hub.getId(), getId()}, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, final ZensanexResponseType message) {
                        if (message == ZensanexResponseType.SUCCESS && result instanceof UserProfile2HubLink) {
                            DBFetcher.deleteByIdAsync(UserProfile2HubLink.class, ((UserProfile2HubLink) result).getId());
                        }
                    }
                });
    }

    public void addHubToList(ZensanexHub hub) {
        // The hub is appended to the cache only if the cache exists, while the link object is
        // created either way, just as the parsers create it.
        if (hubList != null) {
            hubList.add(hub);
        }
        new UserProfile2HubLink(this, hub);
    }

    /**
     * Chooses which parser fills a new profile for a given kind of server response; each constant
     * builds a fresh instance through the private constructor and returns the parser's result.
     */
    public enum EProfileParserType {
        USER_PROFILE {
            @Override
            public ZensanexUserProfile parser(final JSONObject jsonObject) {
                return new ZensanexUserProfile().parseUserProfile(jsonObject);
            }
        },
        MY_FRIENDS {
            @Override
            public ZensanexUserProfile parser(final JSONObject jsonObject) {
                return new ZensanexUserProfile().parseMyFriends(jsonObject);
            }
        },
        FRIEND_PROFILE {
            @Override
            public ZensanexUserProfile parser(final JSONObject jsonObject) {
                return new ZensanexUserProfile().parseFriendsProfile(jsonObject);
            }
        },
        /**
         * Uses the same full parser as USER_PROFILE.
         */
        BITES_STUFF {
            @Override
            public ZensanexUserProfile parser(final JSONObject jsonObject) {
                return new ZensanexUserProfile().parseUserProfile(jsonObject);
            }
        },
        /**
         * The only parser that neither refreshes from nor saves to the database.
         */
        HUB_FRIENDS {
            @Override
            public ZensanexUserProfile parser(final JSONObject jsonObject) {
                return new ZensanexUserProfile().parseHubFriends(jsonObject);
            }
        },
        NOTIFIES_USER {
            @Override
            public ZensanexUserProfile parser(JSONObject jsonObject) {
                return new ZensanexUserProfile().parseNotifyUser(jsonObject);
            }
        };

        /**
         * Implemented by every constant; callers pass the JSON object of a single user.
         */
        public abstract ZensanexUserProfile parser(final JSONObject jsonObject);
    }
}
