/*
 * Holds a list of challenge posts together with a server time read from the JSON "utc" value, and
 * carries both through a Parcel. Posts are built one by one from the "posts" array, and a missing
 * array leaves the list empty. getUnreadedPostIds walks the posts to find those whose challenge is
 * not yet read.
 */
package me.zensanex.api.challenge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexChallenges implements Parcelable {

    private List<ZensanexStreamPost> postList;
    private Date dateUtc;

    public ZensanexChallenges(JSONObject object) {
        // optLong gives 0 when "utc" is missing; Utils.getDateCurrentTimeZone does the conversion
        // to a Date.
        dateUtc = Utils.getDateCurrentTimeZone(object.optLong("utc"));
        postList = new ArrayList<ZensanexStreamPost>();

        JSONArray ar = object.optJSONArray("posts");

        if (ar != null) {
            for (int i = 0; i < ar.length(); i++) {
                postList.add(new ZensanexStreamPost(ar.optJSONObject(i)));
            }
        }
    }

    public List<ZensanexStreamPost> getPostList() {
        return postList;
    }

    public Date getDateUtc() {
        return dateUtc;
    }

    /**
     * Expects every post's info to carry a challenge; the ids come back in post order.
     */
    public List<String> getUnreadedPostIds() {
        List<String> unreadedPostIds = new ArrayList<String>();
        ZensanexChallenge challenge;
        for (ZensanexStreamPost post : postList) {
            challenge = post.getInfo().getChallenge();
            if (!challenge.isRead()) {
                unreadedPostIds.add(post.getInfo().getId());
            }
        }
        return unreadedPostIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads the typed post list first and the date second, matching this
     * order. A null date is written as -1 and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(postList);
        dest.writeLong(dateUtc != null ? dateUtc.getTime() : -1);
    }

    public static Parcelable.Creator<ZensanexChallenges> CREATOR = new Parcelable.Creator<ZensanexChallenges>() {
        public ZensanexChallenges createFromParcel(Parcel source) {
            return new ZensanexChallenges(source);
        }

        public ZensanexChallenges[] newArray(int size) {
            return new ZensanexChallenges[size];
        }
    };

    private ZensanexChallenges(Parcel in) {
        this.postList = new ArrayList<ZensanexStreamPost>();
        in.readTypedList(this.postList, ZensanexStreamPost.CREATOR);

        long tmpDateUtc = in.readLong();
        this.dateUtc = tmpDateUtc == -1 ? null : new Date(tmpDateUtc);
    }

}
