/*
 * Shows one stream post in full with its threaded comments under it, and lets the user react to,
 * share, repost, unlock and comment on that post. onCreate reads the post and start mode from the
 * arguments, builds a FeedPostDataSource and subscribes to live socket updates for the post.
 * onCreateView makes the post view the list header and puts a detail social bar, a comment-count
 * line and a load-previous bar inside it; onResume then loads the first page of comments and
 * scrolls to a target comment when the start mode asks for one. Sending, editing, deleting and
 * reporting comments go through the comment bar and the option dialogs, then change the data
 * source's adapter and call updateBars to refresh counters. While the user types, '#' and '@'
 * tokens are tracked in startPosition and query to fetch hashtag or user suggestions into a popup,
 * and onPause and onDestroy undo the observers, soft-input mode and socket listening set up
 * earlier.
 */
package me.zensanex.activity.feed.detail;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.community.view.CommunitySocialView;
import me.zensanex.activity.community.view.MessageLoadMoreView;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.CaptchaFragment;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.feed.detail.datasource.FeedPostDataSource;
import me.zensanex.activity.feed.detail.dialog.CommentOptionDialog;
import me.zensanex.activity.feed.detail.reaction.ReactionFragment;
import me.zensanex.activity.feed.detail.usersScreen.UsersScreenFragment;
import me.zensanex.activity.feed.detail.usersScreen.WinnersBar;
import me.zensanex.activity.feed.detail.view.CommentBarNew;
import me.zensanex.activity.feed.detail.view.LoadMoreBar;
import me.zensanex.activity.feed.listener.FeedPostImageClickListener;
import me.zensanex.activity.feed.view.FeedPostGalleryView;
import me.zensanex.activity.feed.view.FeedPostQuestionView;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.FeedViewFactory;
import me.zensanex.activity.feed.view.bar.FeedChallengeView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.activity.feed.view.question.FeedPostAnswerContainerView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.popup.RateAppAlertDialog;
import me.zensanex.activity.popup.ShareAlertDialog;
import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.GestureListener;
import me.zensanex.activity.views.SizeNotifierRelativeLayout;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;
import me.zensanex.activity.views.sectionlistview.view.SectionListView;
import me.zensanex.activity.views.sectionlistview.view.SectionListViewDelegate;
import me.zensanex.activity.views.suggestion.SuggestionsPopup;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.CommentUpdateListener;
import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.api.challenge.ZensanexChallenge;
import me.zensanex.api.gigya.ZensanexGigyaActions;
import me.zensanex.api.gigya.ZensanexGigyaManager;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.notifications.ZensanexNotificationComment;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixPanelBalanceChangesAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadComment;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.thread.ZensanexThreadUserProfile;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Implements NotificationCenter.Observer only to receive the image picker's result. It registers
 * for that notification when the user opens the picker from the comment bar, not at creation, and
 * removes itself in onDestroy.
 */
public class FeedDetailFragment extends BaseFragment implements NotificationCenter.Observer {
    public static final String TAG = FeedDetailFragment.class.getSimpleName();

    protected SectionListView listView;//where we draw comments, in header you can see feedPostTextView
    protected View.OnClickListener onGetItTooClickListener;
    /**
     * Read from the "post" argument in onCreate and then used without null checks in onCreate,
     * onCreateView and onResume, so every factory must supply it.
     */
    protected ZensanexStreamPost post;
    /**
     * Target of the next new comment. The REPLY option sets it, and sendNewComment derives
     * repliedTo and the top-level id from it, then clears it after a successful send. It stays set
     * if the send fails, so a retry still goes out as a reply.
     */
    protected ZensanexPostComment replyComment;
    /**
     * Added inside the header below the comment-count text. It is visible only while the adapter
     * already holds comments and the data source reports more to load.
     */
    protected LoadMoreBar loadMoreBarPrevious;
    /**
     * Footer bar that loads the following page. initLoadMoreBarNext adds it only when the screen
     * was opened from a notification or a celebrity reply and more comments can be loaded.
     */
    protected LoadMoreBar loadMoreBarNext;
    protected TextView rulesTextView;
    protected CommentBarNew commentBar;
    protected TextView emptyCommentCountText;
    protected FeedPostDataSource dataSource;
    /**
     * Non-null while an existing comment is being edited. It switches the send path from
     * sendNewComment to sendEditComment, and it supplies the picture id and size when the
     * attachment is already a URL. sendEditComment resets it after the request finishes, whether
     * it succeeded or not.
     */
    protected ZensanexPostComment editingComment;
    protected FeedSocialView socialView;
    /**
     * Handed to FeedPostDataSource in onCreate, so comment views report link taps and long presses
     * here. The long-press menu handles REPLY, DELETE and BAN. Unlike showCommentOptionDialog, it
     * also focuses the text field on REPLY and has no EDIT branch.
     */
    protected OnCommentLinkListener OnCommentLinkListener = new OnCommentLinkListener() {
        @Override
        public void onLinkClick(String linkUrl) {
            pushFragment(WebFragment.newInstance(null, linkUrl));
        }

        @Override
        public void onLongClick(ZensanexPostComment zensanexPostComment) {
            final CommentOptionDialog optionDialog = CommentOptionDialog.newInstance(zensanexPostComment);
            optionDialog.setDelegate(new CommentOptionDialog.CommentOptionDialogDelegate() {
                @Override
                public void onOptionDidSelect(final CommentOptionDialog dialog, CommentOptionDialog.CommentOption option) {
                    // Replying only records the target and opens the keyboard; sendNewComment
                    // reads replyComment when the user presses send.
                    if (option == CommentOptionDialog.CommentOption.REPLY) {
                        replyComment = dialog.getComment();
                        commentBar.getCommentText().requestFocus();
                        commentBar.showKeyboard(parentActivity);
                    } else if (option == CommentOptionDialog.CommentOption.DELETE) {
                        showProgressDialog();
                        // The comment leaves the list only after the data source reports no error,
                        // so a failed delete keeps it visible and shows the error instead.
                        dataSource.deleteComment(dialog.getComment(), new DataSourceCallback() {
                            @Override
                            public void onLoadFinish(ZensanexErrors error) {
                                hideProgressDialog();
                                if (error == null) {
                                    onDeleteComment(dialog.getComment());
                                } else {
                                    showAlertDialog(error);
                                }
                            }
                        });
                    } else if (option == CommentOptionDialog.CommentOption.BAN) {
                        ZensanexPostComment comment = dialog.getComment();
                        if (comment != null) {
                            MixpanelTracker.addProperties("Comment text", comment.getText());
                            MixpanelTracker.addProperties("Comment id", comment.getId());
                            MixpanelTracker.track(MixPanelAction.ReportInappropriate.toString());
                            // The report goes out with the application's current hub id, not the
                            // post's hub. The result appears as a simple alert on success and is
                            // only logged on failure.
                            ZensanexThreadComment.spamComment(ApplicationLoader.getInstance().getHubId(), comment.getId(), post.isCommunityPost(), new IThreadCallback() {
                                @Override
                                public void onFinish(Object object, ZensanexResponseType result) {
                                    hideProgressDialog();
                                    if (result == ZensanexResponseType.SUCCESS) {
                                        Logger.d(TAG, "success");
                                        showSimpleAlertDialog(getString(R.string.report_for_spam_result));
                                    } else {
                                        Logger.d(TAG, "failed");
                                    }
                                }
                            });
                        }
                    }
                }
            });
            optionDialog.show(parentActivity.getSupportFragmentManager(), CommentOptionDialog.TAG);
        }
    };
    protected FeedPostImageClickListener onImageClickListener;
    protected FeedPostQuestionView.FeedPostQuestionViewListener onQuestionAnswerListener;
    protected FeedFragment.OnTryUnlockPostListener onTryUnlockPostListener;
    protected RelativeLayout emptyView;
    protected LinearLayout challengeJoinedBar;
    protected TextView challengeJoinedBarText;
    protected WinnersBar winnersBar;
    /**
     * Chooses what happens after the first load. COMMENT opens the keyboard in onResume,
     * SHOW_POST_COMMENT scrolls to a top-level comment, SHOW_POST_COMMENTS_COMMENT loads a thread
     * and scrolls to a reply in it, and DEFAULT does neither.
     */
    protected StartMode startMode;
    /**
     * mRepliedCommentId is the comment to scroll to. mRepliedParentCommentId is its top-level
     * parent, and scrollToParentComment acts only when that parent id is empty.
     */
    protected String mRepliedCommentId;
    protected String mRepliedParentCommentId;
    protected FeedPostTextView feedPostTextView;
    /**
     * True when the arguments carry from_notifications. It is passed to the data source as part of
     * the load flag and is cleared once the first load-next page finishes, so later pages load
     * normally.
     */
    protected boolean firstNotificationStart;
    /**
     * Read from the "celebrity_replied" argument. It stays false unless the arguments carry that
     * key, and it has the same effect as firstNotificationStart on loading.
     */
    protected boolean celebrityReplied;
    protected RelativeLayout contentView;
    /**
     * The window's soft-input mode saved in onResume and put back in onPause, because this screen
     * switches the mode to SOFT_INPUT_STATE_UNCHANGED while it is resumed.
     */
    protected int inputMode;
    /**
     * Height in pixels for the suggestions popup. It holds 150 until the keyboard listener
     * recomputes it from the screen and keyboard sizes, and getSuggestions uses it to decide how
     * many rows fit.
     */
    protected int popupHeight = 150;
    /**
     * Set when suggestion results arrive. onSizeChanged uses it to show the popup again after a
     * resize, and sending, a space or a pick clears it.
     */
    protected boolean isPopupShown = false;

    /**
     * Only one of the two search flags is meant to be true at a time. Suggestion callbacks check
     * them, so results that arrive after the flag is cleared are dropped.
     */
    private boolean isSearchingUsers = false;
    private boolean isSearchingHashtags = false;
    /**
     * Index in the comment text of the '#' or '@' that starts the current token, or -1 when no
     * token is being tracked. The text between startPosition + 1 and the cursor is the query.
     */
    private int startPosition = -1;
    protected SuggestionsPopup suggestionsPopup;
    /**
     * Last token text sent for suggestions; it is reset to empty whenever a token ends or a
     * suggestion is inserted.
     */
    String query = "";
    /**
     * Handle of the latest suggestion request, kept so that sending a comment can cancel it.
     */
    RequestHandle requestHandle;


    /**
     * Only the image picker notification is handled. The first selected path goes to
     * onSelectFileListener, which attaches it to the comment bar, and a null bundle or an empty
     * list does nothing.
     */
    @Override
    public void didReceiveNotification(int id, Bundle args) {
        switch (id) {
            case ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION:
                if (args != null) {
                    ArrayList<String> list = args.getStringArrayList("IMAGE_PICKER_SELECT_RESULT");
                    if (list != null && !list.isEmpty()) {

                        onSelectFileListener.onSelectFile(list.get(0));
                    }
                }
                break;
        }
    }

