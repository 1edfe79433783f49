/*
 * Builds a user from a server JSON answer and carries it between Android components as a
 * Parcelable. The JSON constructor reads profile fields either from a nested "profile" object or
 * from the top level. It then reads session and analytics settings from an optional "data" object.
 * Role strings gathered while parsing drive the create-post and celebrity checks. writeToParcel
 * and the Parcel constructor must write and read the same fields in the same order.
 */
package me.zensanex.api.backend;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import me.zensanex.api.UserInterface;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User managing class.
 *
 */
public class ZensanexUser
        implements Parcelable, UserInterface
{
    /**
     * Neither constructor sets it, so it stays null until setCookie is called.
     */
    private String cookie;

    /**
     * Role names that hasRulesToCreatePost and isCelebrity compare against the strings parsed from
     * the "roles" array.
     */
    public static final String SUPERFAN = "superfan";
    public static final String MANAGER = "manager";
    public static final String ADMIN = "admin";
    public static final String CELEBRITY = "celebrity";
    public static final String FAN = "fan";

    private String id;
    private String backgroundImgId;
    private String backgroundImgUrl;
    private String userId;
    private List<String> roles;
    private String lastName;
    private String firstName;
    /**
     * Starts as the construction time and keeps that value when the JSON birthday cannot be
     * parsed.
     */
    private Date birthDay = new Date();
    private String userName;
    private String email;
    private String location;
    private String profileImgId;
    private String profileImgUrl;
    private String gender;
    private String biography;
    private String sid;
    private String mixpanelApiSecretKey;
    private int sessionExpiresDays;
    private String mixpanelApiKey;
    /**
     * Both follow flags change only through their setters; neither constructor sets them.
     */
    private boolean isFollow;
    private boolean isFollowed;

    /**
     * The "profile" object takes priority: when it exists, profile keys at the top level are
     * ignored, while session keys are still read only from "data". For example,
     * {"profile":{...},"data":{"sid":"x"}} takes the profile fields from the inner object and sets
     * sid to "x". Without "data", sid and both mixpanel keys stay null and sessionExpiresDays
     * stays 0.
     */
    public ZensanexUser(JSONObject jsonObject) {
        JSONObject profileUserJSON = jsonObject.optJSONObject("profile");
        if (profileUserJSON != null) {
            standardParser(profileUserJSON);
        } else {
            standardParser(jsonObject);
        }

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            sid = Utils.optString(data, "sid");
            mixpanelApiSecretKey = Utils.optString(data, "mixpanel_api_secret_key");
            // optInt yields 0 when the key is missing or is not a number.
            sessionExpiresDays = data.optInt("session_expires_days");
            mixpanelApiKey = Utils.optString(data, "mixpanel_api_key");
        }
    }

    /**
     * Fills the identity, image, birthday, name and role fields from one profile object. Each
     * nested image object is optional, and its id and URL stay null when it is absent.
     */
    private void standardParser(JSONObject profileUserJSON) {
        id = Utils.optString(profileUserJSON, "guid");

        JSONObject background = profileUserJSON.optJSONObject("background_image");
        if (background != null) {
            backgroundImgId = Utils.optString(background, "guid");
            backgroundImgUrl = Utils.optString(background, "url");
        }

        try {
            // optString gives "" for a missing key, which fails to parse, so the stack trace is
            // printed and birthDay keeps its previous value.
            birthDay = Utils.BIRTH_DATE_FORMAT.parse(profileUserJSON.optString("birthday"));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        firstName = Utils.optString(profileUserJSON, "first_name");
        userName = Utils.optString(profileUserJSON, "username");
        email = Utils.optString(profileUserJSON, "email");
        location = Utils.optString(profileUserJSON, "location");

        JSONObject profileImage = profileUserJSON.optJSONObject("profile_image");
        if (profileImage != null) {
            profileImgId = Utils.optString(profileImage, "guid");
            profileImgUrl = Utils.optString(profileImage, "url");
        }

        // A fresh list on every parse; each array entry is kept in its string form, in array
        // order, with duplicates included.
        roles = new ArrayList<String>();
        JSONArray ar = profileUserJSON.optJSONArray("roles");

        for (int i = 0; i < ar.length(); i++) {
            roles.add(ar.optString(i));
        }

        lastName = Utils.optString(profileUserJSON, "last_name");
        gender = Utils.optString(profileUserJSON, "gender");
        userId = Utils.optString(profileUserJSON, "user_id");
        biography = Utils.optString(profileUserJSON, "biography");
    }

    /**
     * The non-short-circuit | runs every comparison, and result stays true once any role matches.
     * Example: ["fan","celebrity"] is false after "fan" and true after "celebrity"; an empty list
     * gives false.
     */
    public boolean hasRulesToCreatePost(){
        boolean result = false;
        for (String role : roles){
            result |= MANAGER.equals(role) | ADMIN.equals(role) | CELEBRITY.equals(role);
        }
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and birthDay comes back from
     * its millisecond count. Reordering one side without the other shifts every later value.
     */
    public ZensanexUser(Parcel in) {
        id = in.readString();
        lastName = in.readString();
        firstName = in.readString();
        backgroundImgId = in.readString();
        backgroundImgUrl = in.readString();
        birthDay = new Date(in.readLong());
        userName = in.readString();
        email = in.readString();
        location = in.readString();
        profileImgId = in.readString();
        profileImgUrl = in.readString();
        gender = in.readString();
        userId = in.readString();
        biography = in.readString();
        sid = in.readString();
        mixpanelApiSecretKey = in.readString();
        sessionExpiresDays = in.readInt();
        mixpanelApiKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(backgroundImgId);
        dest.writeString(backgroundImgUrl);
        // The birthday travels as milliseconds from getTime(), so birthDay must be non-null here.
        dest.writeLong(birthDay.getTime());
        dest.writeString(userName);
        dest.writeString(email);
        dest.writeString(location);
        dest.writeString(profileImgId);
        dest.writeString(profileImgUrl);
        dest.writeString(gender);
        dest.writeString(userId);
        dest.writeString(biography);
        dest.writeString(sid);
        dest.writeString(mixpanelApiSecretKey);
        dest.writeInt(sessionExpiresDays);
        dest.writeString(mixpanelApiKey);
    }

    /**
     * Lets Android rebuild users from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ZensanexUser> CREATOR
            = new Parcelable.Creator<ZensanexUser>() {
        public ZensanexUser createFromParcel(Parcel in) {
            return new ZensanexUser(in);
        }

        public ZensanexUser[] newArray(int size) {
            return new ZensanexUser[size];
        }
    };

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the same field as getUserName.
     */
    @Override
    public String getUsername() {
        return userName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getProfileImage() {
        return profileImgUrl;
    }

    @Override
    public boolean isCelebrity() {
        return roles.contains(CELEBRITY);
    }

    @Override
    public String getCelebrityColor() {
        return null;
    }

    @Override
    public int getRelationship() {
        return 0;
    }

    @Override
    public void setRelationship(int relationship) {

    }

    @Override
    public EnumSet<UserRole.ERoleType> getRoles() {
        return null;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getFullName() {
        // The two names are joined with one space; string concatenation renders a null part as
        // "null".
        return firstName + " " + lastName;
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
    public void setFollow(boolean follow) {
        this.isFollow = follow;
    }

    @Override
    public void setFollowed(boolean follow) {
        this.isFollowed = follow;
    }

    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    public List<String> getUserRoles() {
        return roles;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getLocation() {
        return location;
    }

    public String getGender() {
        return gender;
    }

    public String getUserId() {
        return userId;
    }

    public String getBiography() {
        return biography;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public String getProfileImgId() {
        return profileImgId;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public String getBackgroundImgId() {
        return backgroundImgId;
    }

    public String getBackgroundImgUrl() {
        return backgroundImgUrl;
    }

    public String getSid() {
        return sid;
    }

    public String getMixpanelApiSecretKey() {
        return mixpanelApiSecretKey;
    }

    public int getSessionExpiresDays() {
        return sessionExpiresDays;
    }

    public String getMixpanelApiKey() {
        return mixpanelApiKey;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Each role is prefixed by a space, so ["fan","admin"] gives " fan admin" and an empty list
     * gives "".
     */
    public String getRolesString() {
        String result = "";
        for (String role : roles){
            result+=" "+role;
        }
        return result;
    }
}
