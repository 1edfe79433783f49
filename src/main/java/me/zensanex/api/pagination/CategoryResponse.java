/*
 * Parses a paginated JSON response, turning each result entry into a ZensanexCommunityCategory of
 * type COMMUNITY_CATEGORY, with the base class's ordering and appending.
 */
package me.zensanex.api.pagination;

import me.zensanex.api.community.ZensanexCommunityCategory;

import org.json.JSONObject;

public class CategoryResponse extends PaginationResponse {
    public CategoryResponse() {
        super();
    }

    public CategoryResponse(JSONObject response) {
        super(response);
    }

    @Override
    protected Object newObject(JSONObject json) {
        return new ZensanexCommunityCategory(json, ZensanexCommunityCategory.CategoryType.COMMUNITY_CATEGORY);
    }
}
