/*
 * Builds the screen for posting a local video: it reads the video path from its arguments, shows a
 * thumbnail of it, and collects a description, a location and an optional premium price. The
 * location field is filled by the MyLocation listener when an address is detected. Tapping the
 * action bar's post button runs three network calls in a chain: upload the video, then upload its
 * thumbnail, then create one post that points at both. Each call starts only from the previous
 * one's success callback. The progress dialog shown first is hidden on each failure branch and
 * after the last call.
 */
package me.zensanex.activity.adminold.video;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.adminold.ValidatePostListener;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.response.ZensanexUploadedVideo;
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

public class AdminVideoFragment extends BaseFragment {
	
	public static final String TAG = AdminVideoFragment.class.getSimpleName();
	
	private TextView postBtn;
	/**
	 * Comes from the "videoPath" argument and stays null if it is missing; the thumbnail request
	 * and both uploads use it.
	 */
	private String videoPath;
	private EditText description;
	private EditText location;
	
	private ValidatePostListener validatePostListener = new ValidatePostListener() {
		@Override
		public void onValidateCheck() {
		}
	};
	
	/**
	 * Attached only to the description field, so only description edits reach
	 * validatePostListener, once per completed change.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		
		}
		
		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			validatePostListener.onValidateCheck();
		}
	};
	
	private MyLocation loc;
	
	/**
	 * Overwrites the location field with the detected address, replacing anything the user typed
	 * there.
	 */
	private MyLocation.MyLocationListener myLocationListener = new MyLocation.MyLocationListener() {
		
		@Override
		public void onDetect(String address, double latitude, double longitude) {
			location.setText(address);
		}
	};
	private URLImageView thumbVideo;
	private Switch isPremium;
	private EditText addPrice;
	private TextView premiumTextChecker;
	private RelativeLayout premiumContainer;
	
	public AdminVideoFragment() {
	}
	
	/**
	 * Stores the path as a fragment argument, not a field, so onCreate can read it back when the
	 * fragment is recreated.
	 */
	public static AdminVideoFragment newInstance(String videoPath) {
		AdminVideoFragment videoFragment = new AdminVideoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("videoPath", videoPath);
		videoFragment.setArguments(bundle);
		return videoFragment;
	}
	
	/**
	 * Refreshed on every resume; post() later reads it for the notify-users flag.
	 */
	private ZensanexUserProfile userProfile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// With no arguments, or no "videoPath" key, videoPath stays null.
		if (bundle != null) {
			if (bundle.containsKey("videoPath")) {
				videoPath = bundle.getString("videoPath");
			}
		}
		
		setActionBarOverlay(false);
		
		loc = new MyLocation(getActivity());
		loc.setMyLocationListener(myLocationListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While this fragment is resumed, the keyboard pans the window instead of resizing it;
		// onPause undoes this.
		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(WindowManager
					.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		
		this.userProfile = ProfileController.sharedInstance().getProfile();
		
		// Runs on every resume and writes into thumbVideo, which initView must already have bound;
		// result is cast to Bitmap only on SUCCESS.
		ZensanexThreadManager.getVideoThumbnail(videoPath, 2, new IThreadCallback() {
			@Override
			public void onFinish(Object result, ZensanexResponseType message) {
				if (message == ZensanexResponseType.SUCCESS) {
					thumbVideo.setImageBitmap((Bitmap) result);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
			// This second call replaces the mode set by the line above, so the window ends in
			// ADJUST_RESIZE after pausing.
			getActivity().getWindow().setSoftInputMode(WindowManager
					.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		
		// With no container, no view is inflated and the action bar is not set up, so the fields
		// stay null and no post button exists.
		if (viewGroup == null) {
			return null;
		}
		fragmentView = initView(layoutInflater, viewGroup);
		
		prepareActionBar(layoutInflater);
		
		return fragmentView;
	}
	
	private View initView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		View view = layoutInflater.inflate(R.layout.admin_video_layout, viewGroup, false);
		
		thumbVideo = (URLImageView) view.findViewById(R.id.thumbVideo);
		
		description = (EditText) view.findViewById(R.id.postDescription);
		description.setTypeface(Fonts.helveticaNeue);
		description.addTextChangedListener(textWatcher);
		
		location = (EditText) view.findViewById(R.id.location);
		location.setTypeface(Fonts.helveticaNeue);
		
		isPremium = (Switch) view.findViewById(R.id.isPremium);
		premiumContainer = (RelativeLayout) view.findViewById(R.id.premiumContainer);
		addPrice = (EditText) view.findViewById(R.id.addPrice);
		addPrice.setTypeface(Fonts.helveticaNeue);
		
		// The price row is visible only while the premium switch is on.
		isPremium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				premiumContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		premiumTextChecker = (TextView) view.findViewById(R.id.premiumTextChecker);
		premiumTextChecker.setTypeface(Fonts.helveticaNeue);
		
		return view;
	}
	
	/**
	 * Replaces the action bar's custom view with a back button, a title and a post button; if the
	 * activity has no action bar, postBtn stays null and post() cannot be triggered.
	 */
	private void prepareActionBar(LayoutInflater layoutInflater) {
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			View view = layoutInflater.inflate(R.layout.admin_action_bar_post, null);
			view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
					Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
			
			ImageView backBtn = (ImageView) view.findViewById(R.id.back_button);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the keyboard before leaving so it does not stay open over the previous
					// screen.
					hideKeyboard(description);
					popFragment();
				}
			});
			
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(getString(R.string.admin_video));
			title.setTypeface(Fonts.helveticaNeueLight);
			
			postBtn = (TextView) view.findViewById(R.id.next);
			postBtn.setText(getString(R.string.admin_post));
			postBtn.setTypeface(Fonts.helveticaNeueLight);
			postBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					post();
				}
			});
			
