/*
 * Parses one order line item from JSON: identity, name, icon and quantity are read directly, while
 * the "price" and "subtotal" objects are turned into maps keyed by ZensanexProduct.PRICE_TYPE.
 * OrderInfo builds one of these for each element of its "products" array.
 */
package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.zensanex.api.shop.ZensanexProduct.PRICE_TYPE;

import org.json.JSONObject;

public class OrderProduct implements Serializable {

    private static final long serialVersionUID = 0L;

    private String id, name, itemId, iconUrl;
    /**
     * Holds only keys that PRICE_TYPE.fromString resolves to a type other than UNKNOWN; values
     * stay as the raw strings from JSON.
     */
    private Map<PRICE_TYPE, String> prices = new HashMap<>();
    private Map<PRICE_TYPE, String> subtotals = new HashMap<>();
    private int qty;

    public OrderProduct() {
    }

    public OrderProduct(JSONObject jsonObject) {
        this.id = jsonObject.optString("entity_id");
        this.name = jsonObject.optString("name");
        this.itemId = jsonObject.optString("item_id");
        this.iconUrl = jsonObject.optString("icon");
        // optInt gives 0 when "qty" is missing or not numeric.
        this.qty = jsonObject.optInt("qty");
        JSONObject pricesObject = jsonObject.optJSONObject("price");
        if (pricesObject != null) {
            Iterator<String> keys = pricesObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys resolving to UNKNOWN are dropped; if two keys resolve to the same type,
                // whichever the iterator visits last wins, and JSONObject does not fix key order.
                PRICE_TYPE type = PRICE_TYPE.fromString(key);
                if (type != PRICE_TYPE.UNKNOWN) {
                    prices.put(type, pricesObject.optString(key));
                }
            }
        }

        // Same filtering as for prices, applied to the per-line subtotals.
        JSONObject subtotalsObject = jsonObject.optJSONObject("subtotal");
        if (subtotalsObject != null) {
            Iterator<String> keys = subtotalsObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                PRICE_TYPE type = PRICE_TYPE.fromString(key);
                if (type != PRICE_TYPE.UNKNOWN) {
                    subtotals.put(type, subtotalsObject.optString(key));
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getItemId() {
        return itemId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getQty() {
        return qty;
    }

    public Map<PRICE_TYPE, String> getPrices() {
        return prices;
    }

    public Map<PRICE_TYPE, String> getSubtotals() {
        return subtotals;
    }
}
