/*
 * Backs a sticky-header list of community categories from its own copy of the category list.
 * getView first checks whether the row is near the end, so the registered
 * DataSourceMoreDataListener can fetch more. It then reuses or creates a CategoryView, or a
 * MediaCategoryView for media categories, and binds the category to it. Every row reports header
 * id 0 and a blank header View, so the list shows a single empty section. The owner changes the
 * list contents and then calls notifyDataSetChanged to refresh.
 */
package me.zensanex.activity.communityold.datasource.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.communityold.root.view.CategoryView;
import me.zensanex.activity.communityold.root.view.MediaCategoryView;
import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityCategory;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CategoryAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String TAG = CategoryAdapter.class.getSimpleName();

    private static final int TEXT_CATEGORY_VIEW_TYPE = 0;
    private static final int MEDIA_CATEGORY_VIEW_TYPE = 1;
    private static final int DIVIDER_VIEW_TYPE = 2;

    private Context context;
    protected List<ZensanexCommunityCategory> categoryList;
    private DataSourceMoreDataListener moreDataListener;

    /**
     * Copies the given items into a new ArrayList, so later changes to the caller's list do not
     * reach this adapter; a null list gives an empty adapter.
     */
    public CategoryAdapter(Context context, List<ZensanexCommunityCategory> categoryList) {
        this.context = context;
        this.categoryList = new ArrayList<ZensanexCommunityCategory>();
        if (categoryList != null) {
            this.categoryList.addAll(categoryList);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ZensanexCommunityCategory category = getItem(position);

        // Type 40 is shown as a text category
        if (category.getType() == ContentType.GENERAL) {
            return TEXT_CATEGORY_VIEW_TYPE;
        } else if (category.isMediaCategory()) {
            return MEDIA_CATEGORY_VIEW_TYPE;
        } else {
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEmpty() {
        return categoryList.isEmpty();
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public ZensanexCommunityCategory getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it show after
     * notifyDataSetChanged.
     */
    public List<ZensanexCommunityCategory> getList() {
        if (categoryList == null) categoryList = new ArrayList<>();
        return categoryList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        loadMoreIfNeed(position);

        // A recycled row is reused as it is; only a null convertView gets a new view, chosen by
        // the row's view type.
        CategoryView view = (CategoryView) convertView;

        if (view == null) {
            view = newView(getItemViewType(position));
        }

        ZensanexCommunityCategory category = getItem(position);
        view.bindData(category);
        boolean shouldShowDividerView = shouldShowDivider(category, position);

        // shouldShowDivider returns false for every row, so the big divider is always hidden.
        view.showBigDivider(shouldShowDividerView);

        return view;
    }

    private boolean shouldShowDivider(ZensanexCommunityCategory category, int position) {
        return false;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(context);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // All rows share header id 0, so they fall under one header.
        return 0;
    }

    /**
     * Asks the listener for more data when the row is within the last ten, or when fewer than ten
     * rows are loaded. Example: with 25 rows, positions 15 to 24 trigger a request; with 8 rows,
     * every position does. The listener receives this adapter so it can tell which list asked.
     */
    protected void loadMoreIfNeed(int position) {
        final int count = getCount();
        if ((position >= (count - 10) || count < 10) && moreDataListener != null) {
            moreDataListener.requestMoreData(CategoryAdapter.this);
        }
    }

    /**
     * Returns null for any view type other than text or media.
     */
    private CategoryView newView(int viewType) {
        CategoryView categoryView = null;

        if (viewType == TEXT_CATEGORY_VIEW_TYPE) {
            categoryView = new CategoryView(context);
        } else if (viewType == MEDIA_CATEGORY_VIEW_TYPE) {
            categoryView = new MediaCategoryView(context);
        }

        return categoryView;
    }

    public void setMoreDataListener(DataSourceMoreDataListener moreDataListener) {
        this.moreDataListener = moreDataListener;
    }
}
