/*
 * Shows a ticket category as a pager of its products. bindData creates a TicketsViewPager backed
 * by a TicketsAdapter over the category's products, and sets this container's height to the screen
 * width divided by 1.6. It also installs a click listener that pushes a WebFragment, built from
 * the clicked product's name and short description, onto the NavigationFragment currently in the
 * tab content area.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.activity.shop.adapter.TicketsAdapter;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.shop.Category;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ScreenUtils;

/**
 * TicketsCategoryView
 */
public class TicketsCategoryView extends LinearLayout {
    /** Tag constant for logging. */
    public static final String TAG = TicketsCategoryView.class.getSimpleName();

    /**
     * The XML constructors leave the view empty; only the Category constructor calls bindData.
     */
    public TicketsCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TicketsCategoryView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
    }

	/**
     * Instantiates a new tickets category view
     * @param context
     * @param category
     */
    public TicketsCategoryView(Context context, Category category) {
    	super(context);
    	// bindData adds a new pager on each call, so calling it again would stack a second pager
    	// inside this view.
    	bindData(category);
    }

	public void bindData(Category category) {
    	TicketsViewPager viewPager = new TicketsViewPager(getContext());
    	TicketsAdapter adapter = new TicketsAdapter(getContext(), category.getZensanexProducts());
    	
        // height is screen width / 1.6
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,  (int) (ScreenUtils.getScreenWidth() / 1.6));
        // For example, a 1080 px wide screen gives a height of 675 px.
        setLayoutParams(params);
    	
        adapter.setOnTicketClickListener(new OnTicketClickListener() {

            @Override
            public void onClick(ZensanexProduct zensanexProduct) {
                // Requires the view's context to be a HomeActivity; any other context makes this
                // cast throw ClassCastException.
                HomeActivity activity = (HomeActivity) getContext();
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                // Clicks are ignored when the tab content holds no fragment, or one that is not a
                // NavigationFragment.
                if (fragment != null && fragment instanceof NavigationFragment) {
                    ((NavigationFragment) fragment).pushFragment(WebFragment.newInstance(zensanexProduct.getName(), zensanexProduct.getShortDescription()));
                }
            }
        });
        
    	viewPager.setAdapter(adapter);
    	addView(viewPager);
    }
    
    /**
     * On ticket click listener.
     */
    public interface OnTicketClickListener {
        /**
         * On ticket click.
         * @param zensanexProduct
         */
        void onClick(ZensanexProduct zensanexProduct);
    }
    
}
