/*
 * Shows the users or the winners of one post in a pull-to-refresh list. onCreate reads the values
 * that newInstance put in the arguments, builds the data source, and sets this fragment as the row
 * delegate. initView then attaches that data source's adapter to the list, so onCreate must run
 * first. onResume loads the first page if the list is empty and subscribes to profile-click
 * notifications; onPause unsubscribes. onRefresh does a full reload, and onAddClick toggles
 * following for a row's user.
 */
package me.zensanex.activity.feed.detail.usersScreen;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.followers.view.FollowerView;
import me.zensanex.activity.views.SwipeRefreshFragment;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;

public class UsersScreenFragment extends SwipeRefreshFragment implements FollowerView.FollowerViewDelegate {
    public static final String TAG = UsersScreenFragment.class.getSimpleName();
    /**
     * Mode values. WINNERS sets the data source's winners flag and picks the winners title; every
     * other value is treated as joined users.
     */
    public static final int JOINED_USERS = 0;
    public static final int WINNERS = 1;
    private UsersScreenDataSource dataSource;
    private ListView listView;

    private String postId;
    private int totalUsers;
    private int mode;

    private ProgressBar progressBar;

    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    public static UsersScreenFragment newInstance(String postId, int totalUsers, int mode) {
        UsersScreenFragment fragment = new UsersScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putInt("totalUsers", totalUsers);
        bundle.putString("postId", postId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, the fields keep their defaults: mode 0 (JOINED_USERS), total 0 and a
        // null postId.
        if (bundle != null) {
            mode = bundle.getInt("mode");
            totalUsers = bundle.getInt("totalUsers");
            postId = bundle.getString("postId");
        }

        dataSource = new UsersScreenDataSource(postId, totalUsers, mode);
        // The adapter's row views report add clicks to onAddClick.
        dataSource.getAdapter().setViewDelegate(this);
    }

    @Override
    protected int inflateLayoutResourceId() {
        return R.layout.challenge_users_screen_layout;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = super.initView(inflater, container);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Tints the spinner with the app's colour filter.
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        listView = (ListView) fragmentView.findViewById(R.id.listView);
        listView.setAdapter(dataSource.getAdapter());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but load does nothing once rows exist, so coming back keeps the
        // pages already loaded.
        load();

        // 2: profile click notification
        NotificationCenter.defaultCenter.addObserver(2, userClickObserver);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the same id and observer that onResume added, so registrations stay paired
        // across resume and pause.
        NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
    }

    @Override
    protected void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            final View customView = inflater.inflate(R.layout.challenge_users_screen_actionbar_layout, null, true);

            // 229 / 255 is about 0.9, and it is applied to both gradient colours.
            int actionBarAlpha = 229; // 90%

            customView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), actionBarAlpha),
                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), actionBarAlpha), 0));

            // Clears the action bar's own background, so the custom view's translucent gradient is
            // what shows.
            actionBar.setBackgroundDrawable(null);

            ImageButton backButton = (ImageButton) customView.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            TextView titleView = (TextView) customView.findViewById(R.id.titleView);
            titleView.setTypeface(Fonts.helveticaNeueLight);
            titleView.setText(getTitle());

            actionBar.setCustomView(customView);
        }
    }

    private void load() {
        // Only an empty list starts a load with the spinner. The callback hides the spinner and
        // shows any error.
        if (dataSource.getAdapter().isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);

            dataSource.load(new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    progressBar.setVisibility(View.INVISIBLE);

                    if (error != null) {
                        showAlertDialog(error);
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A full reload, even when every user is loaded or a page is in flight, so this callback
        // always runs.
        dataSource.load(new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                // Runs for success and failure alike, before any error dialog.
                endRefresing();

                refreshLayout.getMeasuredHeight();

                if (error != null) {
                    showAlertDialog(error);
                }
            }
        });
    }

    @Override
    public String getTitle() {
        String title;

        // Any mode other than WINNERS, including unknown values, gets the users title.
        switch (mode) {
            case JOINED_USERS:
                title = getTitle(R.string.challenge_users);
                break;
            case WINNERS:
                title = getTitle(R.string.challenge_winners);
                break;
            default:
                title = getTitle(R.string.challenge_users);
                break;
        }

        return title;
    }

    @Override
    public void onAddClick(final FollowerView view) {
        // The row button is updated after the toggle whatever the error, and no error is shown.
        UserFollowing.switchFollowingState(view.getUser(), new DataSourceCallback() {
            @Override
            public void onLoadFinish(ZensanexErrors error) {
                view.changeButton();
            }
        });
    }
}
