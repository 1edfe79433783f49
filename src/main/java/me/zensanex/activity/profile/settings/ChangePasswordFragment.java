/*
 * Lets the user change their password through three fields: current, new and confirm. While the
 * user types, watchers on the new and confirm fields show a success or a fail icon next to each.
 * The Save button sits in a custom action bar and runs its own checks before it sends the current
 * and new password to ZensanexThreadManager.changePassword. A progress dialog covers the request:
 * success shows a dialog and pops the fragment, and any other response shows the error it carries.
 * initView must run before any watcher fires or Save is clicked, because both read the field
 * references it assigns.
 */
package me.zensanex.activity.profile.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.regex.Pattern;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class ChangePasswordFragment extends BaseFragment {
    /**
     * Minimum length of the new password, used by the live icons and by the Save checks.
     */
    private static final int PASSWORD_LENGTH = 8;
    /**
     * Selectors passed to checkInput to choose which pair of icons to update.
     */
    private static final int NEW_PASSWORD = 1;
    private static final int CONFIRM_PASSWORD = 2;
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private TextView currentPasswordLabelTextView;
    private TextView newPasswordLabelTextView;
    private TextView confirmPasswordLabelTextView;

    private void showDialogSuccess() {
        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, null,
                getString(R.string.account_password_success), getActivity());
    }
    private void showDialogError(String errorMessage) {
        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, null,
                errorMessage, getActivity());
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance(){
        ChangePasswordFragment settingsFragment = new ChangePasswordFragment();
        return settingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so neither the view nor the action bar
        // is built.
        if (container == null) {
            return null;
        }
        // The action bar is built first; it wires the Save button, whose listener reads the fields
        // that initView assigns next.
        prepareActionBar(inflater);

        fragmentView = initView(inflater, container);
        return fragmentView;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View fragmentView = inflater.inflate(R.layout.settings_change_password_layout, container, false);
        currentPassword = (EditText) fragmentView.findViewById(R.id.currentPassword);
        newPassword = (EditText) fragmentView.findViewById(R.id.newPassword);
        confirmPassword = (EditText) fragmentView.findViewById(R.id.confirmPassword);
        currentPasswordLabelTextView = (TextView) fragmentView.findViewById(R.id.currentPasswordLabeltextView);
        newPasswordLabelTextView = (TextView) fragmentView.findViewById(R.id.newPasswordLabeltextView);
        confirmPasswordLabelTextView = (TextView) fragmentView.findViewById(R.id.confirmPasswordLabeltextView);

        // Only the new and confirm fields are watched, so the current password never gets an icon.
        newPassword.addTextChangedListener(newPasswordWatcher);
        confirmPassword.addTextChangedListener(confirmPasswordWatcher);

        currentPassword.setTypeface(Fonts.helveticaNeueLight);
        newPassword.setTypeface(Fonts.helveticaNeueLight);
        confirmPassword.setTypeface(Fonts.helveticaNeueLight);

        currentPasswordLabelTextView.setTypeface(Fonts.helveticaNeueLight);
        newPasswordLabelTextView.setTypeface(Fonts.helveticaNeueLight);
        confirmPasswordLabelTextView.setTypeface(Fonts.helveticaNeueLight);

        return fragmentView;
    }

    /**
     * Replaces the action bar content with a custom view holding the back button, title and Save
     * button, and does nothing further when the activity has no action bar.
     */
    public void prepareActionBar(LayoutInflater inflater) {
        FragmentActivity fragmentActivity = getActivity();
        // Rebuilds the options menu, which this fragment takes part in through setHasOptionsMenu
        // in onCreate.
        fragmentActivity.invalidateOptionsMenu();
        ActionBar actionBar = fragmentActivity.getActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        //noinspection ConstantConditions
        View actionBarView = inflater.inflate(R.layout.settings_change_password_action_bar_layout, null);
        if(!AppUtil.hasJellyBean()) {
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
        }else {
            actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(),229), 0));
        }
        ImageButton but = (ImageButton) actionBarView.findViewById(R.id.changePasswordBackButton);
        but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden only when some view holds focus, then the fragment is
                // popped.
                if(getActivity().getCurrentFocus()!=null) Utils.hideKeyboard(getActivity());
                popFragment();
            }
        });

        TextView title = (TextView) actionBarView.findViewById(R.id.changePasswordTitle);
        title.setTypeface(Fonts.helveticaNeueLight);

        TextView save = (TextView) actionBarView.findViewById(R.id.saveButton);
        save.setOnClickListener(onSaveClickListener);
        save.setTypeface(Fonts.helveticaNeueLight);
        actionBar.setCustomView(actionBarView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setActionBarOverlay(false);
    }

    /**
     * Checks run in order and stop at the first failure: empty current, empty new, empty confirm,
     * new shorter than PASSWORD_LENGTH, then new not equal to confirm. For example, new "abc12345"
     * (8 characters) with confirm "abc1234" passes the length check and fails on equality. Unlike
     * the live icons, this path does not apply the PASSWORD pattern.
     */
    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String cur = currentPassword.getText().toString();
            String nPas = newPassword.getText().toString();
            String cPas = confirmPassword.getText().toString();

            if(cur.equals("")){
                //NO LOCALIZED
                showDialogError(getString(R.string.add_field)+"Current Password");
            }else if(nPas.equals("")){
                //NO LOCALIZED
                showDialogError(getString(R.string.add_field)+"New Password");
            }else if(cPas.equals("")){
                //NO LOCALIZED
                showDialogError(getString(R.string.add_field)+"Confirm Password");
            }else if(nPas.length()<PASSWORD_LENGTH){
                showDialogError(getString(R.string.account_password_error));
            }else if(!nPas.equals(cPas)){
                showDialogError(getString(R.string.account_password_not_equal));
            }else{
                // The dialog stays up until the callback hides it after handling either outcome.
                showProgressDialog();
                ZensanexThreadManager.changePassword(cur, nPas, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                            // Any response other than SUCCESS is expected to carry a ZensanexErrors
                            // as its result, since it is cast unconditionally.
                            switch (message){
                                case SUCCESS:
                                    // The success dialog is shown before the fragment is popped.
                                    showDialogSuccess();
                                    popFragment();
                                    break;
                                default:
                                    showAlertDialog((ZensanexErrors)result);
                                    break;
                            }
                            // Runs after both branches, so the progress dialog is removed whatever
                            // the response type.
                            hideProgressDialog();
                    }
                });
            }
        }
    };

    /**
     * Recomputes the icon state from the whole current text on each edit. For the confirm field
     * the text must meet the length and pattern rule and also equal the new field's current text,
     * so "abcdefgh" against "abcdefgi" shows the fail icon whatever the pattern says. The confirm
     * icons are refreshed only by the confirm field's own watcher.
     */
    private void checkInput(Editable input, int whichPassword) {
        boolean isCorrect = isCorrectInput(input, me.zensanex.core.utils.Utils.PASSWORD, PASSWORD_LENGTH);
        switch (whichPassword) {
            case NEW_PASSWORD:
                findViewById(R.id.icon_success_login2).setVisibility(isCorrect ? View.VISIBLE : View.INVISIBLE);
                findViewById(R.id.icon_fail_login2).setVisibility(!isCorrect ? View.VISIBLE : View.INVISIBLE);
                break;
            case CONFIRM_PASSWORD:
                if (isCorrect && input.toString().equals(newPassword.getText().toString())) {
                    findViewById(R.id.icon_success_login3).setVisibility(View.VISIBLE);
                    findViewById(R.id.icon_fail_login3).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.icon_success_login3).setVisibility(View.INVISIBLE);
                    findViewById(R.id.icon_fail_login3).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Only afterTextChanged does any work, so the icons follow the text once each change has been
     * applied.
     */
    private TextWatcher newPasswordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkInput(editable, NEW_PASSWORD);
        }
    };

    private TextWatcher confirmPasswordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkInput(editable, CONFIRM_PASSWORD);
        }
    };

    /**
     * Length is checked first, so anything under eight characters fails without running the
     * pattern; matches() then requires the whole text to fit the pattern, not just a part of it.
     */
    private boolean isCorrectInput(Editable input, Pattern password, int passwordLength) {
        return input.length() >= passwordLength && password.matcher(input).matches();
    }
}
