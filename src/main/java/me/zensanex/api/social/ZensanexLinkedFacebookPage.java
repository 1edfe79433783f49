package me.zensanex.api.social;

import org.json.JSONObject;

/**
 * A Facebook page managed by a linked Facebook account: {"id","name","cover_url"}. A post can be
 * shared to the page instead of the account's own timeline.
 */
public class ZensanexLinkedFacebookPage {

    private Long pageId;
    private String pageName;
    private String pageCoverUrl;

    /**
     * The id may arrive as a number or as a numeric string; anything else reads as 0.
     */
    public ZensanexLinkedFacebookPage(JSONObject jsonObject) {
        pageId = jsonObject.optLong("id");
        pageName = jsonObject.optString("name");
        pageCoverUrl = jsonObject.optString("cover_url");
    }

    public Long getPageId() {
        return pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageCoverUrl() {
        return pageCoverUrl;
    }
}
