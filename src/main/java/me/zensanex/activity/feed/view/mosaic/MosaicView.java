/*
 * Builds a grid of item views from a data source: one horizontal row per section, stacked
 * vertically, with section heights split by layout weight and each row's width split evenly
 * between its items. Setting the data source or calling reloadData discards all children and
 * rebuilds them, asking for one view per item under a running index across sections. Each item is
 * wrapped with a hidden progress bar, and clicks reach the delegate with that index. Content size
 * defaults to the screen and only affects the next rebuild.
 */
package me.zensanex.activity.feed.view.mosaic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import me.zensanex.core.Colors;
import me.zensanex.core.ScreenUtils;

public class MosaicView extends LinearLayout {

    private MosaicViewDataSource dataSource;
    private MosaicViewDelegate delegate;

    private int verticalPadding = 0;
    private int horizontalPadding = 0;
    private int numberOfSections = 0;

    /**
     * widthRatio is never changed here, so each item's base width is the full content width before
     * weights apply.
     */
    private float heightRatio = 1, widthRatio = 1;

    private float width = 0, height =0;
    private int[] numberOfRows;
    private float[] sectionHeightRatio, sectionWidthRatio;

    /**
     * One bar per item, in index order; cleared and refilled on every rebuild.
     */
    private ArrayList<ProgressBar> progressBars = new ArrayList<>();

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);

        height = ScreenUtils.getScreenHeight(context);
        width = ScreenUtils.getScreenWidth();

        setOrientation(LinearLayout.VERTICAL);
    }

    public void setDataSource(MosaicViewDataSource dataSource) {
        this.dataSource = dataSource;

        reloadData();
    }

    public void reloadData() {
        // Children are removed first so a rebuild never adds a second set of sections; with no
        // data source the view is left empty.
        removeAllViews();
        prepareLayout();
    }

    private void prepareLayout() {
        if (dataSource != null) {
            verticalPadding = dataSource.getVerticalPadding();
            horizontalPadding = dataSource.getHorizontalPadding();
            numberOfSections = dataSource.getSectionCount();

            numberOfRows = new int[numberOfSections];
            sectionHeightRatio = new float[numberOfSections];

            if (height > 0) {
                // Reduces to 1 / section count, e.g. 3 sections give 0.333 each.
                heightRatio = ((height / numberOfSections) * 100) / height / 100;
            }
            // The first section is made 15% taller, the others shorter by the same amount
            float encreamentRatio = (heightRatio * 15) / 100F;

            // Flat position across all sections: passed to getView, stored as the tag and reported
            // on click.
            int viewIndex = 0;
            progressBars.clear();
            for (int i = 0; i < numberOfSections; i++) {
                int numberOfRowsInSection = dataSource.getItemCountInSection(i);
                numberOfRows[i] = numberOfRowsInSection;
                LinearLayout sectionLayout = new LinearLayout(getContext());
                LayoutParams sectionParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
                // Sections have zero height and share the parent height by weight; with 2 sections
                // the increment is 0.075, so the weights are 0.575 and 0.425.
                sectionParams.weight = i == 0 ? heightRatio + encreamentRatio : heightRatio - encreamentRatio;
                sectionLayout.setLayoutParams(sectionParams);
                sectionLayout.setOrientation(HORIZONTAL);

                float weight = 1;

                if (width > 0) {
					// Equals 1 / item count, so items in a row share its width equally.
					weight = ((width / numberOfRowsInSection) * 100) / width / 100;
				}

                for (int j = 0; j < numberOfRowsInSection; j++) {

                    int layoutWidth = numberOfRowsInSection > 0 ? (int) (width / numberOfRowsInSection) : 0;
                    // Fixed pixel height of the inner view: an equal share plus height × increment
                    // for each section below this one; with height 1000 and 2 sections, section 0
                    // gets 575 and section 1 gets 500.
                    int layoutHeight = numberOfSections > 0 ? (int) ((height / numberOfSections) + ((height * encreamentRatio) * (numberOfSections - (i + 1)))) : 0;
                    View viewToAdd = getViewToAdd(viewIndex, layoutWidth, layoutHeight);
                    LayoutParams params = new LayoutParams((int) (width * widthRatio), LayoutParams.FILL_PARENT);
                    viewToAdd.setLayoutParams(params);
                    params.weight = weight;

                    // A lone section of two items gets a gap only after its first item; with
                    // several sections every item but the last in a row gets a right gap and all
                    // get a bottom gap; other single-section layouts get none.
                    if (numberOfRowsInSection == 2 && numberOfSections == 1 && j == 0) {
                        params.rightMargin = horizontalPadding;
                    } else if (numberOfSections > 1) {
                        params.rightMargin = j == (numberOfRowsInSection - 1) ? 0 : horizontalPadding;
						params.bottomMargin = verticalPadding;
                    }
                    sectionLayout.addView(viewToAdd);
                    viewIndex++;
                }
                addView(sectionLayout);
            }
        }
    }

    /**
     * Takes effect only on the next reloadData or setDataSource.
     */
    public void setContentWidth(int w) {
        width = w;
    }

    public void setContentHeight(int h) {
        height = h;
    }

    public int getContentWidth() {
        return (int) width;
    }

    public int getContentHeight() {
        return (int) height;
    }

    public void setDelegate(MosaicViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps the data source's view, sized to the given pixels and centred, with a centred
     * ProgressBar that starts gone and is recorded in progressBars.
     */
    private RelativeLayout getViewToAdd(int viewIndex, int width, int height) {
        RelativeLayout layout = new RelativeLayout(getContext());

        View view = dataSource.getView(this, viewIndex);
        view.setClickable(true);
        view.setOnClickListener(itemClickListener);
        view.setTag(viewIndex);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        view.setLayoutParams(params);
        layout.addView(view);

        ProgressBar progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        progressBar.setVisibility(View.GONE);
        progressBars.add(progressBar);
        layout.addView(progressBar);

        return layout;
    }

    public interface MosaicViewDelegate {
        void onItemClick(MosaicView mosaicView, View view, int position);
    }

    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (delegate != null) {
                // Nothing happens when no delegate is set; the position comes from the tag set in
                // getViewToAdd.
                delegate.onItemClick(MosaicView.this, v, (Integer) v.getTag());
            }
        }
    };
}
