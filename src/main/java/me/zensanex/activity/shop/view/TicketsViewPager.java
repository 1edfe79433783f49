package me.zensanex.activity.shop.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

/**
 * Horizontal pager of ticket products; it fills the height its TicketsCategoryView gives it.
 */
public class TicketsViewPager extends ViewPager {

    public TicketsViewPager(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
