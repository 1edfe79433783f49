/*
 * Shows a product's price as one spannable line in a bold label. The line holds the single price,
 * the coins price, or both joined by the spaced_or string. When coins are available, a coin icon
 * is drawn in place of one character. initView inflates shop_price_view and finds the label,
 * bindData rebuilds the text on every call, and updateViewsForRelated restyles the label smaller
 * for related-product cells.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;

public class PriceView extends RelativeLayout {

    protected TextView      priceView;
    protected TextView      orView;
    protected CoinsPriceView coinsView;

    public PriceView(Context context) {
        super(context);
        initView();
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.shop_price_view, this, true);

        priceView = (TextView) findViewById(R.id.productPrice);

        priceView.setTypeface(Fonts.helveticaNeueBold);
        priceView.setTextColor(getResources().getColor(R.color.shop_catalog_font_color));
    }

    public void bindData(ZensanexProduct product) {
        SpannableStringBuilder textSpannable = new SpannableStringBuilder();
        // Index of the character the coin icon replaces; it stays 0 unless both prices are shown,
        // because only then does the coins text start after the price and separator.
        int coinSpanIndex = 0;

        if (!Utils.isEmpty(product.getSinglePrice())) {
            textSpannable.append(product.getSinglePrice());
            if (product.getCoinsPrice() > 0) {
                // For example, a 5-character price and a 4-character separator give 9, which is
                // the first character of the coins text.
                coinSpanIndex = product.getSinglePrice().length() + getResources().getString(R.string.spaced_or).length();
                textSpannable.append(getResources().getString(R.string.spaced_or)).append(String.format(getResources().getString(R.string.coins_format), product.getCoinsPrice()));
            }
        } else if (product.getCoinsPrice() > 0) {

            // With coins only, the coins text starts at 0, which matches the default index.
            textSpannable.append(String.format(getResources().getString(R.string.coins_format), product.getCoinsPrice()));
        }

        // Whether the icon appears depends on isCoinsAvailable alone, not on which texts were
        // appended above.
        if (product.isCoinsAvailable()) {
            Drawable drawable = getResources().getDrawable(R.drawable.coin_drawable_new);

            // An ImageSpan draws its drawable within the drawable's bounds, so these must be set
            // before the span is built or the icon has zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Show the coin icon over the first character of the coins text

            ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

            textSpannable.setSpan(image, coinSpanIndex, coinSpanIndex+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }

        // The SPANNABLE buffer type keeps the image span in the label's text.
        priceView.setText(textSpannable, TextView.BufferType.SPANNABLE);
    }

    public void updateViewsForRelated() {
        priceView.setTextColor(getContext().getResources().getColor(R.color.shop_price_main_color));
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        priceView.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
