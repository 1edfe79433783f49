/*
 * Models one shop product parsed from JSON: descriptive text, images, prices keyed by price type,
 * selectable options, related products, a store id, a coin price and an optional badge. The JSON
 * constructor fills everything, and the two-argument form adds the owning Category's id and label.
 * Read-side helpers pick a display price, check options before ordering, build an order-request
 * JSON object with quantity 1, and fill an analytics property object. Three nested enums turn
 * loosely formatted type strings into constants, falling back to a default rather than failing.
 */
package me.zensanex.api.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.zensanex.core.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexProduct implements Serializable {
    private static final long serialVersionUID = 0L;

    private String productId;
    private String fullDescription;
    private String shortDescription;
    private String iconUrl;
    private String name;
    private List<String> imagesList = new ArrayList<>();
    private Map<PRICE_TYPE, String> prices = new HashMap<>();
    /**
     * Starts at 1 only for the no-argument constructor; the JSON constructor overwrites it, and
     * optInt yields 0 when min_sale_qty is absent.
     */
    private int minSaleQty = 1;
    private int ratingSummary;
    private int boosterDuration;
    private boolean inStock;
    private boolean hasGallery;
    private boolean hasOptions;
    private List<ZensanexProductOption> options = new ArrayList<>();
    private List<ZensanexProduct> relatedZensanexProducts = new ArrayList<>();
    private int categoryId;
    private String categoryName;
    private ENTITY_TYPE type = ENTITY_TYPE.UNKNOWN;
    private PRODUCT_TYPE productType;
    private String googlePlayId;
    private String SKU;
    private int coinsPrice;

    private ProductBadge badge;

    public ZensanexProduct() {
        productType = PRODUCT_TYPE.EMPTY;
    }

    /**
     * Missing string keys become empty strings and missing numbers become 0, because the optString
     * and optInt defaults are kept; flags are true only when the value is exactly 1.
     */
    public ZensanexProduct(JSONObject src){
        productType = PRODUCT_TYPE.EMPTY;
        Logger.i(ZensanexProduct.class.getSimpleName(), "JSON:" + src.toString());

        productId = src.optString("entity_id");
        fullDescription = src.optString("description");
        shortDescription = src.optString("short_description");
        iconUrl = src.optString("icon");
        name = src.optString("name");
        minSaleQty = src.optInt("min_sale_qty");
        ratingSummary = src.optInt("rating_summary");
        boosterDuration = src.optInt("booster_duration");
        googlePlayId = src.optString("google_play_product_id");
        SKU = src.optString("sku");

        inStock = src.optInt("in_stock") == 1;
        hasGallery = src.optInt("has_gallery") == 1;
        hasOptions = src.optInt("has_options") == 1;
        // Without this key coinsPrice stays 0, which makes isCoinsAvailable() false.
        if (src.has("coins_price"))
        coinsPrice = src.optInt("coins_price");
        if (src.has("images")) {
            JSONArray images = src.optJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                imagesList.add(images.optString(i));
            }
        }

        // Related products are parsed recursively with the single-argument constructor, so they
        // carry no category id or name.
        if (src.has("related_products")) {
            JSONArray itemsArray = src.optJSONArray("related_products");
            for (int i = 0, l = itemsArray.length(); i < l; i++) {
                JSONObject product = itemsArray.optJSONObject(i);
                relatedZensanexProducts.add(new ZensanexProduct(product));
            }
        }

        // Each price key is matched to a PRICE_TYPE and unknown keys are dropped:
        // {"regular":"$5.00","tier":"$4.00"} stores only REGULAR. Values stay as the server's
        // formatted strings.
        JSONObject pricesObj = src.optJSONObject("price");
        if (pricesObj != null) {
            Iterator<String> priceKeys = pricesObj.keys();

            while (priceKeys.hasNext()) {
                String key = priceKeys.next();
                PRICE_TYPE priceType = PRICE_TYPE.fromString(key);

                if (priceType != PRICE_TYPE.UNKNOWN) {
                    String price = pricesObj.optString(key);
                    prices.put(priceType, price);
                }
            }
        }

        JSONArray optionsArray = src.optJSONArray("options");
        if (optionsArray != null) {
            for (int i = 0; i < optionsArray.length(); i++) {
                options.add(new ZensanexProductOption(optionsArray.optJSONObject(i)));
            }
        }

        this.type = ENTITY_TYPE.fromString(src.optString("entity_type"));

        // Without a product_type key the type stays EMPTY; a key with an unknown value also maps
        // to EMPTY.
        if (src.has("product_type"))
            this.productType = PRODUCT_TYPE.fromString(src.optString("product_type"));

        if (src.has("badge")) {
            JSONObject b = src.optJSONObject("badge");
            // A badge key holding something other than an object leaves badge null, so hasBadge()
            // is false.
            if (b != null) {
                badge = new ProductBadge(b);
            }
        }

    }

    public boolean isCoinsAvailable() {
        return coinsPrice > 0;
    }

    public int getCoinsPrice() {
        return coinsPrice;
    }

    /**
     * The category's id string goes through Integer.valueOf, so an empty or non-numeric id throws
     * NumberFormatException; the label is copied as is.
     */
    public ZensanexProduct(JSONObject src, Category category){
        this(src);
        categoryId = Integer.valueOf(category.getCategoryId());
        categoryName = category.getLabel();
    }

    public String getProductId() {
        return productId;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public Map<PRICE_TYPE, String> getPrices() {
        return prices;
    }


    public PRODUCT_TYPE getProductType() {
        return productType;
    }

    /**
     * Picks the special price, then starting-at, then regular, and treats the exact string "$0.00"
     * as no price. With special "$0.00" and regular "$9.99", special wins and is blanked, so the
     * result is null without falling back to regular.
     */
    public String getSinglePrice(){
        String special = prices.get(PRICE_TYPE.SPECIAL);
        String startingAt = prices.get(PRICE_TYPE.STARTING_AT);
        String regular = prices.get(PRICE_TYPE.REGULAR);

        String  result = special != null? special :
                        startingAt != null? startingAt : regular;

        if (result != null && result.equals("$0.00")) {
            result = null;
        }
        return result;
    }

    public int getMinSaleQty() {
        return minSaleQty;
    }

    public int getRatingSummary() {
        return ratingSummary;
    }

    public boolean isInStock() {
        return inStock;
    }

    public boolean isGalleryAvailable() {
        return hasGallery;
    }

    public boolean isOptionsAvailable() {
        return hasOptions;
    }

    public ENTITY_TYPE getType() {
        return type;
    }

    public List<ZensanexProductOption> getOptions() {
        return options;
    }

    public void setOptions(List<ZensanexProductOption> options) {
        this.options = options;
    }

    /**
     * Always requests quantity 1 regardless of minSaleQty. An option is written under its own code
     * only when has_options was 1 and the option has a selected value. On a JSONException the
     * method returns null, so callers must check for it.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("product", productId);
            json.put("qty", 1);

            if (isOptionsAvailable()) {
                for (ZensanexProductOption opt : getOptions()) {
                    if (opt.getSelectedValue() != null) {
                        json.put(opt.getCode(), opt.getSelectedValue().getCode());
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    public List<ZensanexProduct> getRelatedZensanexProducts() {
        return relatedZensanexProducts;
    }

    public void setRelatedZensanexProducts(List<ZensanexProduct> zensanexProducts) {
        relatedZensanexProducts = zensanexProducts;
    }

    public boolean hasRelatedProducts(){
        return relatedZensanexProducts.size() > 0;
    }

    /**
     * False for an empty id or the literal "N/A".
     */
    public boolean hasGooglePlayId(){
        return googlePlayId.length() > 0 && !googlePlayId.equals("N/A");
    }

    public String getGooglePlayId() {
        return googlePlayId;
    }

    /**
     * An empty option list counts as valid. The loop visits every option even after one fails, and
     * any single invalid option makes the result false.
     */
    public boolean isValidToOrder(){
        boolean result = true;

        for (ZensanexProductOption o : options) {
            if (!o.isValid()) {
                result = false;
            }
        }

        return result;
    }

    public boolean hasBadge() {
        return badge != null;
    }

    public ProductBadge getBadge() {
        return badge;
    }

    /**
     * Fills the caller's object in place; when getSinglePrice() is null, org.json's put removes
     * the Price key instead of storing it.
     */
    public void convertToMixpanelProperties(JSONObject json) {
        if (json == null) json = new JSONObject();
        try {
            json.put("SKU", SKU);
            json.put("Product Name", this.name);
            json.put("Price", getSinglePrice());
            json.put("Coins Price",coinsPrice);
            json.put("Description", this.fullDescription);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<String> getImagesList() {
        return imagesList;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getBoosterDuration() {
        return boosterDuration;
    }

    public enum PRODUCT_TYPE {
        EMPTY (""),
        TICKET("ticket"),
        GOOD("good"),
        ACCELERATOR("accelerator");

        private final String type;


        PRODUCT_TYPE(String type){
            this.type = type;
        }

        /**
         * Matches constant names, not the lowercase strings held in type, after trimming and
         * upper-casing: " Ticket " gives TICKET, while blank or unknown text gives EMPTY.
         */
        public static PRODUCT_TYPE fromString(String type) {
            PRODUCT_TYPE result;

            if (type == null || type.trim().isEmpty()) {
                result = PRODUCT_TYPE.EMPTY;
            } else {
                try {
                    result = PRODUCT_TYPE.valueOf(type.trim().toUpperCase());
                } catch (IllegalArgumentException ex) {
                    result = PRODUCT_TYPE.EMPTY;
                }
            }

            return result;
        }

        /**
         * Returns the lowercase wire form, such as "accelerator"; EMPTY returns an empty string.
         */
        public String getType(){
            return type;
        }
    }

    public enum ENTITY_TYPE {
        SIMPLE,
        CONFIGURABLE,
        DOWNLOADABLE,
        GIFTCARD,
        GROUPED,
        BUNDLE,
        VIRTUAL,
        UNKNOWN;
        /**
         * Uses the same trim-and-upper-case matching, so "configurable" gives CONFIGURABLE and
         * blank or unknown text gives UNKNOWN.
         */
        public static ENTITY_TYPE fromString(String type) {
            ENTITY_TYPE result;

            if (type == null || type.trim().isEmpty()) {
                result = ENTITY_TYPE.UNKNOWN;
            } else {
                try {
                    result = ENTITY_TYPE.valueOf(type.trim().toUpperCase());
                } catch (IllegalArgumentException ex) {
                    result = ENTITY_TYPE.UNKNOWN;
                }
            }

            return result;
        }
    }

    public enum PRICE_TYPE {
        REGULAR,
        SPECIAL,
        STARTING_AT,
        UNKNOWN;

        /**
         * Applied to price object keys: "starting_at" matches STARTING_AT, and anything unmatched
         * becomes UNKNOWN, which the constructor discards.
         */
        public static PRICE_TYPE fromString(String type) {
            PRICE_TYPE result;

            if (type == null || type.trim().isEmpty()) {
                result = PRICE_TYPE.UNKNOWN;
            } else {
                try {
                    result = PRICE_TYPE.valueOf(type.trim().toUpperCase());
                } catch (IllegalArgumentException ex) {
                    result = PRICE_TYPE.UNKNOWN;
                }
            }

            return result;
        }
    }
}
