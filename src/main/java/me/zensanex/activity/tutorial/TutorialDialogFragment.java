/*
 * Shows a single tutorial step whose action code travels in the arguments and whose close listener
 * is kept in a field. The button dismisses the dialog and reports close once, then clears the
 * listener so onDestroy does not report it a second time.
 */
package me.zensanex.activity.tutorial;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import me.zensanex.activity.dialog.DismissDialogFragment;

public class TutorialDialogFragment extends DismissDialogFragment {
    public static final String TAG = TutorialDialogFragment.class.getSimpleName();
    private static final String ARGS_TUTORIAL_ACTION = "argsAction";
    /**
     * Kind codes passed to TutorialView.bindData; this class always uses ALL_CODE, and
     * ProgressTutorialDialogFragment uses the other two.
     */
    public static final int ALL_CODE = 0;
    public static final int COMMUNITY_CODE = 1;
    public static final int ADMIN_CODE = 2;
    private OnCloseListener onCloseListener;
    private int tutorialAction;

    public static TutorialDialogFragment newInstance(int tutorialAction, OnCloseListener onCloseListener) {
        TutorialDialogFragment alertView = new TutorialDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TUTORIAL_ACTION, tutorialAction);
        alertView.setArguments(args);
        // Held in a field rather than in the arguments, so a fragment the system recreates from
        // its arguments has no listener.
        alertView.setOnCloseListener(onCloseListener);
        return alertView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the action stays 0, the HubSwitcher code.
        if (args != null)
            tutorialAction = args.getInt(ARGS_TUTORIAL_ACTION);

        TutorialView tutorialView = new TutorialView(getActivity());
        tutorialView.bindData(TutorialEvent.create(tutorialAction, getActivity()), ALL_CODE, null, 0, 0);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(tutorialView);
        tutorialView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                    // Cleared after use so onDestroy does not call it again.
                    onCloseListener = null;
                }
            }
        });
        return dialog;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fires when the dialog goes away without the button having reported a close, but not on a
        // configuration change.
        if (onCloseListener != null && (getActivity() == null || !getActivity().isChangingConfigurations()))
            onCloseListener.onClose();
    }

    public interface OnCloseListener {
        public void onClose();
    }
}
