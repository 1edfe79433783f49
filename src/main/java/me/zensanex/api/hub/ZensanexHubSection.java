/*
 * Holds one hub section (id, type, title and a count of new posts) as an ORMLite row keyed by id.
 * It can be built from raw values, from a server JSON object, or from an Android Parcel whose
 * layout is long, string, string, int, the same order writeToParcel uses.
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
public class ZensanexHubSection extends DBTable implements Parcelable {

    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String title;
    @DatabaseField
    private int newPosts;

    public ZensanexHubSection() {
    }

    /**
     * Takes newPosts before title, which differs from the field order, so callers must pass them
     * in this order.
     */
    public ZensanexHubSection(long id, String type, int newPosts, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.newPosts = newPosts;
    }

    public ZensanexHubSection(JSONObject sectionJSON) {
        // optLong and optInt return 0 for a missing key, so a section without "id" gets id 0 and
        // shares its table key with any other such section.
        id = sectionJSON.optLong("id");
        type = Utils.optString(sectionJSON, "type");
        title = Utils.optString(sectionJSON, "title");
        // The count comes from the snake_case key "new_posts".
        newPosts = sectionJSON.optInt("new_posts");
    }

    /**
     * Must read long, string, string, int to match writeToParcel.
     */
    public ZensanexHubSection(Parcel in) {
        this.id = in.readLong();
        this.type = in.readString();
        this.title = in.readString();
        this.newPosts = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.type);
        out.writeString(this.title);
        out.writeInt(this.newPosts);
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public ZensanexHubSection createFromParcel(Parcel in) {
            return new ZensanexHubSection(in);
        }

        @Override
        public ZensanexHubSection[] newArray(int size) {
            return new ZensanexHubSection[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getNewPosts() {
        return newPosts;
    }

    public String getTitle() {
        return title;
    }

}
