/*
 * Abstract base for form-driven sign-up screens. On every resume it loads the shared start-up
 * forms asynchronously and lets the subclass choose its form in initForm. It then rebuilds one
 * widget per field and a custom action bar. Each field widget reports edits through this
 * fragment's TextWatcher, which flags the form as edited, and select widgets report choices
 * through onSelectionComplete. A picked avatar image arrives in onActivityResult, is recorded on
 * the form, and is uploaded from a temporary PNG in the cache directory.
 */
package me.zensanex.activity.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.login.views.AvatarView;
import me.zensanex.activity.login.views.DatePickerView;
import me.zensanex.activity.login.views.EditTextView;
import me.zensanex.activity.login.views.SelectView;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.activity.shop.SelectorDialogFragment;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.forms.Field;
import me.zensanex.api.forms.SelectField;
import me.zensanex.api.forms.StartUpForm;
import me.zensanex.api.forms.StartUpForms;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.thread.ZensanexThreadPoolExecutor;
import me.zensanex.core.utils.BitmapUtils;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Acts as its own TextWatcher and selection listener, so every generated field feeds back into the
 * same form object.
 */
public abstract class SignUpAbstractFormFragment extends BaseFragment implements SelectorDialogFragment.SelectionCompleteListener, TextWatcher {

