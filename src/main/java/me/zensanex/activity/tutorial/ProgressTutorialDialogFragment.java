/*
 * Runs a multi-step tutorial in one dialog. A factory picks the list of TutorialAction codes from
 * the user's profile: a five- or three-step community list, or a three- or two-step admin list. It
 * stores that list in the arguments with any overlay bitmaps and the height. onCreateDialog binds
 * the first step to a TutorialView, and each button press moves order forward, skipping the
 * hashtags step unless hashtags were marked available; past the last step it reports close and
 * dismisses. Each factory call rewrites the static actions field, and onCreateDialog rewrites it
 * again.
 */
package me.zensanex.activity.tutorial;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import me.zensanex.activity.dialog.DismissDialogFragment;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.controller.ProfileController;

public class ProgressTutorialDialogFragment extends DismissDialogFragment {

    private static final String ARGS_HASHTAG_BITMAP_CODE = "hashtagBitmapCode";
    private static final String ARGS_SEARCH_BITMAP_CODE = "searchBitmapCode";
    private static final String ARGS_DIALOG_CODE = "dialogCode";
    private static final String ARGS_HEIGHT_CODE = "heightCode";
    private static final String ARGS_REPOST_BITMAP_CODE = "repostBitmapCode";
    private static final String ARGS_ACTIONS_CODE = "actionsCode";
    public static final String TAG = ProgressTutorialDialogFragment.class.getSimpleName();
    /**
     * Static and replaced by every newInstance call; each instance keeps its own step list in
     * its arguments.
     */
    public static int[] actions = new int[]{};
    /**
     * Current step index, used for both stepActions and overlays.
     */
    private int order;
    /**
     * Five slots indexed by step position; admin instances carry no bitmaps, so all their slots
     * are null.
     */
    private Bitmap[] overlays;
    private OnNextClickListener onNextClickListener;
    private TutorialDialogFragment.OnCloseListener onCloseListener;
    private int code;
    /**
     * Defaults to false, so the hashtags step is skipped unless setHashTagsAvailable(true) is
     * called before that step is reached.
     */
    private boolean hashTagsAvailable;
    private int height;
    private TutorialView tutorialView;
    private int[] stepActions;

