/*
 * Shows one shop product and lets the user buy it. An accelerator product gets its own layout,
 * built straight from the product passed to newInstance, with prices fetched from Google Play. Any
 * other product is first reloaded from the server, and then its image pager, prices, options and
 * related items are filled in. The field zensanexProduct is shared by every path: onCreate reads
 * it from the arguments, initView may replace it with the server copy, and the buy listener, the
 * billing callback and the price code all read it later. Each buy tap goes to one of three places:
 * a Google Play checkout, a popup saying there are not enough coins, or the server cart.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.shop.adapter.ProductPagerAdapter;
import me.zensanex.activity.shop.view.CategoryViewInterface;
import me.zensanex.activity.shop.view.CoinsPriceView;
import me.zensanex.activity.shop.view.CustomOptionsView;
import me.zensanex.activity.shop.view.ProductGridRelatedAcceleratorView;
import me.zensanex.activity.shop.view.ProductView;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.activity.views.CirclePageIndicator;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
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
import me.zensanex.core.billing.util.Inventory;
import me.zensanex.core.billing.util.SkuDetails;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Each instance must be made through newInstance, because onCreateView reads zensanexProduct
 * without a null check.
 */
public class ProductPageFragment extends BaseFragment {
    public static final String TAG = ProductPageFragment.class.getSimpleName();
    /**
     * Holds the argument product at first; for products that are not accelerators, initView
     * replaces it with the full copy from the server once that copy arrives.
     */
    ZensanexProduct zensanexProduct;
    /**
     * Set only when the product has a Google Play id (initView) or when Play services are
     * available (updatePricesFromGoogleStore); otherwise it stays null and the accelerator
     * checkout quietly stops.
     */
    GooglePlayInnApp googleInaApp;
    CirclePageIndicator pageIndicator;
    ViewPager productPager;
    ProgressBar progressBar;
    ScrollView parentScroll;
    private RoundedProgressWebImageView acceleratorImage;
    /**
     * Filled by initMoreGridView with one view per related product, so that the Google Play price
     * results can be written back into the matching views.
     */
    private List<ProductGridRelatedAcceleratorView> acceleratorViews = new ArrayList<ProductGridRelatedAcceleratorView>();

