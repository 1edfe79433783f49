/*
 * Flattens a sectioned data source into one ListView, where each section becomes a header item
 * followed by its rows, so the flat count is the number of sections plus all rows. setDataSource
 * wraps the client's SectionListViewAdapter in an inner BaseAdapter that maps flat positions to
 * cached IndexPath objects and asks the client for header or cell views. Clicks and long clicks go
 * back through the same mapping and are routed to a SectionListViewDelegate as header or cell
 * events. reloadData clears that cache so the list is rebuilt from fresh counts.
 */
package me.zensanex.activity.views.sectionlistview.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.activity.views.listview.UglyListView;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.model.SectionListViewAdapter;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.Logger;

public class SectionListView extends UglyListView
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  /**
   * Receives click callbacks; while it is null, clicks do nothing and long clicks return false.
   */
  private SectionListViewDelegate delegate;
  /**
   * Created by setDataSource, so reloadData and clicks with a delegate set need setDataSource to
   * have run first.
   */
  private Adapter dataSource;

  public SectionListView(Context context) {
    super(context);
    setup();
  }

  public SectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  public SectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setup();
  }

  /**
   * Registering this view as its own click and long-click listener is what lets item presses reach
   * the delegate.
   */
  private void setup() {
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    setDivider(new ColorDrawable(Color.TRANSPARENT));
    setSelector(new ColorDrawable(Color.TRANSPARENT));
    setOnItemClickListener(this);
    setOnItemLongClickListener(this);
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions passed in by ListView include its header views.
    position -= getHeaderViewsCount();

    if (delegate != null) {
      // Example: sections with 2 and 1 rows give the flat items header, row, row, header, row, so
      // position 3 is the header of section 1.
      IndexPath indexPath = dataSource.indexPathForPosition(position);
      if (indexPath != null) {
        Logger.e("View", "IndexPath: " + indexPath.toString());
        if (indexPath.isHeaderSection()) {
          Logger.e("View", "HEADER_CLICK");
          // A header position drawn by some other view class gets no callback.
          if (view instanceof SectionListHeaderView) {
            delegate.onHeaderClick((SectionListHeaderView) view, indexPath);
          }
        } else {
          Logger.e("View", "CELL_CLICK");
          if (view instanceof SectionListCellView) {
            delegate.onCellClick((SectionListCellView) view, indexPath);
          }
        }
      }
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Positions passed in by ListView include its header views.
    position -= getHeaderViewsCount();

    if (delegate != null) {
      IndexPath indexPath = dataSource.indexPathForPosition(position);
      if (indexPath != null) {
        if (indexPath.isHeaderSection()) {
          Logger.e("View", "HEADER_LONG_CLICK");
          if (view instanceof SectionListHeaderView) {
            return delegate.onHeaderLongClick((SectionListHeaderView) view, indexPath);
          } else if (view instanceof LinkifyTextView) {
            return delegate.onHeaderLongClick(null, indexPath);
          }
        } else {
          Logger.e("View", "CELL_LONG_CLICK");
          if (view instanceof SectionListCellView) {
            return delegate.onCellLongClick((SectionListCellView) view, indexPath);
          } else if (view instanceof LinkifyTextView) {
            return delegate.onCellLongClick(null, indexPath);
          }
        }
      }
    }
    // Returning false leaves the long press unconsumed.
    return false;
  }

  public void setDataSource(SectionListViewAdapter dataSource) {
    // A new wrapper also means a new, empty IndexPath cache.
    this.dataSource = new Adapter(getContext(), dataSource);
    super.setAdapter(this.dataSource);
  }

  public void reloadData() {
    AppUtil.crashOnNotMainThread();
    // The wrapper's override clears the IndexPath cache, so positions are recomputed from the
    // client's current counts.
    dataSource.notifyDataSetChanged();
  }

  public SectionListViewDelegate getDelegate() {
    return delegate;
  }

  public void setDelegate(SectionListViewDelegate delegate) {
    this.delegate = delegate;
  }

  private class Adapter extends BaseAdapter {
    // Different ViewTypes in our list view
    private static final int TYPE_SECTION_CELL = 0;
    private static final int TYPE_SECTION_HEADER = 1;
    private static final int TYPE_SECTION_FOOTER = 2;
    private SectionListViewAdapter adapter;
    private Context context;
    /**
     * Cache from flat position to IndexPath, filled lazily by indexPathForPosition and cleared on
     * every notify; entries kept after a data change would map positions to old sections.
     */
    private Map<Integer, IndexPath> indexPaths = new HashMap<>();

    private Adapter(Context context, SectionListViewAdapter adapter) {
      this.context = context;
      this.adapter = adapter;
    }

    /**
     * One header per section plus its rows: sections of 2, 0 and 3 rows give 3 + 5 = 8 items, and
     * zero sections give 0.
     */
    @Override public int getCount() {
      int sectionCount = adapter.numberOfSections();
      int count = sectionCount;
      for (int i = 0; i < sectionCount; i++) {
        count += adapter.numberOfRows(i);
      }
      return count;
    }

    @Override public int getViewTypeCount() {
      return 2;
    }

    @Override public int getItemViewType(int position) {
      // The index path is never looked up here, so every item is ignored by view recycling.
      IndexPath indexPath = null;
      return indexPath == null ? IGNORE_ITEM_VIEW_TYPE
          : (indexPath.isHeaderSection() ? TYPE_SECTION_HEADER : TYPE_SECTION_CELL);
    }

    /**
     * Items carry no object, and an item's id is its flat position.
     */
    @Override public Object getItem(int position) {
      return null;
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses convertView only when its class matches the item kind, stamps the new path on it, and
     * returns whatever the client's factory gives back, which may be that view or a new one.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      SectionListReusableView convertedView = null;
      IndexPath indexPath = indexPathForPosition(position);
      // A position past the last item has no path, and getView returns null for it.
      if (indexPath == null) {
        convertedView = null;
      } else if (indexPath.isHeaderSection()) {
        convertedView = (convertView instanceof SectionListHeaderView) ? (SectionListHeaderView)
            convertView : null;
        if (convertedView != null) {
          SectionListHeaderView headerView = (SectionListHeaderView) convertedView;
          headerView.setIndexPath(indexPath);
        }
        convertedView = adapter.viewForHeader(context, (SectionListHeaderView) convertedView,
            indexPath);
      } else {
        convertedView = (convertView instanceof SectionListCellView) ? (SectionListCellView)
            convertView : null;
        if (convertedView != null) {
          SectionListCellView cellView = (SectionListCellView) convertedView;
          cellView.setIndexPath(indexPath);
        }
        convertedView =
            adapter.viewForCell(context, (SectionListCellView) convertedView, indexPath);
      }
      return convertedView;
    }

    /**
     * Walks the sections, keeping total at the flat position of the current section's header,
     * since each section spans rowCount + 1 items. Example with rows 2 and 1, position 4: in
     * section 0 total is 0 and 4 > 0 + 2, so total becomes 3; in section 1, 4 != 3 and 4 <= 3 + 1,
     * which gives row 4 - 3 - 1 = 0.
     */
    public IndexPath indexPathForPosition(int position) {
      IndexPath indexPath = indexPaths.get(position);
      if (indexPath == null) {
        int sectionCount = adapter.numberOfSections();
        int total = 0;
        int rowCount;
        // Position 0 is always section 0's header, even when there are no sections.
        if (position == 0) {
          indexPath = new IndexPath(0, 0, sectionCount);
        } else {
          for (int i = 0; i < sectionCount; i++) {
            rowCount = adapter.numberOfRows(i);
            if (position == total) {
              indexPath = new IndexPath(position, i, sectionCount);
              break;
            } else if (position <= total + rowCount) {
              indexPath = new IndexPath(position, i, position - total - 1, sectionCount, rowCount);
              break;
            }
            total += rowCount + 1;
          }
        }
        // A miss is stored as null, so the next lookup gets null again and repeats the walk.
        indexPaths.put(position, indexPath);
      }
      return indexPath;
    }

    @Override public void notifyDataSetChanged() {
      // Clearing before notifying ensures the relayout that follows reads fresh paths.
      indexPaths.clear();
      AppUtil.crashOnNotMainThread();
      super.notifyDataSetChanged();
    }

    @Override public void notifyDataSetInvalidated() {
      indexPaths.clear();
      AppUtil.crashOnNotMainThread();
      super.notifyDataSetInvalidated();
    }
  }
}
