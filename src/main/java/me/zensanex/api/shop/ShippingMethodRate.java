/*
 * Holds one shipping rate parsed from JSON, plus a selection flag that is not read from JSON and
 * so starts false. The copy constructor, used by clone, copies every field including the flag, and
 * toJSONObject emits the code under "shipping_method".
 */
package me.zensanex.api.shop;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing shipping method rate
 *
 */
public class ShippingMethodRate implements Serializable {

    private static final long serialVersionUID = 0L;

    private String label;
    private String code;
    private String formattedPrice;
    private String price;
    /**
     * ShippingMethods.setRateSelected clears this flag on every rate of every method and then sets
     * it on the chosen one.
     */
    private boolean isSelected;
    private String errorMessage;

    public ShippingMethodRate() {

    }

    public ShippingMethodRate(JSONObject jsonObject) {
        this.label = jsonObject.optString("label");
        this.code = jsonObject.optString("code");
        // Reads the "formated_price" spelling only, unlike OrderValue, which tries
        // "formatted_value" first.
        this.formattedPrice = jsonObject.optString("formated_price");
        this.price = jsonObject.optString("price");
        this.errorMessage = jsonObject.optString("error_message");
    }

    /**
     * Strings are shared rather than duplicated, which is harmless because String is immutable.
     */
    public ShippingMethodRate(ShippingMethodRate shippingMethodRate) {
        this.label = shippingMethodRate.getLabel();
        this.code = shippingMethodRate.getCode();
        this.formattedPrice = shippingMethodRate.getFormattedPrice();
        this.price = shippingMethodRate.getPrice();
        this.isSelected = shippingMethodRate.isSelected();
        this.errorMessage = shippingMethodRate.getErrorMessage();
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getPrice() {
        return price;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public JSONObject toJSONObject() {
        final JSONObject jsonObject = new JSONObject();
        try {
            // Produces {"shipping_method": code}; a JSONException is swallowed and the object is
            // returned as it stands.
            jsonObject.put("shipping_method", code);
        } catch (final JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public ShippingMethodRate clone() {
        return new ShippingMethodRate(this);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
