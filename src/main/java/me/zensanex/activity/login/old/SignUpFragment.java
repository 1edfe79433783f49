/*
 * Runs a sign-up form for a hub: it collects email, username, password and confirmation, marks
 * each field with a success or fail icon as the user types, and checks everything again on submit.
 * A valid submit shows a progress dialog and chains asynchronous calls: sign up, subscribe to the
 * hub, fetch the hub, then open the home activity and finish the host. The hub comes from the
 * fragment arguments read in onCreate, and the view fields are filled by initView during
 * onCreateView. Each failing step hides the dialog and shows an alert, but only while the fragment
 * is still attached.
 */
package me.zensanex.activity.login.old;

import android.app.ActionBar;
import android.content.Intent;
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

import java.util.regex.Pattern;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.DeviceUnique;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

@Deprecated
public class SignUpFragment extends BaseFragment {
	
	private static final String TAG = SignUpFragment.class.getSimpleName();
	
	/**
	 * Minimum lengths checked by isCorrectInput and formatted into the field hints.
	 */
	private static final int USERNAME_LENGTH = 5;
	private static final int PASSWORD_LENGTH = 8;
	
	private Button		submit;
	private EditText	email;
	private EditText	username;
	private EditText	password;
	private EditText	confirmPassword;
	/**
	 * Set only in onCreate from the "hub" argument. Both the submit click and
	 * performSignUpFinished read its id.
	 */
	private ZensanexHub	mHub;
	
	public static SignUpFragment newInstance() {
		return new SignUpFragment();
	}
	