    /**
     * A double tap on the post view rates it, but only for a post not yet rated (rate of 0 or
     * less) that is free or bought. The nested condition reduces to free || bought; for example, a
     * paid post that has not been bought is ignored.
     */
    protected GestureListener gestureListener = new GestureListener() {
        @Override
        public void onDoubleTap(View v, MotionEvent e) {
            if (post.getInfo().getRate() <= 0) {
                if ((post.getInfo().isFree() == false && post.getInfo().isBought()) || post.getInfo().isFree()) {
                    socialView.rate(new OnNeedUpdatebarsListener() {
                        @Override
                        public void onNeedUpdateBars() {
                            updateBars();
                        }
                    }, true, post.isCommunityPost());
                    TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
                }
            }
        }
    };

    /**
     * Opens the reactions list for the post only when a connection is present; otherwise the
     * no-connection popup shows.
     */
    protected FeedPostTextView.OnMoreLikeReactionClick onMoreReactionClickListener = new FeedPostTextView.OnMoreLikeReactionClick() {
        @Override
        public void onClick(ZensanexStreamPost post) {
            if (Utils.isConnected(getActivity())) {
                pushFragment(ReactionFragment.newInstance(post));
            } else {
                showNoInternetConnectionPopup();
            }
        }
    };

    private long timeStart;

    /**
     * Parcelled as its ordinal. Reordering or inserting constants changes which mode an already
     * written parcel restores to, including the "mode" argument stored by the factories.
     */
    public enum StartMode implements Parcelable {
        DEFAULT,
        COMMENT,
        SHOW_POST_COMMENT,
        SHOW_POST_COMMENTS_COMMENT;

