/*
 * Supplies ViewPager pages, one TicketsProductView per product, created in instantiateItem and
 * removed in destroyItem. Because the page object is the view itself, isViewFromObject compares
 * references. A page click passes its product to the listener set through
 * setOnTicketClickListener. The listener is read at click time, so it can be set after pages
 * exist.
 */
package me.zensanex.activity.shop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.zensanex.activity.shop.view.TicketsCategoryView;
import me.zensanex.activity.shop.view.TicketsProductView;
import me.zensanex.api.shop.ZensanexProduct;

public class TicketsAdapter extends PagerAdapter {
    private Context context;
    /**
     * The caller's list is stored as given, so getCount follows any later change to it.
     */
    private List<ZensanexProduct> products;
    private TicketsCategoryView.OnTicketClickListener onTicketClickListener;

    @Override
    public int getCount() {
        return products.size();
    }

    public TicketsAdapter(Context context, List<ZensanexProduct> products) {
        this.products = products;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        TicketsProductView view = new TicketsProductView(context);
        view.bindData(products.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener set means taps on pages are ignored.
                if (onTicketClickListener != null) {
                    onTicketClickListener.onClick(products.get(position));
                }
            }
        });
        // Index 0 places the new page first among the container's children.
        collection.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The object returned by instantiateItem is the view, so it can be removed from the
        // container directly.
        collection.removeView((TicketsProductView) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnTicketClickListener(TicketsCategoryView.OnTicketClickListener onClickListener) {
        this.onTicketClickListener = onClickListener;
    }
}
