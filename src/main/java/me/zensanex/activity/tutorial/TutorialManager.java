/*
 * Decides whether a tutorial popup may be shown and, if so, creates and shows the matching dialog
 * fragment. One shared instance, made lazily by getInstance, keeps the last created dialog for
 * getCurrentDialog. The three short show overloads delegate to the full one with ALL_CODE, no
 * overlays and height 0.
 */
package me.zensanex.activity.tutorial;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import me.zensanex.activity.dialog.DismissDialogFragment;
import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.core.thread.ZensanexThreadManager;

public class TutorialManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile TutorialManager instance;

    /**
     * Replaced on each creation and never cleared, so it may still point to a dismissed dialog.
     */
    private DismissDialogFragment currentDialog;

    public static TutorialManager getInstance() {
        // The local copy keeps the common path to one volatile read. The second read under the
        // lock stops two threads that both saw null from creating two managers.
        TutorialManager currentInstance = instance;
        if (currentInstance == null) {
            synchronized (TutorialManager.class) {
                currentInstance = instance;
                if (currentInstance == null)
                    instance = currentInstance = new TutorialManager();
            }
        }
        return currentInstance;
    }

    public boolean show(int tutorialAction, FragmentActivity activity) {
        return show(tutorialAction, TutorialDialogFragment.ALL_CODE, null, null, null, 0, null, activity, null);
    }

    public boolean show(int tutorialAction, String communityId, FragmentActivity activity) {
        return show(tutorialAction, TutorialDialogFragment.ALL_CODE, null, null, null, 0, communityId, activity, null);
    }

    public boolean show(int tutorialAction, FragmentActivity activity,
                        TutorialDialogFragment.OnCloseListener onCloseListener) {
        return show(tutorialAction, TutorialDialogFragment.ALL_CODE, null, null, null, 0, null, activity, onCloseListener);
    }

    public boolean show(int tutorialAction, int type, Bitmap searchOverlay, Bitmap hashtagsOverlay,
                        Bitmap repostOverlay, int layoutHeight,
                        String communityId, FragmentActivity activity,
                        TutorialDialogFragment.OnCloseListener onCloseListener) {
        // The gate passes only when "tutorial_switcher" (default true) is on and hasActionTutorial
        // is false for this action and community; otherwise false is returned.
        boolean tutorialEnabled = PreferenceManager.loadBooleanPreference("tutorial_switcher", true);
        boolean tutorialDialogExists = ZensanexThreadManager.hasActionTutorial(tutorialAction, communityId);
        try {
            if (!(!tutorialDialogExists && tutorialEnabled)) {
                return false;
            }

            // Once past the gate the result is true even if a null or finishing activity, or a
            // caught exception, means no dialog appears.
            if (activity != null && !activity.isFinishing()) {
                String tag = null;
                switch (type) {
                    case TutorialDialogFragment.ALL_CODE:
                        currentDialog = TutorialDialogFragment.newInstance(tutorialAction, onCloseListener);
                        tag = TutorialDialogFragment.TAG;
                        break;
                    case TutorialDialogFragment.COMMUNITY_CODE:
                        currentDialog = ProgressTutorialDialogFragment.newInstance(searchOverlay, hashtagsOverlay, repostOverlay, layoutHeight);
                        ((ProgressTutorialDialogFragment) currentDialog).setOnCloseListener(onCloseListener);
                        tag = ProgressTutorialDialogFragment.TAG;
                        break;
                    case TutorialDialogFragment.ADMIN_CODE:
                        currentDialog = ProgressTutorialDialogFragment.newInstance(layoutHeight);
                        ((ProgressTutorialDialogFragment) currentDialog).setOnCloseListener(onCloseListener);
                        tag = ProgressTutorialDialogFragment.TAG;
                        break;
                }
                if (currentDialog != null)
                    currentDialog.show(activity.getSupportFragmentManager(), tag);
            }
        } catch (Exception e) {
            // ignored
        }

        return true;
    }

    public DismissDialogFragment getCurrentDialog() {
        return currentDialog;
    }
}