	/**
	 * Stores the hub in the argument Bundle rather than a field, so the framework keeps it when it
	 * recreates the fragment.
	 */
	public static SignUpFragment newInstance(ZensanexHub hub) {
		SignUpFragment f = newInstance();
		Bundle args = new Bundle();
		args.putParcelable("hub", hub);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setActionBarOverlay(false);
		Bundle args = getArguments();
		if (args != null) {
			// This key must match the one written in newInstance(ZensanexHub). Without arguments,
			// mHub stays null.
			mHub = (ZensanexHub) args.getParcelable("hub");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must be inflated before initView, which looks up the form's views by id.
		fragmentView = inflater.inflate(R.layout.sign_up, container, false);
		initView();
		prepareActionBar(inflater);
		return fragmentView;
	}
	
	private void initView() {
		submit = (Button) findViewById(R.id.signUpSubmit);
		email = (EditText) findViewById(R.id.signUpEmail);
		username = (EditText) findViewById(R.id.signUpUserName);
		password = (EditText) findViewById(R.id.signUpPassword);
		confirmPassword = (EditText) findViewById(R.id.signUpPasswordConfirm);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The hub id is read at click time, so the fragment must have been created with
				// newInstance(ZensanexHub).
				onClickSignUp(mHub.getId());
			}
		});
		
		// Each watcher passes a fixed code to checkInput, which picks the field rule: 1 email, 2
		// username, 3 password, 4 confirmation. afterTextChanged fires on every edit, so the icons
		// follow each keystroke.
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkInput(s, 1);
			}
		});
		
		username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkInput(s, 2);
			}
		});
		
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput(s, 3);
			}
		});
		
		confirmPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput(s, 4);
			}
		});
		
		// The same hint resource is formatted with each field's minimum length: 5 for the username
		// and 8 for the password.
		username.setHint(String.format(getString(R.string.signup_password_hint), USERNAME_LENGTH));
		password.setHint(String.format(getString(R.string.signup_password_hint), PASSWORD_LENGTH));
		
		email.setTypeface(Fonts.helveticaNeue);
		username.setTypeface(Fonts.helveticaNeue);
		password.setTypeface(Fonts.helveticaNeue);
		confirmPassword.setTypeface(Fonts.helveticaNeue);
		submit.setTypeface(Fonts.helveticaNeue);
		
		TextView tv = (TextView) findViewById(R.id.emailCaption);
		TextView tvu = (TextView) findViewById(R.id.usernameCaption);
		TextView tvp = (TextView) findViewById(R.id.passwordCaption);
		TextView tvpa = (TextView) findViewById(R.id.passwordCaption2);
		
		tv.setTypeface(Fonts.helveticaNeue);
		tvu.setTypeface(Fonts.helveticaNeue);
		tvp.setTypeface(Fonts.helveticaNeue);
		tvpa.setTypeface(Fonts.helveticaNeue);
		
	}
	
	private void prepareActionBar(LayoutInflater inflater) {
		// With no action bar, neither the custom title nor the back button is installed.
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setBackgroundDrawable(null);
			View v = inflater.inflate(R.layout.sign_up_action_bar_layout, null);
			ImageButton backBtn = (ImageButton) v.findViewById(R.id.backButton);
			backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.hideKeyboard(getActivity());
					((NavigationFragmentActivity) getActivity()).popFragment();
				}
			});
			TextView titleView = (TextView)v.findViewById(R.id.titleView);
			titleView.setText(R.string.signup_title);
			titleView.setTypeface(Fonts.helveticaNeueLight);
			
			actionBar.setCustomView(v);
		}
	}
	
	/**
	 * For codes 1 to 3, the success icon shows only when the input is valid, and the fail icon
	 * only when it is invalid and not empty, so an empty field shows neither. Pairs of icons
	 * missing from the layout are skipped.
	 */
	private void checkInput(Editable s, int stateHandler) {
		boolean correct;
		
		switch (stateHandler) {
		case 1:
			correct = Utils.EMAIL.matcher(s).matches();
			if (findViewById(R.id.icon_success_signup1) != null && findViewById(R.id.icon_fail_signup1) != null) {
				findViewById(R.id.icon_success_signup1).setVisibility(correct ? View.VISIBLE : View.INVISIBLE);
				findViewById(R.id.icon_fail_signup1).setVisibility(correct || s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
			}
			return;
		case 2:
			correct = isCorrectInput(s, Utils.USERNAME, USERNAME_LENGTH);
			if (findViewById(R.id.icon_success_signup2) != null && findViewById(R.id.icon_fail_signup2) != null) {
				findViewById(R.id.icon_success_signup2).setVisibility(correct ? View.VISIBLE : View.INVISIBLE);
				findViewById(R.id.icon_fail_signup2).setVisibility(correct || s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
			}
			return;
		case 3:
			correct = isCorrectInput(s, Utils.PASSWORD, PASSWORD_LENGTH);
			if (findViewById(R.id.icon_success_signup3) != null && findViewById(R.id.icon_fail_signup3) != null) {
				findViewById(R.id.icon_success_signup3).setVisibility(correct ? View.VISIBLE : View.INVISIBLE);
				findViewById(R.id.icon_fail_signup3).setVisibility(correct || s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
			}
			return;
			default:
				// Confirmation is judged by the password field's own validity plus exact equality.
				// For example, "abc" in both fields is equal but shorter than 8, so the fail icon
				// shows. Unlike the other cases, an empty confirmation also shows the fail icon.
				// Only edits to the confirmation field rerun this check.
				correct = isCorrectInput(password.getText(), Utils.PASSWORD, PASSWORD_LENGTH) && password.getText().toString().equals(confirmPassword.getText().toString());
				if (findViewById(R.id.icon_success_signup4) != null && findViewById(R.id.icon_fail_signup4) != null) {
					findViewById(R.id.icon_success_signup4).setVisibility(correct ? View.VISIBLE : View.INVISIBLE);
					findViewById(R.id.icon_fail_signup4).setVisibility(correct ? View.INVISIBLE : View.VISIBLE);
				}
				return;
		}
	}
	
	private boolean isCorrectInput(Editable s, Pattern pattern, int len) {
		// Length is checked before the pattern and both must hold. For example, the username
		// "abcd" has 4 characters, fewer than 5, so it fails whatever the pattern says.
		return s.length() >= len && pattern.matcher(s).matches();
	}
	
	private void onClickSignUp(final String hubId) {
		// The checks run in a fixed order: connectivity, empty fields, email, username, password,
		// then equality. The first failure shows its alert and returns, so at most one message
		// appears per click.
		Utils.hideKeyboard(getActivity());
		// Check network availability
		if (!Utils.isConnected(getActivity())) {
			showNoInternetConnectionPopup();
			return;
		}
		if (email.getText().length() == 0 || username.getText().length() == 0 || password.getText().length() == 0 || confirmPassword.getText().length() == 0) {
			showAlert(getString(R.string.signUp_input_is_not_complete));
			return;
		}
		if (!Utils.EMAIL.matcher(email.getText()).matches()) {
			showAlert(getString(R.string.signUp_email_wrong));
			return;
		}
		if (!isCorrectInput(username.getText(), Utils.USERNAME, USERNAME_LENGTH)) {
			showAlert(getString(R.string.login_user_wrong));
			return;
		}
		if (!isCorrectInput(password.getText(), Utils.PASSWORD, PASSWORD_LENGTH)) {
			showAlert(getString(R.string.login_pass_wrong));
			return;
		}
		if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
			showAlert(getString(R.string.signup_passwords_not_equal));
			return;
		}
		
		
		// The dialog is shown only after every check passes. Each later failure path hides it
		// again.
		showProgressDialog();
		
		final String uniqueDevice =
				DeviceUnique.getId(getActivity());

		// Asynchronous call. Its result and response type are passed straight to onSignUpFinished
		// together with the same hubId.
		ZensanexThreadManager.signUp(email.getText(),
				username.getText(), password.getText(), hubId, uniqueDevice,
				new IThreadCallback() {
			
			@Override
			public void onFinish(Object result,
					ZensanexResponseType message) {
				onSignUpFinished(hubId, result,
						message);
			}
		});
	}
	
	private void onSignUpFinished(final String hubId, Object result, ZensanexResponseType message) {
		// Only SUCCESS goes on to subscribe to the hub. Every other response type takes the
		// default branch.
		switch (message) {
		case SUCCESS:
			ProfileController.sharedInstance().loadUserProfileCached();
			MixpanelTracker.track(MixPanelAction.SignIn.toString());
			ZensanexThreadHub.subscribeHub(hubId, new IThreadCallback() {
				
				@Override
				public void onFinish(Object result, ZensanexResponseType message) {
					if (message == ZensanexResponseType.SUCCESS) {
						performSignUpFinished();
					} else {
						hideProgressDialog();
						// The dialog is hidden first, but alerts need resources, so they are
						// skipped once the fragment is detached.
						if (!isAdded()) {
							return;
						}
						ZensanexErrors error = (ZensanexErrors) result;
						if (error == null) {
							showAlert(getString(R.string.serverlFailed));
							return;
						}
						// A "hub not found" server message is swapped for the hub-inactive error
						// built from resources. Any other error is shown as returned.
						showAlertDialog( getResources().getString(R.string.hubNotFound).equals(error.getMessage()) ? ZensanexErrors.parseErrorString(getResources().getString(R.string.hubInactive)) : error);
					}
				}
			});
			break;
		default:
			hideProgressDialog();
			if (isAdded()) {
				String error = getString(R.string.serverlFailed);
				ZensanexErrors errorObj = (ZensanexErrors) result;
				// A null error or id 502 keeps the generic server-failure text. Otherwise the
				// server's own message is shown.
				if (errorObj != null && errorObj.getId() != 502) {
					error = errorObj.getMessage();
				}
				showAlert(error);
			}
			break;
		}
	}
	
	private void performSignUpFinished() {
		// Fetches the hub again by id. Only a SUCCESS whose result really is a ZensanexHub leads
		// to the home screen.
		ZensanexThreadManager.getZensanexHub(mHub.getId(),
				new IThreadCallback() {
					@Override
					public void onFinish(
							Object result,
							ZensanexResponseType type) {
						if (type == ZensanexResponseType.SUCCESS && result instanceof ZensanexHub) {
							showHomeActivity((ZensanexHub) result);
						} else {
							hideProgressDialog();
							if (isAdded()) {
								showAlert(getString(R.string.serverlFailed));
							}
						}
					}
				});
	}
	
	private void showHomeActivity(ZensanexHub zensanexHub) {
		hideProgressDialog();
		// The fetched hub is stored in the application before HomeActivity starts. CLEAR_TOP
		// removes activities above an existing HomeActivity, and finishing the host keeps the
		// sign-up screen off the back stack.
		ApplicationLoader.getInstance().updateHub(zensanexHub);
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		ZensanexThreadManager
		.getServerCelebritiesList(null);
		getActivity().finish();
	}
	
	private void showAlert(final String message) {
		// When Utils.isEmpty reports the message empty, the generic unknown-error text is shown
		// instead.
		PopupAlertDialogBuilder.show(
				PopupAlertDialog.WARNING_DIALOG_TYPE,
				getString(R.string.error_title),
				Utils.isEmpty(message) ? getString(R.string.unknown_error)
						: message, getActivity());
	}
}
