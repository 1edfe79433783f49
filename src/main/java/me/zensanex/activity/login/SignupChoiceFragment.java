/*
 * Welcome screen that offers email sign-up, sign-in, Facebook login, and links to the terms and
 * privacy pages. Each resume rebuilds the action bar and buttons, then loads the start-up forms
 * asynchronously to style the background from the welcome form, fading it in over the default
 * image only the first time. Facebook login runs through a UiLifecycleHelper, which receives this
 * fragment's create, resume, pause, destroy and activity-result calls. An opened session triggers
 * a Graph "me" request and a server login through ProfileController, which leads either to the
 * home screen when the profile has a hub or to the explore login screen otherwise.
 */
package me.zensanex.activity.login;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import me.zensanex.R;
import me.zensanex.activity.explore.ExploreLoginFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.profile.settings.PrivacyPolicyFragment;
import me.zensanex.activity.profile.settings.TermServiceFragment;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.forms.StartUpForm;
import me.zensanex.api.forms.StartUpForms;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.Config;
import me.zensanex.core.gcm.GCMHelper;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class SignupChoiceFragment extends BaseFragment {

	/**
	 * Used as the log tag for the Facebook dialog callbacks.
	 */
	public final static String TAG = SignupChoiceFragment.class.getSimpleName();
	/**
	 * Created in onCreate, and every lifecycle override below forwards to it, so it must exist
	 * before onResume runs.
	 */
	private UiLifecycleHelper uiLifecycleHelper;
	/**
	 * An instance field, so the fade plays once per fragment instance; later resumes only swap
	 * visibility.
	 */
	private boolean firstStart = true;

	/**
	 * Stores the hub under "hub" only when it is non-null; the no-argument newInstance sets no
	 * arguments at all.
	 */
	public static SignupChoiceFragment newInstance(ZensanexHub hub) {
		SignupChoiceFragment fragment = new SignupChoiceFragment();
		Bundle bundle = new Bundle();
		if (hub != null) {
			bundle.putParcelable("hub", hub);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	public static SignupChoiceFragment newInstance() {
		return new SignupChoiceFragment();
	}

	/**
	 * Shared by the lifecycle helper and by both session-opening paths, so every state change goes
	 * through onSessionStateChange.
	 */
	private Session.StatusCallback facebookSessionStatusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, exception);
		}
	};

	/**
	 * Share-dialog results are only logged at debug level.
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

		uiLifecycleHelper = new UiLifecycleHelper(getActivity(), facebookSessionStatusCallback);
		uiLifecycleHelper.onCreate(savedInstanceState);

		getArguments();
	}

	/**
	 * Fetches the forms and styles the background; nothing changes if the fetch fails, returns
	 * another type, or has no welcome form.
	 */
	public void getForm() {
		StartUpForms.getInstance(new IThreadCallback() {

			@Override
			public void onFinish(Object object, ZensanexResponseType resultCode) {
				if ((resultCode == ZensanexResponseType.SUCCESS) && (object instanceof StartUpForms)) {
					final StartUpForms form = (StartUpForms)object;
					if (form.getWelcomeForm() != null) {
						final StartUpForm startUpForm = form.getWelcomeForm();
						ProgressWebImageView backgroundImage = (ProgressWebImageView)findViewById(R.id.backgroundImage);
						ImageView backgroundDefaultImage = (ImageView)findViewById(R.id.backgroundDefaultImage);
						// An image URL wins over a color; with neither, only the reveal step below
						// runs.
						if ((startUpForm.getBackgroundImage() != null) && !Utils.isEmpty(startUpForm.getBackgroundImage().getUrl())) {
							backgroundImage.setUrl(startUpForm.getBackgroundImage().getUrl());
						} else if (!Utils.isEmpty(startUpForm.getBackgroundColor())) {
							backgroundImage.setBackgroundColor(Color.parseColor(startUpForm.getBackgroundColor()));
						}
						// Both animations last 1000 ms: the loaded image fades from alpha 0 to 1
						// while the default image fades from 1 to 0.
						if (firstStart) {
							Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
							Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
							fadeInAnimation.setDuration(1000);
							fadeOutAnimation.setDuration(1000);
							backgroundImage.startAnimation(fadeInAnimation);
							backgroundDefaultImage.startAnimation(fadeOutAnimation);
							firstStart = false;
						} else {
							backgroundImage.setVisibility(View.VISIBLE);
							backgroundDefaultImage.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Forwarding onResume keeps the helper's session tracking in step with this fragment.
		uiLifecycleHelper.onResume();
		ActionBar ab = getActivity().getActionBar();
		if (ab != null) {
			ab.show();
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			prepareActionBar(inflater);
		}

		// Buttons and links are wired before the forms request starts; the callback of getForm
		// only changes the background views.
		initView();
		getForm();
	}

	@Override
	public void onPause() {
		super.onPause();

		uiLifecycleHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		uiLifecycleHelper.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes every result to the helper, so the Facebook session and the share-dialog callback
		// see login and dialog results.
		uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.sign_up_choice_layout, container, false);
		return fragmentView;
	}

	private void initView() {
		TypedValue tv = new TypedValue();
		getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		Button emailButton = (Button)findViewById(R.id.signupEmailButton);

		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NavigationFragmentActivity activity = (NavigationFragmentActivity)getActivity();
				// Email sign-up, sign-in and both text links push new fragments, which assumes the
				// host is a NavigationFragmentActivity.
				activity.pushFragment(JoinFragment.newInstance());
			}
		});
		emailButton.setTypeface(Fonts.helveticaNeue);

		Button facebookButton = (Button)findViewById(R.id.signupFavebookButton);
		facebookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				performFacebookLogin();
			}
		});
		facebookButton.setTypeface(Fonts.helveticaNeue);

		TextView infoView = (TextView)findViewById(R.id.privacyTextView);
		infoView.setTypeface(Fonts.helveticaNeue);
		// Each resource string must occur in the view's text, because its first occurrence becomes
		// the clickable range.
		String text = infoView.getText().toString();
		SpannableString ss = new SpannableString(text);

		ClickableSpan termServiceSpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				NavigationFragmentActivity activity = (NavigationFragmentActivity)getActivity();
				activity.pushFragment(TermServiceFragment.newInstance());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Links draw in a fixed grey, in the medium face and without underline, in place
				// of the default link style.
				ds.setColor(Color.parseColor("#6C6C6C"));
				ds.setTypeface(Fonts.helveticaNeueMedium);
				ds.setUnderlineText(false);
			}
		};

		ClickableSpan policySpan = new ClickableSpan() {

			@Override
			public void onClick(View view) {
				NavigationFragmentActivity activity = (NavigationFragmentActivity)getActivity();
				activity.pushFragment(PrivacyPolicyFragment.newInstance());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#6C6C6C"));
				ds.setTypeface(Fonts.helveticaNeueMedium);
				ds.setUnderlineText(false);
			}
		};

		String privacyPolicy = getString(R.string.welcomeScreenPrivatePolicy);
		String termString = getString(R.string.welcomeScreenTermsService);

		ss.setSpan(termServiceSpan, text.indexOf(termString), text.indexOf(termString) + termString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(policySpan, text.indexOf(privacyPolicy), text.indexOf(privacyPolicy) + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoView.setText(ss);

		// A transparent highlight hides the press color, and LinkMovementMethod is what routes
		// taps to the spans.
		infoView.setHighlightColor(Color.TRANSPARENT);
		infoView.setMovementMethod(LinkMovementMethod.getInstance());

		Button loginButton = (Button)findViewById(R.id.loginButton);
		loginButton.setTypeface(Fonts.helveticaNeue);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NavigationFragmentActivity activity = (NavigationFragmentActivity)getActivity();
				activity.pushFragment(SignInFragment.newInstance());
			}
		});
	}

	/**
	 * Shows a custom title view in place of the home icon; skipped when the activity has no action
	 * bar.
	 */
	private void prepareActionBar(LayoutInflater inflater) {
		ActionBar ab = getActivity().getActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowCustomEnabled(true);

			View abView = inflater.inflate(R.layout.sign_up_choice_actionbar_layout, null);
			TextView title = (TextView)abView.findViewById(R.id.titleView);
			title.setTypeface(Fonts.helveticaNeueLight);
			title.setText(getString(R.string.welcome_title));

			ab.setCustomView(abView);
		}
	}

	/**
	 * Offline: show the no-connection window. No session, or one already opened or closed: open a
	 * fresh active session with login UI allowed and no explicit permission list. Otherwise the
	 * existing unopened session is opened for read with the five listed permissions.
	 */
	private void performFacebookLogin() {
		Session session = Session.getActiveSession();
		if (!Utils.isConnected(getActivity())) {
			showNoInternetConnectionWindow();
		} else if ((session == null) || session.isOpened() || session.isClosed()) {
			Session.openActiveSession(getActivity(), this, true, facebookSessionStatusCallback);
		} else {
			List<String> permissions = Arrays.asList("email", "user_hometown", "user_location", "user_friends", "user_birthday");
			session.openForRead(new Session.OpenRequest(getActivity()).setPermissions(permissions).setCallback(facebookSessionStatusCallback));
		}
	}

	/**
	 * Acts only while attached, and hides the progress dialog shown in onSessionStateChange before
	 * handling the result.
	 */
	private void performFacebookAnswer(ZensanexResponseType resultCode, ZensanexErrors error) {
		if (isAdded()) {
			hideProgressDialog();
			if (resultCode == ZensanexResponseType.SUCCESS) {
				ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
				// On success the profile's first hub is saved in Config and made current; a
				// missing or empty hub list sends the user to the explore login screen instead.
				if ((profile != null) && (profile.getHubList() != null) && (profile.getHubList().size() > 0)) {
					ZensanexHub hub = profile.getHubList().get(0);
					Config config = Config.getInstance();
					config.setHubId(hub.getId());
					config.update();
					ApplicationLoader.getInstance().updateHub(hub);
					// Push registration is attempted only when the profile enables notifications.
					if (ProfileController.sharedInstance().getProfile().isPushNotificationsEnabled()) {
						GCMHelper.getInstance().register();
					}

					// The local Facebook token is cleared once the server login has succeeded and
					// the user is moving on to the home screen.
					if (Session.getActiveSession() != null) {
						Session.getActiveSession().closeAndClearTokenInformation();
					}

					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(), HomeActivity.class);
						// CLEAR_TOP together with finish leaves this activity off the back stack
						// below the home screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						ZensanexThreadManager.getServerCelebritiesList(null);
						getActivity().finish();
					}
				} else {
					NavigationFragmentActivity activity = (NavigationFragmentActivity)getActivity();
					activity.pushFragment(ExploreLoginFragment.newInstance());
				}
			} else {
				String message = getString(R.string.serverlFailed);
				// A server error's own message replaces the generic text, except when its id is
				// 502, which keeps the generic text.
				if ((error != null) && (error.getId() != 502)) {
					message = error.getMessage();
				}

				// A no-connection result shows the offline window instead of an error popup.
				if (resultCode == ZensanexResponseType.NO_CONNECTION) {
					showNoInternetConnectionWindow();
				} else {
					PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.error_title), message, getActivity());
				}
			}
		}
	}

	private void onSessionStateChange(Session session, Exception exception) {
		// An authorization error shows a permission notice, a user cancellation is ignored, and
		// any other state acts only once the session is open.
		if (exception instanceof FacebookAuthorizationException) {
			PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.cancelled), getString(R.string.permission_not_granted), getActivity());
		} else if (!(exception instanceof FacebookOperationCanceledException)) {
			if (session.isOpened()) {
				// The progress dialog stays up until performFacebookAnswer hides it.
				showProgressDialog();
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							// The Graph user goes to the server login, and that callback's result
							// decides the next screen.
							ProfileController.sharedInstance().loginFacebook(user, new IThreadCallback() {

								@Override
								public void onFinish(Object object, ZensanexResponseType resultCode) {
									// A null result object never reaches performFacebookAnswer.
									// Any non-success result is expected to be a ZensanexErrors.
									if (object != null) {
										if (resultCode == ZensanexResponseType.SUCCESS) {
											performFacebookAnswer(resultCode, null);
										} else {
											performFacebookAnswer(resultCode, (ZensanexErrors)object);
										}
									}
								}
							});
						}
					}
				});

				// The single request runs asynchronously, so this method returns before the user
				// data arrives.
				Request.executeBatchAsync(request);
			}
		}
	}
}
