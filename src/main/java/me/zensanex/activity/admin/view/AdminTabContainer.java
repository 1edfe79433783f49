/*
 * A row of tab controls, horizontal by LinearLayout's default, that stretches each added child
 * evenly. It remembers which child is selected by its index, with -1 meaning none.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AdminTabContainer extends LinearLayout {

    List<AdminTabControlView> listOfControls = new ArrayList<AdminTabControlView>();
    int currentSelectionIndex = -1;

    public AdminTabContainer(Context context) {
        super(context);
        init(context);
    }

    public AdminTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdminTabContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        setLayoutParams(params);

    }

    @Override
    public void addView(View child) {
        // Each child is MATCH_PARENT wide with weight 1, so the children share the row's width
        // equally.
        LinearLayout.LayoutParams childParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        childParams.weight = 1;
        child.setLayoutParams(childParams);

        setWeightSum(listOfControls.size());

        super.addView(child);
    }

    public void setSelectedView(AdminTabControlView view) {
        // Every child is cast to AdminTabControlView, so any other child type throws
        // ClassCastException. On a match, the previously selected child is deselected and the new
        // index is recorded. The matched child's own selected state is not touched, and a view
        // that is not a child changes nothing.
        for (int i = 0; i < getChildCount(); i++) {
            AdminTabControlView child = (AdminTabControlView) getChildAt(i);
            if (child.equals(view)) {
                if (currentSelectionIndex != -1) {
                    getChildAt(currentSelectionIndex).setSelected(false);
                }
                currentSelectionIndex = i;
            }

        }
    }

    /**
     * Deselects the remembered child, if any, and resets the index to -1.
     */
    public void clearSelection() {
        if (currentSelectionIndex != -1) {
            getChildAt(currentSelectionIndex).setSelected(false);
        }
        currentSelectionIndex = -1;
    }

    public int getCurrentSelectionIndex() { return currentSelectionIndex; }

}
