/*
 * Holds the shipping methods from the "shipping_methods" JSON array and manages which single rate
 * is selected across all of them. setRateSelected clears every rate in every method before
 * flagging the given one, and getSelectedMethod then finds the first method holding a selected
 * rate. convertToMixpanelProperties reports that method's label, and clone makes a deep copy
 * through the copy constructor.
 */
package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing shipping methods
 *
 */
public class ShippingMethods implements Serializable {

    private static final long serialVersionUID = 0L;

    private List<ShippingMethod> methods = new ArrayList<ShippingMethod>();

    public ShippingMethods() {

    }

    public ShippingMethods(ShippingMethods shippingMethods) {
        final List<ShippingMethod> methodsList = shippingMethods.getMethods();
        for (ShippingMethod shippingMethod : methodsList) {
            if (shippingMethod == null) {
                continue;
            }
            this.methods.add(shippingMethod.clone());
        }
    }

    public ShippingMethods(JSONObject jsonObject) {
        final JSONArray methodsArray = jsonObject.optJSONArray("shipping_methods");
        if (methodsArray != null) {
            final int count = methodsArray.length();
            for (int i = 0; i < count; i++) {
                methods.add(new ShippingMethod(methodsArray.optJSONObject(i)));
            }
        }
    }

    public List<ShippingMethod> getMethods() {
        return methods;
    }
    public ShippingMethod getSelectedMethod() {
        // Scans in list order and returns the first method whose getSelectedRate is non-null, or
        // null if no rate is selected.
        for (ShippingMethod shippingMethod : methods) {
            if (shippingMethod == null) {
                continue;
            }
            if (shippingMethod.getSelectedRate() != null) {
                return shippingMethod;
            }
        }
        return null;
    }

    public void setRateSelected(final ShippingMethodRate rate) {
        for (ShippingMethod shippingMethod : methods) {
            if (shippingMethod == null) {
                continue;
            }
            // Clearing every rate first keeps at most one selected when the given rate belongs to
            // this list; the rate is flagged directly without checking membership, and a null rate
            // leaves everything deselected.
            shippingMethod.deselectAllRates();
        }
        if (rate != null) {
            rate.setSelected(true);
        }
    }

    @Override
    public ShippingMethods clone() {
        return new ShippingMethods(this);
    }

    public void convertToMixpanelProperties(final JSONObject json) {
        final JSONObject payload = json == null ? new JSONObject() : json;

        try {
            final ShippingMethod method = getSelectedMethod();
            // No key is written when no rate is selected.
            if (method != null) {
                payload.put("Shipping Method Name", method.getLabel());
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
