/*
 * Parses a paginated JSON response, turning each result entry into a ZensanexCommunityTopic built
 * with false as its second argument.
 */
package me.zensanex.api.pagination;

import me.zensanex.api.community.ZensanexCommunityTopic;

import org.json.JSONObject;

public class TopicResponse extends PaginationResponse {
    public TopicResponse() {
        super();
    }

    public TopicResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected Object newObject(JSONObject json) {
        return new ZensanexCommunityTopic(json, false);
    }
}