	/**
	 * Set by the subclass in initForm. initView, onActivityResult and onFormChanged all read it,
	 * so it must be non-null before they run.
	 */
	protected StartUpForm form;
	/**
	 * Kept across view rebuilds so that initView can restore the chosen picture when the form is
	 * redrawn on a later resume.
	 */
	protected Uri avatarUri;
	/**
	 * Created only when the form enables a profile picture; onActivityResult ignores a picked
	 * image while this is null.
	 */
	protected AvatarView avatarView;
	/**
	 * Assigned only when the activity has an action bar, and stays null otherwise.
	 */
	protected TextView nextButtonView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.sign_up_form_layout, container, false);
		return fragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to the fragment reloads the forms and rebuilds all
		// views; isAdded drops a result that arrives after the fragment was detached.
		StartUpForms.getInstance(new IThreadCallback() {
			
			@Override
			public void onFinish(Object object, ZensanexResponseType resultCode) {
				if (isAdded()) {
					if (resultCode == ZensanexResponseType.SUCCESS) {
						// initForm must come first, because initView and prepareActionBar read the
						// form it assigns.
						initForm((StartUpForms)object);
						initView();		
						prepareActionBar();	
					} else {
						showSimpleAlertDialog(getString(R.string.oops_something_went_wrong));
					}
		
				}		
			}
		});
	}
	
	public void initView() {
		if (isAdded()) {				
			ProgressWebImageView background = (ProgressWebImageView)findViewById(R.id.background);
			LinearLayout signForm = (LinearLayout)findViewById(R.id.signUpContainer);
			// Clearing first stops repeated resumes from stacking duplicate copies of the form.
			signForm.removeAllViews();
			
			LinearLayout container = new LinearLayout(getActivity());
			if (form.isProfilePictureEnabled()) {
				avatarView = new AvatarView(getActivity(), form.getProfilePictureLabel(), this);
				if (avatarUri != null) {
					avatarView.setAvatar(avatarUri);
				}
				container.addView(avatarView);
			}
			container.setOrientation(LinearLayout.VERTICAL);
			for (Field field: form.getFields()) {
				EditText view = null;
				
				// A field type outside these three leaves view null, so that field gets no widget
				// and no listener.
				switch (field.getType()) {
				case TEXT:
					view = new EditTextView(getActivity(), field);
					break;
				case SELECT:
					view = new SelectView(getActivity(), (SelectField)field, this);
					break;
				case DATE_PICKER:			
					view = new DatePickerView(getActivity(), field);
					break;	
				}
				
				if (view != null) {
					// Every edit in any field reaches afterTextChanged, which marks the form as
					// edited.
					view.addTextChangedListener(this);
					container.addView(view);
				}
			}
			
			// Background priority: a non-empty image URL first, then the form's color string, then
			// the bundled default drawable.
			if ((form.getBackgroundImage() != null) && !Utils.isEmpty((form.getBackgroundImage().getUrl()))) {
				background.setUrl(form.getBackgroundImage().getUrl());
			} else {
				if (!Utils.isEmpty(form.getBackgroundColor())) {
					background.setBackgroundColor(Color.parseColor(form.getBackgroundColor()));
				} else {
					background.setImageResource(R.drawable.sign_up_default);
				}	
			}
			
			signForm.addView(container);		
		}
	}
	
	/**
	 * Replaces the action bar content with a custom view holding an optional back button, an
	 * optional next button and the title; nothing happens when the activity has no action bar.
	 */
	private void prepareActionBar() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ActionBar ab = getActivity().getActionBar();
	
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayShowHomeEnabled(false);

			View v = inflater.inflate(R.layout.default_action_bar, null);
			 
			ImageButton backButton = (ImageButton)v.findViewById(R.id.backButton);
			// The back button appears only when the subclass allows it. Its handler hides the
			// keyboard, then uses the activity's own back handling on the home screen and pops
			// this fragment anywhere else.
			if (canGoBack()) {
			 	backButton.setVisibility(View.VISIBLE);
			 	backButton.setOnClickListener(new View.OnClickListener() {
		 		
		 			@Override
		 			public void onClick(View view) {
						NavigationFragmentActivity activity = (NavigationFragmentActivity)getActivity();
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
			 }
		
			 nextButtonView = (TextView)v.findViewById(R.id.default_right_button);
			 nextButtonView.setOnClickListener(getNextButtonClickListener());
			 nextButtonView.setTypeface(Fonts.helveticaNeueLight);
			 // The next button is made visible only for non-empty text; with empty text it keeps
			 // the layout's default visibility, although its listener is still attached.
			 if (!Utils.isEmpty(getNextButtonText())) {
				 nextButtonView.setText(getNextButtonText());
				 nextButtonView.setVisibility(View.VISIBLE);
			 }
			 
			 TextView titleView = (TextView)v.findViewById(R.id.default_title);
			 titleView.setTypeface(Fonts.helveticaNeueLight);
			 titleView.setText(getActionBarTitle());	
			 v.setBackgroundColor(getResources().getColor(R.color.splash_green_color));
			 ab.setCustomView(v);
		}
	}
	
	/**
	 * Subclass hooks: initForm must assign form from the loaded forms, and the other four
	 * configure the action bar.
	 */
	public abstract boolean canGoBack();
	public abstract String getActionBarTitle();
	public abstract String getNextButtonText();
	public abstract View.OnClickListener getNextButtonClickListener();
	public abstract void initForm(StartUpForms forms);
	
	
	public StartUpForm getForm() {
		return this.form;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. The returned URI is recorded on the form
        // and marks it edited before the upload starts.
        if (resultCode == Activity.RESULT_OK) {
        	switch (requestCode) {
				case 1: {
					Uri uri = data.getData();
	                if (uri != null && avatarView != null) {
	                	avatarUri = uri;     
	                	form.setProfilePictureValue(uri);
	                	onFormChanged();
	                	uploadAvatarImage(uri);                                  	
	                }
					break;
				}
        	}

		}	
	}
		
	
	/**
	 * Decodes the picked image through BitmapUtils, writes it as a PNG at quality 90 into a new
	 * temp file in the cache directory, and uploads that file with ZensanexThreadMedia.
	 */
	private void uploadAvatarImage(final Uri uri) {		
		try {
			Bitmap bitmap = BitmapUtils.decodeBitmap(uri.getPath(), 2500);
			File cacheDir = getActivity().getCacheDir();
			final File advatarTempFile = File.createTempFile("avatar", ".png", cacheDir);
			FileOutputStream fOut = new FileOutputStream(advatarTempFile);
			try {
				// When decoding yields null, the temp file is still created but stays empty, and
				// no upload is started.
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
				}
			} finally {
				// Closing in finally releases the stream even when compression throws.
				fOut.close();
			}

			if (bitmap != null) {
				ZensanexThreadMedia.uploadImage(1, advatarTempFile.getAbsolutePath(), new IThreadCallback() {
					
					@Override
					public void onFinish(Object object, ZensanexResponseType resultCode) {
						// Deleted before the result is checked, so the temp file goes away on
						// success and on failure alike.
						advatarTempFile.delete();
						if ((resultCode == ZensanexResponseType.SUCCESS) && (object instanceof ZensanexUploadedImage)) {
							final ZensanexUploadedImage image = (ZensanexUploadedImage)object;
							// On success the profile's image URL is set at once. profile.update()
							// runs on the thread pool, not in this callback. Before sign-up there is
							// no profile yet: the server keeps the picture for the account made next.
							final ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();
							if (profile == null) {
								return;
							}
							profile.setProfileImage(image.getUrl());
							ZensanexThreadPoolExecutor.execute(new Runnable() {
								
								@Override
								public void run() {
									profile.update();
								}
							});
						} else {
							// A failed upload only shows an alert when the result object is a
							// ZensanexErrors. Other failures pass silently.
							if (object instanceof ZensanexErrors) {
								showAlertDialog(((ZensanexErrors)object));						
							}
						}					
					}
				});						
			}		
		} catch (Exception e) {
			// Any failure in decoding, writing or starting the upload is only logged; the picked
			// URI stays on the form and in the avatar view.
			Crashlytics.logException(e);
		}
	}

	
	@Override
	public void onSelectionComplete(SelectField selectField) {
		// The dialog hands back its own SelectField. The form's field with the same label takes
		// the chosen position, and the SelectView is found by using that label as its view tag.
		SelectField field = (SelectField)getForm().getFieldWithLabel(selectField.getLabel());
		field.setSelectedValue(selectField.getSelectedValuePosition());
		SelectView view = (SelectView)fragmentView.findViewWithTag(field.getLabel());
		view.setText(selectField.getValue());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the after-change hook is used; the two TextWatcher methods above are intentionally
		// empty.
		onFormChanged();
	}

	/**
	 * Public so that subclasses can flag edits too. It only sets the flag and never clears it.
	 */
	public void onFormChanged() {
		form.setIsEdited(true);
	}
	
}
