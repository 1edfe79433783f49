/*
 * Parses one page of a JSON listing into items through the subclass's newObject and keeps the last
 * cursor and total count. appendResponse merges later pages, and areMoreItemsAvailable compares
 * the items held against count.
 */
package me.zensanex.api.pagination;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PaginationResponse {
    public List items = null;
    public String last = null;
    public int count = 0;

    public PaginationResponse() {
        items = new ArrayList();
        last = null;
        count = 0;
    }

    public PaginationResponse(final JSONObject response) {
        this();
        last = response.optString("last");
        count = response.optInt("count");
        JSONArray result = response.optJSONArray("result");
        if (result != null) {
            for (int i = 0; i < result.length(); i++) {
                // Entries for which newObject returns null are skipped, so items can be shorter
                // than result.
                Object data = newObject(result.optJSONObject(i));
                if (data != null)
                    items.add(data);
            }
        }
        // Runs from the superclass constructor before any subclass constructor body, so overrides
        // see only what this constructor has set.
        sort();
    }

    protected abstract Object newObject(final JSONObject json);

    protected void sort() {

    }

    /**
     * With count 20 and 15 items held this gives true; a count of 0 always gives false.
     */
    public boolean areMoreItemsAvailable() {
        return items.size() < count;
    }

    public void appendResponse(PaginationResponse response) {
        if (response != null) {
            items.addAll(response.items);
            last = response.last;
            count = response.count;
        }
    }

    public void clear() {
        items.clear();
        last = null;
        count = 0;
    }

    @Override
    public String toString() {
        return "PaginationResponse{" +
                "items=" + items +
                ", last='" + last + '\'' +
                ", count=" + count +
                '}';
    }
}
