/*
 * Shows the current hub's store catalog as either a sticky-header list or a grid, loading
 * categories in the background and rebuilding both views from the same data. onCreateView calls
 * initView to inflate and find views, attaches the list adapter, installs the action bar and then
 * calls initLoadShop. The fetch result lands in getCatalogCallback, which caches the categories in
 * a field and hands them to buildData. buildData repopulates the grid, the list adapter and the
 * tickets header, then switchViews shows the refresh layout that matches catalogType. The
 * action-bar switcher changes catalogType, a pull on either refresh layout reloads, and a product
 * tap in either view pushes its product page.
 */
package me.zensanex.activity.shop;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.shop.adapter.ListStoreAdapter;
import me.zensanex.activity.shop.view.ListGridSwitcher;
import me.zensanex.activity.shop.view.ProductView;
import me.zensanex.activity.shop.view.ShopGridView;
import me.zensanex.activity.shop.view.ShopListView;
import me.zensanex.activity.shop.view.TicketsCategoryView;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.shop.Category;
import me.zensanex.api.shop.ZensanexProduct;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class CatalogFragment extends BaseFragment {

    public static final String TAG = CatalogFragment.class.getSimpleName();

    /**
     * Chooses which of the two swipe-refresh layouts switchViews makes visible.
     */
    public enum CATALOG_TYPE {

        GRID, LIST
    }

    /**
     * An empty row added as the list's first header; buildData empties it and adds the tickets
     * view when a TICKETS category exists, so tickets appear above the products only in list mode.
     */
    private LinearLayout headerView;

    /*List data*/
    private List<Category> categories = new ArrayList<Category>();

    private ShopListView listView;
    private ListStoreAdapter adapterList;
    /**
     * Holds exactly one ShopGridView, which buildData replaces on every rebuild.
     */
    private ScrollView scrollGridContainer;

    /**
     * Starts as LIST; prepareActionBar copies it into the switcher so the control and the visible
     * layout agree.
     */
    private CATALOG_TYPE catalogType = CATALOG_TYPE.LIST;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static CatalogFragment newInstance() {
        CatalogFragment fragment = new CatalogFragment();
        return fragment;
    }

    private ProgressBar progressBar;
    private TicketsCategoryView ticketsView;
    private SwipeRefreshLayout refreshLayoutList;
    private SwipeRefreshLayout refreshLayoutGrid;


    /**
     * Fetches only when nothing is cached or a reload is forced, and only if a hub is loaded. For
     * example, the first open with 0 categories starts a fetch, while a view recreated with 12
     * cached categories rebuilds from the cache without a request. If no hub is loaded and nothing
     * is cached, nothing is called.
     */
    private void initLoadShop(boolean isReload) {

        if ((categories.size() == 0
                || isReload)
                && ApplicationLoader.getInstance().getHub() != null) {
            String hubId = ApplicationLoader.getInstance().getHub().getId();
            // Both indicators are started because either layout may be the one on screen.
            refreshLayoutList.setRefreshing(true);
            refreshLayoutGrid.setRefreshing(true);
            // A swipe reload already shows the refresh spinner, so the full progress bar appears
            // only on the initial load.
            if (!isReload) {
                progressBar.setVisibility(View.VISIBLE);
            }
            ZensanexThreadManager.getCatalog(hubId, getCatalogCallback);
        } else if (categories.size() > 0) {
            buildData(categories);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run first because it assigns listView, which the following lines use.
        fragmentView = initView(inflater, container);

        adapterList = new ListStoreAdapter(getActivity());
        adapterList.setOnProductItemClickListener(onProductItemClickListener);

        listView.setAdapter(adapterList);

        prepareActionBar(inflater);

        // Runs after the views and adapter exist, because both the fetch path and the cached path
        // touch them.
        initLoadShop(false);

        trackOpenStore();

        return fragmentView;
    }

    /**
     * Called once per view creation; the body is empty.
     */
    public void trackOpenStore() {

    }

    /**
     * Called only when the switcher actually changes mode; the body is empty.
     */
    public void trackSwitchStoreView() {

    }

    public View initView(LayoutInflater inflater, ViewGroup container) {

        fragmentView = inflater.inflate(R.layout.shop_catalog_layout, container, false);

        listView = (ShopListView) fragmentView.findViewById(R.id.stickyListHeadersListView);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        if(Colors.getColorFilter() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        }
        // The header is attached here, before onCreateView sets the adapter, and it stays in place
        // while buildData swaps its content.
        headerView = new LinearLayout(this.getActivity());
        listView.addHeaderView(headerView);

        listView.setAreHeadersSticky(false);

        refreshLayoutList = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refreshLayoutList);
        refreshLayoutList.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light);
        // Both refresh listeners force a reload, so a pull works the same in list and grid mode.
        refreshLayoutList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                initLoadShop(true);
            }
        });

        // Refresh Layout
        refreshLayoutGrid = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refreshLayoutGrid);
        refreshLayoutGrid.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light);
        refreshLayoutGrid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                initLoadShop(true);
            }
        });

        scrollGridContainer = (ScrollView) fragmentView.findViewById(R.id.scrollGridContainer);
        return fragmentView;
    }

    /**
     * Clears every loading indicator before branching, so a failed request never leaves a spinner
     * running. A successful, non-null result replaces the cached categories. A ZensanexErrors
     * result is shown as it is. Any other outcome shows a generic message, but only while the
     * fragment is attached, because getResources needs that.
     */
    private IThreadCallback getCatalogCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            refreshLayoutList.setRefreshing(false);
            refreshLayoutGrid.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            if (message == ZensanexResponseType.SUCCESS && result != null) {
                categories = (List<Category>) result;
                buildData(categories);
            } else if (result instanceof ZensanexErrors) {
                showSimpleAlertDialog((ZensanexErrors) result);
            } else if (isAdded()) {
                showSimpleAlertDialog(getResources().getString(R.string.oops_something_went_wrong));
            }
        }
    };

    /**
     * Does nothing when the fragment is detached, since it needs getActivity to build views. The
     * grid receives every category. The list receives only ACCELERATORS and GOODS products,
     * flattened in category order. A TICKETS category becomes the list header, and if several
     * exist the last one wins.
     */
    private void buildData(List<Category> categories) {

        if(isAdded()) {
            List<ZensanexProduct> products = new ArrayList<ZensanexProduct>();

            scrollGridContainer.removeAllViews();
            scrollGridContainer.addView(new ShopGridView(getActivity(), categories, onProductItemClickListener));

            // Reset so a tickets view from earlier data is not shown again when the new data has
            // no TICKETS category.
            ticketsView = null;
            for (Category category : categories) {
                switch (category.getCategoryType()) {
                    case TICKETS:
                        ticketsView = new TicketsCategoryView(getActivity(), category);

                        break;
                    case ACCELERATORS:
                    case GOODS:
                        products.addAll(category.getZensanexProducts());
                        break;
                    default:
                        break;
                }
            }
            adapterList.refreshProducts(products);
            headerView.removeAllViews();
            if (ticketsView != null) {
                headerView.addView(ticketsView);
            }
            // Runs last, so the freshly filled layout is shown in the current mode.
            switchViews();
        }
    }

    /**
     * In list mode the list view is also made visible explicitly, since grid mode hides it along
     * with its refresh layout.
     */
    public void switchViews(){
        if(catalogType == CATALOG_TYPE.LIST) {
            refreshLayoutGrid.setVisibility(View.GONE);
            refreshLayoutList.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        } else {
            refreshLayoutList.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            refreshLayoutGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the action bar content with a custom layout: a gradient between the theme colors at
     * alpha 229, a menu button that pops this fragment, the hub's store title when a hub is
     * loaded, and the list/grid switcher.
     */
    public void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            actionBar.setDisplayShowTitleEnabled(false);

            View actionBarView = inflater.inflate(R.layout.shop_actionbar_layout, null);

            // set gradient
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

            ImageView menuButton = (ImageView) actionBarView.findViewById(R.id.menuButton);
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            TextView actionBarTitleView = (TextView) actionBarView.findViewById(R.id.title);
            actionBarTitleView.setTypeface(Fonts.helveticaNeueLight);
            if (ApplicationLoader.getInstance().getHub() != null) {
                actionBarTitleView.setText(ApplicationLoader.getInstance().getHub().getStoreTitle());
            }

            actionBar.setCustomView(actionBarView);

            ListGridSwitcher catalogSwitcher = (ListGridSwitcher) actionBarView.findViewById(R.id.switchCatalogStyle);
            catalogSwitcher.setCurrentState(catalogType);
            catalogSwitcher.setStateListClick(stateListClickListener);
            catalogSwitcher.setStateGridClick(stateGridClickListener);
        }
    }

    /**
     * Acts only on a real change, so tapping the mode already shown neither redraws nor triggers
     * tracking.
     */
    private View.OnClickListener stateListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (catalogType == CATALOG_TYPE.GRID) {
                catalogType = CATALOG_TYPE.LIST;
                switchViews();
                trackSwitchStoreView();
            }
        }
    };

    /**
     * Mirrors the list listener and ignores taps while grid mode is already active.
     */
    private View.OnClickListener stateGridClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (catalogType == CATALOG_TYPE.LIST) {
                catalogType = CATALOG_TYPE.GRID;
                switchViews();
                trackSwitchStoreView();
            }
        }
    };

    /**
     * Shared by the grid and the list adapter, so a product opens the same page from either view.
     */
    private ProductView.OnProductItemClickListener onProductItemClickListener = new ProductView.OnProductItemClickListener() {
        @Override
        public void onClick(ZensanexProduct product) {
            pushFragment(ProductPageFragment.newInstance(product));
        }
    };
}
