/*
 * Shows a checkout screen listing shipping methods and their rates, which newInstance stores in
 * the arguments and onCreate reads back before onCreateView builds the list. constructLayout adds
 * a label for each method and a row for each rate, and tags each row with its rate so the shared
 * click listener can find it. Tapping a rate that has a label marks it selected in the shared
 * ShippingMethods and starts a background save. The callback then passes that same object to a
 * CheckoutMainFragment target and pops the screen, or shows the returned errors. While the screen
 * is resumed, a hosting HomeActivity has its tab host hidden.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ShippingMethod;
import me.zensanex.api.shop.ShippingMethodRate;
import me.zensanex.api.shop.ShippingMethods;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class ShippingMethodsFragment extends BaseFragment {

    public static final String TAG = ShippingMethodsFragment.class.getSimpleName();

    /**
     * Bundle key that newInstance writes and onCreate reads, so both must use this same constant.
     */
    private static final String SHIPPING_METHODS = "ShippingMethods";

    /**
     * Both the data that is drawn and the object whose selection is changed on tap and later
     * handed to the target fragment.
     */
    private ShippingMethods shippingMethods;
    /**
     * Last rate sent for saving. It is never cleared, so after a failed save a tap on that rate
     * resends the request instead of just closing the screen.
     */
    private ShippingMethodRate unsavedRate;
    private static final String IS_SHIPPING_AVAILABLE = "isShippingAvailable";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was built through newInstance; otherwise
        // shippingMethods stays null, which constructLayout does not expect.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            shippingMethods = (ShippingMethods) bundle.getSerializable(SHIPPING_METHODS);
        }
    }


    /**
     * Puts the methods into the arguments as a Serializable, so Android can restore them when it
     * recreates the fragment.
     */
    public static ShippingMethodsFragment newInstance(ShippingMethods shippingMethods) {
        ShippingMethodsFragment shippingMethodFragment = new ShippingMethodsFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(SHIPPING_METHODS, shippingMethods);
        shippingMethodFragment.setArguments(bundle);

        return shippingMethodFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because it assigns fragmentView, which is returned here;
        // prepareActionBar only swaps the activity's action bar.
        initView(inflater, container, savedInstanceState);
        prepareActionBar(inflater);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hiding is done only when hosted by HomeActivity; onPause shows the tab host again, so
        // the two calls stay paired.
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof HomeActivity)
                ((HomeActivity) activity).hideTabHost();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof HomeActivity)
                ((HomeActivity) activity).showTabHost();
        }
    }

    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.shop_checkout_shipping_methods_layout, container, false);

        constructLayout();
    }

    public void prepareActionBar(LayoutInflater inflater) {
        android.app.ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);
            View actionBarView = inflater.inflate(R.layout.shop_address_form_action_bar_layout, null);
            // Both gradient colours use alpha 229 of 255, about 90% opaque, so content behind the
            // bar shows through slightly.
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
                    Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.backButton);
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.titleView);
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            // The title text is set only when a hub exists; otherwise the text from the inflated
            // layout stays.
            if (ApplicationLoader.getInstance().getHub() != null) {
                actionBarTitleView.setText(R.string.choose_shipping_method_hint);
            }

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Rebuilds the list in methodsContainer in input order and skips null methods and rates. For
     * example, two methods with 2 and 1 rates add five children: label, rate, rate, label, rate.
     */
    private void constructLayout() {
        ViewGroup parentView = (ViewGroup) fragmentView.findViewById(R.id.shippingMethodsLayout);
        ViewGroup rateLayout;
        List<ShippingMethod> methodsList = shippingMethods.getMethods();
        TextView methodView;
        TextView nameView;
        TextView priceView;
        LinearLayout linearLayout = (LinearLayout) parentView.findViewById(R.id.methodsContainer);

        for (ShippingMethod method : methodsList) {
            if (method == null) {
                continue;
            }

            // Inflating with attachToRoot false resolves layout params against the container but
            // leaves adding to the explicit addView call below.
            methodView = (TextView) LayoutInflater.from(parentView.getContext()).inflate(R.layout.shop_checkout_shipping_method, linearLayout, false);
            methodView.setTypeface(Fonts.helveticaNeue);
            methodView.setText(method.getLabel());
            methodView.setTextColor(getResources().getColor(R.color.shop_price_main_color));
            linearLayout.addView(methodView);

            List<ShippingMethodRate> rates = method.getRates();
            for (ShippingMethodRate rate : rates) {
                if (rate == null) {
                    continue;
                }
                rateLayout = (ViewGroup) LayoutInflater.from(parentView.getContext()).inflate(R.layout.shop_checkout_shipping_method_rate, linearLayout, false);
                ViewGroup.MarginLayoutParams formLayoutParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Gives each rate row 10dp of horizontal inset, converted to pixels by
                // ScreenUtils.dp, while the method labels keep their layout's own params.
                formLayoutParams.setMargins(ScreenUtils.dp(10), 0, ScreenUtils.dp(10), 0);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(formLayoutParams);
                rateLayout.setLayoutParams(lp);

                nameView = (TextView) rateLayout.findViewById(R.id.name);
                nameView.setTypeface(Fonts.helveticaNeue);

                // A rate without a label is unavailable: show its error and make it non-clickable
                if (rate.getLabel().isEmpty()) {
                    nameView.setText(rate.getErrorMessage());
                    // Lets a long error message wrap across lines instead of being cut to one.
                    nameView.setSingleLine(false);
                    // With no listener and clickable false, taps on an unavailable rate never
                    // reach rateClickListener, which is the only place a save is started.
                    rateLayout.setOnClickListener(null);
                    rateLayout.setClickable(false);
                }
                else {
                    rateLayout.setOnClickListener(rateClickListener);
                    nameView.setText(rate.getLabel());
                }

                priceView = (TextView) rateLayout.findViewById(R.id.price);
                priceView.setTypeface(Fonts.helveticaNeue);
                priceView.setText(rate.getFormattedPrice());
                // The tag is how rateClickListener learns which rate a tapped row stands for.
                rateLayout.setTag(rate);
                linearLayout.addView(rateLayout);
            }
        }
    }

    @Deprecated
    private void addDivider(ViewGroup parentView) {
        // Builds a 1dp-high grey line with the same 10dp side margins as the rate rows.
        View divider = new View(parentView.getContext());
        ViewGroup.MarginLayoutParams formLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp(1));
        formLayoutParams.setMargins(ScreenUtils.dp(10), 0, ScreenUtils.dp(10), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(formLayoutParams);
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(Color.argb(255, 163, 163, 163));
        parentView.addView(divider);
    }

    /**
     * Runs when the save request finishes. It hides the progress dialog in both outcomes. On
     * success it hands the updated methods to a CheckoutMainFragment target and closes the screen;
     * any other target just closes. On failure, result is read as ZensanexErrors.
     */
    private IThreadCallback saveShippingMethodCallback = new IThreadCallback() {

        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            hideProgressDialog();
            if (message == ZensanexResponseType.SUCCESS) {
                // The target is whatever fragment was registered as this one's target when the
                // screen was opened; any other kind receives no data.
                Fragment fragment = getTargetFragment();
                if (fragment instanceof CheckoutMainFragment) {
                    ((CheckoutMainFragment) fragment).setProcessedData(shippingMethods);
                }
                popFragment();
            } else {
                // On any non-success message, result is cast to ZensanexErrors, so the save call
                // must deliver that type on failure.
                ZensanexErrors errors = (ZensanexErrors) result;
                showSimpleAlertDialog(errors);
            }
        }
    };
    private View.OnClickListener rateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only rows with a label have this listener, so the tag is always a rate set in
            // constructLayout.
            ShippingMethodRate rate = (ShippingMethodRate) v.getTag();
            // Tapping the rate that is already selected and saved only closes the screen and
            // sends no request.
            if (rate.isSelected() && rate != unsavedRate) {
                popFragment();
            }
            else {
                // The selection changes locally before the request, so the object passed to the
                // target on success already holds the chosen rate.
                shippingMethods.setRateSelected(rate);
                unsavedRate = rate;
                showProgressDialog();
                // The site id is taken from the current hub at tap time.
                String siteId = ApplicationLoader.getInstance().getHub().getId();
                ZensanexThreadManager.saveShippingMethod(siteId, rate, saveShippingMethodCallback);
            }
        }

    };

    @Deprecated
    private void saveRate() {
        // Saves the selected rate of the selected method, or shows a hint dialog when no method is
        // selected and sends no request.
        ShippingMethod method = shippingMethods.getSelectedMethod();
        if (method == null) {
            showSimpleAlertDialog(getResources().getString(R.string.select_shipping_method));
        } else {
            showProgressDialog();
            ShippingMethodRate rate = method.getSelectedRate();
            String siteId = ApplicationLoader.getInstance().getHub().getId();
            ZensanexThreadManager.saveShippingMethod(siteId, rate, saveShippingMethodCallback);
        }
    }
}
