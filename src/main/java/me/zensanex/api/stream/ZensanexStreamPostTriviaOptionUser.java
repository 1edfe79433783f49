/*
 * Holds a user linked to a trivia option (an id, a name, an image url and an option id) for
 * passing across Parcels only. It has no database mapping.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ZensanexStreamPostTriviaOptionUser implements Parcelable {

    public static final Parcelable.Creator<ZensanexStreamPostTriviaOptionUser> CREATOR = new Parcelable.Creator<ZensanexStreamPostTriviaOptionUser>() {
        public ZensanexStreamPostTriviaOptionUser createFromParcel(Parcel in) {
            return new ZensanexStreamPostTriviaOptionUser(in);
        }

        public ZensanexStreamPostTriviaOptionUser[] newArray(int size) {
            return new ZensanexStreamPostTriviaOptionUser[size];
        }
    };
    private long id;
    private String name;
    private String url;
    private long optionId;

    public ZensanexStreamPostTriviaOptionUser(long id, String name, String url, long optionId) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.optionId = optionId;
    }

    /**
     * Only the name and url are set, so id and optionId stay 0. The JSON must contain an "image"
     * object, since optJSONObject returns null when it is absent and the chained optString would
     * then fail.
     */
    public ZensanexStreamPostTriviaOptionUser(JSONObject jsonObject) {
        name = jsonObject.optString("name");
        url = jsonObject.optJSONObject("image").optString("url");
    }

    public ZensanexStreamPostTriviaOptionUser(Parcel in) {
        // The fields are read in the same order writeToParcel writes them: id, name, url, then
        // optionId.
        id = in.readLong();
        name = in.readString();
        url = in.readString();
        optionId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeString(url);
        out.writeLong(optionId);
    }

    public long getId() {
        return id;
    }

    public long getOptionId() {
        return optionId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
