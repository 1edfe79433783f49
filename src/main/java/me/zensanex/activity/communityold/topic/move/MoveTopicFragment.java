/*
 * Lets a user pick a different community category for a topic and move the topic there through the
 * community thread API. newInstance packs the topic and its current category into arguments, which
 * onCreate reads to build the category data source and the adapter that marks the current
 * category. Tapping a row validates the target and records it in the adapter and in isChecked. The
 * action bar's move button then calls moveTopic, which on success adjusts both categories' topic
 * counts, posts MOVE_TOPIC_DID_FINISH_NOTIFICATION with the updated topic and closes the fragment.
 */
package me.zensanex.activity.communityold.topic.move;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.community.view.CommunitySearchView;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.category.CategoryDataSource;
import me.zensanex.activity.communityold.datasource.category.MoveTopicAdapter;
import me.zensanex.activity.views.SwipeRefreshFragment;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class MoveTopicFragment extends SwipeRefreshFragment
        implements CommunitySearchView.CommunitySearchViewDelegate, AdapterView.OnItemClickListener
{
    /**
     * Id of the notification posted after a successful move; its Bundle carries the moved topic
     * under the key "topic".
     */
    public static final int MOVE_TOPIC_DID_FINISH_NOTIFICATION = 3000;
    private static final String TAG = MoveTopicFragment.class.getSimpleName();

    private ListView listView;
    private CommunitySearchView searchView;
    private CategoryDataSource dataSource;
    private ZensanexCommunityTopic topic;
    private ZensanexCommunityCategory currentCategory;
    /**
     * True only while the last tapped row is an allowed target other than the current category;
     * the move button refuses to act while it is false.
     */
    private boolean isChecked;

    /**
     * The keys used here must match the ones onCreate reads back.
     */
    public static MoveTopicFragment newInstance(ZensanexCommunityTopic topic, ZensanexCommunityCategory currentCategory)
    {
        MoveTopicFragment moveTopicFragment = new MoveTopicFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable("topic", topic);
        arguments.putParcelable("current_category", currentCategory);

        moveTopicFragment.setArguments(arguments);

        return moveTopicFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null)
        {
            topic = arguments.getParcelable("topic");
            currentCategory = arguments.getParcelable("current_category");
        }
        // currentCategory must be set by this point, so the fragment has to be created through
        // newInstance with a non-null current category. The adapter gets the current category's id
        // so it can label that row.
        dataSource = new CategoryDataSource(parentActivity, new MoveTopicAdapter(parentActivity,  null, currentCategory.getId()));
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container)
    {
        View view = super.initView(inflater, container);

        listView = (ListView) view.findViewById(R.id.listView);

        searchView = new CommunitySearchView(parentActivity);
        searchView.setDelegate(this);
        // The header takes list position 0, so every list position is one greater than its adapter
        // position. onItemClick relies on this offset.
        listView.addHeaderView(searchView);

        listView.setAdapter(dataSource.adapter);
        // Single choice mode keeps the tapped list position available through
        // getCheckedItemPosition for the move button.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    protected int inflateLayoutResourceId()
    {
        return R.layout.community_move_topic_layout;
    }

    @Override
    protected void prepareActionBar(LayoutInflater inflater)
    {
        final FragmentActivity fragmentActivity = getActivity();

        fragmentActivity.invalidateOptionsMenu();

        ActionBar actionBar = fragmentActivity.getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Colors.getColor()));

            View actionBarView = inflater.inflate(R.layout.community_move_topic_actionbar_layout, null);
            actionBarView.setBackgroundDrawable(new ColorDrawable(Colors.getColor()));

            TextView moveTopicTitle = (TextView) actionBarView.findViewById(R.id.moveTopicTitle);
            moveTopicTitle.setTypeface(Fonts.helveticaNeueLight);

            TextView cancel = (TextView) actionBarView.findViewById(R.id.moveTopicCancel);
            cancel.setTypeface(Fonts.helveticaNeueLight);
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popFragment();
                }
            });

            TextView moveTopic = (TextView) actionBarView.findViewById(R.id.moveTopic);
            moveTopic.setTypeface(Fonts.helveticaNeueLight);
            moveTopic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With no valid target selected, an alert is shown and no request is sent.
                    if(!isChecked)
                    {
                        showAlertDialog(getString(R.string.can_not_move));
                    } else
                    {
                        // getCheckedItemPosition returns a list position, so the list's
                        // getItemAtPosition is used because it accounts for the header row.
                        ZensanexCommunityCategory category = (ZensanexCommunityCategory) listView.getItemAtPosition(listView.getCheckedItemPosition());
                        // The callback does nothing. All success and failure handling happens
                        // inside moveTopic.
                        moveTopic(category, new DataSourceCallback()
                        {
                            @Override
                            public void onLoadFinish(ZensanexErrors error)
                            {

                            }
                        });
                    }
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Data loads only when the adapter is empty, so returning to an already filled list does
        // not reload it. Pull to refresh is the way to reload.
        if (dataSource.adapter.isEmpty())
        {
            showProgressDialog();
            dataSource.load(new DataSourceCallback()
            {
                @Override
                public void onLoadFinish(ZensanexErrors error)
                {
                    hideProgressDialog();
                }
            });
        }
    }

    @Override
    public void onRefresh()
    {
        super.onRefresh();
        // The list is disabled while rows are being replaced and enabled again when the load
        // finishes, whether or not it failed.
        listView.setEnabled(false);

        dataSource.load(new DataSourceCallback()
        {
            @Override
            public void onLoadFinish(ZensanexErrors error)
            {
                endRefresing();
                listView.setEnabled(true);
            }
        });
    }

    @Override
    public void onSearchViewDidBeginEditing(CommunitySearchView searchView)
    {
        searchView.setShowsCancelButton(true);
    }

    @Override
    public void onSearchViewDidEndEditing(CommunitySearchView searchView)
    {

    }

    @Override
    public void onSearchViewTextDidChange(CommunitySearchView searchView, String text)
    {

    }

    @Override
    public void onSearchViewCancelButtonClick(CommunitySearchView searchView)
    {
        // Cancelling clears the text and turns search mode off on the data source.
        Logger.e(TAG, "onSearchViewCancelButtonClick");
        searchView.setShowsCancelButton(false);
        searchView.hideKeyboard();

        searchView.setText("");

        dataSource.setSearchModeDisabled(true);

    }

    @Override
    public void onSearchViewSearchButtonClick(CommunitySearchView searchView)
    {
        searchView.hideKeyboard();
        showProgressDialog();
        dataSource.search(searchView.getText().toString(), false, new DataSourceCallback()
        {
            @Override
            public void onLoadFinish(ZensanexErrors error)
            {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // List positions include the search header, adapter positions do not
        if(topic.canMoveToCategory(dataSource.adapter.getItem(i-1)))
        {
            // The flag is cleared first, so only a valid row that differs from the current
            // category can leave it true.
            isChecked = false;
            // The current category is shown but cannot be chosen. For example, tapping list
            // position 3 checks adapter item 2, unless that item's id equals the current
            // category's id, in which case the selection is cleared with -1.
            if(!((ZensanexCommunityCategory) listView.getItemAtPosition(i)).getId().equals(currentCategory.getId()))
            {
                ((MoveTopicAdapter)dataSource.adapter).checkedPosition(i-1);
                isChecked = true;
            } else
            {
                ((MoveTopicAdapter)dataSource.adapter).checkedPosition(-1);
            }
        }
        else
        {
            // A category the topic cannot move to shows an alert and clears any earlier selection.
            showAlertDialog(getString(R.string.bad_category));
            ((MoveTopicAdapter)dataSource.adapter).checkedPosition(-1);
            isChecked = false;
        }

    }

    /**
     * Sends the move request and handles the result in the IThreadCallback. On SUCCESS it updates
     * local state, notifies listeners, calls the optional callback and pops this fragment. On FAIL
     * it shows the community error carried in result.
     */
    private void moveTopic(final ZensanexCommunityCategory category, final DataSourceCallback callback)
    {
        showProgressDialog();

        ZensanexThreadCommunity.moveTopic(topic, category, new IThreadCallback()
        {
            @Override
            public void onFinish(Object result, ZensanexResponseType message)
            {
                if (message == ZensanexResponseType.SUCCESS)
                {
                    // Topic counts are adjusted locally instead of being reloaded. For example, a
                    // target with 4 topics becomes 5 and a current category with 7 becomes 6.
                    category.setTopicCount(category.getTopicCount() + 1);
                    currentCategory.setTopicCount(currentCategory.getTopicCount() - 1);

                    // The topic's category id is changed before the topic is put into the
                    // notification Bundle, so receivers get the topic already pointing at its new
                    // category.
                    topic.getCategory().setId(category.getId());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("topic", topic);
                    NotificationCenter.defaultCenter.postNotification(MOVE_TOPIC_DID_FINISH_NOTIFICATION, bundle);
                    if (callback != null)
                    {
                        callback.onLoadFinish(null);
                    }
                    popFragment();
                } else if (message == ZensanexResponseType.FAIL)
                {
                    showAlertDialogCommunity((ZensanexErrors) result);
                }

                // The progress dialog is hidden for every response type, including types other
                // than SUCCESS and FAIL.
                hideProgressDialog();
            }
        });
    }

    @Override
    public String getTitle()
    {
        return getTitle(R.string.move_topic_title);
    }

}
