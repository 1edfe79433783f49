/*
 * Runs the sign-in screen, with a username and password login and a Facebook login that both end
 * in the same routing step. onCreate builds a UiLifecycleHelper around the session callback and
 * reads the launch flags, and every later lifecycle callback is forwarded to that helper.
 * onCreateView inflates the layout and installs the custom action bar. onResume then calls
 * initView, which binds the views, wires live validation and click handlers, and loads the welcome
 * background. Password login goes from onClickLogin through isValidateInput to
 * ProfileController.login. Facebook login goes from performFacebookLogin through the session
 * callback, a Me request and ProfileController.loginFacebook. Both call onLoginFinished, which
 * stores the first hub and opens HomeActivity, or shows the explore screen when the profile has no
 * hubs.
 */
package me.zensanex.activity.login;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import me.zensanex.R;
import me.zensanex.activity.explore.ExploreLoginFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.forms.StartUpForm;
import me.zensanex.api.forms.StartUpForms;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.Config;
import me.zensanex.core.gcm.GCMHelper;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * The host activity is cast to NavigationFragmentActivity for the back button, sign-up, reset
 * password, the explore screen and the support page, so any other host would throw
 * ClassCastException on those paths.
 */
public class SignInFragment extends BaseFragment {

    private static final String TAG = SignInFragment.class.getSimpleName();

    /**
     * These view fields are assigned in initView, which runs on every onResume. Until the first
     * resume they are null, which is why the layout listener checks scrollContainer first.
     */
    private ScrollView scrollContainer;
    private EditText username;
    private EditText password;
    private Button facebookButton;
    private Button loginButton;
    private TextView forgotPasswordTextView;
    private TextView signupTextView;
    private ProgressWebImageView backgroundImage;

    /**
     * Minimum lengths passed to isCorrectInput along with the patterns. For example, a 4-character
     * username fails on length alone, before the pattern is consulted.
     */
    private static final int USERNAME_LENGTH = 5;
    private static final int PASSWORD_LENGTH = 8;

    /**
     * Created in onCreate, because it needs the activity and the session callback. Every lifecycle
     * override below forwards to it.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Holds the result of the last Me request, which can be null when that request returns no
     * user.
     */
    private GraphUser graphUser;

    /**
     * Field defaults apply whenever the arguments bundle lacks the matching key. With no
     * arguments, the back button and the restore-password and sign-up controls are all shown.
     */
    private boolean needBackButton = true;
    private boolean needRestorePasswordButtons = true;
    private boolean firstStart = true;

    /**
     * No arguments bundle is set, so every flag keeps its field default.
     */
    public static final SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();

