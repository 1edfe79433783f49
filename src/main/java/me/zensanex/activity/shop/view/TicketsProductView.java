/*
 * Shows one ticket product as a ProgressWebImageView sized to the full screen width and to that
 * width divided by 1.6 in height, which matches the height TicketsCategoryView gives its pager.
 * bindData sets the size first, then passes the product's icon URL to the inherited setUrl.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ScreenUtils;

public class TicketsProductView extends ProgressWebImageView{

    public TicketsProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TicketsProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketsProductView(Context context) {
        super(context);
    }

    public void bindData(ZensanexProduct zensanexProduct) {
        // The WRAP_CONTENT and MATCH_PARENT values are overwritten just below by explicit pixel
        // sizes.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // full screen width, height is screen width / 1.6
        layoutParams.width = ScreenUtils.getScreenWidth();
        // The cast truncates, so a 1000 px width gives 625, and a 1001 px width (625.625) also
        // gives 625.
        layoutParams.height = (int) (ScreenUtils.getScreenWidth() / 1.6);
        setLayoutParams(layoutParams);
        
        setUrl(zensanexProduct.getIconUrl());
    }
    
}
