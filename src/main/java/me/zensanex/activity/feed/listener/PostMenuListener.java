/*
 * Handles a post's menu button tap by showing a PostMenuDialog placed from the button's screen
 * position and size, then wiring each menu item to its action. Follow toggles following of the
 * post's author; report, delete and undo-repost call ZensanexThreadCommunityNew with the current
 * hub id and the post id; edit makes no call and just hands the post back. Outcomes go back to the
 * owner through the three callbacks given at construction, each of which may be null. The fragment
 * must be a BaseFragment with an attached activity, since the handlers cast it and use its
 * activity's support fragment manager.
 */
package me.zensanex.activity.feed.listener;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.view.FeedPopupMenuView;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.followers.handler.UserFollowing;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.popup.PopupMenuViewFactory;
import me.zensanex.activity.popup.PostMenuDialog;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadCommunityNew;
import me.zensanex.core.utils.IThreadCallback;

public class PostMenuListener implements FeedPostTextView.OnMenuButtonClick {

    public static final String TAG = PostMenuListener.class.getSimpleName();

    /**
     * Cast to BaseFragment to show alerts, and its activity hosts the dialog and the toasts.
     */
    Fragment fragment;
    /**
     * Each of these three may be null; every use is guarded, so a caller can pass null to skip a
     * notice.
     */
    IThreadCallback deleteCallback;
    IThreadCallback removeRepostCallback;
    IThreadCallback editCommunityPostCallback;

    public PostMenuListener(Fragment fragment, IThreadCallback deleteCallback, IThreadCallback removeRepostCallback, IThreadCallback editCommunityPostCallback) {
        this.fragment = fragment;
        this.deleteCallback = deleteCallback;
        this.removeRepostCallback = removeRepostCallback;
        this.editCommunityPostCallback = editCommunityPostCallback;
    }

    @Override
    public void onClick(final ZensanexStreamPost post, final View view, final boolean isFeed, final boolean isReposted, final String repostedById) {
        // Receives the button's x and y on screen; with its width and height these are passed to
        // the dialog.
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        final PostMenuDialog postMenuDialog = PostMenuDialog.newInstance(loc[0], loc[1], view.getWidth(), view.getHeight(), post.getInfo(), isReposted, repostedById, PopupMenuViewFactory.POPUP_MENU_FEED);
        postMenuDialog.setOnItemClickListener(new FeedPopupMenuView.FeedPostMenuItemClick() {
            @Override
            public void followClick() {
                UserFollowing.switchFollowingState(post.getInfo().getAuthor(), new DataSourceCallback() {
                    @Override
                    public void onLoadFinish(ZensanexErrors error) {
                        // On error the alert is shown and the dialog stays as it is; on success it
                        // is rebuilt from the post info, whose follow state the toggle has just
                        // changed.
                        if (error != null) {
                            ((BaseFragment) fragment).showAlertDialog(error);
                        } else {
                            postMenuDialog.updateView(post.getInfo(), isReposted, repostedById);
                        }
                    }
                });
            }

            @Override
            public void reportClick() {
                ZensanexThreadCommunityNew.report(ApplicationLoader.getInstance().getHubId(), post.getInfo().getId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object data, ZensanexResponseType message) {
                        // Only SUCCESS closes the dialog after a confirmation alert; any other
                        // result leaves it open and shows a long "something went wrong" toast.
                        if (message == ZensanexResponseType.SUCCESS) {
                            ((BaseFragment) fragment).showSimpleAlertDialog(fragment.getString(R.string.report_for_spam_result));
                            postMenuDialog.dismiss();
                        } else {
                            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.oops_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void deleteClick() {
                ZensanexThreadCommunityNew.deletePost(ApplicationLoader.getInstance().getHubId(), post.getInfo().getId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object data, ZensanexResponseType message) {
                        // On success the post itself, not the response data, goes to
                        // deleteCallback, so the owner can find the item to drop.
                        if (message == ZensanexResponseType.SUCCESS) {
                            if (deleteCallback != null) {
                                deleteCallback.onFinish(post, ZensanexResponseType.SUCCESS);
                            }
                            postMenuDialog.dismiss();
                        } else {
                            // On failure the dialog is refreshed and left open, and the response
                            // data is passed on with FAIL.
                            postMenuDialog.updateView(post.getInfo(), isReposted, repostedById);
                            if (deleteCallback != null) {
                                deleteCallback.onFinish(data, ZensanexResponseType.FAIL);
                            }
                        }
                    }
                });
            }

            @Override
            public void undoClick() {
                ZensanexThreadCommunityNew.deleteRepost(ApplicationLoader.getInstance().getHubId(), post.getInfo().getId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object data, ZensanexResponseType message) {
                        // Unlike delete, both outcomes here pass the response data rather than the
                        // post.
                        if (message == ZensanexResponseType.SUCCESS) {
                            if (removeRepostCallback != null) {
                                removeRepostCallback.onFinish(data, ZensanexResponseType.SUCCESS);
                            }
                            postMenuDialog.dismiss();
                        } else {
                            postMenuDialog.updateView(post.getInfo(), isReposted, repostedById);
                            if (removeRepostCallback != null) {
                                removeRepostCallback.onFinish(data, ZensanexResponseType.FAIL);
                            }
                        }
                    }
                });
            }

            @Override
            public void editClick() {
                // No server call is made here; SUCCESS only signals that the post should be opened
                // for editing, and the dialog closes either way.
                if (editCommunityPostCallback != null) {
                    editCommunityPostCallback.onFinish(post, ZensanexResponseType.SUCCESS);
                }
                postMenuDialog.dismiss();
            }
        });
        // TAG is the fragment tag; getActivity() must be non-null here, or this throws.
        postMenuDialog.show(fragment.getActivity().getSupportFragmentManager(), TAG);
    }
}
