/*
 * Shows a post's audience filters as editable rows under a count view of targeted users. Filters
 * come from the "post" argument when it carries them; otherwise they are fetched from the server.
 * Once they are present, buildFilters renders them, and every change asks the API for a fresh user
 * count. The same filters object is edited in place and handed to the post in saveOptions, so the
 * reset button, the rows and the save step all share it.
 */
package me.zensanex.activity.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import me.zensanex.R;
import me.zensanex.activity.admin.view.filters.AdminFilterCountView;
import me.zensanex.activity.admin.view.filters.AdminFilterView;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostFilters;
import me.zensanex.api.post.filters.ZensanexPostFilter;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.utils.IThreadCallback;

public class AdminFiltersFragment extends AdminAbstractFragment {
    private LinearLayout mainContainer;
    private ProgressBar progressBar;
    private ZensanexPostFilters filters;
    private AdminFilterCountView countView;
    private ScrollView scrollView;

    /**
     * Restores defaults in the shared filters object, then rebuilds every row from scratch because
     * the existing rows still show the old values. It does nothing before the filters have loaded.
     */
    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (filters != null) {
                filters.resetToDefaults();
                mainContainer.removeAllViews();
                buildFilters();
                scrollView.setScrollY(0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_filters_layout, null);

        mainContainer = (LinearLayout) fragmentView.findViewById(R.id.container);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        scrollView = (ScrollView) fragmentView.findViewById(R.id.scrollView);
        // The argument is read only while filters is still null. A view rebuilt after the fragment
        // already holds filters therefore keeps the edited object instead of the original parcel.
        if (filters == null && getArguments() != null) {
            if (getArguments().containsKey("post")) {
                ZensanexPost post = getArguments().getParcelable("post");
                if (post.getFilters() != null) {
                    filters = post.getFilters();
                }
            }
        }
        initView();
        return fragmentView;
    }

    public void initView() {
        progressBar.setVisibility(View.VISIBLE);
        if (filters == null) {
            ZensanexThreadStream.getFiltersForCreatePost(new IThreadCallback() {
                @Override
                public void onFinish(Object response, ZensanexResponseType msg) {
                    // A failure shows an alert and a lost connection shows the no-connection
                    // window. Any other response type leaves the progress bar visible and builds
                    // nothing.
                    if (response instanceof ZensanexPostFilters && msg == ZensanexResponseType.SUCCESS) {
                        filters = (ZensanexPostFilters) response;
                        buildFilters();
                    } else if (msg == ZensanexResponseType.FAIL) {
                        showSimpleAlertDialog(getString(R.string.oops_something_went_wrong));
                    } else if (msg == ZensanexResponseType.NO_CONNECTION) {
                        showNoInternetConnectionWindow();
                    }
                }
            });
        } else {
            buildFilters();
        }
    }

    /**
     * Each change recomputes the targeted-user count from the whole filters object. The result is
     * dropped unless the call succeeded, returned an Integer and the fragment is still added.
     */
    AdminFilterView.OnChangeListener onChangeListener = new AdminFilterView.OnChangeListener() {
        @Override
        public void onChange() {
            ZensanexProductionApi.getTargetedUserForFilter(filters, new IThreadCallback() {
                @Override
                public void onFinish(Object response, ZensanexResponseType msg) {
                    if (msg == ZensanexResponseType.SUCCESS
                            && response instanceof Integer
                            && isAdded()) {
                        countView.setCount(((Integer) response).intValue());
                    }
                }
            });
        }
    };

    /**
     * Skips everything when the fragment is detached, since the async fetch may finish after it
     * left. A fresh countView replaces the field each time, and the trailing onChange call fetches
     * the first count for the current filters.
     */
    public void buildFilters() {
        if (isAdded()) {
            progressBar.setVisibility(View.GONE);
            LinearLayout views = new LinearLayout(getActivity());
            views.setOrientation(LinearLayout.VERTICAL);
            countView = new AdminFilterCountView(getActivity(), this.resetListener);
            views.addView(countView);
            for (ZensanexPostFilter filter : filters.getItems()) {
                views.addView(new AdminFilterView(getActivity(), filter, onChangeListener));
            }
            this.mainContainer.addView(views);
            onChangeListener.onChange();
            scrollView.setScrollX(0);
        }
    }

    @Override
    public void saveOptions(ZensanexPost post) {
        // Hands over the same object the rows edit, which is null if the filters never loaded.
        post.setFilters(filters);
    }
}
