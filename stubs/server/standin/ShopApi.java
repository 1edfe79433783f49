package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Part of the stand-in server: a hub's store and its checkout, over the data
 * file's "store_categories", "products" (Product shape plus "hub_id" and "related_ids"),
 * "address_form", "shipping_methods" (rates with a numeric "price" and the "countries" they
 * serve) and "payment_methods". Each account's checkout (Store.quotes) holds the cart, the
 * addresses, the shipping rate and the payment choice; placing it makes an order (Store.orders)
 * and takes the coins of a coin payment. A card payment needs a token from the card service,
 * which cannot charge a card here: every token is refused and no order is made. An accelerator
 * bought in Google Play cannot be verified here, so none is activated.
 */
public class ShopApi {

    private static final String STRIPE = "cryozonic_stripe";
    private final Store store;

    ShopApi(StandInServer server) {
        this.store = server.store;
        server.route("GET", "front/store/catalog", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return catalog(call);
            }
        });
        server.route("GET", "front/store/product", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                JSONObject product = product(call.param("hub_id"), call.param("product_id"));
                JSONObject result = shown(product);
                JSONArray related = new JSONArray();
                JSONArray ids = product.optJSONArray("related_ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    related.put(shown(product(call.param("hub_id"), ids.optString(i))));
                }
                return new JSONObject().put("product", result.put("related_products", related));
            }
        });
        server.route("POST", "front/store/cart", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return cart(call);
            }
        });
        server.route("GET", "front/store/address_form", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                return new JSONObject().put("form", store.data.getJSONObject("address_form"));
            }
        });
        server.route("POST", "front/store/billing_address", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return address(call, true);
            }
        });
        server.route("POST", "front/store/shipping_address", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return address(call, false);
            }
        });
        server.route("GET", "front/store/shipping_method", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return new JSONObject().put("shipping_methods", shippingMethods(quote(call)));
            }
        });
        server.route("POST", "front/store/shipping_method", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                JSONObject quote = quote(call);
                if (rate(quote, call.param("shipping_method")) == null) {
                    throw Reply.fail(400, 400, "This shipping method is not available for your address.");
                }
                quote.put("shipping_method", call.param("shipping_method"));
                return status("success");
            }
        });
        server.route("GET", "front/store/payment_method", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                quote(call);
                return new JSONObject().put("payment_methods", store.data.getJSONArray("payment_methods"));
            }
        });
        server.route("POST", "front/store/payment_method", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return payment(call);
            }
        });
        server.route("GET", "front/store/order", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return new JSONObject().put("order", order(quote(call)));
            }
        });
        server.route("POST", "front/store/order", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return place(call);
            }
        });
        server.route("GET", "front/store/booster", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                return new JSONObject().put("is_active", call.user().optLong("booster_until") > System.currentTimeMillis());
            }
        });
        server.route("POST", "front/store/booster", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                call.user();
                // The request body is never read, so every purchase gets this error, and nothing
                // in the stub sets booster_until. The GET route therefore reports an accelerator
                // as active only when the data file already gives the account a future
                // booster_until, whereas a server that could verify the Google Play purchase would
                // activate one.
                return new JSONObject().put("messages", new JSONObject().put("status", "error")
                        .put("text", "This Google Play purchase could not be verified, so no accelerator was activated."));
            }
        });
    }

    private Object catalog(Call call) throws JSONException {
        call.user();
        String hubId = call.param("hub_id");
        JSONObject hub = store.hub(hubId);
        if (hub == null || !hub.optBoolean("magento_store_active")) {
            throw Reply.fail(404, 404, "This hub has no store.");
        }
        JSONArray categories = new JSONArray();
        JSONArray seed = store.data.getJSONArray("store_categories");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject category = seed.getJSONObject(i);
            if (!hubId.equals(category.optString("hub_id"))) {
                continue;
            }
            JSONObject shown = new JSONObject(category.toString());
            JSONArray ids = (JSONArray) shown.remove("product_ids");
            JSONArray products = new JSONArray();
            for (int j = 0; ids != null && j < ids.length(); j++) {
                products.put(shown(product(hubId, ids.optString(j))));
            }
            categories.put(shown.put("products", products).put("has_more_items", 0));
        }
        return new JSONObject().put("categories", categories);
    }

    /** A new cart of the products sent; each must be in stock and have every option chosen from its values. */
    private Object cart(Call call) throws JSONException {
        JSONObject user = call.user();
        String hubId = call.param("hub_id");
        JSONArray items = call.body.optJSONArray("products");
        if (items == null || items.length() == 0) {
            throw Reply.fail(400, 400, "The cart is empty.");
        }
        JSONArray cart = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = product(hubId, item.optString("product"));
            if (product.optInt("in_stock") != 1) {
                throw Reply.fail(400, 400, product.optString("name") + " is out of stock.");
            }
            JSONObject chosen = new JSONObject();
            JSONArray options = product.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) {
                JSONObject option = options.getJSONObject(j);
                String value = item.optString(option.optString("code"), null);
                JSONObject picked = valueWithCode(option.optJSONArray("values"), value);
                if (picked == null) {
                    throw Reply.fail(400, 400, "Please choose the " + option.optString("label").toLowerCase(Locale.US) + ".");
                }
                chosen.put(option.optString("code"), picked.optString("label"));
            }
            cart.put(new JSONObject().put("product", product.optString("entity_id"))
                    .put("qty", Math.max(1, item.optInt("qty", 1))).put("options", chosen));
        }
        store.quotes.put(user.optString("id"), new JSONObject().put("hub_id", hubId).put("items", cart));
        return new JSONObject().put("success", true);
    }

    /** Saves an address after checking it against the store's form: required fields, validators, known country and region. */
    private Object address(Call call, boolean billing) throws JSONException {
        JSONObject quote = quote(call);
        JSONObject address = new JSONObject();
        JSONArray fields = store.data.getJSONObject("address_form").getJSONArray("fields");
        JSONArray regions = null;
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String name = field.optString("name");
            String value = call.body.optString(name, "").trim();
            if ("country_id".equals(name)) {
                JSONObject country = valueWithValue(field.optJSONArray("values"), value);
                if (country == null) {
                    throw Reply.fail(400, 400, "Please choose a country we deliver to.");
                }
                regions = country.optJSONArray("values");
            } else if ("region_id".equals(name)) {
                continue;
            } else if (field.optBoolean("required") && value.isEmpty()) {
                throw Reply.fail(400, 400, field.optString("label") + " is required.");
            } else if (!value.isEmpty()) {
                JSONArray validators = field.optJSONArray("validators");
                for (int j = 0; validators != null && j < validators.length(); j++) {
                    if (!value.matches(validators.getJSONObject(j).optString("regex", ".*"))) {
                        throw Reply.fail(400, 400, validators.getJSONObject(j).optString("error_text"));
                    }
                }
            }
            address.put(name, value);
        }
        if (regions != null && regions.length() > 0) {
            if (valueWithValue(regions, call.body.optString("region_id")) == null) {
                throw Reply.fail(400, 400, "Please choose a state or region.");
            }
            address.put("region_id", call.body.optString("region_id"));
        }
        synchronized (quote) {
            if (billing) {
                quote.put("billing_address", address);
            }
            if (!billing || call.body.optInt("use_for_shipping") == 1) {
                quote.put("shipping_address", address);
            }
            quote.remove("shipping_method");
        }
        String country = address.optString("country_id");
        return new JSONObject().put("message", new JSONObject().put("status", "success")
                .put("has_shipping_rates", shippingMethods(country).length() > 0 ? "1" : "0"));
    }

    /**
     * Coins pay for the products when asked for, or when they have no money price; money left to
     * pay (a shipping fee, or the products without coins) needs the card method with a token,
     * and the card service cannot charge it here, so such a payment is refused.
     */
    private Object payment(Call call) throws JSONException {
        JSONObject quote = quote(call);
        boolean coins = call.body.optInt("buy_for_coins") == 1 || moneySubtotal(quote) == 0;
        if (coins && coinPrice(quote) == 0) {
            throw Reply.fail(400, 400, "This product cannot be bought with coins.");
        }
        synchronized (quote) {
            quote.put("buy_for_coins", coins);
            quote.remove("payment_token");
            if (total(quote) > 0) {
                String token = call.body.isNull("payment[token]") ? "" : call.body.optString("payment[token]");
                if (!STRIPE.equals(call.body.optString(postName(), null)) || token.isEmpty()) {
                    throw Reply.fail(400, 400, "Please enter your card details.");
                }
                // Every request that passes the card checks ends here, so this stub never stores
                // payment_token. place() then refuses any quote that still has money to pay, and
                // the only orders that can be made are paid fully in coins with no shipping fee,
                // whereas a working card service would charge the token and let the order go
                // through.
                throw Reply.fail(400, 400, "Your card could not be charged. No order was made.");
            }
        }
        return status("success");
    }

    private Object place(Call call) throws JSONException {
        JSONObject user = call.user();
        JSONObject quote = quote(call);
        synchronized (store) {
            if (needsShipping(quote) && (!quote.has("shipping_address") || rate(quote, quote.optString("shipping_method")) == null)) {
                throw Reply.fail(400, 400, "Please choose a shipping address and method.");
            }
            if (!quote.has("billing_address")) {
                throw Reply.fail(400, 400, "Please enter your billing address.");
            }
            boolean coins = quote.optBoolean("buy_for_coins") || moneySubtotal(quote) == 0;
            int price = coins ? coinPrice(quote) : 0;
            if (total(quote) > 0 && !quote.has("payment_token")) {
                throw Reply.fail(400, 400, "Please enter your card details.");
            }
            if (price > user.optInt("coins")) {
                throw Reply.fail(400, 400, "You don't have enough coins for this order.");
            }
            user.put("coins", user.optInt("coins") - price);
            String orderId = "10" + store.newId("");
            JSONObject order = order(quote).put("order_id", orderId).put("coins", price).put("date", Store.now())
                    .put("billing_address", quote.get("billing_address")).put("shipping_address", quote.opt("shipping_address"))
                    .put("shipping_method", quote.opt("shipping_method")).put("payment_token", quote.opt("payment_token"));
            if (!store.orders.containsKey(user.optString("id"))) {
                store.orders.put(user.optString("id"), new ArrayList<JSONObject>());
            }
            store.orders.get(user.optString("id")).add(order);
            store.quotes.remove(user.optString("id"));
            return new JSONObject().put("message", new JSONObject().put("status", "success")
                    .put("balance", String.valueOf(user.optInt("coins"))).put("order_id", orderId)
                    .put("text", "Your order is confirmed. We have sent the details to " + user.optString("email") + ".")
                    .put("duration", 0).put("multiplier", 0));
        }
    }

    /** The order as the checkout shows it: products and totals in money (coins paid are not money). */
    private JSONObject order(JSONObject quote) throws JSONException {
        JSONArray products = new JSONArray();
        JSONArray items = quote.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = product(quote.optString("hub_id"), item.optString("product"));
            JSONObject price = new JSONObject().put("regular", money(money(product)));
            products.put(new JSONObject().put("entity_id", product.optString("entity_id")).put("name", product.optString("name"))
                    .put("item_id", String.valueOf(i + 1)).put("icon", product.optString("icon")).put("qty", item.optInt("qty"))
                    .put("price", price).put("subtotal", new JSONObject().put("regular", money(money(product) * item.optInt("qty"))))
                    .put("options", item.optJSONObject("options")));
        }
        double subtotal = quote.optBoolean("buy_for_coins") ? 0 : moneySubtotal(quote);
        JSONObject totals = new JSONObject().put("subtotal", value("Subtotal", subtotal));
        if (needsShipping(quote)) {
            totals.put("shipping", value("Shipping", shippingFee(quote)));
        }
        totals.put("grand_total", value("Grand Total", total(quote)));
        return new JSONObject().put("products", products).put("totals", totals)
                .put("shedule", needsShipping(quote) ? "Physical goods ship within 3 working days." : "");
    }

    private double total(JSONObject quote) {
        return (quote.optBoolean("buy_for_coins") ? 0 : moneySubtotal(quote)) + shippingFee(quote);
    }

    private double moneySubtotal(JSONObject quote) {
        double sum = 0;
        JSONArray items = quote.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            sum += money(product(quote.optString("hub_id"), items.optJSONObject(i).optString("product"))) * items.optJSONObject(i).optInt("qty");
        }
        return sum;
    }

    private int coinPrice(JSONObject quote) {
        int sum = 0;
        JSONArray items = quote.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject product = product(quote.optString("hub_id"), items.optJSONObject(i).optString("product"));
            if (product.optInt("coins_price") == 0) {
                return 0;
            }
            sum += product.optInt("coins_price") * items.optJSONObject(i).optInt("qty");
        }
        return sum;
    }

    private double shippingFee(JSONObject quote) {
        JSONObject rate = needsShipping(quote) ? rate(quote, quote.optString("shipping_method")) : null;
        return rate == null ? 0 : rate.optDouble("price");
    }

    /** Downloadable and virtual products are not shipped. */
    private boolean needsShipping(JSONObject quote) {
        JSONArray items = quote.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            String type = product(quote.optString("hub_id"), items.optJSONObject(i).optString("product")).optString("entity_type");
            if (!"virtual".equals(type) && !"downloadable".equals(type)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray shippingMethods(JSONObject quote) throws JSONException {
        JSONObject address = quote.optJSONObject("shipping_address");
        if (address == null) {
            throw Reply.fail(400, 400, "Please enter your shipping address first.");
        }
        return shippingMethods(address.optString("country_id"));
    }

    /** The shipping methods with the rates that serve a country, prices formatted. */
    private JSONArray shippingMethods(String country) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray methods = store.data.getJSONArray("shipping_methods");
        for (int i = 0; i < methods.length(); i++) {
            JSONArray rates = new JSONArray();
            JSONArray seed = methods.getJSONObject(i).getJSONArray("rates");
            for (int j = 0; j < seed.length(); j++) {
                JSONObject rate = seed.getJSONObject(j);
                if (ChallengesApi.contains(rate.optJSONArray("countries"), country)) {
                    rates.put(new JSONObject().put("label", rate.optString("label")).put("code", rate.optString("code"))
                            .put("price", String.format(Locale.US, "%.2f", rate.optDouble("price")))
                            .put("formated_price", money(rate.optDouble("price"))).put("error_message", ""));
                }
            }
            if (rates.length() > 0) {
                result.put(new JSONObject().put("label", methods.getJSONObject(i).optString("label")).put("rates", rates));
            }
        }
        return result;
    }

    private JSONObject rate(JSONObject quote, String code) {
        JSONObject address = quote.optJSONObject("shipping_address");
        JSONArray methods = store.data.optJSONArray("shipping_methods");
        for (int i = 0; address != null && code != null && i < methods.length(); i++) {
            JSONArray rates = methods.optJSONObject(i).optJSONArray("rates");
            for (int j = 0; j < rates.length(); j++) {
                JSONObject rate = rates.optJSONObject(j);
                if (code.equals(rate.optString("code")) && ChallengesApi.contains(rate.optJSONArray("countries"), address.optString("country_id"))) {
                    return rate;
                }
            }
        }
        return null;
    }

    /** The post_name under which the card method's code is sent. */
    private String postName() {
        JSONArray methods = store.data.optJSONArray("payment_methods");
        for (int i = 0; i < methods.length(); i++) {
            if (STRIPE.equals(methods.optJSONObject(i).optString("id"))) {
                return methods.optJSONObject(i).optString("post_name");
            }
        }
        return STRIPE;
    }

    /** The account's checkout; there is none before a product is put in the cart. */
    private JSONObject quote(Call call) {
        JSONObject quote = store.quotes.get(call.user().optString("id"));
        if (quote == null) {
            throw Reply.fail(400, 400, "Your cart is empty.");
        }
        return quote;
    }

    private JSONObject product(String hubId, String productId) {
        JSONArray products = store.data.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("entity_id").equals(productId) && product.optString("hub_id").equals(hubId)) {
                return product;
            }
        }
        throw Reply.fail(404, 404, "This product is not in the store.");
    }

    /** The product as the app reads it, without the server's own keys. */
    private static JSONObject shown(JSONObject product) throws JSONException {
        JSONObject result = new JSONObject(product.toString());
        result.remove("related_ids");
        return result;
    }

    /** The money price: special, else starting_at, else regular, e.g. "$25.00" is 25; 0 when there is none. */
    private static double money(JSONObject product) {
        JSONObject price = product.optJSONObject("price");
        if (price == null) {
            return 0;
        }
        String text = price.optString("special", price.optString("starting_at", price.optString("regular", "")));
        try {
            return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "$%.2f", value);
    }

    private static JSONObject value(String title, double value) throws JSONException {
        return new JSONObject().put("title", title).put("value", value).put("formatted_value", money(value));
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("message", new JSONObject().put("status", status));
    }

    private static JSONObject valueWithCode(JSONArray values, String code) {
        for (int i = 0; values != null && code != null && i < values.length(); i++) {
            if (code.equals(values.optJSONObject(i).optString("code"))) {
                return values.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject valueWithValue(JSONArray values, String value) {
        for (int i = 0; values != null && value != null && i < values.length(); i++) {
            if (value.equals(values.optJSONObject(i).optString("value"))) {
                return values.optJSONObject(i);
            }
        }
        return null;
    }
}
