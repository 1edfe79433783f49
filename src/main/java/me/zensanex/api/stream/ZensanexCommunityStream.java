/*
 * A stream of a community's posts that also keeps the server's "last" marker, turning a literal
 * "null" value into an empty string. The list constructor starts the marker empty.
 */
package me.zensanex.api.stream;

import java.util.List;

import org.json.JSONObject;

public class ZensanexCommunityStream extends ZensanexStream {
    protected String last;

    public ZensanexCommunityStream(String hubId, List<ZensanexStreamPost> posts) {
        this.last = "";
        this.id = hubId;
        this.setPosts(posts);
    }

    public ZensanexCommunityStream(JSONObject data, String hubCommunityId) {
        super(data, true, hubCommunityId);
        last = data.optString("last");
        if (last.equals("null"))
            last = "";
    }

    public String getLastData() {
        return last;
    }

}
