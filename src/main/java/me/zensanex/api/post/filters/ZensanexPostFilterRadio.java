/*
 * Single-choice filter over the same option objects as the checkbox filter. Only the value of a
 * checked option is sent.
 */
package me.zensanex.api.post.filters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexPostFilterRadio extends ZensanexPostFilter {

    List<ZensanexPostFilterOptionValue> values = new ArrayList<>();

    public ZensanexPostFilterRadio(JSONObject jsonObject) {
        super(jsonObject);
        if(jsonObject.has("values")) {
            JSONArray values = jsonObject.optJSONArray("values");
            for(int i=0; i<values.length(); i++) {
                this.values.add(new ZensanexPostFilterOptionValue(values.optJSONObject(i)));
            }
        }
    }

    public List<ZensanexPostFilterOptionValue> getValues() {
        return values;
    }

    @Override
    public void resetToDefaults() {
        for(ZensanexPostFilterOptionValue value : values) {
            value.resetToDefaults();
        }
    }

    @Override
    public JSONObject getJSONForRequest(JSONObject post, boolean isForUsersCount) {
        try {
            // If several options are checked, the last one in list order wins. If none is checked,
            // id is not written and post comes back unchanged.
            for(ZensanexPostFilterOptionValue value : values) {
                if(value.isChecked()) {
                    post.put(id, value.getValue());
                }
            }
        } catch(JSONException e) {}

        return post;
    }
}
