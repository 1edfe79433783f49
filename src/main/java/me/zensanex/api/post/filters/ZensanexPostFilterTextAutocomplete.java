/*
 * Free-text filter whose chosen suggestion is stored as a raw JSON object.
 */
package me.zensanex.api.post.filters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexPostFilterTextAutocomplete extends ZensanexPostFilter {

    private String url;
    private String queryParam;
    private JSONObject value;

    public ZensanexPostFilterTextAutocomplete(JSONObject filter) {
        super(filter);
        // url and queryParam are only stored here and handed to callers through the getters.
        url = filter.optString("url");
        queryParam = filter.optString("query_param");
    }

    @Override
    public JSONObject getJSONForRequest(JSONObject post, boolean isForUsersCount) {
        try {
            // The id key is always written, holding an empty array when no value is chosen or a
            // one-element array otherwise.
            JSONArray array = new JSONArray();
            if(value != null)
                array.put(value);
            post.put(id, array);
        } catch(JSONException ignored) {}

        return post;
    }

    @Override
    public void resetToDefaults() {
        this.value = null;
    }

    public String getUrl() {
        return url;
    }

    public String getQueryParam() {
        return queryParam;
    }

    public void setValue(JSONObject value) {
        this.value = value;
    }

    /**
     * Reads the stored object as a location suggestion and returns its joined display text, or
     * null when nothing is chosen.
     */
    public String getFormattedValue() {
        if(value != null) {
            ZensanexPostLocationSuggested suggested = new ZensanexPostLocationSuggested(value);
            return suggested.toString();
        } else
            return null;
    }

}
