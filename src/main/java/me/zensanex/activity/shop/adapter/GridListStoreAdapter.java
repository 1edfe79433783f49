/*
 * Feeds store products to a sticky-header grid, where each header owns a count of consecutive
 * items. refreshProducts rebuilds those counts and titles per product type before handing the list
 * to the parent adapter. addHeaderView puts a one-item section with a null title and a null
 * product in front. getHeaderView returns the stored view for that section, and getView returns an
 * empty view for its slot.
 */
package me.zensanex.activity.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.shop.view.ListHeaderView;
import me.zensanex.activity.shop.view.ProductGridView;
import me.zensanex.activity.shop.view.ProductView;
import me.zensanex.api.shop.ZensanexProduct;

public class GridListStoreAdapter extends ListStoreAdapter implements StickyGridHeadersBaseAdapter {

    /**
     * Parallel to headersTitles: entry n is the item count of section n, as getCountForHeader
     * reports it.
     */
    private List<Integer> headersItemsCountList = new ArrayList<>();
    private List<String> headersTitles = new ArrayList<>();
    private View headerView;

    public GridListStoreAdapter(Context context) {
        super(context);
    }

    @Override
    public void refreshProducts(List<ZensanexProduct> newProducts) {
        // Types in order of first appearance. A product's section index is its type's position
        // here, and the same index is used in the two header lists.
        List<ZensanexProduct.PRODUCT_TYPE> types = new ArrayList<>();

        // Clearing here also drops a section added earlier by addHeaderView, so it must be added
        // again after a refresh.
        headersTitles.clear();
        headersItemsCountList.clear();

        int sectionIndex;
        for (ZensanexProduct product : newProducts) {
            // For types A, A, B, A this gives counts [3, 1] and titles from the first A and the
            // first B product; the grid takes items per header in sequence, so the sections match
            // the products only when each type's products are contiguous.
            sectionIndex = types.indexOf(product.getProductType());

            if (sectionIndex != -1) {
                headersItemsCountList.set(sectionIndex, headersItemsCountList.get(sectionIndex) + 1);
            } else {
                types.add(product.getProductType());
                headersTitles.add(product.getCategoryName());
                headersItemsCountList.add(1);
            }
        }

        super.refreshProducts(newProducts);
    }

    public void addHeaderView(View headerView) {
        // All three lists get an entry at index 0 together, so section and item indexes stay
        // aligned with the null-marked header slot.
        headersItemsCountList.add(0, 1);
        headersTitles.add(0, null);
        products.add(0, null);
        this.headerView = headerView;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null product marks the header-view slot, which gets a plain empty View instead of a
        // product cell.
        if (products.get(i) != null) {
            // A recycled view is reused only if it is a ProductGridView; otherwise a new one is
            // created.
            if (view == null || !(view instanceof ProductGridView)) {
                view = new ProductGridView(context);
            }

            ((ProductView)view).bindData(products.get(i), onProductItemClickListener);
        } else {
            view = new View(context);
        }

        return view;
    }

    @Override
    public int getCountForHeader(int i) {
        return headersItemsCountList.get(i);
    }

    @Override
    public int getNumHeaders() {
        return headersItemsCountList.size();
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        View returnedView;
        // A null title marks the section from addHeaderView, whose stored view is returned as is,
        // without binding.
        if (headersTitles.get(i) == null) {
            returnedView = headerView;
        } else {
            if (view == null || !(view instanceof ListHeaderView)) {
                view = new ListHeaderView(context);
            }

            ((ListHeaderView)view).bindData(headersTitles.get(i));
            returnedView = view;
        }

        return returnedView;
    }

    @Override
    public long getItemId(int position) {
        // The header-view slot gets id 0; other items use their product id.
        return products.get(position) != null ? Long.valueOf(products.get(position).getProductId()) : 0;
    }

    @Override
    public long getHeaderId(int position) {
        return products.get(position) != null ? products.get(position).getCategoryId() : 0;
    }
}
