/*
 * Groups shipping rates under one label, parsed from a JSON object with a "rates" array. Selection
 * state lives on the rates: getSelectedRate finds the first flagged rate and deselectAllRates
 * clears them, which ShippingMethods.setRateSelected relies on. clone builds a deep copy whose
 * rates are cloned too, so changing selection on the copy leaves the original alone.
 */
package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class representing shipping method
 *
 */
public class ShippingMethod implements Serializable {

    private static final long serialVersionUID = 0L;

    private String label;
    private List<ShippingMethodRate> rates = new ArrayList<ShippingMethodRate>();

    public ShippingMethod() {

    }

    public ShippingMethod(ShippingMethod shippingMethod) {
        this.label = shippingMethod.getLabel();
        final List<ShippingMethodRate> shippingRates = shippingMethod.getRates();
        // Null entries in the source list are skipped, so the copy may hold fewer rates than the
        // original.
        for (ShippingMethodRate shippingMethodRate : shippingRates) {
            if (shippingMethodRate == null) {
                continue;
            }
            this.rates.add(shippingMethodRate.clone());
        }
    }

    public ShippingMethod(JSONObject jsonObject) {
        this.label = jsonObject.optString("label");
        final JSONArray ratesArray = jsonObject.optJSONArray("rates");
        if (ratesArray != null) {
            final int count = ratesArray.length();
            for (int i = 0; i < count; i++) {
                rates.add(new ShippingMethodRate(ratesArray.optJSONObject(i)));
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public List<ShippingMethodRate> getRates() {
        return rates;
    }

    public ShippingMethodRate getSelectedRate() {
        // Returns the first selected rate in list order, or null when none is selected; rates
        // parsed from JSON start unselected.
        for (ShippingMethodRate shippingMethodRate : rates) {
            if (shippingMethodRate == null) {
                continue;
            }
            if (shippingMethodRate.isSelected()) {
                return shippingMethodRate;
            }
        }
        return null;
    }
    public void deselectAllRates() {
        for (ShippingMethodRate shippingMethodRate : rates) {
            if (shippingMethodRate == null) {
                continue;
            }
            shippingMethodRate.setSelected(false);
        }
    }

    @Override
    public ShippingMethod clone() {
        return new ShippingMethod(this);
    }

}
