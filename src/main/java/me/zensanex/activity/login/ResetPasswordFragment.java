/*
 * Lets the user request a password reset by email. The email field is checked against Utils.EMAIL
 * as the user types, which toggles a success or fail icon, and it is checked again on submit. A
 * valid address is sent to forgotPassword while a progress dialog shows, and the outcome appears
 * in a popup; after a successful request, pressing the popup button pops this screen. A custom
 * action bar shows the title and a back button that also pops the screen.
 */
package me.zensanex.activity.login;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Utils;

public class ResetPasswordFragment extends BaseFragment {
    private static String TAG = ResetPasswordFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreate; null when the fragment was made with the no-argument
     * newInstance.
     */
    private ZensanexHub mHub;
    private EditText email;
    private Button submitButton;

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    /**
     * Set the hubinfo to current login
     *
     * @param hub - zensanexHub
     * @return - Reset-Instance
     */
    public static ResetPasswordFragment newInstance(ZensanexHub hub) {
        // The hub goes into the arguments bundle, which the framework keeps when the fragment is
        // recreated, and onCreate reads it back from there.
        ResetPasswordFragment fragment = newInstance();
        Bundle args = new Bundle();
        args.putParcelable("hub", hub);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Read the hub from the arguments
     *
     * @param savedInstanceState - Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarOverlay(false);

        Bundle args = getArguments();

        if (args != null) {
            // With no arguments mHub stays null.
            mHub = (ZensanexHub) args.getParcelable("hub");
        }
    }

    /**
     * OnCreatView-method
     *
     * @param inflater           - LayoutInflater
     * @param container          - Container
     * @param savedInstanceState - Bundle
     * @return - fragmentView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.reset_password, container, false);

        initView();

        prepareActionBar(inflater);

        return fragmentView;
    }

    /**
     * Setting up the layout
     */
    private void initView() {
        email = (EditText) findViewById(R.id.resetPasswordEmail);
        submitButton = (Button) findViewById(R.id.resetPasswordSubmit);

        TextView infoView = (TextView) findViewById(R.id.infoTextView);
        infoView.setTypeface(Fonts.helveticaNeue);

        // Only afterTextChanged does any work, so the icons are updated after every edit.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable email) {

                // This parameter is the field's current text, not the EditText field of the same
                // name.
                checkEmail(email);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubmit();
            }
        });

        email.setTypeface(Fonts.helveticaNeue);

        submitButton.setTypeface(Fonts.helveticaNeue);
    }

    /**
     * Setup actionBar layout
     *
     * @param inflater - LayoutInflater
     */
    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View actionBarView = inflater.inflate(R.layout.reset_password_action_bar, null);

            // The custom bar layout must contain the title and back views; findViewById returning
            // null would fail on the next call.
            TextView title = (TextView) actionBarView.findViewById(R.id.title);
            title.setText(R.string.resetPassword_title);
            title.setTypeface(Fonts.helveticaNeueLight);

            ImageButton back = (ImageButton) actionBarView.findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationFragmentActivity navigationFragmentActivity = (NavigationFragmentActivity) getActivity();
                    // The screen is popped first; the keyboard is then hidden using the email
                    // field.
                    navigationFragmentActivity.popFragment();
                    hideKeyboard(email);
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Show the success or fail icon for the entered email
     *
     * @param email - entered text
     */
    private void checkEmail(Editable email) {
        boolean isCorrect = isCorrectEmail(email);

        // INVISIBLE keeps the icons' layout space. For empty text both icons are hidden, because
        // the fail icon also needs a non-empty entry.
        findViewById(R.id.icon_success).setVisibility(isCorrect ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.icon_fail).setVisibility(!isCorrect && email.length() != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Send password for request
     */
    private void onClickSubmit() {
        // The keyboard is hidden first so it does not cover the popup or the progress dialog.
        hideKeyboard(email);

        if (!isCorrectEmail(email.getText())) {
            // In this branch the email has already failed the check, so the first argument is
            // always false, and the fail title and default fail text are shown.
            showAlert(email.getText().length() > 0 && isCorrectEmail(email.getText()), null);
        } else {
            // Shown before the request and closed at the start of the callback, whatever the
            // result.
            showProgressDialog();

            ZensanexThreadManager.forgotPassword(email.getText().toString(), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    hideProgressDialog();
                    // Any result other than SUCCESS is treated as carrying ZensanexErrors.
                    switch (message) {
                        case SUCCESS:
                            // The success popup's button pops this screen.
                            showAlert(true, null);
                            break;
                        default:
                            showAlertDialog((ZensanexErrors) result);
                    }
                }
            });
        }
    }

    /**
     * Display Notification when an Error has occurred
     * or the application returns information
     *
     * @param isCorrect - Boolean
     * @param message   - String
     */
    private void showAlert(final boolean isCorrect, String message) {
        String title;

        if (isCorrect) {
            title = getString(R.string.popup_text_header_success);
        } else {
            title = getString(R.string.popup_text_header_fail);
        }

        // The body is the success text when isCorrect is true; otherwise it is the given message
        // when that is not empty, or the default fail text. Both callers pass null, so failure
        // popups always show the default text.
        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                title,
                isCorrect ? getString(R.string.popup_text_view_success) : (!Utils.isEmpty(message) ? message : getString(R.string.popup_text_view_fail)),
                getActivity(),
                new PopupAlertDialog.PopupAlertDialogListener() {

                    @Override
                    public void onListen(int button) {
                        // Only a success closes the screen; after a failure the user stays to
                        // correct the address.
                        if (isCorrect) {
                            NavigationFragmentActivity navigationFragmentActivity = (NavigationFragmentActivity) getActivity();
                            navigationFragmentActivity.popFragment();
                        }
                    }
                });
    }

    /**
     * @param email - Email-Address to check
     * @return - boolean
     */
    private boolean isCorrectEmail(Editable email) {
        // matches() requires the whole text to fit the pattern, not just part of it; Editable can
        // be passed because it is a CharSequence.
        return Utils.EMAIL.matcher(email).matches();
    }
}
