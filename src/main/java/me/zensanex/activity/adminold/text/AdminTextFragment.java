/*
 * Collects a text description and an optional location, then submits them as a one-post stream to
 * the current hub on a background thread. onCreate starts location detection, and its callback
 * fills the location field. onResume caches the user profile that post() later reads. onCreateView
 * builds the form and action bar. Each edit to the description runs the validation listener, which
 * shows or hides the post button. Tapping that button calls post(), so onResume and
 * prepareActionBar must both have run first.
 */
package me.zensanex.activity.adminold.text;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.adminold.ValidatePostListener;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.MyLocation;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Admin Text Fragment is responsible for submitting a text message posted by the user.
 * <p/>
 * The post goes to the hub stream; for celebrities the notifyUsers flag is set.
 */
public class AdminTextFragment extends BaseFragment {
	public static final String TAG = AdminTextFragment.class.getSimpleName();

	/**
	 * Assigned only in prepareActionBar when the activity has an action bar; the validation
	 * listener dereferences it on every description edit.
	 */
	private TextView postBtn;
	private EditText description;
	private MyLocation loc;
	private EditText location;
	private ZensanexUserProfile userProfile;

	/* Listener to capture any checks that require validation */
	private ValidatePostListener validatePostListener = new ValidatePostListener() {
		@Override
		public void onValidateCheck() {
			// Deleting the last character of the description hides the button again, so an empty
			// post cannot be submitted from the action bar.
			postBtn.setVisibility(isValidatePost() ? View.VISIBLE : View.GONE);
		}
	};

	/* Textwatcher listener to capture the userinputs */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so the button's visibility tracks the description text
			// keystroke by keystroke.
			validatePostListener.onValidateCheck();
		}
	};

	/* Listener to capture the location detection */
	private MyLocation.MyLocationListener myLocationListener = new MyLocation.MyLocationListener() {
		@Override
		public void onDetect(String location, double latitude,
				double longitude) {
			// Replaces anything the user already typed in the location field with the detected
			// text.
			AdminTextFragment.this.location.setText(location);
		}
	};

	public static AdminTextFragment newInstance() {
		AdminTextFragment textFragment = new AdminTextFragment();
		return textFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarOverlay(false);

		loc = new MyLocation(getActivity());
		// The listener is attached right after construction, so the location field is filled
		// whenever MyLocation reports a detection.
		loc.setMyLocationListener(myLocationListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		/* Pan the window while this fragment is visible */
		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		// Read again on each resume, so the celebrity flag used by post() comes from the profile
		// held at the most recent resume.
		userProfile = ProfileController.sharedInstance().getProfile();
	}

	@Override
	public void onPause() {
		super.onPause();

		/* Undo the adjustpan and restore the resize mode */
		if (getActivity() != null) {
			// Each setSoftInputMode call replaces the whole soft-input mode, so the window ends up
			// in adjust-resize after the second call.
			getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
			getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			// No views are built here, so description, location and postBtn stay null.
			return null;
		} else {
			fragmentView = initView(inflater, container);

			// Must follow initView, because the back and post handlers use the description field
			// for hideKeyboard.
			prepareActionBar(inflater);

			return fragmentView;
		}
	}

	/**
	 * Initialises the view of the fragment
	 */
	private View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.admin_text_layout, container,
				false);
		description = (EditText) view.findViewById(R.id.postDescription);
		description.addTextChangedListener(textWatcher);

		description.setTypeface(Fonts.helveticaNeue);

		location = (EditText) view.findViewById(R.id.location);
		location.setTypeface(Fonts.helveticaNeue);

		return view;
	}

	/**
	 * Prepares the action bar for the activity.
	 */
	private void prepareActionBar(LayoutInflater inflater) {
		ActionBar actionBar = getActivity().getActionBar();
		// Without an action bar, neither the post button nor the back button is created.
		if (actionBar != null) {
			View customView = inflater.inflate(R.layout.admin_action_bar_post,
					null);

			customView.setBackgroundDrawable(Colors.getDiagonalGradient(
					Colors.RGB_to_ARGB(Colors.getColor(), 229),
					Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

			ImageView backButton = (ImageView) customView
					.findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before the fragment is popped, while the description
					// field is still on screen.
					hideKeyboard(description);
					popFragment();
				}
			});

			TextView title = (TextView) customView.findViewById(R.id.title);
			title.setTypeface(Fonts.helveticaNeueLight);
			title.setText(getString(R.string.admin_text));

			postBtn = (TextView) customView.findViewById(R.id.next);
			postBtn.setTypeface(Fonts.helveticaNeueLight);
			postBtn.setText(getString(R.string.admin_post));
			postBtn.setVisibility(View.GONE);
			postBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard(description);

					post();
				}
			});

			actionBar.setCustomView(customView);
		}
	}

	/**
	 * Checks for valid input as specified by the form. Currently validated only
	 * allowed for the text field
	 * 
	 * @return Returns a boolean describing the validity
	 */
	private boolean isValidatePost() {
		// The text is not trimmed, so a description of only spaces counts as valid.
		return !description.getEditableText().toString().isEmpty();
	}

	/**
	 * Posts the text to the hub stream
	 */
	private void post() {
		showProgressDialog();

		ZensanexStream stream = new ZensanexStream();

		List<ZensanexStreamPost> posts = new ArrayList<ZensanexStreamPost>();

		ZensanexStreamPost post = new ZensanexStreamPost();

		ZensanexPost info = new ZensanexPost();
		info.setType("text");
		info.setDescription(description.getEditableText().toString());
		// An untouched location field sends an empty string rather than no location.
		info.setLocation(location.getEditableText().toString());
		info.setPremium(false);
		// Fails if onResume has not yet set userProfile.
		info.setNotifyUsers(userProfile.isCelebrity());

		post.setInfo(info);

		posts.add(post);

		stream.setPosts(posts);

		// The stream holds exactly one post, sent to the hub held by ApplicationLoader; the
		// callback runs when the backend call finishes.
		ZensanexThreadManager.createBackEndPosts(ApplicationLoader.getInstance()
				.getHub().getId(), stream, new IThreadCallback() {
			@Override
			public void onFinish(Object result, ZensanexResponseType message) {
				// Only a SUCCESS result switches the HomeActivity to the "feed" screen; any other
				// result leaves the form filled in for another try.
				if (message == ZensanexResponseType.SUCCESS) {
					/* return to the home screen on the stream contents */
					((HomeActivity) getActivity())
							.switchToScreenByTag("feed");
				}
				// Runs for every result, so the dialog opened at the start of post() is always
				// closed.
				hideProgressDialog();
			}
		});
	}

	@Override
	public String getTitle() {
		return getTitle(R.string.admin_text);
	}
}
