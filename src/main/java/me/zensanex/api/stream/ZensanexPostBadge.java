/*
 * A badge attached to stream updates, built from server JSON, stored through ORMLite and passed
 * between Android components as a Parcel. The JSON constructor copies the fields, keeps the
 * "users" array both as raw text and as parsed authors, parses the creation date, and then saves
 * itself with createOrUpdate. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. getUserList rebuilds the authors from the stored text when the
 * in-memory list is empty, and the winners summary and the profile badge conversion both read
 * these fields.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import me.zensanex.core.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Badge persisted through ORMLite. userList is kept as its JSON text (users), so a badge read back
 * from the database still names its winners.
 */
@DatabaseTable
public class ZensanexPostBadge extends DBTable implements Parcelable {
    private static final String TAG = ZensanexPostBadge.class.getSimpleName();
    public static final String BADGE_ID = "badgeID";
    public static final String TITLE = "title";
    public static final String LEVEL = "level";
    public static final String CHALLENGE_ID = "challengeID";
    public static final String URL = "url";
    public static final String U_LEN = "u_len";
    public static final String POST_ID = "post_id";
    public static final String HUB_ID = "hubID";
    public static final String DESCRIPTION = "badge_description";
    public static final String DATE = "created";
    public static final String LOCKED_DESCRIPTION = "badge_locked_description";

    @DatabaseField(id = true) private String id;
    @DatabaseField private String title;
    @DatabaseField private int level;
    /**
     * Not a database column. It is filled by either constructor, or lazily from users by
     * getUserList.
     */
    private List<ZensanexPostAuthor> userList = new ArrayList<>();
    /**
     * The JSON text of the "users" array, or null when the server sent none.
     */
    @DatabaseField private String users;
    @DatabaseField private String challengeId;
    @DatabaseField private String url;
    @DatabaseField private int userCount;
    @DatabaseField private String lockedUrl;
    @DatabaseField private String description;
    @DatabaseField private String lockedDescription;
    @DatabaseField private boolean locked;
    @DatabaseField private String hubId;
    @DatabaseField private Date date;

    /**
     * A foreign reference to the updates object the badge arrived with; only the JSON constructor
     * sets it.
     */
    @DatabaseField(foreign = true)
    private ZensanexUpdates update;

    public static final Parcelable.Creator<ZensanexPostBadge> CREATOR = new Creator<ZensanexPostBadge>() {
        @Override
        public ZensanexPostBadge createFromParcel(Parcel source) {
            return new ZensanexPostBadge(source);
        }

        @Override
        public ZensanexPostBadge[] newArray(int size) {
            return new ZensanexPostBadge[size];
        }
    };

    public ZensanexPostBadge() {
    }

    /**
     * The read order must match writeToParcel field for field. readTypedList appends into the
     * already created userList.
     */
    public ZensanexPostBadge(Parcel from) {
        this.id = from.readString();
        this.title = from.readString();
        this.level = from.readInt();
        this.challengeId = from.readString();
        this.url = from.readString();
        this.userCount = from.readInt();
        from.readTypedList(userList, ZensanexPostAuthor.CREATOR);
        this.lockedUrl = from.readString();
        this.description = from.readString();
        this.lockedDescription = from.readString();
        this.locked = from.readByte() == 1;
        this.hubId = from.readString();
        String dateStr = from.readString();
        // An empty string stands for "no date" and leaves date null. An unparsable string falls
        // back to the current time.
        if(!Utils.isEmpty(dateStr)) {
            try {
                this.date = Utils.DATE_FORMAT.parse(dateStr);
            } catch (ParseException e) {
                this.date = new Date();
            }
        }
    }