    /**
     * Runs after a Google Play purchase: a successful order id is sent to the server to activate
     * the booster, and only the server's answer decides between the thank-you screen and an error.
     */
    GooglePlayInnApp.GooglePlayCallBack googlePlayInAppCallback = new GooglePlayInnApp.GooglePlayCallBack() {
        @Override
        public void onSuccess(String orderId) {
            ZensanexThreadManager.activateBooster(ApplicationLoader.getInstance().getHubId(), orderId, zensanexProduct.getProductId(), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    // Closes the progress dialog opened by buyListener before any branch runs, so
                    // it closes whatever the outcome.
                    hideProgressDialog();
                    if (message == ZensanexResponseType.SUCCESS) {
                        OrderStatusMessage checkout = (OrderStatusMessage)result;
                        // The request can succeed while the order itself is refused; in that case
                        // the server's text is shown instead.
                        if (checkout.isSuccess()) {
                            Activity activity = getActivity();
                            // The countdown timer belongs to HomeActivity, so under any other host
                            // activity the purchase goes through with no countdown started.
                            if (activity instanceof HomeActivity) {
                                ((HomeActivity)activity).getAcceleratorTimer().startCountdown(zensanexProduct.getBoosterDuration());
                            }
                            // The product page is popped before the thank-you page is pushed, so
                            // the user does not come back to a product they have just bought.
                            popFragment();
                            pushFragment(ProductBuyThankYouFragment.newInstance(zensanexProduct, checkout));
                        } else {
                            showSimpleAlertDialog(checkout.getText());
                        }
                    } else {
                        // Any non-SUCCESS response carries a ZensanexErrors as its result.
                        showSimpleAlertDialog((ZensanexErrors)result);
                    }
                }
            });
        }

        @Override
        public void onFail(String message) {
            hideProgressDialog();
            showSimpleAlertDialog(message);
        }
    };

    private ViewPager.OnPageChangeListener onChangePosition = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pageIndicator.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one newInstance writes. Without arguments zensanexProduct stays
            // unset.
            zensanexProduct = (ZensanexProduct) bundle.getSerializable("product");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added here and removed in onPause, so it gets notifications only while
        // the page is in the foreground.
        NotificationCenter.defaultCenter.addObserver(7, userClickObserver);
    }

    public void trackOpening() {
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.defaultCenter.removeObserver(7, userClickObserver);
    }

    /**
     * Stores the product under the key "product", which is the key onCreate reads back.
     */
    public static ProductPageFragment newInstance(ZensanexProduct zensanexProduct) {
        ProductPageFragment fragment = new ProductPageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", zensanexProduct);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the layout by product type. Both branches set fragmentView, which is returned
        // below.
        if (zensanexProduct.getProductType().equals(ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)) {
            initAcceleratorView(inflater, container, savedInstanceState);
        } else {
            initView(inflater, container, savedInstanceState);
        }
        prepareActionBar(inflater);
        return fragmentView;
    }

    /**
     * Swaps the activity's action bar for a custom view with a gradient background, a back button
     * that pops this fragment, and the store title.
     */
    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);

            View actionBarView = inflater.inflate(R.layout.shop_product_page_action_bar, null);
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.backButton);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.titleView);
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);

            if(ApplicationLoader.getInstance().getHub() != null) {
                actionBarTitleView.setText(ApplicationLoader.getInstance().getHub().getStoreTitle());
                Display display = ((WindowManager) inflater.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point screen = new Point();
                display.getSize(screen);
                // Caps the title at the screen width minus 100 pixels, for example 980 px on a
                // display 1080 px wide.
                actionBarTitleView.setMaxWidth(screen.x - 100);
            }
            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Shows only the spinner until the server returns the full product. If there is no hub or no
     * product, no request is sent and the spinner stays up.
     */
    private void initView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.shop_product_page_new, container, false);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        if (fragmentView != null) {
            parentScroll = (ScrollView) fragmentView.findViewById(R.id.parentScroll);
            progressBar.setVisibility(View.VISIBLE);
            parentScroll.setVisibility(View.GONE);
            ZensanexHub zensanexHub = ApplicationLoader.getInstance().getHub();
            if (zensanexHub != null && zensanexProduct != null){
                ZensanexThreadManager.getProduct(zensanexHub.getId(), zensanexProduct.getProductId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        progressBar.setVisibility(View.GONE);
                        if (message == ZensanexResponseType.SUCCESS) {
                            // From here on every reader of zensanexProduct sees the server copy,
                            // including setStyles, the buy listener and the billing callback.
                            zensanexProduct = (ZensanexProduct)result;
                            trackOpening();
                            // Products with no Google Play id get no billing helper; they are
                            // bought through the cart or with coins.
                            if (zensanexProduct.hasGooglePlayId())
                                googleInaApp = new GooglePlayInnApp(getActivity(), googlePlayInAppCallback);
                            // setStyles checks isAdded itself, because this callback can arrive
                            // after the fragment has been detached.
                            setStyles(inflater);
                        } else {
                            showSimpleAlertDialog((ZensanexErrors) result);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the accelerator page straight from the argument product, with no server reload.
     */
    private void initAcceleratorView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.shop_accelerator_layout_product_page, container, false);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        acceleratorImage = (RoundedProgressWebImageView) findViewById(R.id.shop_product_accelerator_icon);
        acceleratorImage.setOval(true);
        if (zensanexProduct.getIconUrl() != null) {
            acceleratorImage.setUrl(zensanexProduct.getIconUrl());
            acceleratorImage.setVisibility(View.VISIBLE);
        } else {
            acceleratorImage.setVisibility(View.GONE);
        }

        TextView name = (TextView) fragmentView.findViewById(R.id.shop_product_accelerator_name);
        name.setTypeface(Fonts.helveticaNeueMedium);
        name.setText(zensanexProduct.getName());

        TextView description = (TextView) fragmentView.findViewById(R.id.shop_product_accelerator_description);
        description.setTypeface(Fonts.helveticaNeueLight);
        description.setText(zensanexProduct.getFullDescription());

        Button btnBuy = (Button) fragmentView.findViewById(R.id.buttonAcceleratorPay);
        btnBuy.setOnClickListener(buyListener);
        btnBuy.setTypeface(Fonts.helveticaNeueBold);

        // The related grid must be built before the price update, so that acceleratorViews is
        // already filled when either price branch walks through it.
        if (zensanexProduct.hasRelatedProducts()) {
            initMoreGridView();
        }

        if (zensanexProduct.hasGooglePlayId()) {
            updatePricesFromGoogleStore(btnBuy);
        }
    }

    /**
     * Asks Google Play for the current price of this product and of every related product that has
     * a Google Play id, then writes those prices into the buy button and the grid views.
     */
    private void updatePricesFromGoogleStore(final Button btnBuy) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // This progress bar is the small spinner on the buy button and hides the field of the same
        // name. It is hidden in both branches.
        final ProgressBar progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBarBuyButton);
        if(result == ConnectionResult.SUCCESS) {
            googleInaApp = new GooglePlayInnApp(getActivity(), googlePlayInAppCallback);
            List<String> productIds = new ArrayList<String>();

            // The page's own product id goes in first; at most one id is added for each related
            // product.
            productIds.add(zensanexProduct.getGooglePlayId());
            if (zensanexProduct.hasRelatedProducts()) {
                // Inside this loop zensanexProduct is the loop variable and shadows the field, so
                // each id added here belongs to a related product. After the loop the name refers
                // to the page's own product again.
                for (ZensanexProduct zensanexProduct : zensanexProduct.getRelatedZensanexProducts()) {
                    if (zensanexProduct.hasGooglePlayId()) {
                        productIds.add(zensanexProduct.getGooglePlayId());
                    }
                }
            }

            googleInaApp.getGoogleProducts(productIds, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    progressBar.setVisibility(View.GONE);
                    // The type check guards the cast if a success arrives without an Inventory. On
                    // failure only the spinner is hidden, and the default texts stay.
                    if (message == ZensanexResponseType.SUCCESS && result instanceof Inventory) {
                        Inventory inventory = (Inventory) result;
                        SkuDetails skuDetails = inventory.getSkuDetails(zensanexProduct.getGooglePlayId());
                        if (skuDetails != null) {
                            // The price string from Google Play fills the placeholder in the
                            // button's format string.
                            btnBuy.setText(String.format(getString(R.string.accelerator_product_btn_buy), skuDetails.getPrice()));
                        }

                        // Related views whose product has no Google Play id keep the price set by
                        // bindData or updatePriceForUsualProducts.
                        for (ProductGridRelatedAcceleratorView view : acceleratorViews) {
                            if (view.getProduct().hasGooglePlayId()) {
                                skuDetails = inventory.getSkuDetails(view.getProduct().getGooglePlayId());
                                if (skuDetails != null) {
                                    view.updatePrice(skuDetails.getPrice());
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // With no Play services there is nothing to price, so views that would have shown a
            // Google Play price are blanked instead of showing an old value.
            progressBar.setVisibility(View.GONE);
            for (ProductGridRelatedAcceleratorView view : acceleratorViews) {
                if (view.getProduct().hasGooglePlayId()) {
                    view.updatePrice("");
                }
            }

        }
    }

    /**
     * Chooses the purchase path. Accelerators need a server check first. For a product with coins
     * enabled and no money price, for example 500 coins against a balance of 300, the
     * not-enough-coins popup opens. Any other case, including that same product with a price of
     * "9.99", goes to the cart.
     */
    View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (zensanexProduct.getProductType() == ZensanexProduct.PRODUCT_TYPE.ACCELERATOR) {
                showProgressDialog();
                ZensanexThreadManager.isAcceleratorActive(ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        if (message == ZensanexResponseType.SUCCESS) {
                            // Only an explicit false, meaning no accelerator is active now, goes
                            // on to checkout; null or true is treated as one already running.
                            if (result != null && !(Boolean)result) {
                                int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                                if(available != ConnectionResult.SUCCESS) {
                                    showSimpleAlertDialog(getString(R.string.you_dont_have_google_play_services));
                                    hideProgressDialog();
                                } else if (googleInaApp == null) {
                                    hideProgressDialog();
                                } else {
                                    // The progress dialog stays open here; the billing callback or
                                    // onActivityResult closes it.
                                    googleInaApp.checkout(zensanexProduct.getGooglePlayId());
                                }
                            } else {
                                // The alert is skipped if the fragment's view is gone, but the
                                // dialog is still hidden.
                                if (fragmentView != null) {
                                    showSimpleAlertDialog(getString(R.string.you_have_already_active_accelerator));
                                }
                                hideProgressDialog();
                            }
                        } else {
                            showSimpleAlertDialog((ZensanexErrors) result);
                            hideProgressDialog();
                        }
                    }
                });

            } else if (zensanexProduct.isCoinsAvailable() && zensanexProduct.getSinglePrice() == null && zensanexProduct.getCoinsPrice() > ProfileController.sharedInstance().getProfile().getCoins()) {
                TutorialDialogFragment.newInstance(TutorialAction.PopupNotEnoughCoins.getAction(), new TutorialDialogFragment.OnCloseListener() {
                    @Override
                    public void onClose() {
                        System.out.println();
                    }
                }).show(getFragmentManager(), TutorialDialogFragment.TAG);
            } else {
                addToCart();
            }
        }
    };

    /**
     * Used by both layouts: it fills a two-column grid with one view per related product and
     * records each view in acceleratorViews.
     */
    private void initMoreGridView() {
        ((LinearLayout) fragmentView.findViewById(R.id.shop_product_accelerator_more_container)).setVisibility(View.VISIBLE);
        TextView description = (TextView) fragmentView.findViewById(R.id.shop_accelerator_product_more);
        description.setTypeface(Fonts.helveticaNeue);
        // The accelerator layout keeps its own heading; other product types get the generic
        // related-products heading.
        if(zensanexProduct.getProductType() != ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)
            description.setText(getResources().getText(R.string.related_products));
        GridLayout moreGridView = (GridLayout) fragmentView.findViewById(R.id.shop_product_accelerator_grid_layout);
        moreGridView.setColumnCount(2);
        for (ZensanexProduct childProduct : zensanexProduct.getRelatedZensanexProducts()) {
            ProductGridRelatedAcceleratorView view = new ProductGridRelatedAcceleratorView(getActivity());
            view.bindData(childProduct, onProductItemClickListener);
            moreGridView.addView(view);
            acceleratorViews.add(view);
            // Non-accelerator children take their price from their own data at once, while
            // accelerator children wait for the Google Play price lookup.
            if (childProduct.getProductType() != ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)
                view.updatePriceForUsualProducts(childProduct);
        }
    }

    /**
     * Opening a related product pushes a new page onto the stack, so back returns to this one.
     */
    private ProductView.OnProductItemClickListener onProductItemClickListener = new ProductView.OnProductItemClickListener() {
        @Override
        public void onClick(ZensanexProduct zensanexProduct) {
            pushFragment(ProductPageFragment.newInstance(zensanexProduct));
        }
    };

    /**
     * Fills the standard product layout after the server copy arrives. It is guarded by isAdded
     * because getActivity and getResources are used throughout.
     */
    private void setStyles(LayoutInflater inflater) {
        if (isAdded()) {
            parentScroll = (ScrollView) fragmentView.findViewById(R.id.parentScroll);
            hideProgressDialog();
            parentScroll.setVisibility(View.VISIBLE);

            //Initialize and Bind data for imageviewpager
            productPager = (ViewPager) fragmentView.findViewById(R.id.viewPager);
            pageIndicator = (CirclePageIndicator) fragmentView.findViewById(R.id.circleIndicator);
            int padding = ScreenUtils.dp(16);
            pageIndicator.setStrokeWidth(ScreenUtils.dp(getActivity(), 1));
            pageIndicator.setStrokeColor(getResources().getColor(R.color.feed_update_circle_indicator_stroke_color));
            pageIndicator.setFillColor(getResources().getColor(R.color.feed_update_circle_indicator_fill_color));
            pageIndicator.setCentered(true);
            pageIndicator.setOrientation(0);
            pageIndicator.setRadius(8);
            pageIndicator.setPadding(padding, padding, padding, padding);
            productPager.setOnPageChangeListener(onChangePosition);

            List<String> images = zensanexProduct.getImagesList();
            // A product with no gallery images shows its icon instead, so the pager always has at
            // least one page.
            if (images.size() == 0) {
                images.add(zensanexProduct.getIconUrl());
            }

            // One page needs no dots. With three images the indicator shows three dots; with one
            // it is made invisible.
            boolean showPageIndicator = (images.size() > 1);

            productPager.setAdapter(new ProductPagerAdapter(getActivity(), images));
            pageIndicator.setCount(images.size());

            if (!showPageIndicator) {
                pageIndicator.setVisibility(View.INVISIBLE);
            }

            // Moves the pager to the page the indicator already holds, which keeps the two in step
            // from the start.
            int currentPos = pageIndicator.getCurrentPage();
            productPager.setCurrentItem(currentPos);

            TextView shortDesc = (TextView) fragmentView.findViewById(R.id.productShortDescription);
            shortDesc.setText(zensanexProduct.getShortDescription());
            shortDesc.setTypeface(Fonts.helveticaNeue);

            TextView price = (TextView) fragmentView.findViewById(R.id.productPrice);
            price.setTypeface(Fonts.helveticaNeueBold);
            price.setOnClickListener(buyListener);
            String priceVal = zensanexProduct.getSinglePrice();
            // With no money price the price text is hidden, and the coins view (if enabled)
            // becomes the only price shown.
            if (priceVal != null) {
                price.setText(priceVal);
            } else {
                price.setVisibility(View.GONE);
            }

            TextView description = (TextView) fragmentView.findViewById(R.id.productDescription);
            description.setText(zensanexProduct.getFullDescription());
            description.setTypeface(Fonts.helveticaNeue);

            CoinsPriceView coinsPrice = (CoinsPriceView) fragmentView.findViewById(R.id.productCoinsPriceView);
            if (zensanexProduct.isCoinsAvailable()) {
                // Makes the pair read as the money price followed by "or" and the coin price. Both
                // views open the same buy flow.
                price.append(" or ");
                coinsPrice.setPrice(zensanexProduct.getCoinsPrice());
                coinsPrice.setVisibility(View.VISIBLE);
                coinsPrice.setTextSize(getResources().getDimension(R.dimen.shop_accelerators_price));
                coinsPrice.setTextColor(getResources().getColor(R.color.shop_catalog_font_color));
                coinsPrice.setTypeface(Fonts.helveticaNeueBold);
                coinsPrice.setOnClickListener(buyListener);
            } else {
                coinsPrice.setVisibility(View.GONE);
            }

            // Options are shown only when the flag is set and at least one option exists; the
            // options view is given the product it edits.
            if(zensanexProduct.isOptionsAvailable() && zensanexProduct.getOptions().size() > 0) {
                CustomOptionsView optionsView = new CustomOptionsView(fragmentView.getContext(), zensanexProduct);
                LinearLayout container = (LinearLayout) fragmentView.findViewById(R.id.optionsContainer);
                container.addView(optionsView);
            }

            Button buyButton = (Button) fragmentView.findViewById(R.id.buy_now_button);
            // The buy button may be missing from this layout, so it is only styled and wired when
            // present.
            if (buyButton != null) {
                buyButton.setBackgroundDrawable(Colors.getStateDrawable(
                        Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4), Color.argb(255, 74, 144, 226), Color.argb(255, 74, 144, 226), 0),
                        Colors.getRounRect(ScreenUtils.getDP(getActivity(), 4), Colors.darkening(Color.argb(255, 74, 144, 226)), Color.argb(255, 74, 144, 226), 0)
                ));
                buyButton.setTypeface(Fonts.helveticaNeueBold);
                buyButton.setOnClickListener(buyListener);
            }

            if(zensanexProduct.hasRelatedProducts()) {
                initMoreGridView();
            }
        }
    }

    /**
     * Sends the product to the server cart only when isValidToOrder passes; otherwise the user is
     * asked to choose options first. A successful add opens checkout for the same product.
     */
    public void addToCart() {
        if(zensanexProduct.isValidToOrder()) {
            showProgressDialog();
            ZensanexThreadManager.addProductToCart(ApplicationLoader.getInstance().getHubId(), zensanexProduct, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    hideProgressDialog();
                    if (message == ZensanexResponseType.SUCCESS) {
                        pushFragment(CheckoutMainFragment.newInstance(zensanexProduct));
                    } else {
                        showSimpleAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        } else {
            showSimpleAlertDialog(getString(R.string.you_must_select_options));
        }
    }

    /**
     * Wraps the related products in a Category whose type follows this product's type, and adds it
     * under productsContainer. The inflated layout must implement CategoryViewInterface for the
     * cast to work.
     */
    public void initRelatedProducts(LayoutInflater inflater) {
        LinearLayout categoriesContainer = (LinearLayout)fragmentView.findViewById(R.id.productsContainer);
        View categoryLayout = inflater.inflate(R.layout.shop_category_layout_accelerators, categoriesContainer, false);
        Category category = new Category();
        category.setCategoryType(category.getCategoryTypeByProductType(zensanexProduct.getProductType()));
        category.setLabel(getString(R.string.related_products));
        category.setZensanexProducts(zensanexProduct.getRelatedZensanexProducts());
        ((CategoryViewInterface)categoryLayout).initWithCategory(category);
        categoriesContainer.addView(categoryLayout);
    }

    /**
     * The billing helper sees the result first, and super is called only when the helper returns
     * true. The progress dialog is closed in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (googleInaApp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        hideProgressDialog();
    }
}
