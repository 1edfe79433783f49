/*
 * Holds the posts of one stream, built from a JSON response or a Parcel, and turns them back into
 * a publish request. The JSON constructor drops posts marked deleted and passes the stream id and
 * board flag on to each post. Only the posts travel in a Parcel, so id is null after unparceling.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexStream implements Parcelable {
    private static final String POSTS = "posts";
    private List<ZensanexStreamPost> posts = new ArrayList<>();
    protected String id;

    public ZensanexStream() {
        super();
    }

    private ZensanexStream(Parcel in) {
        super();
        in.readTypedList(posts, ZensanexStreamPost.CREATOR);
    }

    public ZensanexStream(JSONObject jsonObject, boolean isUserBoard, String id) {
        super();
        this.id = id;
        JSONArray postArray = jsonObject.optJSONArray(POSTS);
        if (postArray != null && postArray.length() > 0) {
            for (int i = 0; i < postArray.length(); i++) {
                // Keeps posts that have no post_status, or any status other than deleted.
                if (!postArray.optJSONObject(i).has("post_status") || !postArray.optJSONObject(i).optString("post_status").equals("deleted")) {
                    posts.add(new ZensanexStreamPost(postArray.optJSONObject(i), isUserBoard, id));
                }
            }
        }
    }

    /**
     * Shortcut for a stream that is not a user board.
     */
    public ZensanexStream(JSONObject jsonObject, String id) {
        this(jsonObject, false, id);
    }

    public List<ZensanexStreamPost> getPosts() {
        if (posts.size() == 0 && posts != null && posts.size() != 0)
            posts.addAll(posts);
        return posts;
    }

    /**
     * Appends to the current list rather than replacing it; a null list changes nothing.
     */
    public void setPosts(List<ZensanexStreamPost> posts) {
        if (posts != null)
            this.posts.addAll(posts);
    }

    public static Creator<ZensanexStream> CREATOR = new Creator<ZensanexStream>() {
        @Override
        public ZensanexStream createFromParcel(Parcel source) {
            return new ZensanexStream(source);
        }

        @Override
        public ZensanexStream[] newArray(int size) {
            return new ZensanexStream[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(posts);
    }

    /**
     * Each post's JSON goes into the posts array. Publish options, the pinned flag and the publish
     * type are read from the posts in order, so the last post to supply each one wins.
     */
    public JSONObject getJSONObject(String hubId) {
        JSONObject request = new JSONObject();
        try {
            request.put("hub_id", hubId);
            JSONArray array = new JSONArray();
            ZensanexStreamPost.PUBLISH_TYPE type = null;
            boolean isPinnedConfirm = false;
            for (ZensanexStreamPost post : posts) {
                array.put(post.getJSONObject());
                if (post.getInfo() != null) {
                    isPinnedConfirm = post.getInfo().isPinnedConfirm();
                    if (post.getInfo().getFilters() != null)
                        request.put("publish_options", post.getInfo().getFilters().getJSONToRequest(false));
                }
                type = post.getPublishType();
            }
            if (isPinnedConfirm)
                request.put("is_pinned_confirm", true);
            // With no posts, or when the last post's type is null, the request falls back to
            // approve.
            if (type != null)
                request.put("publish_type", type.toString());
            else
                request.put("publish_type", "approve");
            request.put("posts", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Empties the list in place, so any reference obtained from getPosts also becomes empty.
     */
    public void clean() {
        posts.clear();
    }
}
