package me.zensanex.api.forms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One option of a SelectField: the label shown to the user, the value sent to the server, and an
 * optional nested option list (a country's regions, for example).
 */
public class SelectFieldValue implements Cloneable, Serializable {
    private static final long serialVersionUID = 0L;

    private String label;
    private String value;
    private List<SelectFieldValue> values = new ArrayList<SelectFieldValue>();

    /**
     * Reads "label", "value" and the nested "values" array. Missing strings become "", and a
     * missing array leaves the nested list empty.
     */
    public SelectFieldValue(JSONObject jsonObject) {
        label = jsonObject.optString("label");
        value = jsonObject.optString("value");
        JSONArray jsonArray = jsonObject.optJSONArray("values");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if (item != null) {
                    values.add(new SelectFieldValue(item));
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public List<SelectFieldValue> getValues() {
        return values;
    }

    /**
     * Deep copy: the nested options are cloned too, so a copied form never shares options with
     * its source.
     */
    @Override
    public SelectFieldValue clone() {
        try {
            SelectFieldValue copy = (SelectFieldValue) super.clone();
            copy.values = new ArrayList<SelectFieldValue>();
            for (SelectFieldValue nested : values) {
                copy.values.add(nested.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Options are identified by their value, so a cloned selection is still found in a cloned
     * option list (SelectField.getSelectedValuePosition).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SelectFieldValue that = (SelectFieldValue) o;
        return value == null ? that.value == null : value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
