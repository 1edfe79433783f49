/*
 * Lets the user pick how to pay for one product and, for products that have a Google Play id, runs
 * an in-app purchase and then activates the product on the server. newInstance stores the product
 * in the arguments, onCreate reads it back, and onCreateView inflates the layout before calling
 * initView and prepareActionBar. initView decides which payment rows appear and wires their
 * clicks. The credit row either starts checkoutWithGooglePlay or replaces this fragment with
 * CheckoutMainFragment. The purchase path runs in this order: an availability check, asynchronous
 * IabHelper setup, the purchase flow with a time-based order id, activateBooster, and finally a
 * thank-you page or an alert.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.OrderStatusMessage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.billing.util.IabHelper;
import me.zensanex.core.billing.util.IabResult;
import me.zensanex.core.billing.util.Purchase;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

@Deprecated
public class CheckoutPaymentMethodFragment extends BaseFragment {

    public static final String TAG = CheckoutPaymentMethodFragment.class.getSimpleName();

    /**
     * Assigned in initView; the purchase steps toggle it while the Play and server calls are
     * pending.
     */
    ProgressBar progressBar;

    /**
     * Comes only from the arguments and stays null without them, yet initView dereferences it, so
     * the fragment has to be created through newInstance.
     */
    ZensanexProduct zensanexProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept across fragment recreation, so the product is restored here rather
        // than kept only from newInstance.
        Bundle b = getArguments();
        if (b != null) {
            zensanexProduct = (ZensanexProduct) b.getSerializable("zensanexProduct");
        }
    }

    public static CheckoutPaymentMethodFragment newInstance(ZensanexProduct zensanexProduct) {
        CheckoutPaymentMethodFragment fragment = new CheckoutPaymentMethodFragment();

        Bundle b = new Bundle();
        // The key must match the one onCreate reads.
        b.putSerializable("zensanexProduct", zensanexProduct);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.shop_product_checkout_layout, container, false);

        ProgressBar progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        initView();

        prepareActionBar(inflater);

        return fragmentView;
    }

    public void initView() {

        if (fragmentView != null) {

            progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            ScrollView scroll = (ScrollView) fragmentView.findViewById(R.id.scrollContainer);
            scroll.setVisibility(View.VISIBLE);

            RelativeLayout credit = (RelativeLayout) fragmentView.findViewById(R.id.creditcardButton);

            // Used without a null check, so a hub must already be loaded when this view is built.
            ZensanexHub zensanexHub = ApplicationLoader.getInstance().getHub();

            // Shows the credit row only when the hub's default checkout is active and the product
            // has a single price. For example, with checkout active but no single price, the row
            // is hidden.
            if (zensanexHub.isStoreDefaultCheckoutActive() && zensanexProduct.getSinglePrice() != null) {
                credit.setVisibility(View.VISIBLE);
            } else {
                credit.setVisibility(View.GONE);
            }

            RelativeLayout coins = (RelativeLayout) fragmentView.findViewById(R.id.coinsButton);

            // A product with a Google Play id never shows the coins row, even when coins are
            // available.
            if (zensanexProduct.isCoinsAvailable() && !zensanexProduct.hasGooglePlayId()) {
                coins.setVisibility(View.VISIBLE);
            } else {
                coins.setVisibility(View.GONE);
            }


            credit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The same row leads to Google Play billing or to the regular checkout,
                    // depending only on whether the product has a Play id.
                    if (zensanexProduct.hasGooglePlayId()) {
                        checkoutWithGooglePlay();
                    } else {
                        // Popping before pushing replaces this picker, so Back from the checkout
                        // skips it.
                        popFragment();
                        pushFragment(CheckoutMainFragment.newInstance(zensanexProduct));
                    }
                }
            });

            coins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Installs a custom bar with the theme gradient, a cancel button that pops this fragment, and
     * a "pay with" title that is set only when a hub is loaded.
     */
    public void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();


        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);

            View actionBarView = inflater.inflate(R.layout.shop_checkout_methods_action_bar, null);

            // set gradient
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

            Button menuButton = (Button) actionBarView.findViewById(R.id.cancelButton);
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.titleView);
            actionBarTitleView.setTypeface(Fonts.helveticaNeue);
            if (ApplicationLoader.getInstance().getHub() != null) {
                actionBarTitleView.setText(getString(R.string.pay_with));
            }

            actionBar.setCustomView(actionBarView);
        }

    }

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Each call creates a new helper, and the only dialogs used are the ones already shown on this
     * fragment.
     */
    public void checkoutWithGooglePlay() {

        int googlePlayStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Stops before any billing setup when Play services are unavailable, and hides the
        // progress bar.
        if (googlePlayStatus != ConnectionResult.SUCCESS) {

            showSimpleAlertDialog(getString(R.string.you_dont_have_google_play_services));
            progressBar.setVisibility(View.GONE);

        } else {

            // Create the helper, passing it our context and the public key to verify signatures with
            final IabHelper mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            Logger.d(TAG, "Start setup gplay helper");
            // Setup finishes asynchronously, so the purchase is launched from inside its listener
            // and never before setup succeeds.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        // There was a problem setting up billing.
                        Logger.d(TAG, "Problem setting up In-app Billing: " + result);
                        showSimpleAlertDialog(getString(R.string.unknown_error));
                    } else {

                        // The same string is passed both as the last argument of
                        // launchPurchaseFlow and to activateBooster, which ties the Play purchase
                        // to the server activation.
                        final String orderId = String.valueOf(System.currentTimeMillis());

                        Logger.d(TAG, "launchPurchaseFlow gplay helper");
                        mHelper.launchPurchaseFlow(getActivity(),
                                zensanexProduct.getGooglePlayId(),
                                111, new IabHelper.OnIabPurchaseFinishedListener() {
                                    @Override
                                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                        Logger.d(TAG, "We buy a new " + result);
                                        if (result.isSuccess()) {
                                            // The helper is released once the purchase succeeds
                                            // and before the server call, because nothing after
                                            // this point uses it.
                                            mHelper.dispose();

                                            progressBar.setVisibility(View.VISIBLE);
                                            // Activates the purchased product for the current hub,
                                            // using the same order id sent with the purchase.
                                            ZensanexThreadManager.activateBooster(ApplicationLoader.getInstance().getHubId(),
                                                    orderId,
                                                    zensanexProduct.getProductId(),
                                                    new IThreadCallback() {
                                                        @Override
                                                        public void onFinish(Object result, ZensanexResponseType message) {
                                                            progressBar.setVisibility(View.GONE);

                                                            // A successful response can still carry a failed
                                                            // order status; in that case its own text is shown,
                                                            // while a transport failure shows a generic error
                                                            // title.
                                                            if (message == ZensanexResponseType.SUCCESS) {
                                                                OrderStatusMessage checkout = (OrderStatusMessage) result;
                                                                if (checkout.isSuccess()) {
                                                                    // Replaces this picker with the thank-you page, so
                                                                    // Back does not return to payment selection.
                                                                    popFragment();
                                                                    pushFragment(ProductBuyThankYouFragment.newInstance(zensanexProduct, checkout));
                                                                } else {
                                                                    showSimpleAlertDialog(checkout.getText());
                                                                }
                                                            } else {
                                                                showSimpleAlertDialog(getString(R.string.error_title));
                                                            }
                                                        }
                                                    }

                                            );

                                        } else {
                                            // A failed or cancelled purchase shows the billing
                                            // result's own message.
                                            progressBar.setVisibility(View.GONE);
                                            showSimpleAlertDialog(result.getMessage());
                                        }
                                    }
                                },
                                orderId
                        );

                    }

                }
            });

        }
    }


}