        return fragment;
    }

    /**
     * Passes needBackButton as false, so this variant hides the back button.
     */
    public static final SignInFragment newInstance(ZensanexHub hub) {
        return newInstance(hub, false, false);
    }

    public static final SignInFragment newInstance(ZensanexHub hub, boolean needBackButton) {
        return newInstance(hub, needBackButton, false);
    }

    /**
     * The bundle gets only the hub and needBackButton. The needRestorePassword key is absent, so
     * the restore and sign-up controls stay visible by default.
     */
    public static final SignInFragment newInstance(ZensanexHub hub, boolean needBackButton, boolean needHubName) {

        SignInFragment fragment = new SignInFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("hub", hub);
        bundle.putBoolean("needBackButton", needBackButton);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The bundle gets only the hub and needRestorePassword. With no needBackButton key, the back
     * button keeps its default of visible.
     */
    public static SignInFragment newInstance(ZensanexHub hub, boolean needBackButton, boolean needHubName, boolean needRestorePasswordButtons) {
        SignInFragment fragment = new SignInFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("hub", hub);
        bundle.putBoolean("needRestorePassword", needRestorePasswordButtons);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Routes every session state change into onSessionStateChange. This covers changes reported by
     * the UiLifecycleHelper and by the open calls in performFacebookLogin. The SessionState
     * argument is not used; only the session and the exception decide the outcome.
     */
    private Session.StatusCallback facebookSessionStatusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, exception);
        }
    };

    /**
     * An authorization exception shows a permission popup, and a user cancel returns silently. Any
     * other case goes on to a user request only when the session is open, so a closed or
     * still-opening session does nothing here.
     */
    private void onSessionStateChange(Session session, Exception exception) {
        if (exception instanceof FacebookAuthorizationException) {
            String errorDescription = getString(R.string.permission_not_granted);
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.cancelled), errorDescription, getActivity());
            return;
        } else if (exception instanceof FacebookOperationCanceledException) {
            return;
        }

        if (session.isOpened()) {
            // Request user data and log in with it
            showProgressDialog();

            // The Me request fetches the signed-in Facebook user. A null user hides the progress
            // dialog and shows an untitled alert with a null message instead of calling the
            // server.
            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    graphUser = user;
                    if (user != null) {
                        ProfileController.sharedInstance().loginFacebook(graphUser, new IThreadCallback() {
                            @Override
                            public void onFinish(Object value, ZensanexResponseType responseType) {

                                // Only a ZensanexErrors value counts as failure. Any other value,
                                // including null, is treated as a successful server login.
                                if (value != null && value instanceof ZensanexErrors) {
                                    hideProgressDialog();
                                    showAlertDialog((ZensanexErrors) value);
                                } else {
                                    // The Facebook token is cleared once the server login
                                    // succeeds. That leaves the active session closed, so the next
                                    // button tap takes the openActiveSession branch in
                                    // performFacebookLogin.
                                    Session session = Session.getActiveSession();
                                    session.closeAndClearTokenInformation();
                                    hideProgressDialog();
                                    onLoginFinished();
                                }

                            }
                        });
                    } else {
                        hideProgressDialog();
                        showAlertDialogWithoutTitle(null);
                    }
                }
            });
            // The request runs asynchronously, and its callback arrives later, after this method
            // has returned.
            Request.executeBatchAsync(request);
        }
    }

    /**
     * Receives results of Facebook dialogs through uiHelper.onActivityResult and only logs them.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Logger.d(TAG, String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Logger.d(TAG, "onComplete");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(getActivity(), facebookSessionStatusCallback);
        // The helper is handed the saved state here so that session state saved in
        // onSaveInstanceState can be restored.
        uiHelper.onCreate(savedInstanceState);

        // Each flag is read only when its key is present. This keeps the field default for factory
        // variants that never put that key.
        if (getArguments() != null && getArguments().containsKey("needRestorePassword")) {
            needRestorePasswordButtons = getArguments().getBoolean("needRestorePassword");
        }
        if (getArguments() != null && getArguments().containsKey("needBackButton")) {
            needBackButton = getArguments().getBoolean("needBackButton");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without being attached to the container, as fragments require,
        // because the framework attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.login_layout, container, false);

        // This listener fires on every layout pass, not only the first. Each pass scrolls so that
        // the Facebook button sits 5 dp below the top of the visible area. Passes before initView
        // has run are skipped by the null check.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollContainer != null) {
                    scrollContainer.smoothScrollTo(0, (int) facebookButton.getY() - ScreenUtils.dp(5));
                }
            }
        });

        prepareActionBar(inflater);

        return fragmentView;
    }

    /**
     * Hides the home and up affordances and replaces the title area with a custom layout. That
     * layout's back button is shown only when needBackButton is set.
     */
    public void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);

            // The view is inflated with a null parent because setCustomView attaches it to the
            // action bar.
            View titleLayout = inflater.inflate(R.layout.login_action_bar_layout, null);
            ImageButton backButton = (ImageButton) titleLayout.findViewById(R.id.backButton);
            if (needBackButton) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is null-checked because a click can arrive after the
                        // fragment is detached. The keyboard is hidden before leaving.
                        // HomeActivity uses its own back handling, and any other host pops this
                        // fragment off its stack.
                        NavigationFragmentActivity activity = (NavigationFragmentActivity) getActivity();

                        if (activity != null) {
                            Utils.hideKeyboard(getActivity());

                            if (activity instanceof HomeActivity) {
                                activity.onBackPressed();
                            } else {
                                activity.popFragment();
                            }
                        }
                    }
                });
            } else {
                backButton.setVisibility(View.GONE);
            }

            TextView titleView = (TextView) titleLayout.findViewById(R.id.titleView);
            titleView.setTypeface(Fonts.helveticaNeueLight);
            titleView.setText(R.string.welcome_title);

            actionBar.setCustomView(titleLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding onResume lets the helper deliver pending session changes to the callback.
        // initView then runs on every resume, so the listeners and the startup form request are
        // set up again each time.
        uiHelper.onResume();
        AppEventsLogger.activateApp(getActivity());

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the Facebook session state so that uiHelper.onCreate can restore it on recreation.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login activity returns its result here. The helper applies it to the
        // session, which then fires facebookSessionStatusCallback.
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    private void initView() {
        // Gives the content at least the screen height minus the action bar height. For example,
        // 1920 − 168 = 1752 px, so the content fills the visible area and the scroll offset in
        // onCreateView has room.
        fragmentView.findViewById(R.id.contentContainer).setMinimumHeight(ScreenUtils.getScreenHeight() - ScreenUtils.getActionBarHeight(getActivity()));

        scrollContainer = (ScrollView) findViewById(R.id.scrollContainer);
        scrollContainer.setSmoothScrollingEnabled(true);

        facebookButton = (Button) findViewById(R.id.logInFacebookButton);
        username = (EditText) findViewById(R.id.logInUserName);
        password = (EditText) findViewById(R.id.logInPassword);
        loginButton = (Button) findViewById(R.id.loginButton);
        forgotPasswordTextView = (TextView) findViewById(R.id.forgotPassword);
        signupTextView = (TextView) findViewById(R.id.signupButton);
        backgroundImage = (ProgressWebImageView) findViewById(R.id.backgroundImage);
        // Stops the image from reloading on resize after a successful load. This callback is
        // replaced on the same view if a welcome form arrives below.
        backgroundImage.setLoadingCallback(new IThreadCallback() {
            @Override
            public void onFinish(Object value, ZensanexResponseType responseType) {
                if (responseType == ZensanexResponseType.SUCCESS) {
                    backgroundImage.setReloadOnResize(false);
                }
            }
        });

        // Revalidates after every edit. The flag true selects the username pattern, the username
        // length and the first icon pair.
        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput(s, true);
            }
        });
        // The same live check for the password field, with false selecting the password pattern,
        // the password length and the second icon pair.
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput(s, false);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performFacebookLogin();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLogin();
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetPassword();
            }
        });

        signupTextView = (TextView) findViewById(R.id.signupButton);
        signupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationFragmentActivity activity = (NavigationFragmentActivity) getActivity();
                // Sign-up is shown as a new fragment pushed onto the host activity's stack.
                activity.pushFragment(JoinFragment.newInstance());
            }
        });

        username.setTypeface(Fonts.helveticaNeue);
        password.setTypeface(Fonts.helveticaNeue);
        loginButton.setTypeface(Fonts.helveticaNeue);
        facebookButton.setTypeface(Fonts.helveticaNeue);
        forgotPasswordTextView.setTypeface(Fonts.helveticaNeue);
        signupTextView.setTypeface(Fonts.helveticaNeue);

        // Loads the startup forms and applies the welcome form's background. A non-empty image URL
        // takes priority over a background colour. With neither set, the default image stays.
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        StartUpForms.getInstance(new IThreadCallback() {
            @Override
            public void onFinish(Object value, ZensanexResponseType responseType) {
                if (responseType == ZensanexResponseType.SUCCESS) {
                    if (value instanceof StartUpForms) {
                        StartUpForms startUpForms = (StartUpForms) value;
                        if (startUpForms.getWelcomeForm() != null) {
                            StartUpForm welcomeForm = startUpForms.getWelcomeForm();
                            final ProgressWebImageView backgroundImageView = (ProgressWebImageView) findViewById(R.id.backgroundImage);
                            backgroundImageView.setReloadOnResize(false);
                            final ImageView defaultImageView = (ImageView) findViewById(R.id.backgroundDefaultImage);

                            // Once the web image loads, it fades in over 1000 ms while the default
                            // image fades out over the same time.
                            backgroundImageView.setLoadingCallback(new IThreadCallback() {
                                @Override
                                public void onFinish(Object value, ZensanexResponseType responseType) {
                                    if (responseType == ZensanexResponseType.SUCCESS) {
                                        Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

                                        fadeInAnimation.setDuration(1000);
                                        fadeOutAnimation.setDuration(1000);

                                        backgroundImageView.startAnimation(fadeInAnimation);
                                        defaultImageView.startAnimation(fadeOutAnimation);
                                    }
                                }
                            });

                            if (welcomeForm.getBackgroundImage() != null && !Utils.isEmpty(welcomeForm.getBackgroundImage().getUrl())) {
                                backgroundImageView.setUrl(welcomeForm.getBackgroundImage().getUrl());
                            } else if (!Utils.isEmpty(welcomeForm.getBackgroundColor())) {
                                // A plain colour replaces the default image outright, with no
                                // fade.
                                defaultImageView.setVisibility(View.GONE);
                                backgroundImageView.setBackgroundColor(Color.parseColor(welcomeForm.getBackgroundColor()));
                            }
                        }
                    }
                }
            }
        });

        // When the caller asked for no restore-password buttons, the forgot-password link, the
        // sign-up link and their bottom panel are all hidden.
        if (!needRestorePasswordButtons) {
            forgotPasswordTextView.setVisibility(View.GONE);
            signupTextView.setVisibility(View.GONE);
            findViewById(R.id.bottomPanel).setVisibility(View.GONE);
        }
    }

    private void showResetPassword() {
        NavigationFragmentActivity activity = (NavigationFragmentActivity) getActivity();

        activity.pushFragment(ResetPasswordFragment.newInstance());
    }

    /**
     * Updates one field's pair of status icons. The success icon shows only for valid input. The
     * fail icon shows only for input that is invalid and non-empty, so an empty field shows
     * neither. For example, the username "abc" fails the 5-character minimum and shows the fail
     * icon.
     */
    private void checkInput(Editable s, boolean isLogin) {
        boolean isCorrect = false;

        if (isLogin) {
            isCorrect = isCorrectInput(s, me.zensanex.core.utils.Utils.USERNAME, USERNAME_LENGTH);
        } else {
            isCorrect = isCorrectInput(s, me.zensanex.core.utils.Utils.PASSWORD, PASSWORD_LENGTH);
        }

        View iconSuccess = null;
        View iconFail = null;

        if (isLogin) {
            iconSuccess = findViewById(R.id.icon_success_login1);
            iconFail = findViewById(R.id.icon_fail_login1);
        } else {
            iconSuccess = findViewById(R.id.icon_success_login2);
            iconFail = findViewById(R.id.icon_fail_login2);
        }

        if (iconSuccess != null) {
            iconSuccess.setVisibility(isCorrect ? View.VISIBLE : View.INVISIBLE);
        }

        if (iconFail != null) {
            iconFail.setVisibility(isCorrect || s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private boolean isCorrectInput(Editable s, Pattern pattern, int length) {
        // The length check runs first, and matcher.matches requires the whole text to fit the
        // pattern, not just a part of it. A 7-character password fails before the pattern is
        // tried.
        return s.length() >= length && pattern.matcher(s).matches();
    }

    /**
     * Checks the fields in a fixed order: empty username, empty password, both fields invalid,
     * username invalid, password invalid. Only the first failing check shows its alert. True is
     * returned only when every check passes.
     */
    private boolean isValidateInput() {
        boolean validate = false;

        if (username.getText().toString().isEmpty()) {
            showAlertDialogWithoutTitle(getString(R.string.login_user_empty));
        } else if (password.getText().toString().isEmpty()) {
            showAlertDialogWithoutTitle(getString(R.string.login_pass_empty));
        } else if (!isCorrectInput(username.getText(), me.zensanex.core.utils.Utils.USERNAME, USERNAME_LENGTH)
                && !isCorrectInput(password.getText(), me.zensanex.core.utils.Utils.PASSWORD, PASSWORD_LENGTH)) {
            showAlertDialogWithoutTitle(getString(R.string.login_user_wrong) + "\n" + getString(R.string.login_pass_wrong));
        } else if (!isCorrectInput(username.getText(), me.zensanex.core.utils.Utils.USERNAME, USERNAME_LENGTH)) {
            showAlertDialogWithoutTitle(getString(R.string.login_user_wrong));
        } else if (!isCorrectInput(password.getText(), me.zensanex.core.utils.Utils.PASSWORD, PASSWORD_LENGTH)) {
            showAlertDialogWithoutTitle(getString(R.string.login_pass_wrong));
        } else {
            validate = true;
        }

        return validate;
    }

    private void onClickLogin() {
        // Hides the keyboard for both fields before any popup or progress dialog appears.
        hideKeyboard(username);
        hideKeyboard(password);

        if (!me.zensanex.core.utils.Utils.isConnected(getActivity())) {
            showNoInternetConnectionPopup();
        } else {

            if (isValidateInput()) {
                showProgressDialog();

                // The Editable contents are passed directly. The progress dialog shown above is
                // hidden first thing in the callback, whatever the outcome.
                ProfileController.sharedInstance().login(username.getText(), password.getText(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object value, ZensanexResponseType responseType) {
                        hideProgressDialog();

                        // On failure the value is cast to ZensanexErrors, and a null value shows
                        // nothing. An error with id 2 goes to showBannedDialog; any other error
                        // shows its message only.
                        if (responseType == ZensanexResponseType.SUCCESS) {
                            onLoginFinished();
                        } else {
                            ZensanexErrors error = (ZensanexErrors) value;

                            if (error != null) {
                                if (error.getId() == ZensanexErrors.ERROR_BANNED) {
                                    showBannedDialog(error);
                                } else {
                                    showAlertDialogWithoutTitle(error.getMessage());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the first hub in the profile's list, so a list of three hubs selects the one at index
     * 0. Its id is written to Config, which update persists, and the hub is passed to
     * ApplicationLoader. Push registration happens only when the profile has notifications
     * enabled. Any Facebook session is cleared.
     */
    private void onLoginFinished() {
        ZensanexUserProfile userProfile = ProfileController.sharedInstance().getProfile();

        if (userProfile != null && userProfile.getHubList() != null && userProfile.getHubList().size() > 0) {
            ZensanexHub hub = userProfile.getHubList().get(0);

            Config config = Config.getInstance();
            config.setHubId(hub.getId());
            config.update();

            if (ProfileController.sharedInstance().getProfile().isPushNotificationsEnabled()) {
                GCMHelper.getInstance().register();
            }

            ApplicationLoader.getInstance().updateHub(hub);

            if (Session.getActiveSession() != null) {
                Session.getActiveSession().closeAndClearTokenInformation();
            }

            // When the fragment is detached, no navigation happens, but the hub has already been
            // stored. Otherwise the current activity is finished and HomeActivity is started, and
            // the celebrities list fetch is started with no callback.
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().finish();
                startActivity(intent);

                ZensanexThreadManager.getServerCelebritiesList(null);
            }
        } else {
            // A null profile or an empty or null hub list lands here and shows the explore screen
            // instead of home.
            NavigationFragmentActivity activity = (NavigationFragmentActivity) getActivity();
            if (activity != null) {
                activity.pushFragment(ExploreLoginFragment.newInstance());
            }
        }

    }

    /**
     * Checks connectivity first. An existing session that is neither opened nor closed is opened
     * for read with the five listed permissions. A null, opened or closed session goes through
     * openActiveSession with the login UI allowed. Passing this fragment there routes the login
     * result to onActivityResult.
     */
    private void performFacebookLogin() {
        Session session = Session.getActiveSession();

        if (!me.zensanex.core.utils.Utils.isConnected(getActivity())) {
            showNoInternetConnectionPopup();
        } else {
            if (session != null && !session.isOpened() && !session.isClosed()) {
                List<String> permissions = Arrays.asList("email", "user_hometown", "user_location", "user_friends",
                        "user_birthday");
                session.openForRead(new Session.OpenRequest(getActivity())
                        .setPermissions(permissions)
                        .setCallback(facebookSessionStatusCallback));
            } else {
                Session.openActiveSession(getActivity(), this, true, facebookSessionStatusCallback);
            }
        }
    }

    /**
     * Does nothing unless the fragment is visible. Otherwise it shows an error dialog that has a
     * support option. The message is the error's own message unless Utils.isEmpty reports the
     * error as empty, in which case the generic unknown-error text is used.
     */
    public void showBannedDialog(ZensanexErrors errors) {
        if (isVisible()) {
            PopupAlertDialogBuilder.show(PopupAlertDialog.OK_SUPPORT_DIALOG_TYPE, getString(R.string.error_title), !Utils.isEmpty(errors) ? errors.getMessage() : getString(R.string.unknown_error), getActivity(), new PopupAlertDialog.PopupAlertDialogListener() {
                @Override
                public void onListen(int code) {
                    // Only the SUPPORT code acts, pushing a web page titled with the support
                    // string. Every other code closes the dialog with no further action.
                    switch (code) {
                        case PopupAlertDialog.SUPPORT:
                            NavigationFragmentActivity activity = ((NavigationFragmentActivity) getActivity());
                            activity.pushFragment(WebFragment.newInstance(getString(R.string.support), "https://app.example/support.php"));
                            break;
                        default:
                            break;
                    }
                }
            }, null);
        }
    }
}
