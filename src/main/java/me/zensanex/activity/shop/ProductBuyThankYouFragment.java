/*
 * Shows the confirmation screen after a shop purchase, picking one of two layouts by product type.
 * newInstance packs the product and the order status message into the arguments, onCreate reads
 * them back into fields, and onCreateView builds either the accelerator layout or the order
 * thank-you layout, then installs a custom action bar. While the fragment is resumed inside
 * HomeActivity the tab host is hidden, and onPause shows it again. The accelerator screen moves on
 * to the feed of the current hub, while the order screen pops itself off the stack.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import me.zensanex.R;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.OrderStatusMessage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.utils.IThreadCallback;

public class ProductBuyThankYouFragment extends BaseFragment {

    public static final String TAG = ProductBuyThankYouFragment.class.getSimpleName();
    /**
     * Both fields are set only from the arguments in onCreate, and both view builders read them.
     */
    ZensanexProduct zensanexProduct;
    OrderStatusMessage message;
    /**
     * Kept as a field rather than a local so the loading callback in initAcceleratorView can
     * resize and reveal it after the image arrives.
     */
    private RoundedProgressWebImageView productImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves the field null. onCreateView still requires zensanexProduct.
            zensanexProduct = (ZensanexProduct) bundle.getSerializable("zensanexProduct");
            message = (OrderStatusMessage) bundle.getSerializable("message");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check also excludes null, so other host activities are left alone; this
        // hide is undone in onPause.
        Activity activity = getActivity();
        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).hideTabHost();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the tab host that onResume hid, so the screens behind this one get it back.
        Activity activity = getActivity();
        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).showTabHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires zensanexProduct from the arguments, so the fragment must be built with
        // newInstance. Without those arguments this dereference throws.
        if (zensanexProduct.getProductType().equals(ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)) {
            initAcceleratorView(inflater, container);
        } else {
            initView(inflater, container);
        }
        prepareActionBar(inflater);
        return fragmentView;
    }

    /**
     * The keys must match the ones onCreate reads. A null message is tolerated by the accelerator
     * layout, but initView dereferences it, so other product types need a real message.
     */
    public static ProductBuyThankYouFragment newInstance(ZensanexProduct zensanexProduct, OrderStatusMessage message) {
        ProductBuyThankYouFragment productBuyThankYouFragment = new ProductBuyThankYouFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("zensanexProduct", zensanexProduct);
        bundle.putSerializable("message", message);
        productBuyThankYouFragment.setArguments(bundle);
        return productBuyThankYouFragment;
    }

    private void initAcceleratorView(LayoutInflater inflater, ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.shop_accelerator_purchased, container, false);

        productImage = (RoundedProgressWebImageView) findViewById(R.id.shop_accelerator_icon);
        if (zensanexProduct.getIconUrl() != null) {
            // Only a SUCCESS result changes the view: it becomes a 163 dp square, gets a top
            // margin of 27 passed as-is without dp conversion, is clipped to an oval and made
            // visible. Any other result leaves the image as the layout set it.
            productImage.setLoadingCallback(new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    if (message == ZensanexResponseType.SUCCESS) {
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ScreenUtils.dp(163), ScreenUtils.dp(163));
                        imageParams.topMargin = 27;
                        productImage.setLayoutParams(imageParams);
                        productImage.setOval(true);
                        productImage.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The callback is registered before the URL is set, so it is already in place when
            // loading finishes.
            productImage.setUrl(zensanexProduct.getIconUrl());
        } else {
            productImage.setVisibility(View.GONE);
        }

        TextView purchased = (TextView)fragmentView.findViewById(R.id.shop_accelerator_purchased_status);
        purchased.setTypeface(Fonts.helveticaNeueMedium);

        TextView name = (TextView)fragmentView.findViewById(R.id.shop_accelerator_name);
        name.setTypeface(Fonts.helveticaNeueMedium);
        name.setText(zensanexProduct.getName());

        TextView description = (TextView)fragmentView.findViewById(R.id.shop_accelerator_description);
        description.setTypeface(Fonts.helveticaNeueLight);
        // Falls back to the product's short description when there is no message or its text is
        // empty.
        if (message != null && !Utils.isEmpty(message.getText())) {
            description.setText(message.getText());
        } else {
            description.setText(zensanexProduct.getShortDescription());
        }

        LinearLayout btnLetsGo = (LinearLayout) fragmentView.findViewById(R.id.btn_shop_accelerator_lets_go);
        btnLetsGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward to the feed of the hub id held by ApplicationLoader instead of
                // going back.
                pushFragment(FeedFragment.newInstance(ApplicationLoader.getInstance().getHubId()));
            }
        });

        TextView letsGo = (TextView)fragmentView.findViewById(R.id.shop_accelerator_lets_go);
        letsGo.setTypeface(Fonts.helveticaNeueBold);

        TextView explanation = (TextView)fragmentView.findViewById(R.id.shop_accelerator_explanation);
        explanation.setTypeface(Fonts.helveticaNeueMedium);
        explanation.setText(zensanexProduct.getFullDescription());
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.shop_order_thankyou_layout, container, false);
        productImage = (RoundedProgressWebImageView) findViewById(R.id.thankYouproductImage);
        if (zensanexProduct.getIconUrl() != null) {

            productImage.setUrl(zensanexProduct.getIconUrl());
        } else {
            productImage.setVisibility(View.GONE);
        }

        TextView yourOrderNText = (TextView) fragmentView.findViewById(R.id.orderNumberText);
        yourOrderNText.setTypeface(Fonts.helveticaNeue);

        TextView orderNumber = (TextView) fragmentView.findViewById(R.id.orderNumber);
        orderNumber.setTypeface(Fonts.helveticaNeueBold);
        orderNumber.setTextColor(Colors.getColor());

        // Starts from the default locale's symbols and changes only the grouping separator to a
        // space.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');

        DecimalFormat formatter = new DecimalFormat("########", symbols);
        // Long.valueOf turns the order id into a Long, and the all-# pattern prints only the
        // integer digits, so an id of 12345678 shows as 12345678. This line needs a non-null
        // message.
        String orderId = formatter.format(Long.valueOf(message.getOrderId()));

        orderNumber.setText(orderId);

        TextView orderMessage = (TextView) fragmentView.findViewById(R.id.orderMessage);
        orderMessage.setTypeface(Fonts.helveticaNeueLight);
        orderMessage.setText(message.getText());


        // The background is a state drawable built from two rounded rectangles with a 4 dp radius
        // and the same fixed blue border; the first is filled with that blue, the second with a
        // darkened version of it.
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setBackgroundDrawable(
                Colors.getStateDrawable(
                        Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4),
                        Color.argb(255, 74, 144, 226),
                        Color.argb(255, 74, 144, 226), 0),
                        Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4),
                        Colors.darkening(Color.argb(255, 74, 144, 226)),
                        Color.argb(255, 74, 144, 226), 0)));
        okButton.setHeight(ScreenUtils.dp(50));
        okButton.setTypeface(Fonts.helveticaNeueBold);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves the thank-you screen by popping it, returning to whatever screen pushed
                // it.
                popFragment();
            }
        });
    }

    public void prepareActionBar(LayoutInflater inflater) {
        // getActivity() is dereferenced without a check, so this must only run while the fragment
        // is attached, as it is during onCreateView.
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            // Clears the bar's own background so the gradient of the custom view below is what
            // shows.
            actionBar.setBackgroundDrawable(null);

            actionBar.setDisplayShowTitleEnabled(false);

            View actionBarView = inflater.inflate(R.layout.shop_thanks_action_bar, null);
            // Alpha 229 of 255 makes both gradient ends about 90% opaque, running from the app
            // color to its end gradient color.
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.title);
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            actionBarTitleView.setText(getString(R.string.confirmation));

            // Replaces any earlier custom view, which works here because custom views were enabled
            // and the title was hidden above.
            actionBar.setCustomView(actionBarView);
        }

    }

}
