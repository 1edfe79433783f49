/*
 * Base class for catalog product cells. The Context-only constructor calls initView, which
 * inflates the layout named by the subclass's getLayoutId and finds the icon, title and PriceView.
 * The attribute-set constructors skip that step and leave those fields null. bindData stores the
 * product and listener, then fills the icon, title and price. A tap anywhere on the cell passes
 * the stored product to OnProductItemClickListener.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.Fonts;

public abstract class ProductView extends RelativeLayout {
    protected RoundedProgressWebImageView imageView;
    protected TextView                    titleView;
    protected PriceView                   priceView;
    protected CoinsPriceView              coinsView;
    protected TextView                    orView;
    protected ZensanexProduct                product;
    protected OnProductItemClickListener  clickListener;

    public ProductView(Context context) {
        super(context);
        // initView calls the abstract getLayoutId from inside this constructor, so a subclass must
        // return a constant and must not rely on its own fields being set yet.
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutId(), this, true);

        imageView = (RoundedProgressWebImageView) findViewById(R.id.productRoundedImage);
        titleView = (TextView) findViewById(R.id.productTitle);
        priceView = (PriceView) findViewById(R.id.priceView);

        titleView.setTypeface(Fonts.helveticaNeueLight);
        titleView.setTextColor(getResources().getColor(R.color.shop_catalog_font_color));

        // The listener is read at tap time, so setClickListener or a later bindData takes effect
        // without re-registering.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(product);
                }
            }
        });
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requires initView to have run; the product and listener are replaced on every call.
     */
    public void bindData(ZensanexProduct product, OnProductItemClickListener onProductItemClickListener) {
        this.product = product;
        clickListener = onProductItemClickListener;

        imageView.setUrl(product.getIconUrl());
        titleView.setText(product.getName());
        priceView.bindData(product);
    }

    protected abstract int getLayoutId();

    public void setClickListener(OnProductItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ZensanexProduct getProduct() {
        return product;
    }

    /**
     * Receives the bound product, which is null if setClickListener was used and the cell is
     * tapped before any bindData.
     */
    public interface OnProductItemClickListener {
        void onClick(ZensanexProduct product);
    }

}
