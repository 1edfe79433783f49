/*
 * A full-screen translucent dialog that hosts a PopupAlertDialogView and reports which button
 * closed it. It must be created through newInstance, because onCreate sets the stored view as
 * content and wires its buttons; the public constructor alone leaves that view null. Each button
 * click passes the clicked view's id to the listener and then dismisses the dialog. A back press
 * reports NONE.
 */
package me.zensanex.activity.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class PopupAlertDialog extends Dialog {

    public static final String TAG = PopupAlertDialog.class.getSimpleName();

    /**
     * Dialog type codes 0 to 7; this class only defines them.
     */
    public static final int SIMPLE_DIALOG_TYPE = 0;

    public static final int OK_CANCEL_DIALOG_TYPE = 1;

    public static final int OK_RESET_DIALOG_TYPE = 2;

    public static final int WARNING_DIALOG_TYPE = 3;

    public static final int OK_CANCEL_DANGER_DIALOG_TYPE = 4;

    public static final int OK_LEFT_CANCEL_DIALOG_TYPE = 5;

    public static final int OK_SUPPORT_DIALOG_TYPE = 6;

    public static final int CRITICAL_WARNING_TYPE = 7;

    /**
     * NONE is the result sent on a back press. OK through SUPPORT are not used here, since clicks
     * report the clicked view's id.
     */
    public static final int NONE = -1;
    public static final int OK = 1000;
    public static final int CANCEL = 1001;
    public static final int RESET = 1002;
    public static final int SUPPORT = 1003;

    private PopupAlertDialogView popupAlertDialogView;
    private PopupAlertDialogListener popupAlertDialogListener;

    public static PopupAlertDialog newInstance(PopupAlertDialogView popupAlertDialogView,
            PopupAlertDialogListener listener) {
        PopupAlertDialog dialog = new PopupAlertDialog(popupAlertDialogView.getContext());
        dialog.popupAlertDialogView = popupAlertDialogView;
        dialog.popupAlertDialogListener = listener;
        return dialog;
    }

    public PopupAlertDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(popupAlertDialogView);
        popupAlertDialogView.setOnButtonsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupAlertDialogListener != null) {
                    popupAlertDialogListener.onListen(v.getId());
                }
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The base implementation cancels the dialog first, and the listener then learns that no
        // button was chosen.
        super.onBackPressed();
        if (popupAlertDialogListener != null) {
            popupAlertDialogListener.onListen(NONE);
        }
    }

    public interface PopupAlertDialogListener {
        public void onListen(int resId);
    }
}
