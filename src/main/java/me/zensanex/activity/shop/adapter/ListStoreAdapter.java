/*
 * Backs a sticky-header list: each position is one product drawn by a ProductListView. The header
 * for that position comes from the product's category. refreshProducts replaces the whole content
 * at once.
 */
package me.zensanex.activity.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.shop.view.ListHeaderView;
import me.zensanex.activity.shop.view.ProductListView;
import me.zensanex.activity.shop.view.ProductView;
import me.zensanex.api.shop.ZensanexProduct;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Catalog list: one ProductListView row per product, under a header per catalog category. The
 * products are expected grouped by category, as the catalog delivers them.
 */
public class ListStoreAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    protected Context context;
    /**
     * Owned by the adapter: a caller's list is copied in, so later changes to it show only after
     * the next refresh.
     */
    protected List<ZensanexProduct> products = new ArrayList<>();
    protected ProductView.OnProductItemClickListener onProductItemClickListener;

    public ListStoreAdapter(Context context) {
        this.context = context;
    }

    public void setOnProductItemClickListener(ProductView.OnProductItemClickListener onProductItemClickListener) {
        this.onProductItemClickListener = onProductItemClickListener;
    }

    /**
     * Copies the products into the adapter's own list and redraws.
     */
    public void refreshProducts(List<ZensanexProduct> newProducts) {
        // newProducts must not be null; addAll would throw after the old products were already
        // cleared.
        products.clear();
        products.addAll(newProducts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public ZensanexProduct getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a product when a refresh changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast straight to ProductListView, which holds because this adapter
        // creates no other row type.
        ProductListView view = (ProductListView) convertView;
        if (view == null) {
            view = new ProductListView(context);
        }
        view.bindData(products.get(position), onProductItemClickListener);
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ListHeaderView view = (ListHeaderView) convertView;
        if (view == null) {
            view = new ListHeaderView(context);
        }
        view.bindData(products.get(position).getCategoryName());
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky list starts a new header wherever this id differs between neighbouring rows,
        // so a category split into two runs gets two headers.
        return products.get(position).getCategoryId();
    }
}
