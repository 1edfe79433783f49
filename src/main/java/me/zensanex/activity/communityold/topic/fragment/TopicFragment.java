/*
 * Shows the topics of one community category in a swipe-refresh list backed by a TopicDataSource.
 * It keeps that list in step with topics created, edited or moved in other fragments through
 * NotificationCenter notifications. The category travels in the arguments bundle from newInstance,
 * is read in onCreate, and then feeds the action bar title and the create and edit screens.
 * onResume loads the list only while the adapter is empty. Each topic option from
 * TopicOptionDialog calls the data source, keeps a progress dialog up until the callback, and then
 * redraws the list, updates the empty view or shows an error alert.
 */
package me.zensanex.activity.communityold.topic.fragment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Collections;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.community.view.CommunitySearchView;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.topic.TopicComparator;
import me.zensanex.activity.communityold.datasource.topic.TopicDataSource;
import me.zensanex.activity.communityold.dialog.TopicOptionDialog;
import me.zensanex.activity.communityold.topic.create.CreateTopicFragment;
import me.zensanex.activity.communityold.topic.create.CreateTopicFragmentFactory;
import me.zensanex.activity.communityold.topic.move.MoveTopicFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.ShareAlertDialog;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.EmptyView;
import me.zensanex.activity.views.SwipeRefreshFragment;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.util.AppUtil;

public class TopicFragment extends SwipeRefreshFragment implements NotificationCenter.Observer, TopicOptionDialog.OnTopicOptionListener {
    private static final String TAG = TopicFragment.class.getSimpleName();
    /**
     * Holds the adapter and performs all topic requests; onResume, onDestroy and every callback
     * use it without a null check, so it must be assigned before the fragment resumes.
     */
    protected TopicDataSource dataSource;
    /**
     * Category whose topics are listed; stays null when no arguments were supplied, and
     * prepareActionBar reads its title without a null check.
     */
    protected ZensanexCommunityCategory category;
    /**
     * Optional search field, hidden while the list is empty; every use checks it for null.
     */
    protected CommunitySearchView searchView;
    /**
     * Placeholder shown when the pagination count is zero; unlike searchView it is used without a
     * null check, so it must be set before showEmptyScreenIfNeed runs.
     */
    protected EmptyView emptyView;

    /**
     * Puts the category under the "category" key, which onCreate reads back, including when the
     * system recreates the fragment from its arguments.
     */
    public static TopicFragment newInstance(ZensanexCommunityCategory category) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves nothing; the category needed on recreation already lives in the arguments bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        // Removes the three observers added in onCreate so that later notifications no longer
        // reach this destroyed fragment.
        NotificationCenter.defaultCenter.removeObserver(CreateTopicFragment.CREATE_TOPIC_NOTIFICATION, this);
        NotificationCenter.defaultCenter.removeObserver(CreateTopicFragment.EDIT_TOPIC_NOTIFICATION, this);
        NotificationCenter.defaultCenter.removeObserver(MoveTopicFragment.MOVE_TOPIC_DID_FINISH_NOTIFICATION, this);
        // Stops pending data source requests through cancelAll before the base class tears the
        // fragment down.
        dataSource.cancelAll();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActionBarOverlay(false);

        Bundle args = getArguments();
        // Without arguments, category stays null.
        if (args != null) {
            category = args.getParcelable("category");
        }

        // Registered for the whole create-to-destroy lifetime, so changes made in pushed fragments
        // (create, edit, move) still arrive while this fragment is paused beneath them.
        NotificationCenter.defaultCenter.addObserver(CreateTopicFragment.CREATE_TOPIC_NOTIFICATION, this);
        NotificationCenter.defaultCenter.addObserver(CreateTopicFragment.EDIT_TOPIC_NOTIFICATION, this);
        NotificationCenter.defaultCenter.addObserver(MoveTopicFragment.MOVE_TOPIC_DID_FINISH_NOTIFICATION, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // userClickObserver is registered only while resumed; the matching removals in onPause
        // keep each add paired with a remove.
        NotificationCenter.defaultCenter.addObserver(1, userClickObserver);
        NotificationCenter.defaultCenter.addObserver(2, userClickObserver);

        // Assumes the host is a HomeActivity; any other host throws ClassCastException here. Shows
        // the tab bar again when this screen returns.
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            activity.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
        }

