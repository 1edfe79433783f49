/*
 * Draws a two-segment toggle for choosing between list and grid catalog layouts, with a list icon
 * on the left and a grid icon on the right, each on a rounded half-outline background. initView
 * builds both icons and ends by calling switchView, which repaints them from the current viewType.
 * The segment for that mode fills with the accent colour from Colors.getColor() and shows a white
 * icon, while the other segment is white with an accent-tinted icon. A tap runs the listener set
 * by setStateListClick or setStateGridClick and then repaints, while setCurrentState changes the
 * mode from code without calling either listener.
 */
package me.zensanex.activity.shop.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.zensanex.R;
import me.zensanex.activity.shop.CatalogFragment;
import me.zensanex.core.Colors;

public class ListGridSwitcher extends LinearLayout {

    /**
     * Starts as LIST, so the first switchView paints the left segment as selected.
     */
    private CatalogFragment.CATALOG_TYPE viewType = CatalogFragment.CATALOG_TYPE.LIST;
    private ImageView                    stateList;
    private ImageView                    stateGrid;
    private OnClickListener              stateListClick;
    private OnClickListener              stateGridClick;


    public ListGridSwitcher(Context context) {
        super(context);
        initView();
    }

    public ListGridSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ListGridSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        setOrientation(LinearLayout.HORIZONTAL);

        stateList = new ImageView(getContext());
        stateGrid = new ImageView(getContext());

        // Both icons share one params object; with equal weight 1 they split the width evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;

        stateList.setLayoutParams(params);
        stateGrid.setLayoutParams(params);

        stateList.setImageDrawable(getResources().getDrawable(R.drawable.store_switcher_list));
        stateGrid.setImageDrawable(getResources().getDrawable(R.drawable.store_switcher_grid));

        // The same dp_5 dimension pads the icons vertically here and rounds the corners in
        // switchView.
        int pad = (int) getResources().getDimension(R.dimen.dp_5);
        stateList.setPadding(0, pad, 0, pad);
        stateGrid.setPadding(0, pad, 0, pad);

        stateList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, and the mode and colours stay as they
                // were.
                if (stateListClick != null) {
                    // The listener runs before viewType changes, so code inside it still sees the
                    // previous mode.
                    stateListClick.onClick(v);

                    viewType = CatalogFragment.CATALOG_TYPE.LIST;
                    switchView();
                }
            }
        });

        stateGrid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateGridClick != null) {
                    stateGridClick.onClick(v);

                    viewType = CatalogFragment.CATALOG_TYPE.GRID;
                    switchView();
                }
            }
        });

        addView(stateList);
        addView(stateGrid);

        switchView();
    }

    /**
     * New drawables are built on every call instead of recolouring the old ones, and only viewType
     * decides the look, so repeated calls give the same result.
     */
    public void switchView() {
        GradientDrawable backgroundGradientLeft = new GradientDrawable();
        GradientDrawable backgroundGradientRight = new GradientDrawable();

        int radius = (int) getResources().getDimension(R.dimen.dp_5);

        // Radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // outer left corners are rounded; if dp_5 resolves to 10 px, the array is
        // 10,10,0,0,0,0,10,10.
        float[] radiiLeft = {radius, radius,
                             0, 0,
                             0, 0,
                             radius, radius};

        // Mirror of the left radii, so only the top-right and bottom-right corners are rounded.
        float[] radiiRight = {0, 0,
                              radius, radius,
                              radius, radius,
                              0, 0};

        backgroundGradientLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backgroundGradientRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        backgroundGradientLeft.setStroke((int) getResources().getDimension(R.dimen.dp_1), getResources().getColor(R.color.white));
        backgroundGradientRight.setStroke((int) getResources().getDimension(R.dimen.dp_1), getResources().getColor(R.color.white));

        backgroundGradientLeft.setCornerRadii(radiiLeft);
        backgroundGradientRight.setCornerRadii(radiiRight);

        // The selected segment takes the accent fill and a white icon tint, and the other takes
        // the reverse; both keep the same white stroke.
        if (viewType == CatalogFragment.CATALOG_TYPE.LIST) {
            stateList.setColorFilter(getResources().getColor(R.color.white));
            stateGrid.setColorFilter(Colors.getColor());

            backgroundGradientLeft.setColor(Colors.getColor());
            backgroundGradientRight.setColor(getResources().getColor(R.color.white));
        } else {
            stateGrid.setColorFilter(getResources().getColor(R.color.white));
            stateList.setColorFilter(Colors.getColor());

            backgroundGradientLeft.setColor(getResources().getColor(R.color.white));
            backgroundGradientRight.setColor(Colors.getColor());
        }

        stateList.setBackgroundDrawable(backgroundGradientLeft);
        stateGrid.setBackgroundDrawable(backgroundGradientRight);
    }

    public boolean isSwitch() {
        return false;
    }

    public void setStateListClick(OnClickListener stateListClick) {
        this.stateListClick = stateListClick;
    }

    /**
     * Repaints only when the mode actually changes, and calls neither click listener.
     */
    public void setCurrentState(CatalogFragment.CATALOG_TYPE state) {
        if (this.viewType != state) {
            this.viewType = state;
            switchView();
        }
    }

    public void setStateGridClick(OnClickListener stateGridClick) {
        this.stateGridClick = stateGridClick;
    }
}
