/*
 * Represents a badge that is filled from JSON, stored through ORMLite annotations, and passed
 * between Android components as a Parcelable. The JSON constructor reads each key named by the
 * constants and parses badge_date with Utils.DATE_FORMAT. It then calls the inherited
 * createOrUpdate. Parcelling carries ten of the fields in an order shared by writeToParcel and the
 * Parcel constructor. The foreign hub and userProfile references and the conversion flag are not
 * carried.
 */
package me.zensanex.api.userProfile;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Date;

import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexUserProfileBadge extends DBTable implements Parcelable {
    public static final String ID = "guid";
    public static final String LOCKED_BADGE_URL = "locked_badge_url";
    public static final String BADGE_TITLE = "badge_title";
    public static final String BADGE_DESCRIPTION = "badge_description";
    public static final String BADGE_URL = "badge_url";
    public static final String IS_LOCKED = "is_locked";
    public static final String HUB_ID = "hub_id";
    public static final String BADGE_LOCKED_DESCRIPTION = "badge_locked_description";
    public static final String LEVEL = "level";
    public static final String BADGE_DATE = "badge_date";

    /**
     * id = true makes the guid the identity column, so two badges with the same guid map to the
     * same row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String lockedUrl;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    private String url;
    @DatabaseField
    private boolean locked;
    /**
     * foreign = true stores only the referenced hub's id in this table. hubId is a separate plain
     * string from JSON, and no constructor here sets hub.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private ZensanexHub hub;
    @DatabaseField
    private String hubId;
    @DatabaseField
    private String lockedDescription;
    @DatabaseField
    private int level;
    /**
     * Like hub, this is a nullable foreign reference that no constructor here sets.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    private ZensanexUserProfile userProfile;
    @DatabaseField
    private Date date;
    /**
     * This flag is set only through its setter and is neither read from JSON nor parcelled, so it
     * is false unless set.
     */
    @DatabaseField
    private boolean convertedFromZensanexPostBadge;

    /**
     * ORMLite creates instances through this no-argument constructor and then fills the annotated
     * fields.
     */
    public ZensanexUserProfileBadge() {

    }

    public ZensanexUserProfileBadge(JSONObject json) {
        this.id = Utils.optString(json, ID);
        this.lockedUrl = Utils.optString(json, LOCKED_BADGE_URL);
        this.title = Utils.optString(json, BADGE_TITLE);
        this.description = Utils.optString(json, BADGE_DESCRIPTION);
        this.url = Utils.optString(json, BADGE_URL);
        // optBoolean and optInt return false and 0 for missing keys, so a badge without these keys
        // is unlocked at level 0.
        this.locked = json.optBoolean(IS_LOCKED);
        this.hubId = Utils.optString(json, HUB_ID);
        this.lockedDescription = Utils.optString(json, BADGE_LOCKED_DESCRIPTION);
        this.level = json.optInt(LEVEL);
        String dateString = Utils.optString(json, BADGE_DATE);
        // A missing or empty badge_date leaves date null. A parse failure instead stores the
        // current time.
        if (!Utils.isEmpty(dateString)) {
            try {
                this.date = Utils.DATE_FORMAT.parse(dateString);
            } catch (ParseException e) {
                this.date = new Date();
            }
        }

        // Called after every field is set, so it sees a fully filled badge. Each construction from
        // JSON triggers it.
        createOrUpdate();
    }

    /**
     * The read order must match writeToParcel, including lockedDescription after date. hub,
     * userProfile and convertedFromZensanexPostBadge are not parcelled and come back as null or
     * false.
     */
    public ZensanexUserProfileBadge(Parcel parcel) {
        this.id = parcel.readString();
        this.lockedUrl = parcel.readString();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.url = parcel.readString();
        // locked travels as one byte, 1 or 0, matching writeToParcel.
        this.locked = parcel.readByte() != 0;
        this.hubId = parcel.readString();
        this.level = parcel.readInt();
        this.date = new Date(parcel.readLong());
        this.lockedDescription = parcel.readString();
    }

    public static final Parcelable.Creator<ZensanexUserProfileBadge> CREATOR = new Parcelable.Creator<ZensanexUserProfileBadge>() {
        @Override
        public ZensanexUserProfileBadge createFromParcel(Parcel source) {
            return new ZensanexUserProfileBadge(source);
        }

        @Override
        public ZensanexUserProfileBadge[] newArray(int size) {
            return new ZensanexUserProfileBadge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.lockedUrl);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
        // A boolean is written as a byte here; the Parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (this.locked ? 1 : 0));
        dest.writeString(this.hubId);
        dest.writeInt(this.level);
        // A null date is written as 0, so after a round trip through a Parcel it becomes Date(0),
        // the epoch, not null.
        dest.writeLong(this.date != null ? this.date.getTime() : 0);
        dest.writeString(this.lockedDescription);
    }

    public String getId() {
        return this.id;
    }

    public String getLockedUrl() {
        return this.lockedUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public String getHubId() {
        return this.hubId;
    }

    public int getLevel() {
        return this.level;
    }

    public Date getDate() {
        return this.date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLockedUrl(String lockedUrl) {
        this.lockedUrl = lockedUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    public void setConvertedFromZensanexPostBadge(boolean convertedFromZensanexPostBadge) {
        this.convertedFromZensanexPostBadge = convertedFromZensanexPostBadge;
    }

    public boolean isConvertedFromZensanexPostBadge() {
        return convertedFromZensanexPostBadge;
    }

    public void setLockedDescription(String lockedDescription) {
        this.lockedDescription = lockedDescription;
    }
}
