package me.zensanex.api.stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.shop.ZensanexProduct;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "store_updates" array of a store-update post: the shop products the post shows, in order.
 */
public class ZensanexStreamStoreUpdate implements Serializable {
    private static final long serialVersionUID = 0L;

    private List<ZensanexProduct> productList = new ArrayList<>();

    /**
     * Entries that are not objects are skipped. A null array gives an empty list.
     */
    public ZensanexStreamStoreUpdate(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject product = jsonArray.optJSONObject(i);
                if (product != null) {
                    productList.add(new ZensanexProduct(product));
                }
            }
        }
    }

    public List<ZensanexProduct> getProductList() {
        return productList;
    }
}
