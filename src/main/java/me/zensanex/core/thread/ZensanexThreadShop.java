/*
 * Starts each shop request for a hub on ZensanexProductionApi and hands the server reply to the
 * caller's IThreadCallback. The class holds no state beyond its log tag. Every method except
 * requestStripeToken logs a start message before delegating. Together the methods cover product
 * and catalog lookup, the cart, addresses, payment and shipping choices, order info and placement,
 * booster activation and an accelerator check. Each call stands alone here: any order the server
 * needs among saving addresses, choosing methods and placing the order is not enforced in this
 * class.
 */
package me.zensanex.core.thread;

import com.loopj.android.http.RequestHandle;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.forms.Form;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.PaymentMethod;
import me.zensanex.api.shop.ShippingMethodRate;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Thin wrappers over the ZensanexProductionApi shop calls. Each one wraps the callback in a
 * ZensanexResponseHandler and returns the handle for cancelling.
 */
public class ZensanexThreadShop {
    private static String TAG = ZensanexThreadShop.class.getSimpleName();

    static RequestHandle getProduct(IThreadCallback callback, String hubId, String productId) {
        Logger.e(TAG, "Get Shop Product start");
        return ZensanexProductionApi.getProduct(hubId, productId, new ZensanexResponseHandler(callback));
    }

    static RequestHandle getCatalog(IThreadCallback callback, String hubId) {
        Logger.e(TAG, "Get Shop catalog start");
        return ZensanexProductionApi.getCatalog(hubId, new ZensanexResponseHandler(callback));
    }

    static RequestHandle addProductToCart(IThreadCallback callback, String hubId, ZensanexProduct zensanexProduct) {
        Logger.e(TAG, "Add Product to cart start");
        return ZensanexProductionApi.addProductToCart(hubId, zensanexProduct, new ZensanexResponseHandler(callback));
    }

    /**
     * Still delegates like the others; the annotation only warns callers at compile time.
     */
    @Deprecated
    static RequestHandle getCheckoutConfiguration(IThreadCallback callback, String hubId) {
        Logger.e(TAG, "Get checkout configuration start");
        return ZensanexProductionApi.getCheckoutConfiguration(hubId, new ZensanexResponseHandler(callback));
    }

    static RequestHandle getAddressForm(IThreadCallback callback, String hubId) {
        Logger.e(TAG, "Get address form start");
        return ZensanexProductionApi.getAddressForm(hubId, new ZensanexResponseHandler(callback));
    }

    /**
     * Billing and shipping saves both take a Form and differ only in which API method they call.
     */
    static RequestHandle saveBillingAddress(IThreadCallback callback, String hubId, Form form) {
        Logger.e(TAG, "Save billing address start");
        return ZensanexProductionApi.saveBillingAddress(hubId, form, new ZensanexResponseHandler(callback));
    }

    static RequestHandle saveShippingAddress(IThreadCallback callback, String hubId, Form form) {
        Logger.e(TAG, "Save shipping address start");
        return ZensanexProductionApi.saveShippingAddress(hubId, form, new ZensanexResponseHandler(callback));
    }

    static RequestHandle getPaymentMethods(IThreadCallback callback, String hubId) {
        Logger.e(TAG, "Get payment methods start");
        return ZensanexProductionApi.getPaymentMethods(hubId, new ZensanexResponseHandler(callback));
    }

    /**
     * Argument order differs from the API call. isZensanexCoins goes before paymentMethod there, and
     * stripeToken comes after the handler.
     */
    static RequestHandle savePaymentMethod(IThreadCallback callback, String hubId, PaymentMethod paymentMethod, boolean isZensanexCoins, String stripeToken) {
        Logger.e(TAG, "Save payment method start");
        // The arguments are rearranged into the API's order: hubId, isZensanexCoins,
        // paymentMethod, handler, stripeToken. stripeToken is passed through as given, and any
        // handling of a null or unused token is left to the API.
        return ZensanexProductionApi.savePaymentMethod(hubId, isZensanexCoins, paymentMethod, new ZensanexResponseHandler(callback), stripeToken);
    }

    static RequestHandle getShippingMethods(IThreadCallback callback, String hubId) {
        Logger.e(TAG, "Get shipping methods start");
        return ZensanexProductionApi.getShippingMethods(hubId, new ZensanexResponseHandler(callback));
    }

    static RequestHandle saveShippingMethod(IThreadCallback callback, String hubId, ShippingMethodRate shippingMethodRate) {
        Logger.e(TAG, "Save shipping method start");
        return ZensanexProductionApi.saveShippingMethod(hubId, shippingMethodRate, new ZensanexResponseHandler(callback));
    }

    static RequestHandle getOrderInfo(IThreadCallback callback, String hubId) {
        Logger.e(TAG, "Get order info start");
        return ZensanexProductionApi.getOrderInfo(hubId, new ZensanexResponseHandler(callback));
    }

    /**
     * Takes the PaymentMethod again instead of relying on an earlier savePaymentMethod call made
     * through this class.
     */
    static RequestHandle placeOrder(IThreadCallback callback, String hubId, PaymentMethod paymentMethod) {
        Logger.e(TAG, "Place order start");
        return ZensanexProductionApi.placeOrder(hubId, paymentMethod, new ZensanexResponseHandler(callback));
    }

    /**
     * purchaseId and productId are passed through unchanged together with hubId.
     */
    static RequestHandle activateBooster(IThreadCallback callback, String hubId, String purchaseId, String productId) {
        Logger.e(TAG, "Place order start");
        return ZensanexProductionApi.activateBooster(hubId, purchaseId, productId, new ZensanexResponseHandler(callback));
    }

    static RequestHandle isAcceleratorActive(IThreadCallback callback, String hubId) {
        Logger.e(TAG, "Check accelerator activity start");
        return ZensanexProductionApi.isAcceleratorActive(hubId, new ZensanexResponseHandler(callback));
    }

    /**
     * The only shop call here that takes no hubId and writes no start log entry.
     */
    static RequestHandle requestStripeToken(IThreadCallback callback, PaymentMethod paymentMethod) {
        return ZensanexProductionApi.requestStripeToken(paymentMethod, new ZensanexResponseHandler(callback));
    }

}
