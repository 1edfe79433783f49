/*
 * Shows one shop product. The fragment gets a product through its arguments and fetches the full
 * record from the hub in the background. Once that fetch succeeds it fills in the image,
 * descriptions, prices, badge, options and related products. Taps on the price, the coin price or
 * the buy button all go through one listener. Accelerator products are checked for an already
 * active accelerator, bought through Google Play in-app billing, and the order id is then sent to
 * activate the booster; any other product is added to the cart and the checkout screen is pushed.
 * The progress dialog opens before each background call and is closed in that call's result
 * branches.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DecimalFormat;

import me.zensanex.R;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.shop.view.CategoryViewInterface;
import me.zensanex.activity.shop.view.OptionsView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.Category;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.api.shop.OrderStatusMessage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.GooglePlayInnApp;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

public class ProductPageFragmentOld extends BaseFragment
{
    public static final String TAG = ProductPageFragmentOld.class.getSimpleName();


    /**
     * Starts as the product passed to newInstance and is replaced by the server copy in initView's
     * success callback. Every listener below reads this field, so they all act on whichever copy
     * is current.
     */
    ZensanexProduct zensanexProduct;
    /**
     * Created only when the fetched product has a Google Play id; the accelerator purchase path
     * and onActivityResult call it.
     */
    GooglePlayInnApp googleInaApp;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was not built through newInstance; the product
        // then stays null and initView fetches nothing.
        Bundle args = getArguments();
        if (args != null)
            zensanexProduct = (ZensanexProduct) args.getSerializable("product");

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The observer for notification 1 is registered only while the fragment is resumed and is
        // removed again in onPause.
        NotificationCenter.defaultCenter.addObserver(1, userClickObserver);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        NotificationCenter.defaultCenter.removeObserver(1, userClickObserver);
    }


    /**
     * Packs the product under the "product" key, which onCreate reads back. Because it travels in
     * the arguments bundle, the product is restored when the framework recreates the fragment.
     */
    public static ProductPageFragmentOld newInstance(ZensanexProduct zensanexProduct)
    {
        ProductPageFragmentOld fragment = new ProductPageFragmentOld();

        Bundle args = new Bundle();
        args.putSerializable("product", zensanexProduct);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initView must run first because it assigns fragmentView, which is returned here; the
        // content stays hidden until the fetch in initView completes.
        initView(inflater, container, savedInstanceState);
        prepareActionBar(inflater);
        return fragmentView;
    }

    public void initView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.shop_product_layout_product_page, container, false);
        final ScrollView parentScroll = (ScrollView) fragmentView.findViewById(R.id.parentScroll);

        // The scroll view stays hidden behind the progress dialog, and setStyles reverses both
        // once the product data arrives.
        showProgressDialog();
        parentScroll.setVisibility(View.GONE);

        ZensanexHub hub = ApplicationLoader.getInstance().getHub();
        //  Load the full product data only when both the hub and the product are known.
        if (hub != null && zensanexProduct != null)
        {
            // On success the result replaces the product field before setStyles runs, so the views
            // and all later listeners use the fetched data. On failure the result is cast to
            // ZensanexErrors for the alert.
            ZensanexThreadManager.getProduct(hub.getId(), zensanexProduct.getProductId(), new IThreadCallback()
            {
                @Override
                public void onFinish(Object result, ZensanexResponseType res)
                {
                    if (res == ZensanexResponseType.SUCCESS)
                    {
                        zensanexProduct = (ZensanexProduct) result;
                        if (zensanexProduct.hasGooglePlayId())
                        {
                            // The billing helper reports back through googlePlayInAppCallback;
                            // products without a Google Play id get no helper.
                            googleInaApp = new GooglePlayInnApp(getActivity(), googlePlayInAppCallback);
                        }
                        setStyles(inflater);

                    }
                    else
                    {
                        showSimpleAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        }

    }


    public void setStyles(LayoutInflater inflater)
    {

        // fragmentView is null before onCreateView has run, and in that case all view setup is
        // skipped.
        if (fragmentView != null)
        {
            final ScrollView parentScroll = (ScrollView) fragmentView.findViewById(R.id.parentScroll);
            hideProgressDialog();
            parentScroll.setVisibility(View.VISIBLE);


            //	Init the zensanexProduct image.
            ImageView productImage = (ImageView) fragmentView.findViewById(R.id.productImage);
            productImage.setContentDescription(zensanexProduct.getName());
            if (!Utils.isEmpty(zensanexProduct.getIconUrl()))
            {
                ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), zensanexProduct.getIconUrl(), productImage, false, null);
                productImage.setOnClickListener(imageListener);

            }

            // The image is as wide as the screen. Accelerators get a square image, and other
            // products get the width divided by 0.95 as height: a width of 1080 pixels gives (int)
            // 1136.84 = 1136.
            WindowManager wm = (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            android.view.ViewGroup.LayoutParams params = productImage.getLayoutParams();
            params.width = size.x;
            if (zensanexProduct != null && zensanexProduct.getProductType() == ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)
            {
                params.height = size.x;
            }
            else
            {
                params.height = (int) (size.x / 0.95);
            }

            productImage.setLayoutParams(params);


            //	Init zensanexProduct short description.
            TextView shortDesc = (TextView) fragmentView.findViewById(R.id.productShortDescription);
            shortDesc.setText(zensanexProduct.getShortDescription());
            shortDesc.setTypeface(Fonts.helveticaNeue);

            //	Init the single price view.
            TextView price = (TextView) fragmentView.findViewById(R.id.productPrice);
            price.setTypeface(Fonts.helveticaNeue);
            price.setOnClickListener(buyListener);


            //	Set the single price, or hide the view when there is none.
            String priceVal = zensanexProduct.getSinglePrice();
            if (priceVal != null)
            {
                price.setText(priceVal);
            }
            else
            {
                price.setVisibility(View.GONE);
            }

            //	Init zensanexProduct long description.
            TextView description = (TextView) fragmentView.findViewById(R.id.productDescription);
            description.setText(zensanexProduct.getFullDescription());
            description.setTypeface(Fonts.helveticaNeue);

            //	Init the zensanexProduct badge.
            if (zensanexProduct.hasBadge())
            {
                ImageView badgeImage = (ImageView) fragmentView.findViewById(R.id.badgeImage);
                // The badge view becomes visible only for products with a badge, and its image is
                // loaded from the badge's image URL.
                ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), zensanexProduct.getBadge().getImage(), badgeImage, false, null);
                badgeImage.setVisibility(View.VISIBLE);
            }


            //	Init the zensanexProduct coins price.
            RelativeLayout coinsPriceContainer = (RelativeLayout) fragmentView.findViewById(R.id.coinsContainer);
            if (zensanexProduct.isCoinsAvailable())
            {
                TextView coinsPrice = (TextView) fragmentView.findViewById(R.id.coinsPrice);
                // The container, the number and the coin icon share buyListener, so a tap on any
                // part of the coin price starts the purchase.
                coinsPriceContainer.setVisibility(View.VISIBLE);
                coinsPriceContainer.setOnClickListener(buyListener);


                String pattern = "###,###";
                DecimalFormat decimalFormat = new DecimalFormat(pattern);
                // With the pattern ###,### a coin price of 1234567 shows as 1,234,567, with the
                // separator taken from the default locale, and any fraction is rounded to a whole
                // number.
                String coinsPriceVal = decimalFormat.format(zensanexProduct.getCoinsPrice());
                coinsPrice.setText(coinsPriceVal);
                coinsPrice.setVisibility(View.VISIBLE);
                coinsPrice.setTypeface(Fonts.helveticaNeueMedium);
                coinsPrice.setOnClickListener(buyListener);

                ImageView coinImageView = (ImageView) fragmentView.findViewById(R.id.coinImageView);
                coinImageView.setVisibility(View.VISIBLE);

            }
            else
            {
                coinsPriceContainer.setVisibility(View.GONE);
            }


            // The options view is added only when options are flagged available and the list holds
            // at least one entry.
            if (zensanexProduct.isOptionsAvailable() && zensanexProduct.getOptions().size() > 0)
            {
                OptionsView optionsView = new OptionsView(fragmentView.getContext(), zensanexProduct);

                LinearLayout optionsContainer = (LinearLayout) fragmentView.findViewById(R.id.optionsContainer);
                optionsContainer.addView(optionsView);

            }


            Button buyButton = (Button) fragmentView.findViewById(R.id.buy_now_button);
            // The null check lets this code run with layouts that have no buy button.
            if (buyButton != null)
            {

                // Set the button selector for the buy button with rounded corners
                buyButton.setBackgroundDrawable(Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4), Colors.getColor(), Colors.getColor(), 0), Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4), Colors.darkening(Colors.getColor()), Colors.getColor(), 0)));
                // Both button states are rounded rectangles built from the theme color, with the
                // pressed one darkened; the color filter is then applied over the whole
                // background.
                buyButton.getBackground().setColorFilter(Colors.getColorFilter());

                buyButton.setTypeface(Fonts.helveticaNeue);
                buyButton.setOnClickListener(buyListener);
            }

            if (zensanexProduct.hasRelatedProducts())
            {
                initRelatedProducts(inflater);
            }


        }

    }

    public void addToCart()
    {

        // isValidToOrder gates the cart call. When it fails, the user is asked to select options
        // and nothing is sent.
        if (zensanexProduct.isValidToOrder())
        {
            showProgressDialog();
            // The dialog is hidden first in the callback, so both outcomes close it. Success
            // pushes the checkout screen for this product.
            ZensanexThreadManager.addProductToCart(ApplicationLoader.getInstance().getHubId(), zensanexProduct, new IThreadCallback()
            {
                @Override
                public void onFinish(Object result, ZensanexResponseType res)
                {
                    hideProgressDialog();
                    if (res == ZensanexResponseType.SUCCESS)
                    {
                        pushFragment(CheckoutMainFragment.newInstance(zensanexProduct));
                    }
                    else
                    {
                        showSimpleAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        }
        else
        {
            showSimpleAlertDialog(getString(R.string.you_must_select_options));
        }
    }

    public void initRelatedProducts(LayoutInflater inflater)
    {
        LinearLayout categoriesContainer = (LinearLayout) fragmentView.findViewById(R.id.productsContainer);

        // Reuses the category layout for related products, so the inflated view must implement
        // CategoryViewInterface or the cast below throws ClassCastException.
        View categoryLayout = inflater.inflate(R.layout.shop_category_layout_accelerators, categoriesContainer, false);

        // The category exists only in memory. Its type is derived from this product's type, its
        // label is the related-products string, and its list is the product's related products.
        Category relatedCategory = new Category();
        relatedCategory.setCategoryType(relatedCategory.getCategoryTypeByProductType(zensanexProduct.getProductType()));
        relatedCategory.setLabel(getString(R.string.related_products));
        relatedCategory.setZensanexProducts(zensanexProduct.getRelatedZensanexProducts());

        ((CategoryViewInterface) categoryLayout).initWithCategory(relatedCategory);
        categoriesContainer.addView(categoryLayout);
    }


    public void prepareActionBar(LayoutInflater inflater)
    {
        // Replaces the standard action bar content with a custom view holding a back button and
        // the product name. Nothing changes when the activity has no action bar.
        final ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);

            View actionBarView = inflater.inflate(R.layout.shop_product_page_action_bar, null);
            // Both gradient ends come from the theme colors, each passed through RGB_to_ARGB with
            // the same 229 argument.
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

            ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.backButton);

            menuButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The back button leaves this screen through popFragment.
                    popFragment();
                }
            });


            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.titleView);
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);

            // The title is set only when a hub is loaded. Its maximum width is the screen width
            // minus 100 pixels, so a screen 1080 pixels wide gives 980.
            if (ApplicationLoader.getInstance().getHub() != null)
            {
                actionBarTitleView.setText(zensanexProduct.getName());
                WindowManager wm = (WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                actionBarTitleView.setMaxWidth(size.x - 100);
            }

            actionBar.setCustomView(actionBarView);

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing helper sees the result first, and super is called only when
        // handleActivityResult returns true. The dialog opened before checkout is closed here in
        // both cases.
        if (googleInaApp.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        hideProgressDialog();
    }

    /**
     * Shared by the price text, the coin price views and the buy button. Accelerators take the
     * billing path, and every other product type goes to addToCart.
     */
    View.OnClickListener buyListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if (zensanexProduct.getProductType() == ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)
            {
                showProgressDialog();
                // The dialog shown above stays open through the Play checkout and is closed by the
                // billing callback or by onActivityResult. Each branch that does not reach
                // checkout closes it here.
                ZensanexThreadManager.isAcceleratorActive(ApplicationLoader.getInstance().getHubId(), new IThreadCallback()
                {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType res)
                    {
                        if (res == ZensanexResponseType.SUCCESS)
                        {
                            // Only an explicit false counts as no active accelerator; a null
                            // result or true falls through to the already-active branch.
                            if (result != null && !(Boolean) result)
                            {
                                // Checking whether the Google play services are available
                                int googlePlay = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                                // 0 is the success code GooglePlayServicesUtil returns when Play
                                // services are usable; any other code shows an alert instead of
                                // starting checkout.
                                if (googlePlay == 0)
                                {
                                    googleInaApp.checkout(zensanexProduct.getGooglePlayId());
                                }
                                else
                                {
                                    showSimpleAlertDialog(getString(R.string.you_dont_have_google_play_services));
                                    hideProgressDialog();
                                }
                            }
                            else
                            {
                                // The alert is shown only while the view exists, but the dialog is
                                // hidden either way.
                                if (fragmentView != null)
                                {
                                    showSimpleAlertDialog(getString(R.string.you_have_already_active_accelerator));
                                }
                                hideProgressDialog();
                            }
                        }
                        else
                        {
                            showSimpleAlertDialog((ZensanexErrors) result);
                            hideProgressDialog();
                        }
                    }
                });

            }
            else
            {
                addToCart();
            }
        }
    };


    /**
     * Posts notification 1 with the icon URL under "image_url". setStyles attaches this listener
     * only when the product has an icon URL.
     */
    View.OnClickListener imageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Bundle args = new Bundle();
            args.putString("image_url", zensanexProduct.getIconUrl());

            NotificationCenter.defaultCenter.postNotification(1, args);
        }
    };


    /**
     * Receives the outcome of googleInaApp.checkout started from buyListener.
     */
    GooglePlayInnApp.GooglePlayCallBack googlePlayInAppCallback = new GooglePlayInnApp.GooglePlayCallBack()
    {
        @Override
        public void onSuccess(final String orderId)
        {

            // Sends the Play order id together with the product id to activate the booster. A
            // successful status is tracked, then this page is popped and the hub's feed is pushed
            // in its place. An unsuccessful status shows the server's text and keeps the page
            // open.
            ZensanexThreadManager.activateBooster(ApplicationLoader.getInstance().getHubId(), orderId, zensanexProduct.getProductId(), new IThreadCallback()
            {
                @Override
                public void onFinish(Object result, ZensanexResponseType res)
                {
                    hideProgressDialog();
                    if (res == ZensanexResponseType.SUCCESS)
                    {
                        OrderStatusMessage checkout = (OrderStatusMessage) result;
                        if (checkout.isSuccess())
                        {
                            showSimpleAlertDialog(checkout.getText());

                            MixpanelTracker.addProductDetails(zensanexProduct);
                            MixpanelTracker.addHubObject();
                            MixpanelTracker.track(MixPanelAction.PlaceVirtualOrder.toString());

                            popFragment();
                            pushFragment(FeedFragment.newInstance(ApplicationLoader.getInstance().getHubId()));
                        }
                        else
                        {
                            showSimpleAlertDialog(checkout.getText());
                        }
                    }
                    else
                    {
                        showSimpleAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        }

        @Override
        public void onFail(String message)
        {
            // A billing failure closes the dialog opened in buyListener and shows the helper's
            // message.
            hideProgressDialog();
            showSimpleAlertDialog(message);
        }
    };

}
