/*
 * Multi-select filter holding one option per entry of the JSON "values" array. All options are
 * sent with their checked state, and reset restores each option's initial state.
 */
package me.zensanex.api.post.filters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexPostFilterCheckbox extends ZensanexPostFilter {

    List<ZensanexPostFilterOptionValue> values = new ArrayList<>();

    public ZensanexPostFilterCheckbox(JSONObject jsonObject) {
        super(jsonObject);
        if(jsonObject.has("values")) {
            JSONArray values = jsonObject.optJSONArray("values");
            for(int i=0; i<values.length(); i++) {
                this.values.add(new ZensanexPostFilterOptionValue(values.optJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject getJSONForRequest(JSONObject post, boolean isForUsersCount) {
        JSONObject optionsCombined = new JSONObject();
        try {
            for(ZensanexPostFilterOptionValue value : values) {
                // Each option's value becomes a key, for example {"red": true, "blue": false}. A
                // later option with the same value overwrites an earlier one.
                optionsCombined.put(value.getValue(), value.isChecked());
            }

            // Written on every call, whatever isForUsersCount is.
            post.put(id, optionsCombined);
        } catch(JSONException ignored) {}

        return post;
    }

    @Override
    public void resetToDefaults() {
        for(ZensanexPostFilterOptionValue value: values) {
            value.resetToDefaults();
        }
    }

    public List<ZensanexPostFilterOptionValue> getValues() {
        return values;
    }
}
