/*
 * Stores a stream post's suggested users and badges as one database row, keyed by the id of the
 * parent post's info. The JSON constructor creates a child object for each array entry and passes
 * this object as its parent, then saves itself. The children are read back through eager foreign
 * collections that ORMLite fills when this row is loaded.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.core.database.DBTable;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexUpdates extends DBTable implements Parcelable {

    public static final String SUGGESTED = "suggested";
    public static final String BADGES = "badges";
    public static Parcelable.Creator<ZensanexUpdates> CREATOR =
            new Parcelable.Creator<ZensanexUpdates>() {

                @Override
                public ZensanexUpdates createFromParcel(Parcel source) {
                    return new ZensanexUpdates(source);
                }

                @Override
                public ZensanexUpdates[] newArray(int size) {
                    return new ZensanexUpdates[size];
                }
            };
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ZensanexPostSuggestedUser> suggestedUserList;
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ZensanexPostBadge> badgeList;
    @DatabaseField(id = true)
    private String id;

    public ZensanexUpdates() {

    }

    public ZensanexUpdates(JSONObject object, ZensanexStreamPost parentPost) {
        // parentPost and its info must not be null.
        this.id = parentPost.getInfo().getId();
        //Suggested users.
        JSONArray array = object.optJSONArray(SUGGESTED);
        // A missing array makes the null check end the loop at once, so no children are created.
        for (int i = 0; array != null && i < array.length(); i++) {
            // The new object is not kept here; it reaches the getters only through
            // suggestedUserList once this row is loaded from the database.
            new ZensanexPostSuggestedUser(array.optJSONObject(i), this);
        }
        //Badges.
        array = object.optJSONArray(BADGES);
        for (int i = 0; array != null && i < array.length(); i++) {
            new ZensanexPostBadge(array.optJSONObject(i), this);
        }
        // The row is saved after the children have been created.
        this.createOrUpdate();
    }

    public List<ZensanexPostSuggestedUser> getSuggestedUserList() {
        // This returns a new list each time, and an empty one when the collection has not been
        // loaded, such as on a freshly constructed instance, so callers never get null.
        return suggestedUserList != null ? new ArrayList<>(suggestedUserList) : new ArrayList<ZensanexPostSuggestedUser>();
    }

    public List<ZensanexPostBadge> getBadgeList() {
        return badgeList != null ? new ArrayList<>(badgeList) : new ArrayList<ZensanexPostBadge>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * This reads nothing, matching writeToParcel, which writes nothing. A parcelled copy therefore
     * has a null id and null collections, and its getters return empty lists.
     */
    private ZensanexUpdates(Parcel in) {

    }
}
