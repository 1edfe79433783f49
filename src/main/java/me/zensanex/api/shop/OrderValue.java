/*
 * Holds one checkout amount parsed from JSON: its title, numeric value and display string.
 */
package me.zensanex.api.shop;

import java.io.Serializable;

import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

/**
 * Class representing order value information on the checkout page
 *
 */
public class OrderValue implements Serializable {

    private static final long serialVersionUID = 0L;

    private String title;
    private Double value;
    private String formattedValue;

    public OrderValue() {

    }

    public OrderValue(JSONObject jsonOrderValueObject) {
        formattedValue = jsonOrderValueObject.optString("formatted_value");
        // Tries the "formated_value" spelling when Utils.isEmpty reports the "formatted_value"
        // result empty; optString returns an empty string for a missing key.
        if (Utils.isEmpty(formattedValue)) {
            formattedValue = jsonOrderValueObject.optString("formated_value");
        }
        // optDouble yields NaN, not null, when "value" is missing or not numeric, so getValue is
        // null only after the no-argument constructor.
        value = jsonOrderValueObject.optDouble("value");
        title = jsonOrderValueObject.optString("title");
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public Double getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

}
