package me.zensanex.api.pagination;

import java.util.Collections;
import java.util.Comparator;

import me.zensanex.api.community.ZensanexCommunityPostReplies;

import org.json.JSONObject;

public class MessageResponse extends PaginationResponse {
    public MessageResponse() {
        super();
    }

    public MessageResponse(final JSONObject response) {
        super(response);
    }

    @Override
    protected Object newObject(JSONObject json) {
        return new ZensanexCommunityPostReplies(json);
    }

    @Override
    protected void sort() {
        // Oldest first by publish date. The cast holds because newObject here only creates
        // ZensanexCommunityPostReplies.
        Collections.sort(items, new Comparator<ZensanexCommunityPostReplies>() {
            @Override
            public int compare(ZensanexCommunityPostReplies lhs, ZensanexCommunityPostReplies rhs) {
                return lhs.getPublishDate().compareTo(rhs.getPublishDate());
            }
        });
    }

    // Newly loaded pages are placed before the items already held
    @Override
    public void appendResponse(PaginationResponse response) {
        if (response != null) {
            // No re-sort follows, so the merged list stays in date order only if each new page is
            // older than the items held.
            items.addAll(0, response.items);
            last = response.last;
            count = response.count;
        }
    }
}