    public ZensanexPostBadge(JSONObject from, ZensanexUpdates update) {
        this.id = from.optString(BADGE_ID);
        this.update = update;
        this.title = from.optString(TITLE);
        this.level = from.optInt(LEVEL);
        JSONArray array = from.optJSONArray("users");
        // Keeping the raw text lets a badge loaded from the database rebuild userList later.
        this.users = array != null ? array.toString() : null;
        if(array != null) {
            for(int i= 0; i < array.length(); i++)
                userList.add(new ZensanexPostAuthor(array.optJSONObject(i)));
        }
        this.challengeId = from.optString(CHALLENGE_ID);
        this.url = from.optString(URL);
        this.userCount = from.optInt(U_LEN);
        this.description = from.optString(DESCRIPTION);
        this.hubId = from.optString(HUB_ID);
        this.lockedDescription = from.optString(LOCKED_DESCRIPTION);
        String dateStr = Utils.optString(from, DATE);
        // A date that is present but cannot be parsed becomes the current time rather than null.
        if(!Utils.isEmpty(dateStr)) {
            try {
                this.date = Utils.DATE_FORMAT.parse(dateStr);
            } catch (ParseException e) {
                this.date = new Date();
            }
        }
        // Runs last so the stored row holds every field set above.
        createOrUpdate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.level);
        dest.writeString(this.challengeId);
        dest.writeString(this.url);
        dest.writeInt(this.userCount);
        // The typed list sits between userCount and lockedUrl, which is where the Parcel
        // constructor expects it.
        dest.writeTypedList(userList);
        dest.writeString(this.lockedUrl);
        dest.writeString(this.description);
        dest.writeString(this.lockedDescription);
        // locked travels as a byte, 1 or 0, which the reader compares with 1.
        dest.writeByte((byte) (this.locked ? 1 : 0));
        dest.writeString(this.hubId);
        // Written in the same format the parcel constructor parses
        dest.writeString(this.date != null ? Utils.DATE_FORMAT.format(this.date) : "");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public List<ZensanexPostAuthor> getUserList() {
        // The rebuild runs only when the list is empty and the text exists. The parsed authors are
        // appended, so later calls return the same filled list. If the text is not valid JSON, the
        // error is logged and the list stays empty.
        if (userList.isEmpty() && users != null) {
            try {
                JSONArray array = new JSONArray(users);
                for (int i = 0; i < array.length(); i++) {
                    userList.add(new ZensanexPostAuthor(array.optJSONObject(i)));
                }
            } catch (org.json.JSONException e) {
                Logger.e(TAG, "Bad badge users " + e);
            }
        }
        return userList;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getUrl() {
        return url;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getLockedUrl() {
        return lockedUrl;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getHubId() {
        return hubId;
    }

    public Date getDate() {
        return date;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    public Spanned getTitleSpannebleForBadgeFriends() {
        // Calling getUserList first triggers the lazy rebuild before userList is read directly. At
        // most two names are shown.
        int limit = getUserList().size() < 2 ? userList.size() : 2;
        String convertedToHtml = "";

        for (int i = 0; i < limit; i++) {
            convertedToHtml += userList.get(i).getName() + " ";
        }

        // Only the first space becomes ", ". For example, for Ann and Bob, "Ann Bob " becomes
        // "Ann, Bob ".
        convertedToHtml = convertedToHtml.replaceFirst("\\s", ", ");
        convertedToHtml = "<b>" + convertedToHtml + "</b>";

        // Uses the server's userCount, not the list size. For example, with Ann and Bob shown and
        // userCount 5, the text ends "and 3 others earned the" followed by the title.
        int otherCount = userCount - limit;
        if(otherCount > 0) {
            convertedToHtml += "and <b>" + otherCount + "</b> others earned the <b>" + title + "</b>";
        } else {
            convertedToHtml += "earned the <b>" + title + "</b>";
        }
        return Html.fromHtml(convertedToHtml);
    }

    public ZensanexUserProfileBadge toUserProfileBadge() {
        // Copies the display fields and marks the result as converted. Winners, challenge id and
        // user count are not carried over.
        ZensanexUserProfileBadge badge = new ZensanexUserProfileBadge();
        badge.setId(this.id);
        badge.setTitle(this.title);
        badge.setLevel(this.level);
        badge.setUrl(this.url);
        badge.setLockedUrl(this.lockedUrl);
        badge.setDescription(this.description);
        badge.setLockedDescription(this.lockedDescription);
        badge.setLocked(this.locked);
        badge.setHubId(this.hubId);
        badge.setDate(this.date);
        badge.setConvertedFromZensanexPostBadge(true);
        return badge;
    }

}
