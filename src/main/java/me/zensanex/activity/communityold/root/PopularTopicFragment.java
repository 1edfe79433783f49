/*
 * Lists popular topics from a TopicDataSource of type POPULAR in a sticky-header list. It loads
 * once while the adapter is empty and reloads on pull-to-refresh. A tap opens the topic's
 * messages, and a long press opens a TopicOptionDialog for any user, whose choice comes back to
 * onTopicOptionClick. That method sends each option either to a data-source request or to
 * navigation. Delete, read, pin, unpin and inappropriate are requests, mostly behind a blocking
 * progress dialog. Share, edit and move are navigation, and edit and move first fetch the topic's
 * category because both target screens need it.
 */
package me.zensanex.activity.communityold.root;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.topic.TopicAdapter;
import me.zensanex.activity.communityold.datasource.topic.TopicDataSource;
import me.zensanex.activity.communityold.dialog.TopicOptionDialog;
import me.zensanex.activity.communityold.message.MessageFragmentFactory;
import me.zensanex.activity.communityold.topic.create.CreateTopicFragmentFactory;
import me.zensanex.activity.communityold.topic.move.MoveTopicFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.popup.ShareAlertDialog;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.core.Utils;
import me.zensanex.core.utils.Logger;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PopularTopicFragment extends BaseFragment
        implements
            TopicOptionDialog.OnTopicOptionListener,
            SwipeRefreshLayout.OnRefreshListener {

    public static final String            TAG = PopularTopicFragment.class.getSimpleName();

    private TopicDataSource               mDataSource;

    private ProgressBar                   progressBar;
    private SwipeRefreshLayout            refreshLayout;
    private StickyListHeadersListView     listView;

    public static PopularTopicFragment newInstance() {
        PopularTopicFragment fragment = new PopularTopicFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created with the POPULAR type and null as the third argument, before the view is built,
        // because onCreateView takes the list adapter from it.
        mDataSource = new TopicDataSource(getActivity(), TopicDataSource.TopicDataSourceType.POPULAR, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.community_popular_layout, container, false);

        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);

        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_red_light, android.R.color
                .holo_green_light, android.R.color.holo_blue_light, android.R.color
                .holo_orange_light);

        listView = (StickyListHeadersListView) fragmentView.findViewById(R.id.listView);
        // The data source's adapter is cast to TopicAdapter here and in the click handler. The
        // same instance backs the list.
        listView.setAdapter((TopicAdapter) mDataSource.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Logger.i(TAG, "Clicked pos: " + position);

                // Takes the topic directly from the adapter by the clicked position and opens its
                // message screen.
                pushDummyFragment(MessageFragmentFactory.create(((TopicAdapter) mDataSource.adapter)
                        .getItem(position)));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Offered to every user, with no moderator check. Choosing what each option may do
                // is left to the dialog and the data source.
                TopicOptionDialog dialog = TopicOptionDialog.newInstance(((ZensanexCommunityTopic)
                        listView.getItemAtPosition(position)));
                dialog.setOnTopicOptionListener(PopularTopicFragment.this);
                // Shown under tag "topic_option". This fragment is the listener, so the choice
                // arrives in onTopicOptionClick.
                dialog.show(getActivity().getSupportFragmentManager(), "topic_option");

                return true;
            }
        });

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only when the adapter is empty, so coming back from a message screen keeps the
        // current list.
        if (mDataSource.adapter.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);

            mDataSource.load(new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    // Only hides the spinner. The error from this first load is not reported.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @Override
    public void onTopicOptionClick(final TopicOptionDialog dialog, TopicOptionDialog.TopicOption option) {
        if (option == TopicOptionDialog.TopicOption.SHARE) {
            // Sharing needs no request. It wraps the topic in a ShareContent and shows the share
            // dialog.
            ShareAlertDialog.show(getActivity(), new ShareContent(dialog.getTopic()));
        } else if (option == TopicOptionDialog.TopicOption.DELETE) {
            // Each request option shows the progress dialog before its call and hides it first
            // thing in the callback, so it closes on success and on error.
            showProgressDialog();

            mDataSource.deleteTopic(dialog.getTopic(), new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    if (error != null) {
                        showAlertDialogCommunity(error);
                    }
                }
            });
        } else if (option == TopicOptionDialog.TopicOption.READ) {
            showProgressDialog();

            // READ and INNAPROPRIATE errors go to the showAlertDialog overload that takes errors.
            // DELETE, PIN and UNPIN use showAlertDialogCommunity.
            mDataSource.readTopic(dialog.getTopic(), new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    if (error != null) {
                        showAlertDialog(error);
                    }
                }
            });
        } else if (option == TopicOptionDialog.TopicOption.EDIT) {
            showProgressDialog();

            // Edit fetches the topic's category first, because the create-topic form is opened
            // with both the category and the topic being edited.
            mDataSource.getTopicCategory(dialog.getTopic(), new TopicDataSource.CategoryLoadCallback() {

                @Override
                public void onLoadFinish(ZensanexCommunityCategory category, ZensanexErrors errors) {
                    hideProgressDialog();

                    if (errors == null) {
                        pushDummyFragment(CreateTopicFragmentFactory.create(category, dialog.getTopic()));
                    } else if (errors != null) {
                        showAlertDialog(errors);
                    }
                }
            });

        } else if (option == TopicOptionDialog.TopicOption.PIN) {
            showProgressDialog();

            // Passes true to pin. The UNPIN branch calls the same method with false.
            mDataSource.pinTopic(dialog.getTopic(), true, new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    if (error != null) {
                        showAlertDialogCommunity(error);
                    }
                }
            });
        } else if (option == TopicOptionDialog.TopicOption.UNPIN) {
            showProgressDialog();

            mDataSource.pinTopic(dialog.getTopic(), false, new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    if (error != null) {
                        showAlertDialogCommunity(error);
                    }
                }
            });
        } else if (option == TopicOptionDialog.TopicOption.INNAPROPRIATE) {
            showProgressDialog();

            mDataSource.innapropriateTopic(dialog.getTopic(), new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    if (error != null) {
                        showAlertDialog(error);
                    }
                }
            });
        } else if (option == TopicOptionDialog.TopicOption.MOVE) {
            // MOVE fetches the category without a progress dialog. The move screen opens only when
            // a category comes back; otherwise any error is reported.
            mDataSource.getTopicCategory(dialog.getTopic(), new TopicDataSource.CategoryLoadCallback() {

                @Override
                public void onLoadFinish(ZensanexCommunityCategory category, ZensanexErrors errors) {
                    if (category != null) {
                        pushDummyFragment(MoveTopicFragment.newInstance(dialog.getTopic(), category));
                    } else if (errors != null) {
                        showAlertDialogCommunity(errors);
                    }
                }
            });
        }
    }

    @Override
    protected void showAlertDialog(String message) {
        // Shows the alert only while the fragment is visible, and replaces an empty message with
        // the generic unknown-error string.
        if (isVisible()) {
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.error_title),
                    Utils.isEmpty(message) ? getString(R.string.unknown_error) : message, getActivity());
        }
    }

    @Override
    public void onRefresh() {
        // A refresh only stops the refresh spinner when done. Its error is not reported.
        mDataSource.load(new DataSourceCallback() {

            @Override
            public void onLoadFinish(ZensanexErrors error) {
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
