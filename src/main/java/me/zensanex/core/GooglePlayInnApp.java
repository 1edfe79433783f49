/*
 * Runs an in-app billing checkout as a state machine over IabHelper: each async callback sets
 * checkoutState and calls launchFlow, which picks the next step. A checkout goes through setup and
 * an inventory query. An item already owned is then consumed; otherwise the purchase screen opens
 * and a successful buy is consumed. Dispose then returns the state to INITIAL. getGoogleProducts
 * reuses setup and the inventory query only to hand the inventory to a callback. checkout starts
 * only from INITIAL, and the hosting activity must pass its results to handleActivityResult.
 */
package me.zensanex.core;

import android.app.Activity;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.billing.util.Base64;
import me.zensanex.core.billing.util.Base64DecoderException;
import me.zensanex.core.billing.util.IabHelper;
import me.zensanex.core.billing.util.IabResult;
import me.zensanex.core.billing.util.Inventory;
import me.zensanex.core.billing.util.Purchase;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class GooglePlayInnApp {

    /**
     * Request code for the purchase screen; IabHelper matches forwarded activity results against
     * it.
     */
    public static final int ACTIVITY_RESULT = 32423;
    public static final String TAG = GooglePlayInnApp.class.getSimpleName();
    /**
     * transform joins these fragments and Base64-decodes them into the string given to the
     * IabHelper constructor.
     */
    private static String[] hashes = {
            "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNS",
            "UlCQ2dLQ0FRRUF2Qk1hWWJxcGh5OFBpdlpYb1J6c2o",
            "vaURWT0JxK1lkcy81eDVrVHBhTys0ZjRrMXBXVGRkb",
            "WRSYUVDM3cxc3lkV3dPSE9kMXl4aURkU2dpSUhSZFp",
            "rdFh6SDVCWHN4TUZnY1Y2a3FjaElIVFRQR2czSGhpR",
            "jNhUWllRWlOZlhQYTJ1VFlnYUlmUVFZQXVQTGlwdUZ",
            "iWHNuTGZtRzg2ZGR3bHEreDVvdi84RHUyZ3R5SE0zbT",
            "VSKzYwNmdVNG9jWm9iWkdhNHJaVzJZdmNIR25yTFYreH",
            "h3K2E1TDg3dkc1YUh0dGkvYTFBbUtsbTc1RXhaaC8xa2",
            "9ITUo3Z1NSWThLaVhzNWYvL2w4c3YzT1h6SVoxamhLS",
            "E8wWEI0Uzc5QytVdjJmVzZPSWthc29obXdmWVE5T29aL0",
            "lBQXA5d1ZYSkNVdWl6cmxCaXhIL3EycEc5b1kxT1FJREFRQUI="
    };
    private GooglePlayCallBack checkoutCallBack;
    private String googlePlayId;
    /**
     * Set for each checkout to the current epoch milliseconds as a decimal string, sent with the
     * purchase flow and passed to onSuccess.
     */
    private String orderId;
    private IabHelper mHelper;
    /**
     * Last inventory returned by queryInventoryAsync; consumePurchase takes the owned purchase
     * from it.
     */
    private Inventory inventory;
    private List<String> inAppSku = new ArrayList<>();
    private IThreadCallback inventoryCallBack;
    private Activity activity;
    private Purchase purchase;
    /**
     * Changed from the IabHelper callbacks; launchFlow reads it to choose the next step.
     */
    CHECKOUT_STATE checkoutState = CHECKOUT_STATE.INITIAL;

    public GooglePlayInnApp(Activity activity, GooglePlayCallBack checkoutCallBack) {
        this.checkoutCallBack = checkoutCallBack;
        this.activity = activity;
    }

    /**
     * INITIAL runs setup aimed at PREPARED. PREPARED queries the inventory for a checkout, and
     * INVENTORY queries it for a product list. NEED_CONSUME consumes and READY_TO_PURCHASE opens
     * the purchase screen. CONSUMED, ERROR and RESET dispose. WAIT_FOR_INIT and CONSUME have no
     * case, so a call in those states does nothing.
     */
    public void launchFlow() {
        Logger.d(TAG, checkoutState.toString());
        switch (checkoutState) {
            case INITIAL:
                prepareGooglePlay(CHECKOUT_STATE.PREPARED);
                break;
            case PREPARED:
                checkPurchase(CHECKOUT_STATE.CONSUME);
                break;
            case INVENTORY:
                checkPurchase(CHECKOUT_STATE.INVENTORY);
                break;
            case NEED_CONSUME:
                consumePurchase();
                break;
            case READY_TO_PURCHASE:
                purchase();
                break;
            case CONSUMED:
            case ERROR:
            case RESET:
                dispose();
                break;
        }

    }

    public void checkout(String googlePlayId) {
        // A call made while a flow is running is ignored, so a repeated tap does not start a
        // second checkout.
        if (checkoutState == CHECKOUT_STATE.INITIAL) {
            this.googlePlayId = googlePlayId;
            this.orderId = String.valueOf(System.currentTimeMillis());
            launchFlow();
        }
    }

    /**
     * actualResult is the state to enter once setup succeeds: PREPARED for a checkout, INVENTORY
     * for a product query. Each call builds a new IabHelper that replaces mHelper.
     */
    private void prepareGooglePlay(final CHECKOUT_STATE actualResult) {
        Logger.d(TAG, "Start setup");

        // launchFlow has no case for this state, so calls made during setup do nothing.
        checkoutState = CHECKOUT_STATE.WAIT_FOR_INIT;

        mHelper = new IabHelper(activity, transform());

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Logger.d(TAG, "Problem setting up In-app Billing: " + result);
                    checkoutCallBack.onFail(activity.getString(R.string.unknown_error));
                    checkoutState = CHECKOUT_STATE.ERROR;
                    launchFlow();
                } else {
                    Logger.d(TAG, "Setup done");
                    checkoutState = actualResult;
                    launchFlow();
                }
            }
        });
    }

    /**
     * The SKU list set here is also the one later checkout inventory queries send.
     */
    public void getGoogleProducts(List<String> sku, final IThreadCallback callback) {
        this.inventoryCallBack = callback;
        this.inAppSku = sku;
        prepareGooglePlay(CHECKOUT_STATE.INVENTORY);
    }

    /**
     * forResult picks the path: INVENTORY hands the result to inventoryCallBack, and any other
     * value moves the checkout on. Nothing happens when mHelper was never built.
     */
    private void checkPurchase(final CHECKOUT_STATE forResult) {
        Logger.d(TAG, "Start check purchase");
        if (mHelper != null) {
            IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
                    new IabHelper.QueryInventoryFinishedListener() {

                        public void onQueryInventoryFinished(IabResult result,
                                                             Inventory inventory) {
                            GooglePlayInnApp.this.inventory = inventory;
                            if (result.isFailure()) {
                                if (forResult == CHECKOUT_STATE.INVENTORY) {
                                    if (inventoryCallBack != null)
                                        inventoryCallBack.onFinish(null, ZensanexResponseType.FAIL);
                                } else {
                                    Logger.d(TAG, "Check purchase error: " + result.getMessage());
                                    checkoutCallBack.onFail(activity.getString(R.string.unknown_error));
                                    checkoutState = CHECKOUT_STATE.ERROR;
                                    launchFlow();
                                }
                            } else {
                                if (forResult == CHECKOUT_STATE.INVENTORY) {
                                    if (inventoryCallBack != null) {
                                        inventoryCallBack.onFinish(inventory, ZensanexResponseType.SUCCESS);
                                        checkoutState = CHECKOUT_STATE.RESET;
                                        launchFlow();
                                    }
                                } else {
                                    Logger.d(TAG, "Check purchase done");
                                    // Example: if the inventory already holds googlePlayId, the
                                    // state becomes NEED_CONSUME, so consumePurchase runs instead
                                    // of purchase and the flow then ends at dispose.
                                    boolean alreadyBuy = inventory.hasPurchase(googlePlayId);
                                    if (alreadyBuy) {
                                        checkoutState = CHECKOUT_STATE.NEED_CONSUME;
                                    } else {
                                        checkoutState = CHECKOUT_STATE.READY_TO_PURCHASE;
                                    }
                                    launchFlow();
                                }
                            }

                        }
                    };
            // true also requests item details, for the SKUs in inAppSku, along with owned
            // purchases.
            mHelper.queryInventoryAsync(true, inAppSku, mGotInventoryListener);
        }
    }

    /**
     * Uses the purchase stored by the purchase flow if there is one, else the inventory's purchase
     * for googlePlayId; with neither, it reports a failure and ends the flow.
     */
    private void consumePurchase() {

        Logger.d(TAG, "Start consume purchase");

        if (mHelper != null && purchase == null && inventory != null && inventory.getPurchase(googlePlayId) != null) {
            purchase = inventory.getPurchase(googlePlayId);
        } else if (purchase == null) {
            checkoutCallBack.onFail(activity.getString(R.string.unknown_error));
            checkoutState = CHECKOUT_STATE.ERROR;
            launchFlow();
            return;
        }

        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {

                if (result.isSuccess()) {
                    Logger.d(TAG, "Consume purchase done");
                    checkoutState = CHECKOUT_STATE.CONSUMED;
                    launchFlow();
                } else {
                    Logger.d(TAG, "Consume purchase error");
                    checkoutCallBack.onFail(result.getMessage());
                    checkoutState = CHECKOUT_STATE.ERROR;
                    launchFlow();
                }

            }
        });
    }

    /**
     * The purchase result comes back through handleActivityResult, which makes IabHelper call this
     * listener; orderId is passed as the extra data of the request.
     */
    private void purchase() {
        Logger.d(TAG, "launchPurchaseFlow playId:" + googlePlayId + " orderId: " + orderId);
        if (mHelper != null) {
            mHelper.launchPurchaseFlow(activity, googlePlayId, ACTIVITY_RESULT,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            Logger.d(TAG, "Purchase result " + result);
                            if (result.isSuccess()) {
                                checkoutCallBack.onSuccess(orderId);
                                // A successful buy is consumed right away, which lets the same
                                // item be bought again.
                                checkoutState = CHECKOUT_STATE.NEED_CONSUME;
                                purchase = info;
                                launchFlow();
                            } else {
                                // -1005: purchase cancelled by the user, no error is reported
                                if (result.getResponse() != -1005)
                                    checkoutCallBack.onFail(result.getMessage());
                                checkoutState = CHECKOUT_STATE.ERROR;
                                launchFlow();
                            }
                        }
                    }, orderId);
        }
    }


    /**
     * State goes back to INITIAL before the helper is released, so this instance can run another
     * checkout or product query.
     */
    private void dispose() {
        checkoutState = CHECKOUT_STATE.INITIAL;
        if (mHelper != null) mHelper.dispose();
    }

    /**
     * Returns IabHelper's answer on whether this result belonged to its purchase request and was
     * handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Joins the fragments in order and decodes them as Base64, then as UTF-8 text; on a decode
     * error it returns the joined, still-encoded text.
     */
    private String transform() {
        String res = "";
        for (String hash : hashes)
            res += hash;
        try {
            res = new String(Base64.decode(res.getBytes()), "UTF-8");
        } catch (UnsupportedEncodingException | Base64DecoderException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * CONSUME is only passed to checkPurchase as a marker and is never stored; WAIT_FOR_INIT is
     * stored but has no launchFlow case.
     */
    private enum CHECKOUT_STATE {
        INITIAL, WAIT_FOR_INIT, PREPARED, NEED_CONSUME, READY_TO_PURCHASE, CONSUME, CONSUMED, ERROR, RESET, INVENTORY
    }

    /**
     * onSuccess receives the orderId; onFail gets a message for every failure except a user
     * cancel.
     */
    public interface GooglePlayCallBack {
        void onSuccess(String message);

        void onFail(String errorMsg);
    }

}
