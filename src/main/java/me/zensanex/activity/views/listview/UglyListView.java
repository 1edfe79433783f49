/*
 * Makes a ListView that survives an IllegalStateException thrown while laying out its children: it
 * tells a BaseAdapter that its data changed and lays out once more, and with any other adapter it
 * drops the exception and skips that layout pass.
 */
package me.zensanex.activity.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class UglyListView extends ListView {
  public UglyListView(Context context) {
    super(context);
  }

  public UglyListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public UglyListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void layoutChildren() {
    try {
      super.layoutChildren();
    } catch (IllegalStateException ex) {
      if (getAdapter() != null && getAdapter() instanceof BaseAdapter) {
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        // The retry sits outside the try, so a second IllegalStateException reaches the caller.
        super.layoutChildren();
      }
    }
  }
}
