/*
 * Shows a community topic's threaded messages in a section list under a header view, and lets the
 * user post, reply to, edit, delete, report and share messages through a bottom comment bar. The
 * topic arrives in the "topic" argument; onCreate builds the MessageDataSource whose adapter feeds
 * the list, and onResume starts a first load only while that adapter is empty. A send runs through
 * sendMessageData: a picked image is uploaded first, then createMessage or editMessage runs, and
 * sendMessageDataCallback updates the adapter or the edited message, clears the send state and
 * refreshes the list and reply count. Reply and edit modes live in the parentId, replyToUserId and
 * editingMessage fields, which the option dialog's choices set.
 */
package me.zensanex.activity.communityold.message.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.community.share.ShareDialog;
import me.zensanex.activity.community.share.ShareHelper;
import me.zensanex.activity.community.view.MessageLoadMoreView;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.message.MessageDataSource;
import me.zensanex.activity.communityold.datasource.topic.TopicDataSource;
import me.zensanex.activity.communityold.dialog.MessageOptionDialog;
import me.zensanex.activity.communityold.dialog.MoreTopicOptionDialog;
import me.zensanex.activity.communityold.message.view.MessageHeaderView;
import me.zensanex.activity.communityold.topic.move.MoveTopicFragment;
import me.zensanex.activity.feed.detail.CommentBar;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.imagepicker.ImageUploadCallback;
import me.zensanex.activity.popup.ShareAlertDialog;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;
import me.zensanex.activity.views.sectionlistview.view.SectionListView;
import me.zensanex.activity.views.sectionlistview.view.SectionListViewDelegate;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class MessageFragment extends BaseFragment
    implements
        MoreTopicOptionDialog.MoreOptionDialogListener,
        SectionListViewDelegate,
        NotificationCenter.Observer,
        MessageOptionDialog.OnPostOptionDialogListener {

    private static final String TAG = MessageFragment.class.getSimpleName();

    /**
     * Owns the adapter the list reads from; it is created in onCreate, and later lifecycle methods
     * and callbacks use it without a null check.
     */
    protected MessageDataSource dataSource;
    protected SectionListView listView;
    protected MessageHeaderView headerView;

    protected CommentBar commentBar;

    /**
     * Read from the "topic" argument in onCreate; onCreateView, prepareActionbar and the send path
     * dereference it directly, while onPause and getTitle allow null.
     */
    protected ZensanexCommunityTopic topic;

    /**
     * Non-null while the comment bar holds an edit of an existing message; it decides whether a
     * send edits or creates, and a successful send clears it.
     */
    private ZensanexCommunityPostReplies editingMessage;

    /**
     * Root message id for a reply, set by startReply; together with a non-null replyToUserId it
     * makes createMessage send a reply instead of a top-level message.
     */
    private String parentId;
    private String replyToUserId;

    // Photo

    private ZensanexUploadedImage picture;
    /**
     * Local path of the image chosen in the picker; while set, sendMessageData uploads it before
     * the create or edit request.
     */
    private String coverLocalPath;

    /**
     * Handed to the data source so message rows can open links in a WebFragment and open the
     * option dialog for a message on long press.
     */
    private OnLinkListener onLinkListener = new OnLinkListener() {
        @Override
        public void onLinkClick(String url) {
            pushFragment(WebFragment.newInstance(null, url));
        }

        @Override
        public void onLongClick(ZensanexCommunityPostReplies message) {
            MessageOptionDialog dialog = MessageOptionDialog.newInstance(message, topic);
            dialog.setOnPostOptionDialogListener(MessageFragment.this);
            dialog.show(parentActivity.getSupportFragmentManager(), "post_option_dialog");
        }
    };

    /**
     * Receives the upload outcome from sendMessageData; on success the uploaded image is kept in
     * picture so the following create or edit request attaches it.
     */
    protected ImageUploadCallback imageUploadCallback = new ImageUploadCallback() {

        @Override
        public void onUploadFinish(ZensanexUploadedImage image, ZensanexErrors error) {
            if (image != null) {
                picture = image;

                if (editingMessage == null) {
                    createMessage();
                } else {
                    editMessage();
                }

            } else {
                // On failure picture is cleared so no earlier image is attached later; the error
                // alert appears only when an error object came back.
                picture = null;
                if (error != null) {
                    showAlertDialog(error);
                }
            }

            // Hides the progress shown by sendMessageData even though the create or edit request
            // started above may still be running.
            hideProgressDialog();
        }

    };

    /**
     * Completes every create, reply and edit request; on SUCCESS the result is the new message for
     * a create, and it is not read for an edit.
     */
    protected IThreadCallback sendMessageDataCallback = new IThreadCallback() {

        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            hideProgressDialog();

            switch (message) {
                case SUCCESS:
                    // A created message is inserted into the adapter and the local reply count
                    // rises by one, e.g. 4 becomes 5, which updateReplyCount then shows in the
                    // header.
                    if (editingMessage == null) {
                        ZensanexCommunityPostReplies mes = (ZensanexCommunityPostReplies) result;
                        dataSource.adapter.insertMessage(mes);
                        topic.setReplyCount(topic.getReplyCount() + 1);
                    } else {
                        // An edit updates the local copy in place from the comment bar text,
                        // replacing its picture list with the single uploaded picture, or emptying
                        // it when no picture was uploaded.
                        editingMessage.setText(commentBar.getComment());

                        if (picture != null) {
                            List<ZensanexUploadedImage> pictures = new ArrayList<ZensanexUploadedImage>();
                            pictures.add(picture);

                            editingMessage.getPictureList().clear();
                            editingMessage.getPictureList().addAll(pictures);

                        } else {
                            editingMessage.getPictureList().clear();
                        }
                    }

                    // Clearing the text and the send state here makes the next send a new
                    // top-level message unless a reply is started again.
                    commentBar.getCommentText().setText("");

                    editingMessage = null;
                    parentId = null;
                    picture = null;
                    coverLocalPath = null;

                    listView.reloadData();

                    updateReplyCount();

                    break;

                case FAIL:
                case NO_CONNECTION:
                    // On these outcomes the result is expected to be a ZensanexErrors.
                    showAlertDialog((ZensanexErrors) result);
                    break;

                default:
                    break;
            }
        }

    };

    protected CommentBar.OnCommentBarListener onCommentBarListener = new CommentBar.OnCommentBarListener() {

        @Override
        public void onSendTextComment(String comment, String attachedImage) {
            // Blank or whitespace-only text is ignored; otherwise the send button is disabled
            // before the request, which blocks a second tap while it runs.
            if (!comment.trim().isEmpty()) {
                commentBar.setActionButtonEnabled(false);
                commentBar.getCommentText().hideKeyboard(parentActivity);

                sendMessageData();
            }
        }

        @Override
        public void onUploadPhotoDialogShow() {
            commentBar.getCommentText().hideKeyboard(parentActivity);

            // The picker's choice comes back through the
            // IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION observer registered in onCreate, which
            // then sends the message with that image.
            pushFragment(ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY, ImagePickerFragment.REPLY_MODE));
        }

    };

    /**
     * Packs the topic as a Parcelable under "topic", the key onCreate reads back, so a recreated
     * fragment gets the same topic from its arguments.
     */
    public static MessageFragment newInstance(ZensanexCommunityTopic topic) {
        MessageFragment messageFragment = new MessageFragment();

        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        messageFragment.setArguments(args);

        return messageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            topic = (ZensanexCommunityTopic) args.getParcelable("topic");
        }

        setActionBarOverlay(false);

        // The data source is built and asked to read the topic before any view exists, so
        // onCreateView can already query canLoadMore.
        createDataSource();

        // Registered for the fragment's whole life and removed in onDestroy, so an image picked
        // while the picker is pushed on top still reaches this fragment.
        NotificationCenter.defaultCenter.addObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
    }

    /**
     * Overridable hook; subclasses can supply a different data source, and the list later binds to
     * whatever adapter it exposes.
     */
    protected void createDataSource() {
        dataSource = new MessageDataSource(this, parentActivity, topic, onLinkListener);
        dataSource.readMessage(topic, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.community_message_layout, null);

        headerView = new MessageHeaderView(parentActivity);
        // Loads an older page into the data source, then hides the load-more control once
        // canLoadMore reports nothing left; on error the list is left unchanged.
        headerView.setOnLoadMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                headerView.startProgressbar();
                dataSource.loadMore(new DataSourceCallback() {

                    @Override
                    public void onLoadFinish(ZensanexErrors error) {
                        headerView.stopProgressBar();
                        if (error != null) {
                            showAlertDialog(error);
                        } else {
                            headerView.setVisibilityForLoadMore(dataSource.canLoadMore() ? View.VISIBLE
                                : View.GONE);
                            listView.reloadData();
                        }
                    }
                });

            }
        });
        // The starting visibility reflects what the data source already holds; initDataLoad and
        // refresh update it after their loads.
        headerView.setVisibilityForLoadMore(dataSource.canLoadMore() ? View.VISIBLE : View.GONE);
        headerView.setResponseCountView(topic.getReplyCount(), topic.getType());
        headerView.bindData(topic);

        listView = (SectionListView) fragmentView.findViewById(R.id.listView);
        listView.addHeaderView(headerView);
        listView.setDataSource(dataSource.adapter);
        listView.setDelegate(this);

        commentBar = (CommentBar) fragmentView.findViewById(R.id.postPanel);
        commentBar.setVisibility(View.VISIBLE);
        commentBar.setOnCommentBarListener(onCommentBarListener);
        commentBar.getCommentText().setTextColor(getResources().getColor(R.color.comment_bar_text_color));
        commentBar.setPostButtonText(getString(R.string.post_text));

        prepareActionbar(inflater);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host is a HomeActivity; its tab bar is hidden while this screen is
        // in front.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.getTabHost().getTabWidget().setVisibility(View.GONE);
        }

        // These observers are added on every resume and removed in onPause, so they stay paired
        // across the fragment's visible periods.
        NotificationCenter.defaultCenter.addObserver(1,
            userClickObserver);
        NotificationCenter.defaultCenter.addObserver(2,
            userClickObserver);

        initDataLoad();
    }

    @Override
    public void onPause() {
        NotificationCenter.defaultCenter.removeObserver(1,
            userClickObserver);
        NotificationCenter.defaultCenter.removeObserver(2,
            userClickObserver);

        // Leaving the screen zeroes the topic's new-reply count.
        if (topic != null) {
            topic.setReplyCountNew(0);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the data source's pending work is
        // cancelled.
        NotificationCenter.defaultCenter.removeObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
        dataSource.cancelAll();

        super.onDestroy();
    }

    /**
     * Loads only when the adapter holds nothing, so coming back from a pushed screen keeps the
     * existing list without a refetch; the refresh option calls load directly instead.
     */
    protected void initDataLoad() {
        if (dataSource.adapter.isEmpty()) {
            showProgressDialog();

            dataSource.load(new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    headerView.setVisibilityForLoadMore(dataSource.canLoadMore() ? View.VISIBLE
                        : View.GONE);

                    if (error != null) {
                        showAlertDialog(error);
                    } else {
                        listView.reloadData();
                    }
                }
            });
        }
    }

    /**
     * Replaces the action bar with a custom view: the topic title, a back button that hides the
     * keyboard and pops this fragment, and a more button that opens MoreTopicOptionDialog with
     * this fragment as its listener.
     */
    protected void prepareActionbar(LayoutInflater inflater) {
        parentActivity.invalidateOptionsMenu();

        final ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            View actionBarView = inflater.inflate(R.layout.community_message_actionbar_layout, null);

            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
                    Colors.RGB_to_ARGB(Colors.getColor(), 229),
                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
                    Colors.RGB_to_ARGB(Colors.getColor(), 229),
                    Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            TextView titleView = (TextView) actionBarView.findViewById(R.id.titleView);
            titleView.setTypeface(Fonts.helveticaNeueLight);
            titleView.setText(topic.getTitle());

            ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(getActivity());
                    popFragment();
                }
            });

            ImageButton moreButton = (ImageButton) actionBarView.findViewById(R.id.more_option_button);
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MoreTopicOptionDialog dialog = MoreTopicOptionDialog.newInstance(topic);
                    dialog.setOnMoreOptionDialogListener(MessageFragment.this);
                    dialog.show(parentActivity.getSupportFragmentManager(), "more_option_dialog");
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Handles the topic menu: refresh reloads the messages without a progress dialog, share shares
     * the whole topic, and move first looks up the topic's category.
     */
    @Override
    public void onMoreOptionSelect(MoreTopicOptionDialog moreOptionDialog, MoreTopicOptionDialog.MoreTopicOption option) {
        if (option == MoreTopicOptionDialog.MoreTopicOption.REFRESH) {
            // After this load, the list is redrawn with the fresh data, or the error is shown.
            dataSource.load(new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    headerView.setVisibilityForLoadMore(dataSource.canLoadMore() ? View.VISIBLE
                        : View.GONE);

                    if (error != null) {
                        showAlertDialog(error);
                    } else {
                        listView.reloadData();
                    }
                }
            });
        } else if (option == MoreTopicOptionDialog.MoreTopicOption.SHARE) {
            ShareAlertDialog.show(getActivity(), new ShareContent(moreOptionDialog.getTopic()));
        } else if (option == MoreTopicOptionDialog.MoreTopicOption.MOVE) {
            onMoveTopic(moreOptionDialog.getTopic());
        }
    }

    /**
     * The move screen needs the topic's current category, so it is fetched first; a null category
     * without an error leaves the user on this screen.
     */
    private void onMoveTopic(final ZensanexCommunityTopic topic) {
        showProgressDialog();
        dataSource.getTopicCategory(topic, new TopicDataSource.CategoryLoadCallback() {
            @Override
            public void onLoadFinish(ZensanexCommunityCategory category, ZensanexErrors errors) {
                hideProgressDialog();

                if (errors != null) {
                    showAlertDialog(errors);
                } else {
                    if (category != null) {
                        pushFragment(MoveTopicFragment.newInstance(topic, category));
                    }
                }
            }
        });
    }

    /**
     * Within a section, row 0 is the load-more cell whenever canLoadMoreChild is true for that
     * section's first-level message; a tap there loads more child replies unless a load is already
     * running, and taps on other rows do nothing.
     */
    @Override
    public void onCellClick(SectionListCellView cellView, IndexPath indexPath) {
        ZensanexCommunityPostReplies parentMessage = dataSource.adapter.getFirstLevelMessage(indexPath.getSection());

        // Load more
        boolean canLoadMore = dataSource.canLoadMoreChild(parentMessage);
        if (canLoadMore && indexPath.getRow() == 0) {
            if (!dataSource.isLoadingMoreChild(parentMessage)) {
                ((MessageLoadMoreView) cellView).startProgressBar(true);

                dataSource.loadChildComments(parentMessage, new DataSourceCallback() {

                    @Override
                    public void onLoadFinish(ZensanexErrors error) {
                        listView.reloadData();
                        if (error != null) {
                            // Child-load errors are only logged, and the list is reloaded whether
                            // or not the load failed.
                            Logger.e(TAG, "ERROR: " + error);
                        }
                    }
                });
            }

            return;
        }
    }

    /**
     * Opens the option dialog on message rows: when a load-more cell is present, every row except
     * row 0; when none is present, only row 0. Example: with load-more shown, a long press on row
     * 2 opens the dialog and one on row 0 does not. The press is reported as handled in every
     * case.
     */
    @Override
    public boolean onCellLongClick(SectionListCellView cellView, IndexPath indexPath) {
        ZensanexCommunityPostReplies parentMessage = dataSource.adapter.getFirstLevelMessage(indexPath.getSection());

        boolean canLoadMore = dataSource.canLoadMoreChild(parentMessage);
        if ((!canLoadMore && indexPath.getRow() == 0) || (canLoadMore && indexPath.getRow() != 0)) {
            showMessageOptionDialog(indexPath);
            return true;
        }

        return true;
    }

    @Override
    public void onHeaderClick(SectionListHeaderView headerView, IndexPath indexPath) {

    }

    /**
     * A section header is a first-level message, so a long press on it always opens the option
     * dialog.
     */
    @Override
    public boolean onHeaderLongClick(SectionListHeaderView headerView, IndexPath indexPath) {
        showMessageOptionDialog(indexPath);

        return true;
    }

    /**
     * The adapter maps the index path to its message; the dialog reports the chosen option back
     * through onPostOptionSelect.
     */
    private void showMessageOptionDialog(IndexPath indexPath) {
        MessageOptionDialog dialog = MessageOptionDialog.newInstance(
            dataSource.adapter.getMessage(indexPath), topic);
        dialog.setOnPostOptionDialogListener(this);
        dialog.show(parentActivity.getSupportFragmentManager(), "post_option_dialog");
    }

    /**
     * Only the first selected path is used; a missing bundle or an empty list is ignored, and a
     * selected image is sent at once with the current comment text.
     */
    @Override
    public void didReceiveNotification(int id, Bundle args) {
        switch (id) {
            case ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION:
                if (args != null) {
                    List<String> paths = args.getStringArrayList("IMAGE_PICKER_SELECT_RESULT");
                    if (paths != null && paths.size() > 0) {
                        onCoverImageDidSelect(paths.get(0));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only messages without pictures can be edited; for others the call does nothing. The bar is
     * prefilled with the old text and the list scrolls to the end after 200 ms.
     */
    private void startEditing(ZensanexCommunityPostReplies message) {
        if (message.getPictureList().isEmpty()) {
            editingMessage = message;

            commentBar.getCommentText().setText(message.getText());
            commentBar.showKeyboard(parentActivity);

            scrollToBottom(200);
        }
    }

    /**
     * Replies always hang off the thread root: a top-level message (null or blank parent id)
     * becomes the parent itself, while a reply to a child reuses the child's parent id. Example:
     * replying to child c1 of root r1 sets parentId to r1 and replyToUserId to c1's author.
     */
    private void startReply(ZensanexCommunityPostReplies message) {
        replyToUserId = message.getAuthor().getId();

        if (message.getParentId() == null || message.getParentId().trim().isEmpty()) {
            parentId = message.getId();

        } else {
            parentId = message.getParentId();
        }

        commentBar.showKeyboard(parentActivity);

        scrollToBottom(200);
    }

    /**
     * Dispatches the option chosen for a message: edit and reply only set up the comment bar,
     * while share, delete and report act at once.
     */
    @Override
    public void onPostOptionSelect(MessageOptionDialog messageOptionDialog, MessageOptionDialog.PostOption option) {
        if (option == MessageOptionDialog.PostOption.EDIT) {
            startEditing(messageOptionDialog.getMessage());

        } else if (option == MessageOptionDialog.PostOption.REPLY) {
            startReply(messageOptionDialog.getMessage());

        } else if (option == MessageOptionDialog.PostOption.SHARE) {

            ShareDialog shareDialog = ShareDialog.newInstance(new ShareDialog.ShareDialogDelegate() {

                @Override
                public void onShareDialogSelect(final ShareDialog.ShareDialogService service) {
                    // When the tutorial popup is shown, sharing waits until it closes; when it is
                    // not shown, sharing starts right away, so the share runs once either way.
                    boolean show = TutorialManager.getInstance().show(TutorialAction.PopupCoinShare.getAction(), getActivity(), new TutorialDialogFragment.OnCloseListener() {

                        @Override
                        public void onClose() {
                            ShareHelper
                                    .share(service, getActivity(),
                                            new ShareContent(topic, messageOptionDialog.getMessage()), true);
                        }
                    });
                    if (show == false) {
                        ShareHelper
                                .share(service, getActivity(),
                                        new ShareContent(topic, messageOptionDialog.getMessage()), true);
                    }
                }
            });

            shareDialog.show(parentActivity.getSupportFragmentManager(), "share_dialog");

        } else if (option == MessageOptionDialog.PostOption.DELETE) {
            showProgressDialog();

            dataSource.deleteMessage(messageOptionDialog.getMessage(), new DataSourceCallback() {

                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    hideProgressDialog();

                    if (error != null) {
                        showAlertDialogCommunity(error);
                    } else {
                        // A successful delete lowers the local reply count by one and updates the
                        // header before the list is redrawn.
                        topic.setReplyCount(topic.getReplyCount() - 1);
                        updateReplyCount();

                        listView.reloadData();
                    }
                }
            });

        } else if (option == MessageOptionDialog.PostOption.REPORT_INAPROPRIATE) {
            showProgressDialog();

            dataSource.reportInaproppriate(messageOptionDialog.getMessage(),
                    new DataSourceCallback() {

                        @Override
                        public void onLoadFinish(ZensanexErrors error) {
                            hideProgressDialog();

                            if (error != null) {
                                showAlertDialog(error);
                            }
                        }
                    });
        }
    }

    /**
     * One progress dialog covers the whole send. With an image path pending, the upload result
     * goes to imageUploadCallback, which continues to create or edit; the result is a
     * ZensanexUploadedImage on SUCCESS and a ZensanexErrors on FAIL or NO_CONNECTION.
     */
    protected void sendMessageData() {
        showProgressDialog();

        if (coverLocalPath != null) {
            ZensanexThreadMedia.uploadImage(0, coverLocalPath, new IThreadCallback() {

                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    switch (message) {
                        case SUCCESS:
                            imageUploadCallback.onUploadFinish((ZensanexUploadedImage) result, null);
                            break;

                        case FAIL:
                        case NO_CONNECTION:
                            imageUploadCallback.onUploadFinish(null, (ZensanexErrors) result);
                            break;

                        default:
                            break;
                    }
                }

            });

        } else if (editingMessage == null) {
            createMessage();
        } else {
            editMessage();
        }
    }

    /**
     * Sends a top-level message unless both parentId and replyToUserId are set, in which case it
     * sends a reply under parentId addressed to replyToUserId; either way it uses the current
     * comment bar text and picture, which may be null.
     */
    protected void createMessage() {
        if (parentId == null || replyToUserId == null) {
            ZensanexThreadCommunity.createMessage(ApplicationLoader.getInstance().getHubId(),
                topic.getGuid(), commentBar.getComment(), picture, sendMessageDataCallback);
        } else {
            ZensanexThreadCommunity.replyMessage(ApplicationLoader.getInstance().getHubId(),
                topic.getGuid(), commentBar.getComment(), parentId, replyToUserId, picture,
                sendMessageDataCallback);
        }
    }

    /**
     * Requires editingMessage to be non-null; sends its id with the current text and picture, and
     * sendMessageDataCallback applies the change locally.
     */
    protected void editMessage() {
        ZensanexThreadCommunity.editMessage(ApplicationLoader.getInstance().getHubId(),
            editingMessage.getId(), commentBar.getComment(), picture, sendMessageDataCallback);
    }

    private void updateReplyCount() {
        headerView.setResponseCountView(topic.getReplyCount(), topic.getType());
    }

    /**
     * Runs after the given delay, 200 ms from both callers that open the keyboard, and checks
     * listView again because the runnable runs later. The target is the first-level message count
     * plus one, e.g. 3 messages scroll to position 4.
     */
    private void scrollToBottom(int delay) {
        if (listView != null) {
            listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (listView != null
                        && dataSource.adapter.getFirstLevelMessages().size() > 0) {
                        listView.smoothScrollToPosition(dataSource.adapter.getFirstLevelMessages().size() + 1);
                    }

                }
            }, delay);
        }
    }

    private void onCoverImageDidSelect(String path) {
        coverLocalPath = path;
        sendMessageData();
    }

    /**
     * Callbacks from message rows: a tapped link opens in a WebFragment, and a long press opens
     * the option dialog for that message.
     */
    public interface OnLinkListener {
        void onLinkClick(String url);

        void onLongClick(ZensanexCommunityPostReplies message);
    }

    @Override
    public String getTitle() {
        // Falls back to "Message" when no topic was supplied.
        return topic == null ? "Message" : topic.getTitle();
    }

}
