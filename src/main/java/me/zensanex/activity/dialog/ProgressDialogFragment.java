package me.zensanex.activity.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import me.zensanex.core.Colors;

/**
 * Blocking spinner shown while a request runs. It cannot be cancelled by the user; the caller
 * dismisses it when the request ends, and dismiss allows state loss.
 */
public class ProgressDialogFragment extends DismissDialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ProgressBar progressBar = new ProgressBar(getActivity());
        // Tinted with the hub's main colour, like the feed's loading row.
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        dialog.setContentView(progressBar);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