    public static ProgressTutorialDialogFragment newInstance(Bitmap searchOverlayBitmap, Bitmap hashtagOverlayBitmap, Bitmap repostOverlayBitmap, int height) {

        ZensanexUserProfile myProfile = ProfileController.sharedInstance().getProfile();
        // A loaded profile without the celebrity role gets all five community steps; a missing
        // profile or a celebrity gets only welcome, search and hashtags.
        if (myProfile != null && !myProfile.getRoles().contains(UserRole.ERoleType.CELEBRITY)) {
            actions = new int[]{TutorialAction.CommunityWelcome.getAction(), TutorialAction.CommunitySearch.getAction(),
                    TutorialAction.CommunityHashtags.getAction(), TutorialAction.CommunityRepost.getAction(),
                    TutorialAction.CommunityStarted.getAction()};
        } else
            actions = new int[]{TutorialAction.CommunityWelcome.getAction(), TutorialAction.CommunitySearch.getAction(), TutorialAction.CommunityHashtags.getAction()};

        ProgressTutorialDialogFragment alertView = new ProgressTutorialDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_SEARCH_BITMAP_CODE, searchOverlayBitmap);
        args.putParcelable(ARGS_REPOST_BITMAP_CODE, repostOverlayBitmap);
        args.putParcelable(ARGS_HASHTAG_BITMAP_CODE, hashtagOverlayBitmap);
        args.putInt(ARGS_HEIGHT_CODE, height);
        args.putInt(ARGS_DIALOG_CODE, TutorialDialogFragment.COMMUNITY_CODE);
        args.putIntArray(ARGS_ACTIONS_CODE, actions);
        alertView.setArguments(args);
        return alertView;
    }

    public static ProgressTutorialDialogFragment newInstance(int height) {

        // Users who can manage the active hub also get the options step between the other two.
        if (ProfileController.sharedInstance().canManageActiveHub()) {
            actions = new int[]{TutorialAction.AdminNew.getAction(),
                    TutorialAction.AdminOptions.getAction(), TutorialAction.AdminPrewiew.getAction()};
        } else {
            actions = new int[]{TutorialAction.AdminNew.getAction(),
                    TutorialAction.AdminPrewiew.getAction()};
        }

        ProgressTutorialDialogFragment alertView = new ProgressTutorialDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_HEIGHT_CODE, height);
        args.putInt(ARGS_DIALOG_CODE, TutorialDialogFragment.ADMIN_CODE);
        args.putIntArray(ARGS_ACTIONS_CODE, actions);
        alertView.setArguments(args);
        return alertView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Bitmap searchOverlayBitmap = null;
        Bitmap repostOverlayBitmap = null;
        Bitmap hashTagBitmap = null;
        // Prefers this instance's own list from the arguments and falls back to the static one
        // only when none was stored.
        stepActions = args != null && args.getIntArray(ARGS_ACTIONS_CODE) != null ? args.getIntArray(ARGS_ACTIONS_CODE) : actions;
        // TutorialView sizes its step row from the static list.
        actions = stepActions;
        if (args != null) {
            searchOverlayBitmap = args.getParcelable(ARGS_SEARCH_BITMAP_CODE);
            repostOverlayBitmap = args.getParcelable(ARGS_REPOST_BITMAP_CODE);
            hashTagBitmap = args.getParcelable(ARGS_HASHTAG_BITMAP_CODE);
            height = args.getInt(ARGS_HEIGHT_CODE);
            code = args.getInt(ARGS_DIALOG_CODE);
        }
        // Reset on each dialog creation, so a recreated dialog starts again at the first step.
        order = 0;

        // Rebuilt here, so any replacements made with setNewOverlayForFrame before this point are
        // discarded.
        overlays = new Bitmap[]{null, searchOverlayBitmap, hashTagBitmap, null, repostOverlayBitmap};

        tutorialView = new TutorialView(getActivity());
        tutorialView.bindData(TutorialEvent.create(stepActions[order], getActivity()), code, overlays[order], height, order);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(tutorialView);
        tutorialView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with the three-step list and hashtags unavailable: at order 1 a press
                // moves to 2, finds the hashtags step and skips to 3, which is past the last index
                // 2, so the tutorial closes instead of binding.
                if (order < stepActions.length - 1) {
                    order++;
                    if (stepActions[order] == TutorialAction.CommunityHashtags.getAction() && !hashTagsAvailable) {
                        order++;
                    } else if (stepActions[order] == TutorialAction.CommunityHashtags.getAction() && onNextClickListener != null) {
                        onNextClickListener.onNextClick(order);
                    }
                    // Needed because the skip above can move order one past the end of the list.
                    if (order <= stepActions.length - 1) {
                        tutorialView.bindData(TutorialEvent.create(stepActions[order], getActivity()), code, overlays[order], height, order);
                    } else {
                        closeProgressTutorial();
                    }
                } else {
                    closeProgressTutorial();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismiss();
    }

    public void setOnCloseListener(TutorialDialogFragment.OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setHashTagsAvailable(boolean hashTagsAvailable) {
        this.hashTagsAvailable = hashTagsAvailable;
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    /**
     * Ignores the call before onCreateDialog has built the array, and for an index past its end;
     * the new bitmap shows the next time that step is bound.
     */
    public void setNewOverlayForFrame(Bitmap newOverlay, int overlayOrder) {
        if (overlays != null && overlayOrder <= overlays.length - 1) {
            overlays[overlayOrder] = newOverlay;
        }
    }

    /**
     * The close listener runs before the dialog is dismissed.
     */
    private void closeProgressTutorial() {
        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
        dismiss();
    }

    public interface OnNextClickListener {
        public void onNextClick(int order);
    }
}
