/*
 * Builds a checkout order summary from a JSON object: each element of the "products" array becomes
 * an OrderProduct, entries under "totals" become OrderValue amounts, and "shedule" is kept as
 * text. All parsing happens in the JSON constructor, and afterwards the object is only read
 * through getters. convertToMixpanelProperties copies the grand total's number into an analytics
 * JSON payload.
 */
package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing order total information on the checkout page
 *
 */
public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * Left null when "totals" is absent or carries neither grand-total key; the other OrderValue
     * fields are likewise null when their own key is missing.
     */
    private OrderValue grandTotal;
    private OrderValue grandTotalExclTax;
    private OrderValue subtotal;
    private OrderValue shipping;
    private OrderValue tax;
    private String orderShedule;
    /**
     * Initialised here so getProducts returns an empty list rather than null when the JSON has no
     * "products" array.
     */
    private List<OrderProduct> products = new ArrayList<OrderProduct>();

    public OrderInfo() {

    }

    public OrderInfo(JSONObject jsonOrderObject) {
        final JSONArray productsArr = jsonOrderObject.optJSONArray("products");
        if (productsArr != null) {
            final int count = productsArr.length();
            for (int i = 0; i < count; i++) {
                products.add(new OrderProduct(productsArr.optJSONObject(i)));
            }
        }

        final JSONObject jsonObject = jsonOrderObject.optJSONObject("totals");

        if (jsonObject != null) {
            // grand_total takes priority over grand_total_incl_tax: if both keys exist, only
            // grand_total is read, and the second key serves purely as a fallback.
            if (jsonObject.has("grand_total")) {
                grandTotal = new OrderValue(jsonObject.optJSONObject("grand_total"));
            } else if (jsonObject.has("grand_total_incl_tax")) {
                grandTotal = new OrderValue(jsonObject.optJSONObject("grand_total_incl_tax"));
            }

            if (jsonObject.has("grand_total_excl_tax")) {
                grandTotalExclTax = new OrderValue(jsonObject.optJSONObject("grand_total_excl_tax"));
            }

            if (jsonObject.has("subtotal")) {
                subtotal = new OrderValue(jsonObject.optJSONObject("subtotal"));
            }

            if (jsonObject.has("shipping")) {
                shipping = new OrderValue(jsonObject.optJSONObject("shipping"));
            }

            if (jsonObject.has("tax")) {
                tax = new OrderValue(jsonObject.optJSONObject("tax"));
            }
        }
        // optString yields an empty string, not null, when "shedule" is missing.
        orderShedule = jsonOrderObject.optString("shedule");
    }

    public List<OrderProduct> getProducts() {
        return products;
    }

    public OrderValue getGrandTotal() {
        return grandTotal;
    }

    public OrderValue getGrandTotalExclTax() {
        return grandTotalExclTax;
    }

    public OrderValue getSubtotal() {
        return subtotal;
    }

    public OrderValue getShipping() {
        return shipping;
    }

    public String getOrderShedule() {
        return orderShedule;
    }

    public OrderValue getTax() {
        return tax;
    }

    /**
     * Only grandTotal's numeric value is written, and it is stored under a display-style key.
     */
    public void convertToMixpanelProperties(final JSONObject json) {
        final JSONObject payload = json == null ? new JSONObject() : json;
        try {
            // With org.json, putting a null value removes the key, so a missing grand total leaves
            // "Order total price" absent rather than written as null.
            payload.put("Order total price", grandTotal == null ? null : grandTotal.getValue());
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
