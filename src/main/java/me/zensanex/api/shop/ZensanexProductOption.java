package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product option such as size or colour: {"code","label","values":[<option value>]}. The value
 * the user picks is held here until the product goes to the cart, keyed by code.
 */
public class ZensanexProductOption implements Serializable {
    private static final long serialVersionUID = 0L;

    private String code;
    private String label;
    private List<ZensanexProductOptionValue> values = new ArrayList<>();
    private ZensanexProductOptionValue selectedValue;

    /**
     * Missing strings read as "". A new option has nothing selected.
     */
    public ZensanexProductOption(JSONObject jsonObject) {
        code = jsonObject.optString("code");
        label = jsonObject.optString("label");
        JSONArray valuesArray = jsonObject.optJSONArray("values");
        if (valuesArray != null) {
            for (int i = 0; i < valuesArray.length(); i++) {
                JSONObject value = valuesArray.optJSONObject(i);
                if (value != null) {
                    values.add(new ZensanexProductOptionValue(value));
                }
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public List<ZensanexProductOptionValue> getValues() {
        return values;
    }

    public ZensanexProductOptionValue getSelectedValue() {
        return selectedValue;
    }

    /**
     * Null clears the choice.
     */
    public void setSelectedValue(ZensanexProductOptionValue selectedValue) {
        this.selectedValue = selectedValue;
    }

    /**
     * Every option must be chosen before the product can be ordered.
     */
    public boolean isValid() {
        return selectedValue != null;
    }
}
