package me.zensanex.core.billing.util;

import org.json.JSONObject;

/**
 * A Google Play product's store details, as the billing service describes it.
 */
public class SkuDetails {
    private String price;

    public SkuDetails(JSONObject json) {
        price = json.optString("price");
    }

    /**
     * The formatted price, currency included.
     */
    public String getPrice() {
        return price;
    }
}
