/*
 * Supplies MosaicView with the item gaps, the section count, the item count per section and the
 * view for each flat position.
 */
package me.zensanex.activity.feed.view.mosaic;

import android.view.View;

public interface MosaicViewDataSource {
    public int getHorizontalPadding();
    public int getVerticalPadding();
    public int getSectionCount();

    public int getItemCountInSection(int section);
    public View getView(MosaicView mosaicView, int position);
}