        public static final Parcelable.Creator<StartMode> CREATOR = new Parcelable.Creator<StartMode>() {
            @Override
            public StartMode createFromParcel(Parcel source) {
                // Indexes values() with the stored int, so the int must come from writeToParcel on
                // the same enum order.
                return StartMode.values()[source.readInt()];
            }

            @Override
            public StartMode[] newArray(int size) {
                return new StartMode[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

    }

    /**
     * Handles the detail social bar's buttons. It blocks everything on a challenge post that is
     * locked, and for LIKE and SHARE it requires the post to be bought or to cost nothing (coins
     * of 0 or less).
     */
    protected FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener = new FeedSocialView.OnSocialButtonClickListener() {
        @Override
        public void onSocialButtonClick(final FeedSocialView socialView, View view, FeedSocialView.Social socialType) {

            // A locked challenge releases the bar with setLock(false) and explains why instead of
            // acting on the tap.
            if (post.getInfo().isChallengeLocked()) {
                socialView.setLock(false);
                PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getResources().getString(R.string.message_error_react_to_not_joined_post), getActivity(), getResources().getString(R.string.ok));
                return;
            }
            if (socialType == FeedSocialView.Social.LIKE) {
                socialView.setLock(false);
                // For example, a post with coins 10 that is not bought shows the locked-post
                // alert, while coins 0 or a bought post goes on to socialView.rate.
                if (post.getInfo().isBought() || post.getInfo().getCoins() <= 0) {
                    socialView.rate(new OnNeedUpdatebarsListener() {
                        @Override
                        public void onNeedUpdateBars() {
                            updateBars();
                            TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());

                            // After a rating, a repost shown through CommunitySocialView posts
                            // notification 17 with its post id so other screens can follow. This
                            // happens only while the fragment is still added.
                            if (socialView instanceof CommunitySocialView && isAdded()) {
                                if (socialView.getPost().isReposted()) {
                                    Bundle args = new Bundle();
                                    args.putString("repostId", socialView.getPost().getInfo().getId());
                                    NotificationCenter.defaultCenter.postNotification(17, args);
                                }
                            }
                        }
                    }, true, post.isCommunityPost());

                } else {
                    PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.message_error_react_to_lock_post), getActivity(),
                            getString(R.string.ok));
                }
            } else if (socialType == FeedSocialView.Social.SHARE) {
                if (Utils.isConnected(getActivity())) {
                    // Sharing uses the same bought-or-free rule as liking and needs a connection.
                    // The share dialog gets a ShareContent built from the social view's post.
                    if (post.getInfo().isBought() || post.getInfo().getCoins() <= 0) {
                        trackSharePost();
                        ShareAlertDialog.show(getActivity(), new ShareContent(socialView.getPost()));
                        socialView.setLock(false);
                    } else {
                        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.message_error_react_to_lock_post), getActivity(),
                                getString(R.string.ok));
                    }
                } else {
                    showNoInternetConnectionPopup();
                    socialView.setLock(false);
                }

            } else if (socialType == FeedSocialView.Social.COMMENT) {
                // The comment button opens the keyboard and scrolls down through callComments
                // before releasing the bar.
                callComments();
                socialView.setLock(false);
            } else if (socialType == FeedSocialView.Social.REPOST) {
                if (Utils.isConnected(getActivity())) {
                    // The repost count is raised before the request so the bar shows it at once.
                    // The old value is saved so the failure branch can put it back; for example, 4
                    // becomes 5 and returns to 4 if the repost fails.
                    final int oldRepostCount = socialView.getPost().getRepostCounts();
                    socialView.getPost().setRepostCounts(socialView.getPost().getRepostCounts() + 1);
                    socialView.repost(false, new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType responseType) {
                            socialView.setLock(false);
                            // Success needs both a SUCCESS response and a ZensanexStreamPost
                            // result; anything else counts as a failure and restores the count.
                            if (responseType == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), R.string.reposted, Toast.LENGTH_LONG).show();

                                if (socialView instanceof CommunitySocialView) {
                                    if (isAdded()) {
                                        Logger.i(TAG, "socialView");
                                        ((CommunitySocialView) socialView).getPost().setReposted(true);
                                        ((CommunitySocialView) socialView).checkRepost();
                                        updateBars();
                                    }
                                }

                                // Posts notification 4 with the reposted post's info, then
                                // notification 3 with the new stream post returned by the server,
                                // in that order.
                                Bundle postToDeleteBundle = new Bundle();
                                postToDeleteBundle.putParcelable("ZensanexPost", socialView.getPost().getInfo());
                                NotificationCenter.defaultCenter.postNotification(4, postToDeleteBundle);

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("ZensanexStreamPost", (ZensanexStreamPost) result);
                                NotificationCenter.defaultCenter.postNotification(3, bundle);
                            } else {
                                socialView.getPost().setRepostCounts(oldRepostCount);
                                if (isAdded()) {
                                    showSimpleAlertDialog(getString(R.string.oops_something_went_wrong));
                                }
                            }
                        }
                    });
                    TutorialManager.getInstance().show(TutorialAction.PopupCoinReaction.getAction(), getActivity());
                    trackRepostPost();
                } else {
                    showNoInternetConnectionPopup();
                }
            }
        }
    };

    /**
     * Entry points from the comment bar for sending and for attaching a photo. Both first check
     * the connection, then check that a challenge post has been joined unless the challenge is
     * complete.
     */
    protected CommentBar.OnCommentBarListener onCommentBarListener = new CommentBar.OnCommentBarListener() {

        @Override
        public void onSendTextComment(final String comment, final String attachedImage) {
            if (!Utils.isConnected(getActivity())) {
                showNoInternetConnectionPopup();
            } else {
                // On a challenge post that is neither entered nor complete, commenting is refused
                // with the need-to-join alert; onUploadPhotoDialogShow repeats the same check.
                if(post.getInfo().isChallenge() && !post.getInfo().getChallenge().isEntered() && !post.getInfo().isChallengeComplete()){
                    PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getResources().getString(R.string.need_to_join), getActivity(), getResources().getString(R.string.ok));
                }else {
                    // A send needs non-blank text or a selected attachment. For example, "   "
                    // with no image does nothing and leaves the button enabled.
                    if (!comment.trim().isEmpty() || commentBar.isAttachmentSelected()) {

                        commentBar.setActionButtonEnabled(false);
                        commentBar.getCommentText().hideKeyboard(parentActivity);
                        //for Suggestions
                        isSearchingUsers = false;
                        isSearchingHashtags = false;
                        isPopupShown = false;
                        // Clears the suggestion state and cancels the pending suggestion request
                        // on a separate thread. The handle is taken and the field nulled first, so
                        // a later request cannot be cancelled by mistake.
                        if(requestHandle !=null){
                            final RequestHandle pendingRequest = requestHandle;
                            requestHandle = null;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    pendingRequest.cancel(true);
                                }
                            }).start();
                        }

                        // The action button stays disabled and the progress dialog stays up until
                        // sendNewComment or sendEditComment finishes. On an upload failure both
                        // are undone right here.
                        showProgressDialog();
                        if (commentBar.isAttachmentSelected()) {
                            // A path without a URI scheme is a local file and is uploaded first;
                            // the uploaded image then goes to the new-comment or edit path
                            // depending on editingComment.
                            if (Uri.parse(attachedImage).getScheme() == null) {
                                ZensanexThreadMedia.uploadImage(0, attachedImage, new IThreadCallback() {
                                    @Override
                                    public void onFinish(Object result, ZensanexResponseType responseType) {
                                        if (responseType == ZensanexResponseType.SUCCESS && result instanceof ZensanexUploadedImage) {
                                            if (editingComment == null) {
                                                sendNewComment(post, (ZensanexUploadedImage) result, comment);
                                            } else {
                                                sendEditComment((ZensanexUploadedImage) result, comment);
                                            }
                                        } else {
                                            commentBar.setActionButtonEnabled(true);
                                            hideProgressDialog();
                                            showSimpleAlertDialog((ZensanexErrors) result);
                                        }
                                    }
                                });
                            } else {
                                // An attachment with a scheme is taken as the picture already on
                                // the comment being edited, so its guid, width and height are
                                // copied from editingComment instead of uploading again.
                                ZensanexUploadedImage image = new ZensanexUploadedImage();
                                image.setUrl(attachedImage);
                                image.setGuid(editingComment.getPictureId());
                                image.setWidth(editingComment.getPictureWidth());
                                image.setHeight(editingComment.getPictureHeight());
                                sendEditComment(image, comment);
                            }
                        } else {
                            if (editingComment == null) {
                                sendNewComment(post, null, comment);
                            } else {
                                sendEditComment(null, comment);
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onUploadPhotoDialogShow() {
            if (!me.zensanex.core.utils.Utils.isConnected(getActivity())) {
                showNoInternetConnectionPopup();
            } else {
                if(post.getInfo().isChallenge() && !post.getInfo().getChallenge().isEntered() && !post.getInfo().isChallengeComplete()){
                    PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getResources().getString(R.string.need_to_join), getActivity(), getResources().getString(R.string.ok));
                }else {
                    commentBar.getCommentText().hideKeyboard(parentActivity);
                    ImagePickerFragment imagePickerFragment = ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY);
                    // Registers for the picker's result just before pushing the picker; onDestroy
                    // removes the registration.
                    NotificationCenter.defaultCenter.addObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, FeedDetailFragment.this);
                    pushFragment(imagePickerFragment);
                }
            }

        }
    };

    /**
     * Records the post and the file extension for tracking, then attaches the path to the comment
     * bar. For example, "/a/b/pic.jpg" gives "jpg", and a path without a dot gives the whole path,
     * since lastIndexOf returns -1 and substring(0) is used.
     */
    protected UploadPhotoDialog.OnSelectFileListener onSelectFileListener = new UploadPhotoDialog.OnSelectFileListener() {
        @Override
        public void onSelectFile(String path) {
            MixpanelTracker.addPostDetails(post);
            MixpanelTracker.addProperties("Image type", !Utils.isEmpty(path) ? path.substring(path.lastIndexOf(".") + 1) : "");
            commentBar.addAttachment(path);
        }
    };


    /**
     * Sections are top-level comments. When a thread can load more children, row 0 of its section
     * is the load-more cell rather than a reply.
     */
    protected SectionListViewDelegate listViewDelegate = new SectionListViewDelegate() {
        @Override
        public void onCellClick(SectionListCellView cellView, IndexPath indexPath) {
            ZensanexPostComment parent = dataSource.getAdapter().getFirstLevelMessage(indexPath.getSection());
            boolean canLoadMore = dataSource.getAdapter().canLoadMoreChild(parent);
            if (Utils.isConnected(parentActivity)) {
                // Only a tap on row 0 of a thread with more children does anything, and only if
                // that thread is not already loading. The cell is cast to MessageLoadMoreView to
                // start its spinner, and the list reloads when the load finishes, even after an
                // error.
                if (canLoadMore && indexPath.getRow() == 0) {
                    if (dataSource.getAdapter().isLoadingMoreChild(parent) == false) {
                        ((MessageLoadMoreView) cellView).startProgressBar(true);
                        dataSource.loadChildComments(parent, firstNotificationStart, post.isCommunityPost(), new DataSourceCallback() {
                            @Override
                            public void onLoadFinish(ZensanexErrors error) {
                                listView.reloadData();
                            }
                        });
                    }
                }
            } else {
                showNoInternetConnectionPopup();
            }
        }

        @Override
        public boolean onCellLongClick(SectionListCellView cellView, IndexPath indexPath) {

            ZensanexPostComment parent = dataSource.getAdapter().getFirstLevelMessage(indexPath.getSection());
            boolean canLoadMore = dataSource.getAdapter().canLoadMoreChild(parent);
            // The condition reduces to !canLoadMore || row != 0, so a long press opens the comment
            // menu on any reply row but not on the load-more cell.
            if (!canLoadMore || (canLoadMore && indexPath.getRow() != 0)) {
                showCommentOptionDialog(indexPath);
            }
            return true;
        }

        @Override
        public void onHeaderClick(SectionListHeaderView headerView, IndexPath indexPath) {

        }

        // A long press on a section header opens the menu for that top-level comment and consumes
        // the event.
        @Override
        public boolean onHeaderLongClick(SectionListHeaderView headerView, IndexPath indexPath) {
            showCommentOptionDialog(indexPath);
            return true;
        }
    };


    /**
     * Same as the three-argument factory with no notification comment, so the arguments carry only
     * the post and the mode.
     */
    public static FeedDetailFragment newInstance(ZensanexStreamPost post, StartMode mode) {
        return FeedDetailFragment.newInstance(post, null, mode);
    }

    /**
     * When a notification comment is given, its parent id and own id are stored and
     * from_notifications is set. Without one, onCreate reads null ids and false.
     */
    public static FeedDetailFragment newInstance(ZensanexStreamPost post, ZensanexNotificationComment comment, StartMode mode) {
        FeedDetailFragment feedDetail = new FeedDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("post", post);
        args.putParcelable("mode", mode);
        if (comment != null) {
            args.putString("parent_comment_id", comment.getParentId());
            args.putString("replied_comment_id", comment.getId());
            args.putBoolean("from_notifications", true);
        }
        feedDetail.setArguments(args);
        return feedDetail;
    }

    /**
     * Always uses SHOW_POST_COMMENTS_COMMENT. The replied id and notification flag are stored only
     * for a non-empty id; parent_comment_id is never set here, so scrollToComment finds no parent
     * in that case.
     */
    public static FeedDetailFragment newInstance(ZensanexStreamPost post, String repliedCommentId) {
        FeedDetailFragment feedDetail = new FeedDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("post", post);
        args.putParcelable("mode", StartMode.SHOW_POST_COMMENTS_COMMENT);
        if (repliedCommentId != null && !repliedCommentId.isEmpty()) {
            args.putString("replied_comment_id", repliedCommentId);
            args.putBoolean("from_notifications", true);
        }
        feedDetail.setArguments(args);
        return feedDetail;
    }


    /**
     * Reads the arguments, builds the data source, then starts tracking, socket listening, an
     * optional challenge check-in and the rate-app counter. post must be present, since it is
     * dereferenced here without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            post = args.getParcelable("post");
            startMode = args.getParcelable("mode");
            mRepliedParentCommentId = args.getString("parent_comment_id");
            mRepliedCommentId = args.getString("replied_comment_id");
            firstNotificationStart = args.getBoolean("from_notifications");
            celebrityReplied = args.getBoolean("celebrity_replied");
        }

        // Created before anything that touches the adapter; onCreateView, onResume and the socket
        // callbacks all go through dataSource.
        dataSource = new FeedPostDataSource(post, this, OnCommentLinkListener);

        trackPost();
        startListenPost();

        // A joined challenge that requires check-ins and is not yet checked in is checked in at
        // once. On success the challenge view is rebound, but only if the post view already
        // exists.
        ZensanexChallenge challenge = post.getInfo().getChallenge();
        if (challenge != null && post.getInfo().isChallenge() && post.getInfo().isJoined()) {
            boolean needCheckin = challenge.isCheckins();
            if (!challenge.isCheckinned() & needCheckin) {
                ZensanexThreadManager.checkInChallenge(post.getInfo().getId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType responseType) {
                        if (responseType == ZensanexResponseType.SUCCESS) {
                            if (post != null) {
                                post.getInfo().getChallenge().setCheckinnedNow();
                                if (feedPostTextView != null) {
                                    feedPostTextView.getChallengeView().bind(post.getInfo(), false);
                                }
                            }
                        }
                    }
                });
            }
        }

        // The rate prompt is counted only until the rate_switcher preference becomes true.
        // views_counter starts at 1 and grows by one on each opening, so the prompt is first
        // considered on the opening that reads 11, and then only if more than four days have
        // passed since rate_previous_show, as computed by TimeUtil.getDayFromDate.
        boolean rated = PreferenceManager.loadBooleanPreference("rate_switcher", false);

        if (!rated) {
            int counter = PreferenceManager.loadIntPreference("views_counter", 1);

            if (counter > 10) {
                long previousSet = PreferenceManager.loadLongPreference("rate_previous_show", 0L);
                Date currentDate = new Date();
                long dif = currentDate.getTime() - previousSet;
                int days = TimeUtil.getDayFromDate(dif);

                if (days > 4) {
                    RateAppAlertDialog.show(getActivity());
                }
            }

            PreferenceManager.savePreference("views_counter", counter + 1);
        }
    }

    /**
     * Unregisters from the image picker notification and stops socket listening for the connected
     * post.
     */
    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter.removeObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);

        super.onDestroy();
        ZensanexSocketApi.stopListenConnectedPost();
    }

    /**
     * Builds the layout. The post view must exist before the social bar, the count text and the
     * load-previous bar are created, because they are positioned against its contentView and added
     * into its background.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For non-community posts, the post's hub colors become the global main colors, but only
        // when both colors are present.
        if (!post.isCommunityPost()) {
            if (post.getInfo() != null && post.getInfo().getZensanexHub() != null)
                if (post.getInfo().getZensanexHub().getColor() != null && post.getInfo().getZensanexHub().getSecondColor() != null) {
                    Colors.updateMainColor(post.getInfo().getZensanexHub().getColor(), post.getInfo().getZensanexHub().getSecondColor());
                }
        }
        fragmentView = inflater.inflate(R.layout.feed_detail_layout, container, false);
        fragmentView.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The keyboard listener only acts when the root view is a SizeNotifierRelativeLayout; it
        // resizes the suggestions popup.
        if (fragmentView instanceof SizeNotifierRelativeLayout) {
            ((SizeNotifierRelativeLayout) fragmentView).setOnSoftKeyboardListener(onSoftKeyboardListener);
        }

        listView = (SectionListView) fragmentView.findViewById(R.id.listView);
        listView.setDelegate(listViewDelegate);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    // Starting a touch scroll makes the post view blink, the same effect as a
                    // gyroscope change.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        feedPostTextView.showBlink();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int count, int total) {

            }
        });

        commentBar = (CommentBarNew) fragmentView.findViewById(R.id.commentBar);
        commentBar.setOnCommentBarListener(onCommentBarListener);
        commentBar.setOnCommentEditListener(commentEditListener);

        challengeJoinedBar = (LinearLayout) fragmentView.findViewById(R.id.challenge_joined_bar);
        challengeJoinedBarText = (TextView) fragmentView.findViewById(R.id.challenge_joined_bar_text);

        // getPostView refreshes the post, binds it and installs the default listeners. contentView
        // is taken from it so initSocialBar can place the social bar below that view.
        feedPostTextView = getPostView();
        contentView = (RelativeLayout) feedPostTextView.findViewById(R.id.contentView);


        // Both bars are created before initLoadMoreBarPrevious runs and before any updateBars
        // call, which sets the previous bar's visibility.
        loadMoreBarPrevious = new LoadMoreBar(parentActivity, LoadMoreBar.TYPE.PREVIOUS);
        loadMoreBarNext = new LoadMoreBar(parentActivity, LoadMoreBar.TYPE.NEXT);

        // Order matters: the count text is laid out below the social bar's id (33), and the
        // load-previous bar below the count text's id (35).
        initSocialBar();
        initCommentCountTextView();

        initLoadMoreBarPrevious();
        if (feedPostTextView != null) {
            feedPostTextView.updateCounters(false);
            // The post view's own social bar is hidden, and the detail social bar, the count text
            // and the load-previous bar are added to its background view instead.
            FeedSocialView view = (FeedSocialView) feedPostTextView.findViewById(R.id.socialView);
            if(view != null)
                view.setVisibility(View.GONE);
            if (feedPostTextView.findViewById(R.id.background) != null) {
                ((RelativeLayout) feedPostTextView.findViewById(R.id.background)).addView(socialView);
                ((RelativeLayout) feedPostTextView.findViewById(R.id.background)).addView(emptyCommentCountText);
                ((RelativeLayout) feedPostTextView.findViewById(R.id.background)).addView(loadMoreBarPrevious);
            }
            feedPostTextView.setGestureListener(gestureListener);
            feedPostTextView.setOnMoreLikeReactionClick(onMoreReactionClickListener);
            // A finished challenge with winners hides the author view and wraps the post view in a
            // layout below a WinnersBar with id 50. That wrapper becomes the list header.
            if (post.getInfo().isChallenge() && post.getInfo().isChallengeComplete() && post.getInfo().getChallenge().getWinnersCount() > 0) {
                feedPostTextView.findViewById(R.id.authorView).setVisibility(View.GONE);

                RelativeLayout layout = new RelativeLayout(getActivity());

                winnersBar = new WinnersBar(getActivity());
                winnersBar.setPostId(post.getInfo().getId());
                winnersBar.setId(50);
                layout.addView(winnersBar);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, winnersBar.getId());

                feedPostTextView.setLayoutParams(lp);
                layout.addView(feedPostTextView);
                // The top padding equals the action bar's current height, so the winners bar
                // starts below the overlaid action bar.
                layout.setPadding(0, parentActivity.getActionBar().getHeight(), 0, 0);
                listView.addHeaderView(layout);
            } else {
                listView.addHeaderView(feedPostTextView);
            }
        }

        listView.setDataSource(dataSource.getAdapter());
        prepareActionbar(inflater);

        // The popup anchors to the action bar's custom view, which prepareActionbar has just set.
        // Without one, the popup keeps its defaults and has no anchor.
        suggestionsPopup = new SuggestionsPopup(getActivity());
        if(getActivity().getActionBar() != null && getActivity().getActionBar().getCustomView() != null){
            suggestionsPopup.setAnchorView(getActivity().getActionBar().getCustomView());
            suggestionsPopup.setHeight(popupHeight);
            suggestionsPopup.setAnimationStyle(R.style.SuggestionAnimationStyleDown);
        }

        return fragmentView;
    }

    /**
     * Subscribes to socket updates for this post only when a connection is present, so an offline
     * opening never receives live comments. onDestroy stops the listening.
     */
    protected void startListenPost() {
        if (Utils.isConnected(getActivity()))
            ZensanexSocketApi.startListenPost(post, new CommentUpdateListener() {
                @Override
                public void onCommentDidReceive(ZensanexPostComment comment) {
                    // Comments by the signed-in user (author ids compared without case) are
                    // skipped, because the sender's own comments reach the list through
                    // sendNewComment.
                    if (listView != null && comment != null && comment.getAuthor() != null && ProfileController.sharedInstance().getProfile() != null && comment.getAuthor().getId() != null) {
                        if (comment.getAuthor().getId().equalsIgnoreCase(ProfileController.sharedInstance().getProfile().getId()) == false) {
                            onReceiveComment(comment);
                            updateBars();
                        }
                    }
                }

                @Override
                public void onPostDidChange(ZensanexStreamPost zensanexStreamPost) {
                    Logger.e(TAG, "onPostDidChange");
                    // A live post whose live data has no stream URL is stopped and rebound. Every
                    // change refreshes the bars.
                    if (zensanexStreamPost.getInfo().getPostType().equalsIgnoreCase("live")) {
                        if (zensanexStreamPost.getLive() != null && zensanexStreamPost.getLive().getStreamUrl() == null) {
                            feedPostTextView.stop();
                            feedPostTextView.bindData(zensanexStreamPost);
                        }
                    }
                    updateBars();
                }
            });
    }

    /**
     * Does nothing here; it is protected and is called once from onCreate after the data source
     * exists.
     */
    protected void trackPost() {
    }

    /**
     * Places the bar below the count text and gives it id 44. Tapping it calls dataSource.load
     * with true, the same first argument initCommentLoad uses, plus mRepliedCommentId, and its
     * visibility is recomputed when the load finishes.
     */
    protected void initLoadMoreBarPrevious() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, emptyCommentCountText.getId());
        loadMoreBarPrevious.setLayoutParams(params);
        loadMoreBarPrevious.setId(44);

        loadMoreBarPrevious.setVisibility(dataSource.getAdapter().isEmpty() == false && dataSource.canLoadMore() ? View.VISIBLE : View.GONE);
        loadMoreBarPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(getActivity())) {
                    loadMoreBarPrevious.startAnimating();
                    dataSource.load(true, new DataSourceCallback() {
                        @Override
                        public void onLoadFinish(ZensanexErrors error) {
                            loadMoreBarPrevious.stopAnimating();
                            loadMoreBarPrevious.setVisibility(dataSource.canLoadMore() ? View.VISIBLE : View.GONE);
                            if (error != null) {
                                showAlertDialog(error);
                            } else {
                                listView.reloadData();
                            }
                        }
                    }, mRepliedCommentId, false, post.isCommunityPost());
                } else {
                    showNoInternetConnectionPopup();
                }
            }
        });
    }

    /**
     * Turns loadMoreBarNext into a footer that loads with false as the first argument. The footer
     * is removed before it is added, so repeated calls from initCommentLoad leave a single footer.
     */
    protected void initLoadMoreBarNext() {
        loadMoreBarNext.setId(44);
        loadMoreBarNext.setVisibility(dataSource.canLoadMore() ? View.VISIBLE : View.GONE);
        AbsListView.LayoutParams paramsNext = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        loadMoreBarNext.setLayoutParams(paramsNext);
        loadMoreBarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(parentActivity)) {
                    loadMoreBarNext.startAnimating();
                    dataSource.load(false, new DataSourceCallback() {
                        @Override
                        public void onLoadFinish(ZensanexErrors error) {
                            // The notification flag is dropped after the first next-page load, so
                            // later loads pass only celebrityReplied.
                            firstNotificationStart = false;
                            loadMoreBarNext.stopAnimating();
                            if (error != null) {
                                showAlertDialog(error);
                            } else {
                                // After a successful page, the footer is removed and the list
                                // jumps to its last position, offset by the action bar height so
                                // that position is not hidden under the bar.
                                listView.removeFooterView(loadMoreBarNext);
                                listView.reloadData();
                                updateBars();
                                listView.setSelectionFromTop(listView.getCount(), getActionbarHeight());
                            }
                        }
                    }, null, firstNotificationStart || celebrityReplied, post.isCommunityPost());
                } else {
                    showNoInternetConnectionPopup();
                }
            }
        });
        listView.removeFooterView(loadMoreBarNext);
        listView.addFooterView(loadMoreBarNext);

    }


    /**
     * Builds the detail social bar at the dimen height with a 15dp top margin, below contentView
     * when that exists. Its id 33 is what updateEmptyCommentCountTextView lays the count text
     * under.
     */
    protected void initSocialBar() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) getActivity().getResources().getDimension(R.dimen.feed_social_view_height));
        params.topMargin = ScreenUtils.getDP(getActivity(), 15);
        if (contentView != null) {
            params.addRule(RelativeLayout.BELOW, contentView.getId());
        }

        socialView = new FeedSocialView(getActivity(), FeedSocialView.DETAIL);
        socialView.setLayoutParams(params);
        socialView.setOnSocialButtonClickListener(onSocialButtonClickListener);
        socialView.setId(33);
        socialView.bind(post);

    }

    /**
     * Id 35 is what initLoadMoreBarPrevious lays the previous bar under. The update call here has
     * no effect while the fragment view is still being built, because isVisible is false until
     * then.
     */
    protected void initCommentCountTextView() {
        emptyCommentCountText = new TextView(getActivity());
        emptyCommentCountText.setId(35);
        emptyCommentCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_load_more_text_size));
        updateEmptyCommentCountTextView();

    }

    protected void initReactionBar() {
    }


    /**
     * Only acts while the fragment is visible, so the layout is set on later updateBars calls
     * rather than during onCreateView.
     */
    protected void updateEmptyCommentCountTextView() {
        if (isVisible()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, socialView.getId());
            emptyCommentCountText.setPadding(0, ScreenUtils.getDP(getActivity(), 10), 0, ScreenUtils.getDP(getActivity(), 10));
            // The "no comments" text shows only when the post's comment count is 0; otherwise the
            // view is GONE. In both cases the params still place it below the social bar.
            if (post != null && post.getInfo() != null && post.getInfo().getCommentCount() == 0) {
                emptyCommentCountText.setGravity(Gravity.CENTER);
                emptyCommentCountText.setTypeface(Fonts.helveticaNeue);
                emptyCommentCountText.setTextColor(Color.parseColor("#989898"));
                params.leftMargin = ScreenUtils.getDP(getActivity(), 15);
                emptyCommentCountText.setText(getString(R.string.detail_comment_empty));
                emptyCommentCountText.setVisibility(View.VISIBLE);
            } else {
                emptyCommentCountText.setVisibility(View.GONE);
            }
            emptyCommentCountText.setLayoutParams(params);
        }

    }

    /**
     * Replaces the action bar with a custom view that has a diagonal gradient background, a back
     * button, a rules link and the hub title. It does nothing when the activity has no action bar.
     */
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN)
    protected void prepareActionbar(LayoutInflater inflater) {
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            View view = inflater.inflate(R.layout.feed_detail_actionbar_layout, null);
            // Non-community posts with both hub colors use those colors, and an empty second color
            // is derived from the main one through Colors.calculateEndGradientColor. Other posts
            // use the current global colors.
            if (!post.isCommunityPost()) {
                ZensanexHub currentHub = post.getInfo().getZensanexHub();
                if (currentHub != null && currentHub.getColor() != null && currentHub.getSecondColor() != null) {
                    int mainColor = Color.parseColor(currentHub.getColor());
                    int secondColor;
                    if (currentHub.getSecondColor().isEmpty()) {
                        secondColor = Colors.calculateEndGradientColor(mainColor);
                    } else {
                        secondColor = Color.parseColor(currentHub.getSecondColor());
                    }
                    Colors.updateMainColor(currentHub.getColor(), currentHub.getSecondColor());
                    // setBackground exists only from Jelly Bean, so older devices use
                    // setBackgroundDrawable with the same drawable.
                    if (!AppUtil.hasJellyBean()) {
                        view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(mainColor, 229), Colors.RGB_to_ARGB(secondColor, 229), 0));
                    } else {
                        view.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(mainColor, 229), Colors.RGB_to_ARGB(secondColor, 229), 0));
                    }
                } else {
                    if (!AppUtil.hasJellyBean()) {
                        view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                    } else {
                        view.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                    }
                }
            }else {
                if (!AppUtil.hasJellyBean()) {
                    view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                } else {
                    view.setBackground(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                }
            }

            ImageButton backButton = (ImageButton) view.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden before the fragment is popped, so it does not stay
                    // open over the previous screen.
                    Utils.hideKeyboard(getActivity());
                    popFragment();
                }
            });

            rulesTextView = (TextView) view.findViewById(R.id.rulesView);
            rulesTextView.setTypeface(Fonts.helveticaNeueLight);
            rulesTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The rules link reads the challenge of the post. The link is visible only for
                    // challenge posts, so the challenge is expected to exist when it is tapped.
                    onChallengeButtonClickListener.onChallengeRulesButtonClick("http://docs.google.com/gview?embedded=true&url=" + post.getInfo().getChallenge().getRuleUrl());
                }
            });

            TextView titleView = (TextView) view.findViewById(R.id.titleView);
            String title = getTitle();

            titleView.setText(title);
            titleView.setTypeface(Fonts.helveticaNeueLight);
            if (post.getInfo() != null && post.getInfo().isChallenge())
                rulesTextView.setVisibility(View.VISIBLE);
            else
                rulesTextView.setVisibility(View.GONE);
            actionBar.setCustomView(view);

        }
    }

    /**
     * Saves the soft-input mode, registers for notifications 1 and 2, loads comments when the post
     * is readable, starts the sensor, applies the start mode and resumes live playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        timeStart = System.currentTimeMillis();

        if (getActivity() != null) {
            inputMode = getActivity().getWindow().getAttributes().softInputMode;
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }

        NotificationCenter.defaultCenter.addObserver(2, userClickObserver);
        NotificationCenter.defaultCenter.addObserver(1, userClickObserver);

        // && binds before ||, so this reads (coins > 0 and bought) or coins == 0. For example,
        // coins 5 not bought skips loading until unlockPost marks the post bought and calls
        // initCommentLoad, and negative coins load nothing here.
        if (post.getInfo().getCoins() > 0 && post.getInfo().isBought() || post.getInfo().getCoins() == 0)
            initCommentLoad();

        startSensor();

        // If startMode is still unset, it is read again from the "mode" argument.
        if (startMode == null && getArguments() != null && getArguments().containsKey("mode")) {
            startMode = getArguments().getParcelable("mode");
        }

        if (startMode != null && startMode == StartMode.COMMENT) {
            callComments();
        }

        // A live post is rebound and played on each resume; onPause stops it through
        // stopAllPlayers.
        if (post.getLive() != null) {
            feedPostTextView.bindData(post);
            feedPostTextView.play();
        }


    }


    /**
     * On the first call the adapter is empty, so the first page and, for a winners bar, the
     * winners are fetched. On later calls the data is already there, and only the bars and the
     * load-more footers are set up again.
     */
    private void initCommentLoad() {
        if (dataSource.getAdapter().isEmpty()) {
            dataSource.load(true, new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors error) {
                    if (error == null) {
                        updateBars();
                        // Only screens opened from a notification or a celebrity reply get the
                        // load-next footer, and only when more comments exist.
                        if (firstNotificationStart || celebrityReplied) {
                            if (dataSource.canLoadMore()) {
                                initLoadMoreBarNext();
                            }
                        }
                        listView.reloadData();

                        // The scroll runs after reloadData so the rows it counts exist. The switch
                        // uses startMode directly, so it must be set by this point.
                        switch (startMode) {
                            case SHOW_POST_COMMENT:
                                scrollToParentComment();
                                break;
                            case SHOW_POST_COMMENTS_COMMENT:
                                scrollToComment();
                                break;
                        }

                    } else {
                        showAlertDialog(error);
                    }
                }
            }, mRepliedCommentId, firstNotificationStart || celebrityReplied, post.isCommunityPost());

            // The winners load runs next to the comment load. On success the bar gets the winners
            // list (updateWinnersBar and the next line set the same data).
            if (winnersBar != null) {
                winnersBar.showProgress();
                dataSource.loadWinners(new DataSourceCallback() {
                    @Override
                    public void onLoadFinish(ZensanexErrors error) {
                        winnersBar.hideProgress();
                        if (error == null) {
                            updateWinnersBar();
                            winnersBar.updateUsers(FeedDetailFragment.this, dataSource.getZensanexChallengeWinners());
                        } else {
                            showAlertDialog(error);
                        }
                    }
                });
            }
        } else {
            updateBars();
            if (winnersBar != null) {
                updateWinnersBar();
            }
            if (firstNotificationStart || celebrityReplied) {
                if (dataSource.canLoadMore()) {
                    initLoadMoreBarPrevious();
                    initLoadMoreBarNext();
                }
            }
        }
    }

    /**
     * Opens the keyboard, then requests focus on the next layout pass of the text field, and
     * scrolls to the last comment after 500 ms so the list moves after the keyboard has resized
     * it.
     */
    protected void callComments() {
        commentBar.showKeyboard(parentActivity);
        if (commentBar.getCommentText() != null) {
            // This listener removes itself on the next layout of the text field, so focus is
            // requested once.
            commentBar.getCommentText().getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            commentBar.getCommentText().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            commentBar.getCommentText().requestFocus();
                        }
                    });
        }
        scrollToBottom(500);
    }


    /**
     * Needs winnersBar to be non-null; callers check that first.
     */
    protected void updateWinnersBar() {
        winnersBar.updateUsers(this, dataSource.getZensanexChallengeWinners());
    }

    /**
     * Used when the target is a top-level comment, meaning the parent id is empty and the comment
     * id is set. The position adds 1 for the list header; for example, index 2 becomes position 3,
     * capped at the list's count.
     */
    protected void scrollToParentComment() {
        Logger.d(TAG, "mRepliedParentCommentId: " + mRepliedParentCommentId + ", mRepliedCommentId: " + mRepliedCommentId);
        if (Utils.isEmpty(mRepliedParentCommentId) && !Utils.isEmpty(mRepliedCommentId)) {
            List<ZensanexPostComment> firstLevelList = dataSource.getAdapter().getFirstLevelList();
            for (ZensanexPostComment parent : firstLevelList) {
                if (parent.getId().equals(mRepliedCommentId)) {
                    int position = firstLevelList.indexOf(parent) + 1;
                    listView.setSelectionFromTop(Math.min(position, listView.getCount()), getActionbarHeight());
                    break;
                }
            }
        }
    }

    /**
     * Finds the parent thread, loads its children, then adds the child's index + 1 to the parent's
     * position. For example, parent index 2 and child index 1 give 3 + 2 = 5. If the child is not
     * found, the parent's position is used.
     */
    private void scrollToComment() {
        Logger.d(TAG, "mRepliedParentCommentId: " + mRepliedParentCommentId + ", mRepliedCommentId: " + mRepliedCommentId);
        final List<ZensanexPostComment> firstLevelList = dataSource.getAdapter().getFirstLevelList();
        for (final ZensanexPostComment parent : firstLevelList) {
            if (parent.getId().equals(mRepliedParentCommentId)) {
                Logger.i(TAG, "scrollToComment: we got parent equals");
                dataSource.loadChildComments(parent, false, false, new DataSourceCallback() {
                    @Override
                    public void onLoadFinish(ZensanexErrors error) {
                        List<ZensanexPostComment> childList = dataSource.getAdapter().childList(parent);
                        int position = firstLevelList.indexOf(parent) + 1;
                        for (ZensanexPostComment child : childList) {
                            if (child.getId().equals(mRepliedCommentId)) {
                                position += childList.indexOf(child) + 1;
                                break;
                            }
                        }
                        listView.setSelectionFromTop(Math.min(position, listView.getCount()), getActionbarHeight());
                        listView.smoothScrollToPosition(position);
                    }
                });
                break;
            }
        }
    }

    /**
     * Undoes the onResume work: the sensor, players, notification observers and soft-input mode,
     * then hides the keyboard and the suggestions popup.
     */
    @Override
    public void onPause() {
        stopSensor();
        stopAllPlayers();
        NotificationCenter.defaultCenter.removeObserver(2, userClickObserver);
        NotificationCenter.defaultCenter.removeObserver(1, userClickObserver);
        super.onPause();
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(inputMode);
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentBar.getWindowToken(), 0);

        if(suggestionsPopup!=null){
            suggestionsPopup.dismiss();
        }
    }

    public void stopAllPlayers() {
        feedPostTextView.stop();
    }

    /**
     * Refreshes the post, creates the matching view through FeedViewFactory and binds it with the
     * challenge-joined bar. defaultListeners runs before setListeners so the view gets this
     * fragment's listeners.
     */
    protected FeedPostTextView getPostView() {
        try {
            post.refresh();
        } catch (IllegalArgumentException exception) {
            // a post that cannot be refreshed is shown as it is
        }
        FeedPostTextView feedPostTextView = FeedViewFactory.create(getActivity(), post);
        feedPostTextView.setNeedChangeBackground(false);
        feedPostTextView.bindData(post, challengeJoinedBar);
        // defaultListeners assigns the listener fields every time, so values given earlier through
        // setOnLinkClickListener, setOnImageClickListener or setOnQuestionAnswerListener are
        // replaced when the view is built.
        defaultListeners();
        setListeners(feedPostTextView);
        trackOpeningPost();

        return feedPostTextView;

    }

    /**
     * Records a view action and a coins property for each known post type. A type outside these
     * eight cases records nothing.
     */
    protected void trackOpeningPost() {
        String type = post.getInfo().getPostType();
        switch (type) {
            case "poll":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_POLL_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViewedPollPost.toString(), true);

                break;
            case "prediction":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_PREDICTION_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViwedPredictionPost.toString(), true);
                break;
            case "photo":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_IMAGE_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViewedImagepost.toString(), true);
                break;
            case "gallery":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_GALLERY_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViewedImagepost.toString(), true);
                break;
            case "video":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_VIDEO_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViewedVideoPost.toString(), true);
                break;
            case "music":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_MUSIC_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViewedMusicPost.toString(), true);
                break;
            case "text":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_TEXT_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViewedTextPost.toString(), true);
                break;
            case "trivia":
                ZensanexGigyaManager.addAction(ZensanexGigyaActions.VIEW_TRIVIA_POST.getValue(), 1, post.getInfo().getId());
                MixpanelTracker.addCoinsProperties(MixPanelBalanceChangesAction.ViewedTriviaPost.toString(), true);
                break;
        }
    }

    private void trackBoughtPost(ZensanexStreamPost post) {
    }

    /**
     * Attaches type-specific listeners, then the link, challenge, gesture and unlock listeners
     * that apply to every post view. A null view is ignored.
     */
    protected void setListeners(FeedPostTextView view) {
        if (view != null) {
            int type = FeedViewFactory.getFeedViewType(view.getPost());
            // FEED_GALLERY_VIEW and FEED_QUESTION_VIEW are cast to FeedPostGalleryView and
            // FeedPostQuestionView, so FeedViewFactory must build those classes for those types.
            switch (type) {
                case FeedViewFactory.FEED_GALLERY_VIEW:
                    ((FeedPostGalleryView) view).setOnFeedPostGalleryViewListener(onImageClickListener);
                    break;

                case FeedViewFactory.FEED_QUESTION_VIEW:
                    ((FeedPostQuestionView) view).setOnFeedPostQuestionViewListener(onQuestionAnswerListener);
                    ((FeedPostQuestionView) view).setOnImageViewListener(onImageClickListener);

                    break;
            }

            view.setOnLinkClickListener(onLinkClickListener);
            if (view.getChallengeView() != null) {
                view.getChallengeView().setOnChallengeButtonClickListener(onChallengeButtonClickListener);
            }

            view.setGestureListener(gestureListener);

            view.setOnTryUnlockPostListener(onTryUnlockPostListener);
        }
    }

    protected FeedPostTextView.OnLinkClickListener onLinkClickListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the trimmed text with the optional image for editingComment. On success the adapter's
     * copy is replaced and the list reloads.
     */
    private void sendEditComment(ZensanexUploadedImage image, String comment) {
        ZensanexThreadComment.editComment(editingComment.getId(), comment.trim(), image, post.isCommunityPost(), new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType result) {
                commentBar.setActionButtonEnabled(true);
                hideProgressDialog();
                if (result == ZensanexResponseType.SUCCESS) {
                    dataSource.getAdapter().updateComment((ZensanexPostComment) object);
                    listView.reloadData();
                } else {
                    showAlertDialog((ZensanexErrors) object);
                }
                // Runs whatever the result was: the text is cleared, the camera button is unlocked
                // and enabled, and edit mode ends. A failed edit therefore loses the typed text.
                commentBar.clearCommentText();
                commentBar.setCameraButtonLocked(false);
                editingComment = null;
                commentBar.setCameraButtonEnabled(true);
            }
        });
    }

    /**
     * Sends a new top-level comment or reply. The post's hub is required; the post is refreshed
     * when its info or hub is missing, and the send is abandoned with an alert if the hub is still
     * absent.
     */
    private void sendNewComment(ZensanexStreamPost zensanexPost, ZensanexUploadedImage image, final String comment) {
        String repliedTo = null;
        String topLevelRepliedId = null;

        // repliedTo is the author of the comment being answered. topLevelRepliedId is that
        // comment's own id when it has no parent, or its parent's id otherwise; for example,
        // replying to reply R in thread T sends T as the top level.
        if (replyComment != null) {
            repliedTo = replyComment.getAuthor().getId();
            topLevelRepliedId = replyComment.getParent() == null ? replyComment.getId() : replyComment.getParent().getId();
        }
        // When no post is passed in, the one stored in the arguments is used.
        if (zensanexPost == null && getArguments() != null && getArguments().containsKey("post")) {
            zensanexPost = getArguments().getParcelable("post");
        }
        if (zensanexPost != null) {
            if (zensanexPost.getInfo() == null) {
                zensanexPost.refresh();
            }
            if (zensanexPost.getInfo() != null && zensanexPost.getInfo().getZensanexHub() == null) {
                zensanexPost.getInfo().refresh();
            }
        }
        final ZensanexStreamPost sentPost = zensanexPost;
        final ZensanexUploadedImage sentImage = image;
        if (zensanexPost != null && zensanexPost.getInfo() != null && zensanexPost.getInfo().getZensanexHub() != null) {
            ZensanexThreadComment.sendComplexComment(zensanexPost.getInfo().getZensanexHub().getId(), comment.trim(), image, zensanexPost.getInfo().getId(), topLevelRepliedId, repliedTo, null, zensanexPost.isCommunityPost(), new IThreadCallback() {
                        @Override
                        public void onFinish(Object object, ZensanexResponseType result) {
                            commentBar.setActionButtonEnabled(true);
                            hideProgressDialog();
                            if (result == ZensanexResponseType.SUCCESS) {
                                ZensanexPostComment rootComment = (ZensanexPostComment) object;

                                // Adding comment property
                                trackAddPostComment();

                                onReceiveComment(rootComment);

                                // Only a top-level comment scrolls the list to the bottom; a reply
                                // stays where the user is.
                                if (replyComment == null) {
                                    scrollToBottom();
                                }
                                replyComment = null;
                                commentBar.clearCommentText();
                            } else if (result == ZensanexResponseType.FAIL) {

                                // Error id 1001 opens CaptchaFragment, and the send is retried
                                // once it succeeds. Any other failure shows the error, and text
                                // and replyComment are kept.
                                if (((ZensanexErrors) object).getId() == 1001) {
                                    pushFragment(CaptchaFragment.newInstance(new CaptchaFragment.OnCaptchaListener() {
                                        @Override
                                        public void onSuccess() {
                                            ZensanexThreadComment.isVerified = true;
                                            // After the captcha passes, a comment whose picture
                                            // was already uploaded is sent again with that
                                            // picture. Otherwise the same text is sent again
                                            // through the send-button path, so the connectivity
                                            // and challenge checks run again.
                                            if (sentImage != null) {
                                                showProgressDialog();
                                                commentBar.setActionButtonEnabled(false);
                                                sendNewComment(sentPost, sentImage, comment);
                                            } else {
                                                onCommentBarListener.onSendTextComment(comment, null);
                                            }
                                        }
                                    }));
                                } else {
                                    showAlertDialog((ZensanexErrors) object);
                                }
                            }
                        }
                    }

            );
        } else {
            // Without a post, info or hub, the button and dialog are reset so the bar can be used
            // again.
            commentBar.setActionButtonEnabled(true);
            hideProgressDialog();
            showSimpleAlertDialog(getString(R.string.oops_something_went_wrong));
        }

    }

    protected void scrollToBottom() {
        scrollToBottom(0);
    }

    /**
     * Scrolls to the last top-level comment after the delay. The position is list size + 1 for the
     * header; for example, 5 comments give position 6. An empty list does not scroll.
     */
    protected void scrollToBottom(int time) {
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView != null && dataSource.getAdapter().getFirstLevelList().size() > 0) {
                        listView.smoothScrollToPosition(dataSource.getAdapter().getFirstLevelList().size() + 1);
                    }
                }
            }, time);
        }
    }


    /**
     * Opens the option menu for the comment at indexPath. This menu also offers EDIT, which
     * startEditing handles.
     */
    protected void showCommentOptionDialog(IndexPath indexPath) {
        final CommentOptionDialog optionDialog = CommentOptionDialog.newInstance(dataSource.getAdapter().getMessage(indexPath));
        optionDialog.setDelegate(new CommentOptionDialog.CommentOptionDialogDelegate() {
            @Override
            public void onOptionDidSelect(CommentOptionDialog dialog, CommentOptionDialog.CommentOption option) {
                if (option == CommentOptionDialog.CommentOption.REPLY) {
                    replyComment = dialog.getComment();
                    commentBar.showKeyboard(getActivity());
                } else if (option == CommentOptionDialog.CommentOption.DELETE) {
                    showProgressDialog();
                    // The comment is read again from the dialog that the callback captured; the
                    // list changes only when the delete succeeds.
                    dataSource.deleteComment(optionDialog.getComment(), new DataSourceCallback() {
                        @Override
                        public void onLoadFinish(ZensanexErrors error) {
                            hideProgressDialog();
                            if (error == null) {
                                onDeleteComment(optionDialog.getComment());
                            } else {
                                showAlertDialog(error);
                            }
                        }
                    });
                } else if (option == CommentOptionDialog.CommentOption.BAN) {
                    ZensanexPostComment comment = dialog.getComment();
                    if (comment != null) {
                        // Added comment property
                        MixpanelTracker.addProperties("Comment text", comment.getText());
                        MixpanelTracker.addProperties("Comment id", comment.getId());
                        MixpanelTracker.track(MixPanelAction.ReportInappropriate.toString());
                        ZensanexThreadComment.spamComment(ApplicationLoader.getInstance().getHubId(), comment.getId(), post.isCommunityPost(), new IThreadCallback() {
                            @Override
                            public void onFinish(Object object, ZensanexResponseType result) {
                                hideProgressDialog();
                                if (result == ZensanexResponseType.SUCCESS) {
                                    Logger.d(TAG, "success");
                                    showSimpleAlertDialog(getString(R.string.report_for_spam_result));
                                } else {
                                    Logger.d(TAG, "failed");
                                }
                            }
                        });
                    }
                } else if (option == CommentOptionDialog.CommentOption.EDIT) {
                    startEditing(dialog.getComment());
                }
            }
        });
        optionDialog.show(parentActivity.getSupportFragmentManager(), CommentOptionDialog.TAG);
    }

    /**
     * Puts the comment's picture URL into the attachment slot when there is one, so the send path
     * sees a URL with a scheme and reuses the picture. The text is appended to whatever is already
     * in the field.
     */
    protected void startEditing(ZensanexPostComment comment) {

        if (!Utils.isEmpty(comment.getPictureUrl())) {
            commentBar.addAttachment(comment.getPictureUrl());
        }
        editingComment = comment;
        commentBar.getCommentText().append(comment.getText());
        commentBar.showKeyboard(parentActivity);
    }

    /**
     * Makes the post view blink on each gyroscope change reported by the sensor that onResume
     * starts and onPause stops.
     */
    @Override
    protected void onGiroscopeChanged() {
        feedPostTextView.showBlink();
    }

    /**
     * Refreshes the count text, the post view counters and the previous bar. It does nothing once
     * the fragment is detached, because socket and network callbacks can arrive after that.
     */
    protected void updateBars() {
        if (isAdded()) {
            try {
                updateEmptyCommentCountTextView();
                feedPostTextView.updateCounters(false);
                loadMoreBarPrevious.setVisibility(dataSource.canLoadMore() ? View.VISIBLE : View.GONE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the adapter a Runnable that raises the post's comment count by one, saves the post,
     * counts one more downloaded comment, reloads the list on the next UI loop and refreshes the
     * bars.
     */
    protected void onReceiveComment(ZensanexPostComment comment) {
        dataSource.getAdapter().canAddComment(comment, new Runnable() {
            @Override
            public void run() {
                post.getInfo().setCommentCount(post.getInfo().getCommentCount() + 1);
                post.getInfo().update();
                dataSource.incrementDownloadedCommentCount();
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.reloadData();
                        }
                    });
                }
                updateBars();
            }
        });
    }

    /**
     * Removes the comment from the adapter and redraws. The post's comment count is not changed
     * here.
     */
    protected void onDeleteComment(ZensanexPostComment comment) {
        dataSource.getAdapter().deleteComment(comment);
        listView.reloadData();
        updateBars();
    }

    /**
     * Takes effect only until the post view is built, because defaultListeners then replaces the
     * field.
     */
    public void setOnLinkClickListener(FeedPostTextView.OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    public void setOnImageClickListener(FeedPostImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setOnQuestionAnswerListener(FeedPostQuestionView.FeedPostQuestionViewListener onQuestionAnswerListener) {
        this.onQuestionAnswerListener = onQuestionAnswerListener;
    }

    public void setOnZensanexUpdateGetItTooListener(View.OnClickListener onClickListener) {
        this.onGetItTooClickListener = onClickListener;
    }

    /**
     * Non-community posts with a hub use that hub's name; other posts use the application hub. If
     * there is no hub, the title is empty.
     */
    @Override
    public String getTitle() {

        ZensanexHub hub = null;
        if (!post.isCommunityPost() && post.getInfo().getZensanexHub() != null) {
            hub = post.getInfo().getZensanexHub();
        } else {
            hub = ApplicationLoader.getInstance().getHub();
        }

        return hub != null ? hub.getName() : "";
    }

    /**
     * Sets the listener fields that setListeners passes to the post view. It runs from getPostView
     * each time the view is built.
     */
    public void defaultListeners() {
        Logger.i(TAG, "defaultListeners setted");
        // Replaces the field initializer's challenge listener. This version does the same join and
        // check-in but does not call createOrUpdate on the post.
        onChallengeButtonClickListener = new FeedChallengeView.OnChallengeButtonClickListener() {
            @Override
            public void onJoinChallengeButtonClick(final ZensanexPost post) {
                showProgressDialog();
                ZensanexThreadManager.joinChallenge(ApplicationLoader.getInstance().getHubId(), post.getId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object object, ZensanexResponseType result) {
                        hideProgressDialog();
                        switch (result) {
                            case SUCCESS:
                                // On a successful join the challenge is marked entered, its user
                                // count goes up by one, the view is rebound and the joined bar
                                // shows. A check-in follows when the challenge requires one.
                                if (post != null) {
                                    post.getChallenge().setEntered(true);
                                    post.getChallenge().setUsersCount(post.getChallenge().getUsersCount() + 1);
                                    if (feedPostTextView != null) {
                                        feedPostTextView.getChallengeView().bind(post, false);
                                    }

                                    MixpanelTracker.track(MixPanelAction.JoinChallenge.toString());

                                    showChallengeJoinedBar();
                                    if (post.getChallenge().isCheckins()) {
                                        ZensanexThreadManager.checkInChallenge(post.getId(), new IThreadCallback() {
                                            @Override
                                            public void onFinish(Object result, ZensanexResponseType responseType) {
                                                if (responseType == ZensanexResponseType.SUCCESS) {
                                                    if (post != null) {
                                                        post.getChallenge().setCheckinnedNow();
                                                        if (feedPostTextView != null) {
                                                            feedPostTextView.getChallengeView().bind(post, false);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                break;
                            default:
                                showAlertDialog((ZensanexErrors) object);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onChallengeRulesButtonClick(String ruleUrl) {
                pushFragment(WebFragment.newInstance(getString(R.string.feed_challenge_rules), ruleUrl));
            }

            @Override
            public void onJoinedListClick(String postId, int joinedCount) {
                pushFragment(UsersScreenFragment.newInstance(postId, joinedCount, UsersScreenFragment.JOINED_USERS));
            }
        };

        onLinkClickListener = new FeedPostTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(String linkUrl) {
                pushFragment(WebFragment.newInstance(linkUrl, linkUrl));
            }
        };

        // Gallery taps need parentActivity to be a HomeActivity, which opens the gallery at the
        // tapped index.
        onImageClickListener = new FeedPostImageClickListener() {
            @Override
            public void onGalleryItemClickListener(FeedPostTextView feedPostTextView, View view, int indexInArray) {
                ((HomeActivity) parentActivity).showGalleryActivity((ArrayList) feedPostTextView.getPost().getImageList(), indexInArray);
                Logger.i(TAG, "onGalleryItemClick");
            }
        };

        onGetItTooClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };

        onQuestionAnswerListener = new FeedPostQuestionView.FeedPostQuestionViewListener() {
            @Override
            public void onAnswerClick(final FeedPostQuestionView view, final FeedPostAnswerContainerView.FeedPostAnswerView answerView, final ZensanexStreamPostTriviaOption option) {
                if (Utils.isConnected(getActivity())) {
                    showProgressDialog();
                    // The answer is sent as the option's index in the trivia list. On success, the
                    // bites record the tapped view's index and the question switches to its
                    // finished state.
                    dataSource.makeAnswer(view.getPost(), view.getPost().getTrivia().getList().indexOf(option), new DataSourceCallback() {
                        @Override
                        public void onLoadFinish(ZensanexErrors error) {
                            hideProgressDialog();
                            if (error != null) {
                                showAlertDialog(error);
                            } else {
                                ZensanexStreamPostBites bite = view.getPost().getTrivia().getBites();
                                if (bite != null) {
                                    bite.setAnswerIndex(answerView.index);
                                    view.updateToFinishState(view.getPost(), false);
                                }
                            }
                        }
                    });
                } else {
                    showNoInternetConnectionPopup();
                }
            }
        };

        // Unlock requests from the post view go to unlockPost, and its boolean tells the view
        // whether the post opened.
        onTryUnlockPostListener = new FeedFragment.OnTryUnlockPostListener() {

            @Override
            public boolean tryToUnlock(ZensanexStreamPost post) {
                return unlockPost(post);
            }
        };
    }

    /**
     * Charges the absolute value of the post's coins; for example, a price of 30 or -30 needs a
     * balance of at least 30, and a balance of 50 leaves 20. The local balance and the free and
     * bought flags change right after purchasePost is called, without waiting for a callback.
     */
    private boolean unlockPost(ZensanexStreamPost post) {
        if (Utils.isConnected(parentActivity)) {
            int coins;
            coins = Math.abs(post.getInfo().getCoins());
            if (ProfileController.sharedInstance().getProfile().getCoins() >= coins) {
                ZensanexThreadUserProfile.purchasePost(post);
                ProfileController.sharedInstance().getProfile().decreaseCoins(coins);
                post.getInfo().setAsFree();
                post.getInfo().setAsBought();
                trackBoughtPost(post);
                Bundle args = new Bundle();
                args.putParcelable("post", post);
                // Notification 15 carries the unlocked post; initCommentLoad then fetches the
                // comments that onResume skipped for the locked post.
                NotificationCenter.defaultCenter.postNotification(15, args);
                initCommentLoad();
                return true;
            } else {

                // When the not-enough-coins tutorial is shown, the plain alert is skipped; both
                // cases return false.
                boolean isShow = TutorialManager.getInstance().show(TutorialAction.PopupNotEnoughCoins.getAction(), getActivity());
                if (isShow)
                    return false;

                showAlertDialog(getString(R.string.do_not_have_coins_enough));
            }
        } else {
            showNoInternetConnectionPopup();
        }
        return false;
    }

    /**
     * Callbacks from comment views inside the list: a tap on a link in a comment and a long press
     * on a comment.
     */
    public interface OnCommentLinkListener {
        void onLinkClick(String linkUrl);

        void onLongClick(ZensanexPostComment zensanexPostComment);
    }

    /**
     * Initial challenge listener. defaultListeners replaces it when the post view is built, so
     * this version runs only if the field is used before that.
     */
    protected FeedChallengeView.OnChallengeButtonClickListener onChallengeButtonClickListener = new FeedChallengeView.OnChallengeButtonClickListener() {
        @Override
        public void onJoinChallengeButtonClick(final ZensanexPost post) {
            showProgressDialog();
            ZensanexThreadManager.joinChallenge(ApplicationLoader.getInstance().getHubId(), post.getId(), new IThreadCallback() {
                @Override
                public void onFinish(Object object, ZensanexResponseType result) {
                    hideProgressDialog();
                    switch (result) {
                        case SUCCESS:
                            if (post != null) {
                                post.getChallenge().setEntered(true);
                                post.getChallenge().setUsersCount(post.getChallenge().getUsersCount() + 1);
                                if (feedPostTextView != null) {
                                    feedPostTextView.getChallengeView().bind(post, false);
                                }

                                MixpanelTracker.track(MixPanelAction.JoinChallenge.toString());

                                showChallengeJoinedBar();
                                if (post.getChallenge().isCheckins()) {
                                    ZensanexThreadManager.checkInChallenge(post.getId(), new IThreadCallback() {
                                        @Override
                                        public void onFinish(Object result, ZensanexResponseType responseType) {
                                            if (responseType == ZensanexResponseType.SUCCESS) {
                                                if (post != null) {
                                                    post.getChallenge().setCheckinnedNow();
                                                    if (feedPostTextView != null) {
                                                        feedPostTextView.getChallengeView().bind(post, false);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            // Saves the post after any join result that reaches the success case.
                            post.createOrUpdate();
                            break;
                        default:
                            showAlertDialog((ZensanexErrors) object);
                            break;
                    }
                }
            });
        }

        @Override
        public void onChallengeRulesButtonClick(String ruleUrl) {
            pushFragment(WebFragment.newInstance(getString(R.string.feed_challenge_rules), ruleUrl));
        }

        @Override
        public void onJoinedListClick(String postId, int joinedCount) {
            pushFragment(UsersScreenFragment.newInstance(postId, joinedCount, UsersScreenFragment.JOINED_USERS));
        }
    };

    /**
     * Callback that socialView.rate uses to ask the fragment to refresh its counters.
     */
    public interface OnNeedUpdatebarsListener {
        void onNeedUpdateBars();
    }

    /**
     * Shows the joined-users text from the challenge view on the challenge-joined bar, then hides
     * the bar after 5000 ms. Nothing shows when the challenge view gives no text.
     */
    protected void showChallengeJoinedBar() {
        if (challengeJoinedBar != null) {
            SpannableStringBuilder joinedText = feedPostTextView.getChallengeView().updateJoinedUsersText(true);

            if (joinedText != null) {
                Animation topToBottom = AnimationUtils.loadAnimation(challengeJoinedBar.getContext(), R.anim.push_down_out);
                challengeJoinedBar.startAnimation(topToBottom);

                challengeJoinedBarText.setText(joinedText);
                challengeJoinedBar.setVisibility(View.VISIBLE);
                challengeJoinedBar.setBackgroundColor(Colors.RGB_to_ARGB(Colors.getColor(), 128));

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        hideJustJoinedBar();
                    }
                };

                handler.postDelayed(runnable, 5000);
            }
        }
    }

    /**
     * Only a visible bar is animated out; animationListener sets it to GONE when the animation
     * ends.
     */
    protected void hideJustJoinedBar() {
        if (challengeJoinedBar != null && challengeJoinedBar.getVisibility() == View.VISIBLE) {
            Animation bottomToTop = AnimationUtils.loadAnimation(challengeJoinedBar.getContext(), R.anim.push_up_out);
            bottomToTop.setAnimationListener(animationListener);
            challengeJoinedBar.startAnimation(bottomToTop);
        }
    }

    protected Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (challengeJoinedBar != null) {
                challengeJoinedBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void trackSharePost() {
    }

    public void trackRepostPost() {
    }

    /**
     * Tracks the comment as made on a community post or in the feed, depending on the post type.
     */
    public void trackAddPostComment() {
        if (post.isCommunityPost()) {
            MixpanelTracker.track(MixPanelAction.CommentOnCommunityPost.toString());
        } else {
            MixpanelTracker.track(MixPanelAction.CommentInFeed.toString());
        }
    }

    /**
     * Resizes the suggestions popup to the space left. A positive height hides the tab bar; for
     * example, screen 1920 - height 800 - status bar 50 - action bar 150 - comment bar 120 gives
     * 800. Otherwise the tab bar returns and the popup gets 1920 - 150 - 50 - 120 = 1600.
     */
    private SizeNotifierRelativeLayout.OnSoftKeyboardListener onSoftKeyboardListener = new SizeNotifierRelativeLayout.OnSoftKeyboardListener() {
        @Override
        public void onSizeChanged(int height) {
            if(suggestionsPopup != null) {
                int screenHeight = ScreenUtils.getScreenHeight();
                int statusBarHeight = getActionbarHeight();

                if (height > 0) {
                    ((HomeActivity) getActivity()).hideTabHost();
                    popupHeight = screenHeight - height - ScreenUtils.getStatusBarHeight() - statusBarHeight - commentBar.getHeight();
                } else {
                    ((HomeActivity) getActivity()).showTabHost();
                    popupHeight = screenHeight - statusBarHeight - ScreenUtils.getStatusBarHeight() - commentBar.getHeight();
                }
                suggestionsPopup.setHeight(popupHeight);
                if (isPopupShown) suggestionsPopup.show();
            }
        }
    };

    /**
     * Tracks '#' and '@' tokens as the user types. It starts a token, updates its query on each
     * letter, and ends it on a space, a newline or empty text.
     */
    protected CommentBar.OnCommentEditListener commentEditListener = new CommentBar.OnCommentEditListener() {
        @Override
        public void onCommentSymbolAdded(CharSequence text, char sym) {
            // Empty text ends any token and closes the popup, but only when the popup exists.
            if (text.length() == 0) {
                if(suggestionsPopup!=null) {
                    startPosition = -1;
                    suggestionsPopup.dismiss();
                    isSearchingHashtags = false;
                    isSearchingUsers = false;
                }
            } else
                switch (sym) {
                    case '#':
                        isSearchingHashtags = true;

                        // startPosition is the index of the '#' just typed; for example, typing
                        // '#' after "go " leaves the cursor at 4, so startPosition is 3. Hashtag
                        // suggestions are fetched at once with an empty query.
                        if (startPosition == -1) {
                            startPosition = commentBar.getCommentText().getSelectionEnd() - 1;
                            query = "";
                            getSuggestions(query, SuggestionsPopup.SUGGEST_HASHTAGS);
                        }

                        suggestionsPopup.setOnItemClickListener(hashtagClickListener);
                        break;
                    case '@':
                        isSearchingUsers = true;

                        // Unlike '#', an '@' fetches nothing until a letter follows it.
                        if (startPosition == -1) {
                            startPosition = commentBar.getCommentText().getSelectionEnd() - 1;
                            query = "";
                        }
                        suggestionsPopup.setOnItemClickListener(usernameClickListener);
                        break;
                    // A space or newline ends the token: the popup closes and all token state
                    // resets.
                    case ' ':
                    case '\n': // delete spaces from memory if searched user not found and pressed space
                        if(suggestionsPopup!=null && suggestionsPopup.isShowing())
                            suggestionsPopup.dismiss();

                        query = "";
                        startPosition = -1;
                        isSearchingUsers = false;
                        isSearchingHashtags = false;
                        isPopupShown = false;
                        break;
                    default:
                        // Each other character sends the text between the token symbol and the
                        // cursor as the query. For example, in "go #ab" with startPosition 3 and
                        // the cursor at 6, the query is "ab".
                        if (isSearchingUsers) {
                            //pressed any letter
                            if ((startPosition + 1) < commentBar.getCommentText().getSelectionEnd()) {
                                query = text.toString().substring(startPosition + 1, commentBar.getCommentText().getSelectionEnd());

                                if(suggestionsPopup!=null)
                                    suggestionsPopup.setOnItemClickListener(usernameClickListener);

                                getSuggestions(query, SuggestionsPopup.SUGGEST_USERNAMES);
                            }
                        } else if (isSearchingHashtags) {
                            //pressed any letter
                            if ((startPosition + 1) < commentBar.getCommentText().getSelectionEnd()) {
                                query = text.toString().substring(startPosition + 1, commentBar.getCommentText().getSelectionEnd());

                                if(suggestionsPopup!=null){
                                    suggestionsPopup.setOnItemClickListener(hashtagClickListener);
                                }
                                getSuggestions(query, SuggestionsPopup.SUGGEST_HASHTAGS);
                            }
                        }
                        break;
                }
        }

        // evalLastWord runs on the text handed to beforeCommentSymbolAdded, so the token flags and
        // startPosition match the word around the cursor, for example after the cursor has moved
        // back into an earlier word.
        @Override
        public void beforeCommentSymbolAdded(CharSequence s) {
            evalLastWord(s);
        }
    };

    /**
     * Replaces the query after the '#' with the picked hashtag (any leading '#' is dropped) and a
     * space. For example, "go #ab" with startPosition 3 and cursor 6 becomes "go #abc " when
     * "#abc" is picked.
     */
    private AdapterView.OnItemClickListener hashtagClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            TextView hashtagView = (TextView) view.findViewById(R.id.suggestion);
            String suggestedHashtag = "";
            if (hashtagView != null) {
                suggestedHashtag = hashtagView.getText().toString();
                if (suggestedHashtag.startsWith("#"))
                    suggestedHashtag = suggestedHashtag.substring(1, suggestedHashtag.length());
            }
            commentBar.getCommentText().getText().delete(startPosition + 1, commentBar.getCommentText().getSelectionEnd());
            isSearchingHashtags = false;
            commentBar.getCommentText().getText().insert(startPosition + 1, suggestedHashtag + " ");
            suggestionsPopup.dismiss();
            query = "";
            startPosition = -1;
            isPopupShown = false;
        }
    };

    /**
     * Replaces the query after the '@' with the picked username and a space, then ends the token.
     */
    private AdapterView.OnItemClickListener usernameClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            TextView usernameView = (TextView) view.findViewById(R.id.username);
            String suggestedHashtag = "";
            if (usernameView != null) {
                suggestedHashtag = usernameView.getText().toString();
            }
            isPopupShown = false;
            suggestionsPopup.dismiss();
            commentBar.getCommentText().getText().delete(startPosition + 1, commentBar.getCommentText().getSelectionEnd());
            isSearchingUsers = false;
            commentBar.getCommentText().getText().insert(startPosition + 1, suggestedHashtag + " ");
            query = "";
            startPosition = -1;
        }
    };


    /**
     * Searches users or hashtags, up to 10 results each, and keeps the request handle so a send
     * can cancel it.
     */
    private void getSuggestions(final String queryL, int type) {
        final int searchType = type;
        // SUGGEST_USERNAMES searches users and SUGGEST_HASHTAGS searches hashtags, up to 10
        // results each. Any other type sends nothing.
        if (type == SuggestionsPopup.SUGGEST_USERNAMES) {
            requestHandle = ZensanexThreadManager.searchSuggestedUser(queryL, 10, new IThreadCallback() {
                @Override
                public void onFinish(final Object data, ZensanexResponseType responseType) {
                    // Results are applied only while a user search is still active, so a reply
                    // that arrives after the token ended is dropped.
                    if (responseType == ZensanexResponseType.SUCCESS && isSearchingUsers) {
                        if (data != null && suggestionsPopup != null) {
                            suggestionsPopup.setData(data, searchType);
                            isPopupShown = true;
                            if(suggestionsPopup.getListView() != null && suggestionsPopup.getListView().getAdapter() != null ) {
                                suggestionsPopup.getListView().setDividerHeight(0);
                                View listItem = suggestionsPopup.getListView().getAdapter().getView(0, null, suggestionsPopup.getListView());
                                if (listItem != null) {
                                    listItem.measure(0, 0);
                                    int height = listItem.getMeasuredHeight();
                                    // Shows at most four rows. For example, a 100 px row in a 300
                                    // px popup gives 300 / 100 = 3 rows (300 px high), while a
                                    // 1000 px popup gives 10, which is capped at 4 rows (400 px).
                                    int size = 4;
                                    if((popupHeight / height) <= 4)
                                        size = popupHeight / height;

                                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * size);
                                    suggestionsPopup.getListView().setLayoutParams(new FrameLayout.LayoutParams(params));
                                }
                            }
                        }
                    }

                }
            });
        } else if (type == SuggestionsPopup.SUGGEST_HASHTAGS) {
            requestHandle = ZensanexThreadStream.getSuggestedHashtags(queryL, ApplicationLoader.getInstance().getHubId(), 10, new IThreadCallback() {
                @Override
                public void onFinish(final Object data, ZensanexResponseType responseType) {
                    // Hashtag results likewise apply only while the hashtag search is active, and
                    // the list is sized by the same four-row rule.
                    if (responseType == ZensanexResponseType.SUCCESS && isSearchingHashtags) {
                        if (data != null && suggestionsPopup != null) {
                            suggestionsPopup.setData(data, searchType);
                            isPopupShown = true;
                            if(suggestionsPopup.getListView() != null && suggestionsPopup.getListView().getAdapter() != null ) {
                                suggestionsPopup.getListView().setDividerHeight(0);
                                View listItem = suggestionsPopup.getListView().getAdapter().getView(0, null, suggestionsPopup.getListView());
                                if (listItem != null) {
                                    listItem.measure(0, 0);
                                    int height = listItem.getMeasuredHeight();
                                    int size = 4;
                                    if((popupHeight / height) <= 4)
                                        size = popupHeight / height;

                                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height * size);
                                    suggestionsPopup.getListView().setLayoutParams(new FrameLayout.LayoutParams(params));
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    private void evalLastWord(CharSequence text) {
        isSearchingHashtags = false;
        isSearchingUsers = false;

        int startPos = -1;
        int lastPosition = commentBar.getCommentText().getSelectionEnd();
        if (lastPosition > 0 && (text.charAt(lastPosition - 1) != ' ' && text.charAt(lastPosition - 1) != '\n'))
            for (int i = lastPosition - 1; i >= 0; i--) {
                if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || i == 0 || text.charAt(i) == '@' || text.charAt(i) == '#') {
                    startPos = i;
                    break;
                }
            }

        if (startPos != -1) {
            // When the walk stopped on a space or newline, the word starts one character later.
            // For example, "hi bo" stops at 2, so the word starts at 3 with 'b'.
            int startWordPosition = text.charAt(startPos) == ' ' || text.charAt(startPos) == '\n' ? startPos + 1 : startPos;

            if (startWordPosition < text.length()) {
                if (text.charAt(startWordPosition) == '#') {
                    isSearchingHashtags = true;
                    startPosition = startWordPosition;
                } else if (text.charAt(startWordPosition) == '@') {
                    isSearchingUsers = true;
                    startPosition = startWordPosition;
                }
                // A word that starts with neither symbol closes the popup; the flags were already
                // cleared at the top of the method.
                if (!isSearchingHashtags && !isSearchingUsers) {
                    suggestionsPopup.dismiss();
                }
            }
        }

    }

}
