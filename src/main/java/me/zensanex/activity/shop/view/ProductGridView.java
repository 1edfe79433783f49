/*
 * Grid catalog cell: a ProductView using the grid layout with an oval icon, which after binding
 * gets a 1 dp border for every product type except accelerators.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;

import me.zensanex.R;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ScreenUtils;

public class ProductGridView extends ProductView {
    public ProductGridView(Context context) {
        super(context);
        // imageView already exists because ProductView's constructor inflated the layout through
        // initView.
        imageView.setOval(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_product_catalog_grid_item;
    }

    @Override
    public void bindData(ZensanexProduct product, OnProductItemClickListener onProductItemClickListener) {
        super.bindData(product, onProductItemClickListener);

        // Both branches set the border width, so rebinding a cell to a product of another type
        // never keeps the previous border.
        if (product.getProductType().equals(ZensanexProduct.PRODUCT_TYPE.ACCELERATOR)) {
            imageView.setBorderWidth(0);
        } else {
            imageView.setBorderWidth(ScreenUtils.dp(getContext(), 1));
            imageView.setBorderColor(getResources().getColor(R.color.shop_grid_image_border));
        }
    }
}
