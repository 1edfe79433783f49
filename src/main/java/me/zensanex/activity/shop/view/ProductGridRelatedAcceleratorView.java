/*
 * Grid cell for a related product, sized to about half the screen width. ProductView's constructor
 * calls the overridden initView, which inflates the accelerator grid layout and looks up the icon,
 * title, price button, progress bar and PriceView. bindData branches on product type:
 * non-accelerators hide the button container, get a bordered icon and show PriceView, while
 * accelerators show the progress bar until updatePrice supplies a price.
 * updatePriceForUsualProducts fills and restyles PriceView for the non-accelerator case.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;

public class ProductGridRelatedAcceleratorView extends ProductView {
    protected ProgressBar progressBar;
    protected TextView    titleView;
    protected RoundedProgressWebImageView imageView;
    protected Button price;
    private boolean isAccelerator = false;

    public ProductGridRelatedAcceleratorView(Context context) {
        super(context);
        // imageView is already set here because the super constructor ran initView first.
        imageView.setOval(true);

        // Half the screen width minus the detail padding; a 1080 px screen with 30 px of padding
        // gives 510 px.
        int size = (int) (ScreenUtils.getScreenWidth() / 2 - getResources().getDimension(R.dimen.shop_related_accelerators_detail_padding));


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

    }

    /**
     * Runs inside ProductView's constructor, before this class's own field initialisers, but the
     * fields it assigns have no initialisers, so their values survive. It does not call super, so
     * the parent's productRoundedImage and productTitle lookups are not made.
     */
    @Override
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutId(), this, true);

        imageView = (RoundedProgressWebImageView) findViewById(R.id.shop_accelerator_icon_grid);
        imageView.setBorderWidth(0f);

        titleView = (TextView) findViewById(R.id.shop_accelerator_name_grid);
        price = (Button) findViewById(R.id.acceleratorButtonPrice);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Assigns the inherited priceView, which updatePriceForUsualProducts fills later.
        priceView = (PriceView) findViewById(R.id.priceView);

        price.setTypeface(Fonts.helveticaNeue);
        titleView.setTypeface(Fonts.helveticaNeueLight);

        // Same click forwarding as ProductView: the listener receives the bound product, and
        // nothing happens if no listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(product);
                }
            }
        });
    }

    /**
     * Does not call super.bindData, so PriceView is not filled here; product type is compared by
     * its getType() string.
     */
    @Override
    public void bindData(ZensanexProduct product, OnProductItemClickListener onProductItemClickListener) {
        this.product = product;
        clickListener = onProductItemClickListener;

        imageView.setUrl(product.getIconUrl());

        titleView.setText(product.getName());

        if (!product.getProductType().getType().equals(ZensanexProduct.PRODUCT_TYPE.ACCELERATOR.getType())) {
            findViewById(R.id.accelerator_related_button_container).setVisibility(GONE);

            imageView.setBorderWidth(ScreenUtils.dp(getContext(), 1));
            imageView.setBorderColor(getResources().getColor(R.color.shop_border_color));

            priceView.setVisibility(VISIBLE);

        } else {

            // Accelerators keep the button container and show a spinner until updatePrice is
            // called.
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_accelerator_more_gridview_item;
    }

    /**
     * When the price string is empty and coins are available, the button shows the coins amount as
     * plain digits; if neither applies, the button text is left unchanged, though the spinner is
     * still hidden.
     */
    public void updatePrice(String priceVal) {
        progressBar.setVisibility(View.GONE);
        if (!Utils.isEmpty(priceVal)) {
            price.setText(priceVal);
        } else if (product.isCoinsAvailable()) {
            price.setText(String.valueOf(product.getCoinsPrice()));
        }
    }

    public void updatePriceForUsualProducts(ZensanexProduct product) {
        progressBar.setVisibility(View.GONE);

        // Assumes the title's parent in the inflated layout is a LinearLayout, otherwise this cast
        // fails; the existing params are changed in place.
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.gravity = Gravity.LEFT;
        titleParams.leftMargin = ScreenUtils.dp(25);
        priceView.bindData(product);

        priceView.updateViewsForRelated();
    }
}