        // Loads only when the adapter has no items. Returning from a pushed fragment therefore
        // keeps the current list: after a topic is created, the insert has already added it, so no
        // reload runs.
        if (dataSource.adapter.isEmpty()) {
            showProgressDialog();
            dataSource.load(new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors errors) {
                    // The progress dialog is hidden and the onLoadFinished hook runs before the
                    // error check, so subclasses are told about failed loads too.
                    hideProgressDialog();
                    onLoadFinished();

                    if (errors != null) {
                        showAlertDialog(errors);
                    }
                    else {
                        showEmptyScreenIfNeed();

                        // On success, shows the NewTopic tutorial and, once it closes, the
                        // SlideTopic tutorial, which keeps the two in that order.
                        TutorialManager.getInstance().show(TutorialAction.NewTopic.getAction(), getActivity(), new TutorialDialogFragment.OnCloseListener() {
                            @Override
                            public void onClose() {
                                TutorialManager.getInstance().show(TutorialAction.SlideTopic.getAction(), getActivity());
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        NotificationCenter.defaultCenter.removeObserver(1, userClickObserver);
        NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
        super.onPause();
    }

    @Override
    @TargetApi(16)
    protected void prepareActionBar(LayoutInflater inflater) {
        // Uses getActivity without a null check, so this must run while the fragment is attached.
        FragmentActivity activity = getActivity();
        activity.invalidateOptionsMenu();

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            View actionBarView = inflater.inflate(R.layout.community_topic_actionbar_layout, null);

            // setBackground exists only from API 16, so older devices take the
            // setBackgroundDrawable branch; both branches apply the same two-colour gradient with
            // alpha 229.
            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }
            else {
                actionBarView.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            TextView titleView = (TextView) actionBarView.findViewById(R.id.titleView);
            titleView.setTypeface(Fonts.helveticaNeueMedium);
            // Needs a non-null category, which onCreate must have read from the arguments.
            titleView.setText(category.getTitle());

            ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            ImageButton createButton = (ImageButton) actionBarView.findViewById(R.id.create_topic_button);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null topic opens the factory's create screen; the EDIT option passes the
                    // chosen topic instead.
                    pushFragment(CreateTopicFragmentFactory.create(category, null));
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public void didReceiveNotification(int id, Bundle params) {
        switch (id) {
            case CreateTopicFragment.CREATE_TOPIC_NOTIFICATION:
                // A create notification carries the new topic under "topic"; it is inserted and
                // the empty state is checked again. A null bundle is ignored.
                if (params != null) {
                    ZensanexCommunityTopic topic = params.getParcelable("topic");
                    dataSource.insertTopic(topic);
                    showEmptyScreenIfNeed();
                }
                break;
            case CreateTopicFragment.EDIT_TOPIC_NOTIFICATION:
                // An edit notification only redraws the list; the check comes first because
                // notifyDataSetChanged must run on the main thread.
                AppUtil.crashOnNotMainThread();
                dataSource.adapter.notifyDataSetChanged();
                break;
            case MoveTopicFragment.MOVE_TOPIC_DID_FINISH_NOTIFICATION:
                if (params != null) {
                    ZensanexCommunityTopic topic = params.getParcelable("topic");
                    // A moved topic left this category, so it is removed from the list and the
                    // empty state is checked again.
                    dataSource.removeTopic(topic);
                    showEmptyScreenIfNeed();
                }
                break;
        }
    }

    @Override
    public void onTopicOptionClick(TopicOptionDialog dialog, TopicOptionDialog.TopicOption option) {
        if (option == TopicOptionDialog.TopicOption.SHARE) {
            ShareAlertDialog.show(getActivity(), new ShareContent(dialog.getTopic()));
        }
        else if (option == TopicOptionDialog.TopicOption.DELETE) {
            showProgressDialog();
            dataSource.deleteTopic(dialog.getTopic(), new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors errors) {
                    // Redraws the list before the error check, so the view reflects the data
                    // source state even when the delete fails.
                    AppUtil.crashOnNotMainThread();
                    dataSource.adapter.notifyDataSetChanged();

                    onUpdate();
                    hideProgressDialog();
                    if (errors != null) {
                        showAlertDialog(errors);
                    }
                    else {
                        showEmptyScreenIfNeed();
                    }
                }
            });
        }
        else if (option == TopicOptionDialog.TopicOption.READ) {
            showProgressDialog();
            dataSource.readTopic(dialog.getTopic(), new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors errors) {
                    // Read and inappropriate requests only run the onUpdate hook and report
                    // errors; they do not redraw the list.
                    onUpdate();
                    hideProgressDialog();
                    if (errors != null) {
                        showAlertDialog(errors);
                    }
                }
            });
        }
        else if (option == TopicOptionDialog.TopicOption.EDIT) {
            pushFragment(CreateTopicFragmentFactory.create(category, dialog.getTopic()));
        }
        else if (option == TopicOptionDialog.TopicOption.PIN) {
            showProgressDialog();
            dataSource.pinTopic(dialog.getTopic(), true, new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors errors) {
                    onUpdate();
                    hideProgressDialog();
                    if (errors != null) {
                        showAlertDialog(errors);
                    }
                    else {
                        // A successful pin can change where the topic belongs, so the adapter's
                        // list is sorted in place with TopicComparator and then redrawn.
                        Collections.sort(dataSource.adapter.getList(), new TopicComparator());
                        AppUtil.crashOnNotMainThread();
                        dataSource.adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        else if (option == TopicOptionDialog.TopicOption.UNPIN) {
            showProgressDialog();
            dataSource.pinTopic(dialog.getTopic(), false, new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors errors) {
                    onUpdate();
                    hideProgressDialog();
                    if (errors != null) {
                        showAlertDialog(errors);
                    }
                    else {
                        // Unpinning can also change the order, so the list is sorted again before
                        // the redraw.
                        Collections.sort(dataSource.adapter.getList(), new TopicComparator());
                        AppUtil.crashOnNotMainThread();
                        dataSource.adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        else if (option == TopicOptionDialog.TopicOption.INNAPROPRIATE) {
            showProgressDialog();
            dataSource.innapropriateTopic(dialog.getTopic(), new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors errors) {
                    onUpdate();
                    hideProgressDialog();
                    if (errors != null) {
                        showAlertDialog(errors);
                    }
                }
            });
        }
        else if (option == TopicOptionDialog.TopicOption.MOVE) {
            onMoveTopic(dialog.getTopic());
        }
    }

    /**
     * Looks up the topic's current category first, because MoveTopicFragment is built from the
     * topic and its category; if no error comes back but the category is null, the flow ends with
     * nothing pushed.
     */
    private void onMoveTopic(final ZensanexCommunityTopic topic) {
        showProgressDialog();
        dataSource.getTopicCategory(topic, new TopicDataSource.CategoryLoadCallback() {
            @Override
            public void onLoadFinish(final ZensanexCommunityCategory category, ZensanexErrors errors) {
                onUpdate();
                hideProgressDialog();
                if (errors != null) {
                    showAlertDialog(errors);
                }
                else if (category != null) {
                    pushFragment(MoveTopicFragment.newInstance(topic, category));
                }
            }
        });
    }

    /**
     * Hook for subclasses, called when each option request or the category lookup finishes,
     * whether or not it failed.
     */
    protected void onUpdate() {
        // for override
    }

    /**
     * Hook for subclasses, called after the load in onResume finishes, whether or not it failed.
     */
    protected void onLoadFinished() {
        // for override
    }

    /**
     * Callers include data source callbacks, so the work is posted to the UI thread; a detached
     * fragment does nothing. The decision uses the pagination count, not the adapter size: a count
     * of 0 hides search and shows emptyView, and any other count does the reverse.
     */
    public void showEmptyScreenIfNeed() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dataSource.getPaginationResponse().count == 0) {
                        if (searchView != null) {
                            searchView.setVisibility(View.INVISIBLE);
                        }
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        if (searchView != null) {
                            searchView.setVisibility(View.VISIBLE);
                        }
                        emptyView.setVisibility(View.INVISIBLE);
                    }

                    // Redraws the list after the visibility change, on the main thread as
                    // notifyDataSetChanged requires.
                    AppUtil.crashOnNotMainThread();
                    dataSource.adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return "Topic";
    }
}
