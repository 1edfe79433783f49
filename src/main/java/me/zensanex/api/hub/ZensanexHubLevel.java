/*
 * Holds one hub level record (id, title, numeric level, description, badge and action URLs, bonus
 * and points) and moves it between three forms: a server JSON object, an ORMLite table row keyed
 * by id, and an Android Parcel. The JSON and Parcel constructors fill the same nine fields, and
 * writeToParcel writes them in the order the Parcel constructor reads them, so a new field must go
 * at the same position in both. levelCoins is the exception: it is a table column that only
 * setLevelCoins assigns.
 */
package me.zensanex.api.hub;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexHubLevel extends DBTable implements Parcelable {

    /**
     * JSON keys read by the JSON constructor; some differ in casing from the fields they fill,
     * e.g. "lockedBadgeURL" fills lockedBadgeUrl and "actionURL" fills actionUrl.
     */
    public static final String ID = "id";
    public static final String LOCKED_BADGE_URL = "lockedBadgeURL";
    public static final String TITLE = "title";
    public static final String LEVEL = "level";
    public static final String DESCRIPTION = "description";
    public static final String ACTION_URL = "actionURL";
    public static final String BONUS = "bonus";
    public static final String POINTS = "points";
    public static final String BADGE_URL = "badgeURL";

    private static final String TAG = ZensanexHubLevel.class.getSimpleName();

    /**
     * Marked as the table's id column, so each level row must carry a distinct id.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String lockedBadgeUrl;
    @DatabaseField
    private String title;
    @DatabaseField
    private int level;
    @DatabaseField
    private String description;
    @DatabaseField
    private String actionUrl;
    @DatabaseField
    private int bonus;
    @DatabaseField
    private int points;
    @DatabaseField
    private String badgeUrl;
    @DatabaseField
    private int levelCoins;

    /**
     * No-argument constructor that ORMLite needs to build an instance before it sets the annotated
     * fields from a row.
     */
    public ZensanexHubLevel() {
        super();
    }

    public ZensanexHubLevel(JSONObject jsonObject) {
        id = Utils.optString(jsonObject, ID);
        lockedBadgeUrl = Utils.optString(jsonObject, LOCKED_BADGE_URL);
        title = Utils.optString(jsonObject, TITLE);
        // optInt gives 0 when the key is absent or not numeric, so a missing level, bonus or
        // points reads as 0 instead of throwing.
        level = jsonObject.optInt(LEVEL);
        description = Utils.optString(jsonObject, DESCRIPTION);
        actionUrl = Utils.optString(jsonObject, ACTION_URL);
        bonus = jsonObject.optInt(BONUS);
        points = jsonObject.optInt(POINTS);
        badgeUrl = Utils.optString(jsonObject, BADGE_URL);
    }

    /**
     * Reads in exactly the order writeToParcel writes: string, string, string, int, string,
     * string, int, int, string; levelCoins is not in the stream and stays 0.
     */
    public ZensanexHubLevel(Parcel in) {
        id = in.readString();
        lockedBadgeUrl = in.readString();
        title = in.readString();
        level = in.readInt();
        description = in.readString();
        actionUrl = in.readString();
        bonus = in.readInt();
        points = in.readInt();
        badgeUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(lockedBadgeUrl);
        out.writeString(title);
        out.writeInt(level);
        out.writeString(description);
        out.writeString(actionUrl);
        out.writeInt(bonus);
        out.writeInt(points);
        out.writeString(badgeUrl);
    }

    /**
     * Android calls this to rebuild a level from a Parcel and to allocate typed arrays of levels.
     */
    public static final Parcelable.Creator<ZensanexHubLevel> CREATOR = new Creator<ZensanexHubLevel>() {
        @Override
        public ZensanexHubLevel createFromParcel(Parcel in) {
            return new ZensanexHubLevel(in);
        }

        @Override
        public ZensanexHubLevel[] newArray(int size) {
            return new ZensanexHubLevel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getLockedBadgeUrl() {
        return lockedBadgeUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public int getBonus() {
        return bonus;
    }

    public int getPoints() {
        return points;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public int getLevelCoins() {
        return levelCoins;
    }

    /**
     * The only assignment of levelCoins; a level built from JSON or a Parcel has 0 until this is
     * called.
     */
    public void setLevelCoins(int levelCoins) {
        this.levelCoins = levelCoins;
    }
}
