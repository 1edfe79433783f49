package me.zensanex.activity.shop.view;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The catalog's list of products under sticky category headers.
 */
public class ShopListView extends StickyListHeadersListView {

    public ShopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