			actionBar.setCustomView(view);
		}
	}
	
	/**
	 * Only checks that the text is non-empty; text that is only spaces counts as valid because
	 * nothing trims it.
	 */
	private boolean isValidatePost() {
		return !description.getEditableText().toString().isEmpty();
	}
	
	private void post() {
        showProgressDialog();
		
		ZensanexThreadManager.uploadBackEndResource(ApplicationLoader.getInstance().getHub().getId(), videoPath, new IThreadCallback() {
			@Override
			public void onFinish(Object result, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    // Kept final so the nested thumbnail callback can combine it with the uploaded
                    // image.
                    final ZensanexUploadedVideo zensanexUploadedVideo = (ZensanexUploadedVideo) result;
                    ZensanexThreadManager.uploadBackEndVideoThumbnail(ApplicationLoader.getInstance().getHub().getId(), videoPath, new IThreadCallback() {
                        @Override
                        public void onFinish(Object result, ZensanexResponseType message) {
                            if (ZensanexResponseType.SUCCESS == message) {
                                ZensanexUploadedImage zensanexUploadedImage = (ZensanexUploadedImage) result;
                                ZensanexStream stream = new ZensanexStream();
                                List<ZensanexStreamPost> postList = new ArrayList<>();
                                ZensanexStreamPost streamPost = new ZensanexStreamPost();
                                ZensanexPost post = new ZensanexPost();
                                post.setType("media");
                                post.setDescription(description.getEditableText().toString());
                                post.setLocation(location.getText().toString());
                                post.setPremium(isPremium.isChecked());
	
	                            // Price applies only when the switch is on and the field is
	                            // non-empty, otherwise 0; for example "-15" with premium on
	                            // becomes 15 after Math.abs, and "20" with premium off becomes 0.
	                            int coins = !addPrice.getEditableText().toString().isEmpty() && isPremium.isChecked() ? Integer.parseInt(addPrice.getEditableText().toString()) : 0;
	                            post.setCoins(Math.abs(coins));
                                // Uses the profile read at the last onResume.
                                post.setNotifyUsers(userProfile.isCelebrity());

                                streamPost.setInfo(post);
                                // The video entry joins the uploaded video with the thumbnail's
                                // URL and guid from step two.
                                streamPost.setVideo(zensanexUploadedVideo.createPostMP4(zensanexUploadedImage.getUrl(), zensanexUploadedImage.getGuid()));

                                postList.add(streamPost);
                                // The stream sent to the backend holds exactly this one post.
                                stream.setPosts(postList);

                                ZensanexThreadManager.createBackEndPosts(ApplicationLoader.getInstance()
                                    .getHub().getId(), stream, new IThreadCallback() {
                                    @Override
                                    public void onFinish(Object result, ZensanexResponseType message) {
                                        // The dialog is closed before branching, so it closes
                                        // whether creation succeeds or fails.
                                        hideProgressDialog();
                                        if (message == ZensanexResponseType.SUCCESS) {

                                            ((HomeActivity) getActivity())
                                                .switchToScreenByTag("feed");
                                        } else {
                                            // On failure the callback result is treated as the
                                            // error object for the alert.
                                            showAlertDialog((ZensanexErrors) result);
                                        }
                                    }
                                });
                            } else {
                                hideProgressDialog();
                                showAlertDialog((ZensanexErrors) result);
                            }
                        }
                    });
                } else {
                    hideProgressDialog();
                }
			}
		});
	}
	
	
	@Override
	public String getTitle() {
		return getTitle(R.string.admin_video);
	}
}
