/*
 * Parses a JSON list of filter fields into typed filter objects and turns their current state back
 * into one request JSON. The constructor picks a subclass by each field's "type"; getJSONToRequest
 * then has every filter write its own keys into a single shared object.
 */
package me.zensanex.api.post;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.post.filters.ZensanexPostFilter;
import me.zensanex.api.post.filters.ZensanexPostFilterCheckbox;
import me.zensanex.api.post.filters.ZensanexPostFilterRadio;
import me.zensanex.api.post.filters.ZensanexPostFilterRange;
import me.zensanex.api.post.filters.ZensanexPostFilterTextAutocomplete;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexPostFilters {

    private List<ZensanexPostFilter> items = new ArrayList<>();

    public ZensanexPostFilters() {

    }

    /**
     * Without a "fields" key the list stays empty. Each entry's "type" is compared with the
     * toString() of a FIELD_TYPE value; an entry whose type matches none of the four is skipped.
     */
    public ZensanexPostFilters(JSONObject jsonObject) {
        if(jsonObject.has("fields")) {
            JSONArray items = jsonObject.optJSONArray("fields");
            for(int i = 0;i < items.length();i++) {
                String currentType = items.optJSONObject(i).optString("type");
                if(currentType.equals(ZensanexPostFilter.FIELD_TYPE.CHECKBOX.toString())) {
                    this.items.add(new ZensanexPostFilterCheckbox(items.optJSONObject(i)));
                } else if(currentType.equals(ZensanexPostFilter.FIELD_TYPE.RADIO.toString())) {
                    this.items.add(new ZensanexPostFilterRadio(items.optJSONObject(i)));
                } else if(currentType.equals(ZensanexPostFilter.FIELD_TYPE.RANGE.toString())) {
                    this.items.add(new ZensanexPostFilterRange(items.optJSONObject(i)));
                } else if(currentType.equals(ZensanexPostFilter.FIELD_TYPE.TEXTAUTOCOMPLETE.toString())) {
                    this.items.add(new ZensanexPostFilterTextAutocomplete(items.optJSONObject(i)));
                }
            }
        }
    }

    public List<ZensanexPostFilter> getItems() {
        return items;
    }

    public void resetToDefaults() {
        for(ZensanexPostFilter item : items) {
            item.resetToDefaults();
        }
    }

    /**
     * All filters write into the same object in list order, so if two filters use the same key the
     * later one's value remains.
     */
    public JSONObject getJSONToRequest(boolean forUsersCount) {
        JSONObject jsonRequest =  new JSONObject();
        for(ZensanexPostFilter item : items) {
            item.getJSONForRequest(jsonRequest, forUsersCount);
        }
        return jsonRequest;
    }

}
