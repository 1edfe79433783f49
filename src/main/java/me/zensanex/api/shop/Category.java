/*
 * Parses a shop category reply into its id, label, icon, type and the products it contains, with
 * each product linked back to the category. Category types come from trimmed, case-insensitive
 * strings, with UNKNOWN for anything missing or unrecognized.
 */
package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category implements Serializable {
    private static final long serialVersionUID = 0;
    private String categoryId;
    private boolean hasMoreItems;
    private String iconUrl;
    private String label;
    private CATEGORY_TYPE categoryType = CATEGORY_TYPE.UNKNOWN;
    private List<ZensanexProduct> zensanexProducts = new ArrayList<>();


    public Category() {
    }

    /**
     * categoryId and label are assigned before the products are parsed because each product copies
     * them from this category in its constructor. A category_id that Integer.valueOf cannot parse,
     * such as an empty string, makes that constructor throw NumberFormatException.
     */
    public Category(JSONObject json) {
        categoryId = json.optString("category_id");
        // Only the number 1 counts as true; a missing key or any other value gives false.
        hasMoreItems = json.optInt("has_more_items") == 1;
        iconUrl = json.optString("icon");
        label = json.optString("label");
        categoryType = CATEGORY_TYPE.fromString(json.optString("category_type"));

        JSONArray productsList = json.optJSONArray("products");
        if (productsList != null) {
            for (int i = 0, l = productsList.length(); i < l; i++) {
                ZensanexProduct product = new ZensanexProduct(productsList.optJSONObject(i), this);
                zensanexProducts.add(product);
            }
        }
    }

    /**
     * Uses no instance state: TICKET maps to TICKETS, GOOD to GOODS, ACCELERATOR to ACCELERATORS,
     * and EMPTY or anything else to UNKNOWN.
     */
    public CATEGORY_TYPE getCategoryTypeByProductType(ZensanexProduct.PRODUCT_TYPE pt) {
        CATEGORY_TYPE result;

        switch (pt) {
            case TICKET:
                result = CATEGORY_TYPE.TICKETS;
                break;
            case GOOD:
                result = CATEGORY_TYPE.GOODS;
                break;
            case ACCELERATOR:
                result = CATEGORY_TYPE.ACCELERATORS;
                break;
            case EMPTY:
            default:
                result = CATEGORY_TYPE.UNKNOWN;

        }

        return result;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isMoreItemsAvailable() {
        return hasMoreItems;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public CATEGORY_TYPE getCategoryType() {
        return categoryType;
    }

    public List<ZensanexProduct> getZensanexProducts() {
        return zensanexProducts;
    }

    public void setZensanexProducts(List<ZensanexProduct> zensanexProducts) {
        this.zensanexProducts = zensanexProducts;
    }

    public void setCategoryType(CATEGORY_TYPE categoryType) {
        this.categoryType = categoryType;
    }

    public enum CATEGORY_TYPE {
        TICKETS,
        ACCELERATORS,
        GOODS,
        UNKNOWN;

        /**
         * Trims and upper-cases the input before matching constant names, so " goods " gives
         * GOODS. Null, blank or unmatched text such as "toys" gives UNKNOWN instead of letting
         * valueOf's IllegalArgumentException escape.
         */
        public static CATEGORY_TYPE fromString(String type) {
            CATEGORY_TYPE result;

            if (type == null || type.trim().isEmpty()) {
                result = CATEGORY_TYPE.UNKNOWN;
            } else {
                try {
                    result = CATEGORY_TYPE.valueOf(type.trim().toUpperCase());
                } catch (IllegalArgumentException ex) {
                    result = CATEGORY_TYPE.UNKNOWN;
                }
            }

            return result;
        }
    }
}
