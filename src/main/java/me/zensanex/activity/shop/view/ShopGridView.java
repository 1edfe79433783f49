/*
 * Builds a vertical shop screen from a list of categories, adding one child view for each category
 * it can render. The constructor stores the categories and the product click listener, then calls
 * initView, which walks the categories in order. Ticket categories become a TicketsCategoryView.
 * Goods and accelerator categories become a header followed by a two-column grid built from row
 * layouts, product cells and 1 dp dividers. The context, categories and listener fields must be
 * set before initView runs, because every cell and row is created from them.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.api.shop.Category;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ScreenUtils;

/**
 * Grid for shop products.
 */
public class ShopGridView extends LinearLayout {

    /**
     * Replaced by the list passed to the constructor, which initView then iterates in order.
     */
    private List<Category> categories = new ArrayList<Category>();
    
    private Context context;
    
    /**
     * Passed to every product cell in getGridCell, so clicks on any grid product reach this one
     * listener.
     */
    private ProductView.OnProductItemClickListener onProductItemClickListener;

    public ShopGridView(Context mContext, List<Category> categories, ProductView.OnProductItemClickListener onProductItemClickListener) {
        super(mContext);
        context = mContext;
        this.categories = categories;
        this.onProductItemClickListener = onProductItemClickListener;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // Vertical, so each category block stacks below the one before it.
        setOrientation(VERTICAL);
        
        // Runs last so that context, categories and listener are already assigned when the
        // children are built.
        initView();
    }
    
    /**
     * init view
     */
    public void initView() {
        View field = null;
        for (Category category : categories) {
            // Reset for each category so that an unhandled type adds nothing instead of re-adding
            // the previous category's view.
            field = null;
            switch (category.getCategoryType()) {
                case TICKETS:
                    field = new TicketsCategoryView(context, category);
                    break;
                case GOODS:
                case ACCELERATORS:
                    field = buildHeadersGrid(category);
                    break;
                default:
                    break;
            }
            // Null comes from unhandled category types, and from buildHeadersGrid when a goods or
            // accelerator category has no products; such categories are skipped.
            if (field != null) {
                addView(field);
            }
        }
    }
    
    /**
     * build category header and product grid
     * @param category
     * @return category view, or null if the category has no products
     */
    public View buildHeadersGrid(Category category) {
        // Stays null when the category has no products, which initView treats as nothing to add.
        LinearLayout field = null;
        if (category.getZensanexProducts().size() > 0) {
            field = new LinearLayout(context);
            field.setOrientation(LinearLayout.VERTICAL);

            // add category header
            addHeader(category, field);
            
            LinearLayout grid = new LinearLayout(context);
            grid.setOrientation(LinearLayout.VERTICAL);
            
            int count = 0;
            LinearLayout row = getRowLayout();
            // True means the current row is already in the grid; adding a cell clears it until the
            // row fills and is placed.
            boolean added = true;
            
            for (ZensanexProduct ZensanexProduct : category.getZensanexProducts()) {
                added = false;
                row.addView(getGridCell(ZensanexProduct));
                count++;
                // Every second product closes the row. For three products, cells 1 and 2 form a
                // full row with a divider after cell 1, and cell 3 starts a new row that stays
                // pending.
                if (count % 2 == 0) {
                    grid.addView(row);
                    added = true;
                    row = getRowLayout();
                } else {
                    // The divider is added only after the left cell of a pair, so a full row reads
                    // cell, divider, cell.
                    row.addView(getVerticalDivider());
                }
            }
            
            // if last row is not added and have less than 2 elements
            // using 2 columns grid
            if (!added) {
                // With an odd count, such as three products, the last row holds one cell and a
                // trailing divider and is added here. With an even count, the fresh empty row made
                // in the loop is never added.
                grid.addView(row);
            }
            
            field.addView(grid);
        }
        
        return field;
    }
    
    /**
     * return view for one ZensanexProduct
     * @param ZensanexProduct
     * @return
     */
    public View getGridCell(ZensanexProduct ZensanexProduct) {
        ProductGridView fp = new ProductGridView(context);
        fp.bindData(ZensanexProduct, onProductItemClickListener);
        // Each cell takes half of ScreenUtils.getScreenWidth(), so two cells fill a row side by
        // side.
        TableRow.LayoutParams params = new TableRow.LayoutParams(ScreenUtils.getScreenWidth() / 2, LayoutParams.WRAP_CONTENT);
        fp.setLayoutParams(params);
        
        return fp;
    }
    
    /**
     * vertical divider between grid cells
     */
    public View getVerticalDivider() {
        View divider = new View(context);
        // One dp wide after conversion to pixels by ScreenUtils.dp, and stretched to the full row
        // height.
        TableRow.LayoutParams params = new TableRow.LayoutParams(ScreenUtils.dp(context, 1), LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(getResources().getColor(R.color.shop_list_divider));
        
        return divider;
    }
    
    /**
     * add category name header
     * @param category
     */
    public void addHeader(Category category, LinearLayout view) {
        ListHeaderView header = new ListHeaderView(context);
        header.bindData(category.getLabel());
        view.addView(header);
    }
    
    /**
     * row layout
     * @return
     */
    public LinearLayout getRowLayout() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_grid_divider));
        
        return row;
    }
}
