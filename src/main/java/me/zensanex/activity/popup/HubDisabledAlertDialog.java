/*
 * Tells the user the current hub is unavailable and sends them back to login once two events have
 * both happened: the OK button was pressed, and a fresh hub list has been fetched. Building the
 * dialog clears the local database and config table and starts the hub list request. The clicked
 * and hubsFinished flags record the two events, and whichever event comes second calls
 * showSelectHubActivity. Neither the back key nor a touch outside cancels the dialog, so the
 * button is the only way forward.
 */
package me.zensanex.activity.popup;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.dialog.DismissDialogFragment;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Fonts;
import me.zensanex.core.service.ConfigService;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class HubDisabledAlertDialog extends DismissDialogFragment {

    public static final String TAG = HubDisabledAlertDialog.class.getSimpleName();
    /**
     * Set by the first button press; later presses do nothing.
     */
    private boolean clicked = false;
    /**
     * Set when the hub list request finishes, whatever its result.
     */
    private boolean hubsFinished = false;

    public static HubDisabledAlertDialog newInstance() {
        HubDisabledAlertDialog fragment = new HubDisabledAlertDialog();

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.alert_hub_disabled_layout, null);

        TextView title = (TextView) view.findViewById(R.id.hubDisabledTitleView);
        Button actionButton = (Button) view.findViewById(R.id.hubDisabledOkButton);

        prepareActionButton(actionButton);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the user taps before the list arrives, clicked becomes true and
                // nothing else happens. When the request later finishes, its callback sees clicked
                // and navigates. If the list arrives first, the tap navigates at once.
                if (!clicked) {
                    clicked = true;
                    if (hubsFinished) {
                        showSelectHubActivity();
                    }
                }
            }
        });

        title.setTypeface(Fonts.helveticaNeueMedium);
        actionButton.setTypeface(Fonts.helveticaNeue);

        //flushes and refills hubList and hubConfig
        ConfigService.flushDatabase();
        ConfigService.flushConfigTable();
        // The callback ignores both the result and the message, so a failed request also lets the
        // button navigate.
        ZensanexThreadManager.getServerHubList(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                hubsFinished = true;
                if (clicked) {
                    showSelectHubActivity();
                }
            }
        }, getActivity(), true);

        setCancelable(false);

        Dialog dialog = new Dialog(getActivity(), R.style.UnlockDialogTheme);
        // A transparent window background lets the inflated layout define the dialog's visible
        // shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void prepareActionButton(final Button button) {
        // A ColorStateList uses the first state set that matches. The text is black while pressed,
        // and otherwise takes the popup color while enabled.
        int[][] states = new int[][]{
                new int[]{
                        android.R.attr.state_pressed
                },
                new int[]{
                        android.R.attr.state_enabled

                },};
        int black = 0xff000000;
        ColorStateList stateList = new ColorStateList(states,
                new int[]{
                        black, getResources().getColor(R.color.popup_hub_disabled_ok),
                }
        );
        button.setTextColor(stateList);
        button.setTypeface(Fonts.helveticaNeue);
    }

    private void showSelectHubActivity() {
        // The hub list callback can arrive after the fragment has left its activity; in that case
        // there is no activity to navigate from.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing login activity in the task, and the
        // current activity is finished as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
        this.dismiss();
    }
}
