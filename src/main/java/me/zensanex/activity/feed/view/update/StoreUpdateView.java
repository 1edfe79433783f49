/*
 * Shows one shop product as a feed row and reports taps on it to the rest of the app. The
 * constructor inflates the layout, caches the child views, sets their fonts and builds the action
 * button's background. bind then fills the views from a product: the icon loads in the background,
 * and the coin and single price are shown or hidden depending on what the product offers. The
 * button and the product image share one click listener, which reads the product saved by the last
 * bind and posts it through NotificationCenter. bind must therefore run before taps can report
 * anything.
 */
package me.zensanex.activity.feed.view.update;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;

import me.zensanex.R;
import me.zensanex.activity.feed.view.FeedPostStoreUpdate;
import me.zensanex.activity.views.TypefaceTextView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

public class StoreUpdateView extends RelativeLayout {

    private RelativeLayout mContentView;
    private ImageView mProductImageView;
    private TypefaceTextView mProductName;
    private TypefaceTextView mPriceView;
    private TypefaceTextView mCoinPriceView;
    private Button mActionButton;
    private ImageView mCoinsImageView;
    /**
     * Product from the most recent bind call. The click listener reads it, and while it is null a
     * tap posts nothing.
     */
    private ZensanexProduct mZensanexProduct;
    private ProgressBar progressBar;

    public StoreUpdateView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view fields are looked up only after inflating into this view, because findViewById
        // searches this view's own children.
        if (inflater != null) {
            inflater.inflate(R.layout.feed_post_store_update_layout, this);

            mContentView = (RelativeLayout) findViewById(R.id.contentView);
            mProductImageView = (ImageView) findViewById(R.id.productImageView);
            mProductName = (TypefaceTextView) findViewById(R.id.productNameView);
            mPriceView = (TypefaceTextView) findViewById(R.id.priceView);
            mCoinPriceView = (TypefaceTextView) findViewById(R.id.coinPriceView);
            mActionButton = (Button) findViewById(R.id.actionButton);
            mCoinsImageView = (ImageView) findViewById(R.id.coinImageView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            mCoinPriceView.setTypeface(Fonts.helveticaNeue);
            mProductName.setTypeface(Fonts.helveticaNeue);
            mPriceView.setTypeface(Fonts.helveticaNeue);
            mActionButton.setTypeface(Fonts.helveticaNeueMedium);
            // The background has two states built from rounded rectangles with 4dp corners in the
            // theme color; the second state darkens the fill while keeping the border color.
            mActionButton.setBackgroundDrawable(
                    Colors.getStateDrawable(
                            Colors.getRounRect(ScreenUtils.getDP(getContext(), 4), Colors.getColor(), Colors.getColor(), 0),
                            Colors.getRounRect(ScreenUtils.getDP(getContext(), 4), Colors.darkening(Colors.getColor()), Colors.getColor(), 0)));

            mActionButton.setOnClickListener(productPage);
            mProductImageView.setOnClickListener(productPage);
        }
    }

    /**
     * Shared by the action button and the product image. Receivers of
     * FEED_STORE_UPDATE_ACTION_CLICK must read the product from the bundle under the "product"
     * key.
     */
    OnClickListener productPage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mZensanexProduct != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", mZensanexProduct);
                NotificationCenter.defaultCenter.postNotification(FeedPostStoreUpdate.FEED_STORE_UPDATE_ACTION_CLICK, bundle);
            }
        }
    };

    public void bind(ZensanexProduct zensanexProduct) {
        mZensanexProduct = zensanexProduct;
        if (zensanexProduct != null) {
            // The spinner is shown before the icon download starts and hidden in the callback. The
            // callback does not check the result, so the spinner hides on success and on failure
            // alike.
            progressBar.setVisibility(View.VISIBLE);
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), zensanexProduct.getIconUrl(), mProductImageView, false, new IThreadCallback() {

                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            mProductName.setText(zensanexProduct.getName());

            // Tints the spinner's indeterminate drawable with the shared theme color filter on
            // every bind.
            progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
            if (zensanexProduct.isCoinsAvailable()) {
                // Groups digits in threes using the default locale's separator: in an English
                // locale a coin price of 12345 becomes "12,345" and 1234567 becomes "1,234,567".
                // The pattern has no fraction digits.
                String pattern = "###,###";
                DecimalFormat decimalFormat = new DecimalFormat(pattern);
                String coinsPriceVal = decimalFormat.format(zensanexProduct.getCoinsPrice());
                mCoinPriceView.setText(coinsPriceVal);
                mCoinPriceView.setVisibility(View.VISIBLE);
                mCoinsImageView.setVisibility(View.VISIBLE);
            } else {
                mCoinsImageView.setVisibility(View.GONE);
                mCoinPriceView.setVisibility(View.GONE);
            }
            // The single price's visibility and text are set only inside this branch. For a
            // product without a badge, the price view keeps whatever the previous bind left.
            if(zensanexProduct.hasBadge()) {
                // The badge image view is looked up on each bind rather than cached. Its download
                // passes no callback, so the spinner does not track it.
                ImageView productImageBadgeView = (ImageView) findViewById(R.id.productImageBadgeView);
                ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), zensanexProduct.getBadge().getImage(), productImageBadgeView, false, null);
                if(zensanexProduct.getSinglePrice() != null) {
                    mPriceView.setVisibility(View.VISIBLE);
                    mPriceView.setText(zensanexProduct.getSinglePrice());
                } else {
                    mPriceView.setVisibility(View.GONE);
                }
            }
        }
    }
}
