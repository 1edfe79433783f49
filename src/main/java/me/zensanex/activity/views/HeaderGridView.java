/*
 * Wraps the caller's adapter in HeaderAdapter, which puts one row of cells per header before the
 * items. Cell 0 of a header row returns the header's container and the other cells return spacers;
 * the container measures to the grid's inner width and each spacer measures to the container's
 * height, so the header spans the row. The number of header cells is headers times columns, so
 * adding a header or changing the column count notifies the grid to recount. Changes from the
 * wrapped adapter are forwarded to the grid's observers.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that can show views above its items. Each header fills a whole row: it sits in the
 * row's first cell, laid out at the grid's full width, and the row's other cells are empty
 * spacers of the header's height. Add headers before setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Header rows in the order added; row i fills cells i * columns to i * columns + columns - 1.
     */
    private final List<HeaderRow> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headers.add(new HeaderRow(view));
        // The grid recounts its cells, as the new header adds a row in front of the items.
        if (headerAdapter != null) {
            headerAdapter.notifyChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerAdapter != null) {
            // Unhooks the old wrapper from its adapter so it no longer forwards changes.
            headerAdapter.release();
        }
        // A null adapter leaves the grid with no adapter and no header rows shown.
        headerAdapter = adapter != null ? new HeaderAdapter(adapter) : null;
        super.setAdapter(headerAdapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Each header takes one cell per column, so the cell count changes with the columns.
        if (headerAdapter != null) {
            headerAdapter.notifyChanged();
        }
    }

    private int columns() {
        // At least 1 so the header cell count and the position arithmetic never work on zero or a
        // negative column count.
        return Math.max(1, getNumColumns());
    }

    /**
     * One header row: the header inside a container that measures to the grid's width, and the
     * spacers for the row's other cells.
     */
    private class HeaderRow {
        final FrameLayout container;
        final List<View> spacers = new ArrayList<>();

        HeaderRow(View header) {
            container = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The grid's inner width makes the header span the whole row instead of one
                    // column; before the grid is measured the spec given is used.
                    int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                            - HeaderGridView.this.getPaddingRight();
                    super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec,
                            heightMeasureSpec);
                }
            };
            ViewGroup.LayoutParams params = header.getLayoutParams();
            // The header's own FrameLayout params are kept; any other params are replaced with
            // full width and its natural height.
            container.addView(header, params instanceof FrameLayout.LayoutParams ? params
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        View spacer(int column) {
            // Spacers are made on first use and kept, one per column after the first: asking for
            // column 3 fills the list to 3 and returns the third.
            while (spacers.size() < column) {
                spacers.add(new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The spacer takes the header's measured height, so the row is as tall as
                        // the header.
                        super.onMeasure(widthMeasureSpec,
                                MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    }
                });
            }
            // The grid measures a row's cells in order, so the header is measured before these.
            return spacers.get(column - 1);
        }
    }

    /**
     * Puts the header rows in front of the wrapped adapter's items.
     */
    private class HeaderAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;
        private final DataSetObservable observers = new DataSetObservable();
        /**
         * Passes the wrapped adapter's changes on to whoever observes this wrapper, which is the
         * grid.
         */
        private final DataSetObserver forwarder = new DataSetObserver() {
            @Override
            public void onChanged() {
                observers.notifyChanged();
            }

            @Override
            public void onInvalidated() {
                observers.notifyInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(forwarder);
        }

        void release() {
            adapter.unregisterDataSetObserver(forwarder);
        }

        void notifyChanged() {
            observers.notifyChanged();
        }

        private int headerCells() {
            // Example: 2 headers in a 3-column grid take 6 cells.
            return headers.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item; item positions are shifted back by the header cells.
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headerCells();
            if (position < headerCells) {
                // Example with 3 columns: cell 4 is row 1, column 1, so it gets that row's first
                // spacer.
                HeaderRow row = headers.get(position / columns());
                int column = position % columns();
                return column == 0 ? row.container : row.spacer(column);
            }
            // Item views, and any view offered for reuse, go to the wrapped adapter with positions
            // shifted past the headers.
            return adapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are given the header-or-footer type so the grid does not hand the
            // containers and spacers to the wrapped adapter for reuse.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because spacer cells are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Within a header row only the first cell, the one holding the header, can be clicked
            // or selected.
            return position < headerCells() ? (position % columns() == 0) : adapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observers.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observers.unregisterObserver(observer);
        }
    }
}
