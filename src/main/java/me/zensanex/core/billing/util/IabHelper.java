package me.zensanex.core.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Google Play in-app billing. Setup looks for the device's billing service; with none, it fails.
 * Where one exists it fails as well: this build holds no key to verify a purchase with, so it
 * starts none rather than take a payment it cannot grant. As setup never succeeds, every later
 * call answers with a failure and nothing is bought.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

    private Context context;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION).setPackage(BILLING_SERVICE_PACKAGE);
        boolean hasService = context != null
                && !context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                hasService ? "Purchases cannot be verified in this build." : "Billing service unavailable on device."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, null), null);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, null), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(IABHELPER_NOT_SET_UP, null));
    }

    /**
     * No purchase flow is ever started, so no result is this helper's to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        context = null;
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case 1:
                return "User cancelled";
            case 2:
                return "Service unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer error";
            case 6:
                return "Error";
            case 7:
                return "Item already owned";
            case 8:
                return "Item not owned";
            case -1005:
                return "User cancelled";
            case IABHELPER_NOT_SET_UP:
                return "Billing is not set up";
            default:
                return "Unknown response code: " + code;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
