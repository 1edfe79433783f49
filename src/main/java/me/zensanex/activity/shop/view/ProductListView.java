/*
 * List catalog cell: a ProductView using the list layout that, after the shared binding, styles
 * the icon by type, rounded by 5 dp and borderless for accelerators and square with a 1 dp border
 * for all others.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;

import me.zensanex.R;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ScreenUtils;

public class ProductListView extends ProductView {
    public ProductListView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_product_catalog_list_item;
    }

    @Override
    public void bindData(ZensanexProduct product, OnProductItemClickListener onProductItemClickListener) {
        super.bindData(product, onProductItemClickListener);

        // Each branch sets both the corner radius and the border width, so rebinding the same view
        // to a product of the other type fully replaces the earlier styling.
        if (product.getProductType().equals(ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)) {
            imageView.setBorderWidth(0);
            imageView.setCornerRadius(ScreenUtils.dp(getContext(), 5));
        } else {
            imageView.setCornerRadius(0f);
            imageView.setBorderWidth(ScreenUtils.dp(getContext(), 1));
            imageView.setBorderColor(getResources().getColor(R.color.shop_grid_image_border));
        }
    }
}
