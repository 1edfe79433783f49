/*
 * Numeric range filter that remembers the parsed bounds and the user's current bounds, and sends a
 * min/max pair under its id.
 */
package me.zensanex.api.post.filters;

import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexPostFilterRange extends ZensanexPostFilter {

    private int fromInitial, toInitial;
    private int fromValue, toValue;

    public ZensanexPostFilterRange(JSONObject filter) {
        super(filter);
        // Missing "from" or "to" keys default to 0, and the current values start equal to them.
        this.fromInitial = filter.optInt("from");
        this.fromValue = this.fromInitial;
        this.toInitial = filter.optInt("to");
        this.toValue = this.toInitial;
    }

    @Override
    public JSONObject getJSONForRequest(JSONObject post, boolean isForUsersCount) {
        // Output is skipped when both bounds are untouched, unless isForUsersCount forces it. For
        // example, with initial bounds 18 and 65 and fromValue set to 21, the result is {"min":
        // 21, "max": 65}.
        if(fromInitial != fromValue || toInitial != toValue || isForUsersCount) {
            JSONObject operands = new JSONObject();
            try {
                operands.put("min", fromValue);
                operands.put("max", toValue);

                post.put(id, operands);
            } catch (JSONException ignored) {}
        }

        return post;
    }

    @Override
    public void resetToDefaults() {
        this.fromValue = this.fromInitial;
        this.toValue = this.toInitial;
    }

    public int getFromInitial() {
        return fromInitial;
    }

    public int getToInitial() {
        return toInitial;
    }

    public int getFromValue() {
        return fromValue;
    }

    public int getToValue() {
        return toValue;
    }

    public void setFromValue(int fromValue) {
        this.fromValue = fromValue;
    }

    public void setToValue(int toValue) {
        this.toValue = toValue;
    }
}
