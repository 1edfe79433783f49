/*
 * Holds a reply count, a list of profile id strings and a list of user profiles, and carries them
 * across Android Parcels. The JSON constructor fills the count and the profiles from "replies" and
 * "friends" and leaves the id list empty. The count-and-ids constructor leaves the profiles empty.
 * writeToParcel writes the count, then the ids, then the profiles, and the Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.userProfile.ZensanexUserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexStreamPostBitesReply implements Parcelable {

    public static final Parcelable.Creator<ZensanexStreamPostBitesReply> CREATOR = new Parcelable.Creator<ZensanexStreamPostBitesReply>() {
        public ZensanexStreamPostBitesReply createFromParcel(Parcel in) {
            return new ZensanexStreamPostBitesReply(in);
        }

        public ZensanexStreamPostBitesReply[] newArray(int size) {
            return new ZensanexStreamPostBitesReply[size];
        }
    };

    private List<ZensanexUserProfile> list;

    private int replyCount;

    private List<String> profileIdList = new ArrayList<String>();

    public ZensanexStreamPostBitesReply(Parcel in) {
        this.list = new ArrayList<ZensanexUserProfile>();
        this.replyCount = in.readInt();
        // readStringList fills the list that already exists, because the field initializer has
        // created it before this body runs.
        in.readStringList(this.profileIdList);
        in.readList(this.list, ZensanexUserProfile.class.getClassLoader());
    }

    public ZensanexStreamPostBitesReply(Integer replyCount, List<String> profileIdList) {
        this.list = new ArrayList<ZensanexUserProfile>();
        this.replyCount = replyCount;
        // The caller's list is stored as given, not copied, and replaces the initialized empty
        // list.
        this.profileIdList = profileIdList;
    }

    public ZensanexStreamPostBitesReply(JSONObject reply) {
        this.list = new ArrayList<ZensanexUserProfile>();
        // The count is read only when a "friends" array is present, so {"replies":5} with no
        // friends leaves replyCount at 0 and the list empty.
        if (reply != null && reply.optJSONArray("friends") != null) {
            this.replyCount = reply.optInt("replies");
            JSONArray friends = reply.optJSONArray("friends");
            for (int j = 0; j < friends.length(); j++) {
                JSONObject fobj = friends.optJSONObject(j);
                // Elements that are not JSON objects come back null from optJSONObject and are
                // skipped.
                if (fobj != null) {
                    this.list.add(ZensanexUserProfile.EProfileParserType.BITES_STUFF.parser(fobj));
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(this.replyCount);
        p.writeStringList(this.profileIdList);
        p.writeList(this.list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public List<ZensanexUserProfile> getList() {
        return list;
    }

    public List<String> getProfileIdList() {
        return profileIdList;
    }
}
