/*
 * One selectable option of a checkbox or radio filter, tracking the current checked state
 * alongside the state it was parsed with.
 */
package me.zensanex.api.post.filters;

import org.json.JSONObject;

public class ZensanexPostFilterOptionValue {

    private String id, value, label;
    private boolean checked;
    private boolean checkedDefault;

    public ZensanexPostFilterOptionValue(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        value = jsonObject.optString("value");
        label = jsonObject.optString("label");
        // Both flags come from the same "checked" key, defaulting to false, so resetToDefaults
        // returns to exactly the parsed state.
        checked = jsonObject.optBoolean("checked");
        checkedDefault = jsonObject.optBoolean("checked");
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void resetToDefaults() {
        this.checked = this.checkedDefault;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
