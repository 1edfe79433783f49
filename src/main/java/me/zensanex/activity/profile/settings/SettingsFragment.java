/*
 * Edits the signed-in user's profile and account preferences: each input writes into an
 * AccountSettings copy, and the server is updated only when the user saves. Leaving the screen, or
 * opening one of its sub-pages, first checks AccountSettings. Changed data brings up a
 * save-or-discard popup, a flagged image change alone is saved at once, and otherwise
 * redirectToAction navigates straight away. Camera shots and imported avatars go through the photo
 * editor in onActivityResult, picker results arrive as a NotificationCenter event, and both end in
 * uploadPostAviaryImage, routed by dialogActionId. Image deletions are only flags until the next
 * save sends them with editProfile.
 */
package me.zensanex.activity.profile.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.dialog.DataPickerFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.gcm.GCMHelper;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.BitmapUtils;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Fragment holding both the profile form and the account section; it observes NotificationCenter
 * only for image-picker results, which are dispatched in didReceiveNotification.
 */
public class SettingsFragment extends BaseFragment implements NotificationCenter.Observer {

    public static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Request code for the photo editor. When its result comes back, the edited image is uploaded
     * as avatar or wallpaper, depending on dialogActionId.
     */
    private static final int AVIARY_CODE = 1;
    /**
     * Request code for the camera capture. Its result does not upload anything directly; it
     * reopens the editor on cameraImageUri under AVIARY_CODE.
     */
    private static final int CAMERA_CODE = 2;
    private TextView profilePhoto;
    private TextView wallpapper;
    private TextView profilePhotoBut;
    private TextView wallpapperBut;
    private TextView myInfoView;
    private TextView userNameView;
    private TextView nameView;
    private TextView emailView;
    private TextView locationView;
    private TextView birthDayView;
    private TextView genderView;
    private TextView shortBioView;
    private TextView textMale;
    private TextView textFemale;
    private TextView accountView;
    private TextView preferencesView;
    private TextView supportView;
    private RelativeLayout profileBackgroundLayout;
    private RelativeLayout profileImageLayout;
    private RoundedProgressWebImageView profilePhotoImage;
    private RoundedProgressWebImageView wallpapperImage;
    private RelativeLayout maleButton, femaleButton;
    private TextView changePasswordView;
    private TextView howZensanexWorksView;
    private TextView termServiceView;
    private TextView policyView;
    private EditText name;
    private EditText email;
    private EditText location;
    private TextView birthDay;
    private EditText bio;
    private ImageView genderMaleIcon;
    private ImageView genderFemaleIcon;
    private EditText userName;
    private Switch profilePublicSwitch;
    private Switch notificationSwitch;
    private Switch tutorialSwitch;
    private RelativeLayout changePasswordLayout;
    private RelativeLayout howZensanexWorksLayout;
    private RelativeLayout termServiceLayout;
    private RelativeLayout policyLayout;
    private Button logOutButton;
    /**
     * Profile taken from ProfileController in onCreate. When it is null, the fragment skips all
     * setup and onCreateView returns no view.
     */
    private ZensanexUserProfile profile;
    /**
     * Avatar menu labels, filled in onCreate. The list holds five entries when the profile has a
     * Facebook id and four otherwise, so positions differ between users and items must be resolved
     * by text, not index.
     */
    private List<String> photoMenuItem = new ArrayList<String>();
    /**
     * Wallpaper menu labels, a fixed array of four that never includes the Facebook import option.
     */
    private String[] wallpaperMenuItem = new String[]{
            EPhotoOperation.TAKE_PHOTO.toString(),
            EPhotoOperation.CHOOSE_FROM_LIBRARY.toString(),
            EPhotoOperation.DELETE.toString(),
            EPhotoOperation.CANCEL.toString()
    };
    /**
     * Image kind targeted by the most recently opened photo dialog. Camera, editor and picker
     * results are routed with it; a null value falls through to CHANGE_PHOTO.
     */
    private EImageType dialogActionId;
    private DataPickerFragment dateDialog;
    /**
     * Set by the Delete menu items and sent with the next save. While set, initProfile and upload
     * callbacks keep showing the placeholder images instead of the stored URLs.
     */
    private boolean isDeleteAvatar, isDeleteWallpaper;
    /**
     * Destination the camera writes to; kept in the saved state so it survives recreation of the
     * fragment while the camera app is in front.
     */
    private Uri cameraImageUri;
    /**
     * Optional argument from getInstance(String); the value "bio", in any letter case, focuses the
     * bio field on resume.
     */
    private String target;
    /**
     * Working copy of the editable values. Listeners write into it, and save, the leave checks and
     * the menu actions read it.
     */
    private AccountSettings mAccountSettings;
    /**
     * Called by the date picker. It shows the date in the settings format and stores it, so the
     * birthday counts as edited data for the leave checks.
     */
    private DataPickerFragment.OnDataSetListener onDataSetListener = new DataPickerFragment.OnDataSetListener() {
        @Override
        public void onDateSet(Date date) {
            birthDay.setText(Utils.POST_DATE_SETTINGS.format(date));
            mAccountSettings.setBirthDate(date);
        }
    };
    /**
     * Actions offered by the photo and wallpaper dialogs. Each action's display text is both the
     * menu label and the key used to find the action again.
     */
    private enum EPhotoOperation {
        TAKE_PHOTO("Take Photo"),
        CHOOSE_FROM_LIBRARY("Choose from Library"),
        IMPORT_FROM_FACEBOOK("Import from Facebook"),
        DELETE("Delete"),
        CANCEL("Cancel");

        private String desc;

        EPhotoOperation(String description) {
            desc = description;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose text equals
         * desc, or null. For example, "Delete" gives DELETE. Every menu label here is built from
         * these texts, so each lookup finds a match.
         */
        public static EPhotoOperation fromString(String desc) {
            EPhotoOperation result = null;
            for (EPhotoOperation operation : EPhotoOperation.values()) {
                if (operation.toString().equals(desc)) {
                    result = operation;
                    break;
                }
            }
            return result;
        }

        /**
         * Returns the display text. Editing a text changes the label and the lookup key together,
         * so the two stay in step.
         */
        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Creates the fragment with no arguments, so target stays null and no field is focused.
     */
    public static SettingsFragment getInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Stores target in the arguments bundle so it survives recreation; onCreate reads it back.
     */
    public static SettingsFragment getInstance(String target) {
        Bundle args = new Bundle();
        args.putString("target", target);

        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Loads the profile and builds the menus and the observer before any view exists; the
     * remaining setup runs in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = ProfileController.sharedInstance().getProfile();

        if (profile != null) {
            mAccountSettings = new AccountSettings(profile);

            setHasOptionsMenu(true);
            setActionBarOverlay(false);

            // Builds the avatar menu in display order. With a Facebook id the list is Take Photo,
            // Choose from Library, Import from Facebook, Delete, Cancel; without one, index 2 is
            // Delete.
            photoMenuItem.add(EPhotoOperation.TAKE_PHOTO.toString());
            photoMenuItem.add(EPhotoOperation.CHOOSE_FROM_LIBRARY.toString());
            if (profile.getFbId() != 0) {
                photoMenuItem.add(EPhotoOperation.IMPORT_FROM_FACEBOOK.toString());
            }
            photoMenuItem.add(EPhotoOperation.DELETE.toString());
            photoMenuItem.add(EPhotoOperation.CANCEL.toString());

            // Subscribes to picker results here and not in onCreateView, so a result posted while
            // the view is being rebuilt still reaches didReceiveNotification.
            NotificationCenter.defaultCenter.addObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
        }

        if (getArguments() != null) {
            target = getArguments().getString("target");
        }
        // Restores the camera destination, so a CAMERA_CODE result that arrives after recreation
        // can still open the editor on the right file.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("image_uri");
        }
    }

    /**
     * Saves the camera destination, which may be null if no photo was requested.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", cameraImageUri);
    }

    /**
     * Removes the picker observer before the fragment goes away, so later notifications are not
     * delivered to it.
     */
    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter.removeObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
        super.onDestroy();
    }

    /**
     * Runs after onCreateView has assigned bio. Pan mode keeps the focused field visible above the
     * keyboard without resizing the long form.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( ( target != null ) && ( target.equalsIgnoreCase( "bio" ) ) ) {
            bio.requestFocus();
        }

        if( getActivity() != null ) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Resets the window's soft-input mode when leaving, so other screens of the activity get
     * resize behaviour back.
     */
    @Override
    public void onPause() {
        super.onPause();

        if( getActivity() != null ) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Returns null, and builds nothing, when there is no container or no loaded profile.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if( ( container != null ) && ( profile != null ) ) {
            prepareActionBar(inflater);

            // Inflates without attaching; the framework adds the returned view to the container.
            fragmentView = inflater.inflate(R.layout.settings_layout, container, false);

            // The date picker starts at the birth date currently held in AccountSettings.
            dateDialog = DataPickerFragment.newInstance(onDataSetListener, mAccountSettings.getBirthDate());

            // Order matters here. The find-view methods must fill the fields before listeners and
            // typefaces use them. Listeners are attached before initProfile, so its setText and
            // setChecked calls fire them and copy the profile values into AccountSettings, with
            // name and username trimmed.
            initStaticText();
            initView();
            addMyInfoListeners();
            addAccountListeners();
            setTypefaces();
            setTextColor();
            initProfile();
        } else{
            return null;
        }

        return fragmentView;
    }

    /**
     * Replaces the activity's action bar with a custom bar that has back, title and save controls.
     * It needs an attached activity, because getActivity() is dereferenced without a check.
     */
    public void prepareActionBar(LayoutInflater inflater) {

        FragmentActivity fragmentActivity = getActivity();
        fragmentActivity.invalidateOptionsMenu();

        ActionBar actionBar = fragmentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View actionBarView = inflater.inflate(R.layout.settings_action_bar_layout, null);

            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient
                        (Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient
                        (Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.backButton);
            TextView settings = (TextView) actionBarView.findViewById(R.id.settingsActionBarTitle);
            TextView save = (TextView) actionBarView.findViewById(R.id.settingsActionBarSave);
            // Saving needs a connection; without one, only the offline popup is shown and nothing
            // is validated. A successful save then goes back.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isConnected(getActivity())) {
                        save(ERedirectTypes.REDIRECT_TO_BACK);
                    } else {
                        showNoInternetConnectionPopup();
                    }
                }
            });
            // Hides the keyboard through the bio field's window, then runs the same leave check as
            // any other exit.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(bio);
                    onLeaveScreenIfDataNotChanged();
                }
            });
            settings.setTypeface(Fonts.helveticaNeueLight);
            save.setTypeface(Fonts.helveticaNeueLight);

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Looks up the labels and the username field. It must run before setTypefaces, which uses
     * them.
     */
    private void initStaticText() {

        profilePhoto = (TextView) fragmentView.findViewById(R.id.settingsProfilePhotoView);
        wallpapper = (TextView) fragmentView.findViewById(R.id.settingsWallpapperView);
        profilePhotoBut = (TextView) fragmentView.findViewById(R.id.settingsProfilePhotoBut);
        wallpapperBut = (TextView) fragmentView.findViewById(R.id.settingsWallpaperBut);
        myInfoView = (TextView) fragmentView.findViewById(R.id.settingsMyInfoTextView);
        userNameView = (TextView) fragmentView.findViewById(R.id.settingsMyInfoUserNameView);
        userName = (EditText) fragmentView.findViewById(R.id.settingsMyInfoUserName);
        nameView = (TextView) fragmentView.findViewById(R.id.settingsMyInfoNameView);
        emailView = (TextView) fragmentView.findViewById(R.id.settingsEmailView);
        locationView = (TextView) fragmentView.findViewById(R.id.settingsMyInfoLocationView);
        birthDayView = (TextView) fragmentView.findViewById(R.id.settingsBirthdayView);
        genderView = (TextView) fragmentView.findViewById(R.id.settingsGenderView);
        shortBioView = (TextView) fragmentView.findViewById(R.id.settingsShortBioView);
        textMale = (TextView) fragmentView.findViewById(R.id.textMale);
        textFemale = (TextView) fragmentView.findViewById(R.id.textFemale);
        accountView = (TextView) fragmentView.findViewById(R.id.settingsAccountTitleView);
        preferencesView = (TextView) fragmentView.findViewById(R.id.settingsAccountPreferencesTitleView);
        supportView = (TextView) fragmentView.findViewById(R.id.settingsAccountSupportTitleView);
        changePasswordView = (TextView) fragmentView.findViewById(R.id.settingsAccountChangePasswordView);
        howZensanexWorksView = (TextView) fragmentView.findViewById(R.id.settingsWorksView);
        termServiceView = (TextView) fragmentView.findViewById(R.id.settingsAccountTermsView);
        policyView = (TextView) fragmentView.findViewById(R.id.settingsPolicyView);
    }

    /**
     * Looks up the editable controls and images. Facebook accounts lose the change-password row
     * here, and initProfile decides its visibility again from the Facebook id.
     */
    private void initView() {

        profileBackgroundLayout = (RelativeLayout) fragmentView.findViewById(R.id.settingsBackground);
        profileImageLayout = (RelativeLayout) fragmentView.findViewById(R.id.settingsProfile);
        profilePhotoImage = (RoundedProgressWebImageView) fragmentView.findViewById(R.id.settingsProfilePhotoImage);
        wallpapperImage = (RoundedProgressWebImageView) fragmentView.findViewById(R.id.settingsWallpapperImage);
        name = (EditText) fragmentView.findViewById(R.id.settingsMyInfoNameEdit);
        email = (EditText) fragmentView.findViewById(R.id.settingsMyInfoEmailEdit);
        location = (EditText) fragmentView.findViewById(R.id.settingsMyInfoLocationEdit);
        birthDay = (TextView) fragmentView.findViewById(R.id.settingsBirthdayEdit);
        maleButton = (RelativeLayout) fragmentView.findViewById(R.id.settingsGenderMale);
        femaleButton = (RelativeLayout) fragmentView.findViewById(R.id.settingsGenderFemale);
        genderMaleIcon = (ImageView) fragmentView.findViewById(R.id.settingsGenderMaleIcon);
        genderFemaleIcon = (ImageView) fragmentView.findViewById(R.id.settingsGenderFemaleIcon);
        bio = (EmojiconEditText) fragmentView.findViewById(R.id.settingsShortBioEdit);
        profilePublicSwitch = (Switch) fragmentView.findViewById(R.id.settingsAccountProfilePublicSwitch);
        changePasswordLayout = (RelativeLayout) fragmentView.findViewById(R.id.settingsAccountChangePasswordLayout);
        notificationSwitch = (Switch) fragmentView.findViewById(R.id.settingsNotificationsSwitch);
        tutorialSwitch = (Switch) fragmentView.findViewById(R.id.settingsTutorialsSwitch);
        howZensanexWorksLayout = (RelativeLayout) fragmentView.findViewById(R.id.settingsWorksLayout);
        termServiceLayout = (RelativeLayout) fragmentView.findViewById(R.id.settingsAccountTermsLayout);
        policyLayout = (RelativeLayout) fragmentView.findViewById(R.id.settingsPolicyLayout);
        logOutButton = (Button) fragmentView.findViewById(R.id.settingsLogOutButton);

        if ((profile != null) && (profile.isFacebook())) {
            changePasswordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the app's light, regular and medium fonts to each label, input, switch and the
     * log-out button.
     */
    private void setTypefaces() {

        profilePhoto.setTypeface(Fonts.helveticaNeue);
        wallpapper.setTypeface(Fonts.helveticaNeue);
        profilePhotoBut.setTypeface(Fonts.helveticaNeue);
        wallpapperBut.setTypeface(Fonts.helveticaNeue);
        myInfoView.setTypeface(Fonts.helveticaNeueMedium);
        userNameView.setTypeface(Fonts.helveticaNeueLight);
        userName.setTypeface(Fonts.helveticaNeue);
        nameView.setTypeface(Fonts.helveticaNeueLight);
        emailView.setTypeface(Fonts.helveticaNeueLight);
        locationView.setTypeface(Fonts.helveticaNeueLight);
        birthDayView.setTypeface(Fonts.helveticaNeueLight);
        genderView.setTypeface(Fonts.helveticaNeueLight);
        shortBioView.setTypeface(Fonts.helveticaNeueLight);
        textMale.setTypeface(Fonts.helveticaNeue);
        textFemale.setTypeface(Fonts.helveticaNeue);
        accountView.setTypeface(Fonts.helveticaNeueLight);
        preferencesView.setTypeface(Fonts.helveticaNeueLight);
        supportView.setTypeface(Fonts.helveticaNeueLight);
        changePasswordView.setTypeface(Fonts.helveticaNeueLight);
        howZensanexWorksView.setTypeface(Fonts.helveticaNeueLight);
        termServiceView.setTypeface(Fonts.helveticaNeueLight);
        policyView.setTypeface(Fonts.helveticaNeueLight);
        name.setTypeface(Fonts.helveticaNeue);
        email.setTypeface(Fonts.helveticaNeue);
        location.setTypeface(Fonts.helveticaNeue);
        birthDay.setTypeface(Fonts.helveticaNeue);
        bio.setTypeface(Fonts.helveticaNeue);
        profilePublicSwitch.setTypeface(Fonts.helveticaNeueLight);
        notificationSwitch.setTypeface(Fonts.helveticaNeueLight);
        tutorialSwitch.setTypeface(Fonts.helveticaNeueLight);
        logOutButton.setTypeface(Fonts.helveticaNeue);
    }

    private void setTextColor() {

    }

    /**
     * Attaches the listeners that feed AccountSettings. Text watchers act only after each edit, so
     * they store the whole current text every time.
     */
    private void addMyInfoListeners() {

        profileImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the avatar menu; dialogActionId becomes CHANGE_PHOTO.
                photoDialog(EImageType.CHANGE_PHOTO);
            }
        });

        profileBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the wallpaper menu; dialogActionId becomes CHANGE_WALLPAPER.
                photoDialog(EImageType.CHANGE_WALLPAPER);
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims the name before storing it, so "  Ann " is stored as "Ann" and surrounding
                // spaces alone do not count as a change.
                mAccountSettings.setFullname(editable.toString().trim());
            }
        });

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Username is trimmed too. save later compares this value with the profile to
                // decide whether to send it.
                mAccountSettings.setUsername(editable.toString().trim());
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Email and location are stored untrimmed, exactly as typed.
                mAccountSettings.setEmail(editable.toString());
            }
        });

        location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mAccountSettings.setLocation(editable.toString());
            }
        });

        bio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mAccountSettings.setBio(editable.toString());
            }
        });

        // Selecting male always clears the female icon. Tapping male again while the stored gender
        // equals the male label resource sets "undefined" and clears the male icon too; otherwise
        // it marks male and stores "male".
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderFemaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.circle));

                if (mAccountSettings.getGender().equals(getString(R.string.settings_my_info_male))) {
                    genderMaleIcon.setImageResource(R.drawable.circle);
                    mAccountSettings.setGender("undefined");
                } else {
                    genderMaleIcon.setImageResource(R.drawable.settings_confirm);
                    mAccountSettings.setGender("male");
                }
            }
        });

        // Mirror of the male toggle: clears the male icon, then either resets to "undefined" or
        // stores "female".
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderMaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.circle));

                if (mAccountSettings.getGender().equals(getString(R.string.settings_my_info_female))) {
                    genderFemaleIcon.setImageResource(R.drawable.circle);
                    mAccountSettings.setGender("undefined");
                } else {
                    genderFemaleIcon.setImageResource(R.drawable.settings_confirm);
                    mAccountSettings.setGender("female");
                }
            }
        });

        birthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the picker created in onCreateView; the chosen date comes back through
                // onDataSetListener.
                dateDialog.show(getFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * One shared listener serves all three switches; it tells them apart by identity. Each
     * navigation row then follows the same three-way leave check.
     */
    private void addAccountListeners() {

        profilePublicSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        notificationSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        tutorialSwitch.setOnCheckedChangeListener(onCheckedChangeListener);

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changed data asks first. A pending image change alone is saved without asking,
                // then redirected. With nothing pending, navigation happens at once.
                if (mAccountSettings.isDataSetChanged()) {
                    showSavePopUp(ERedirectTypes.REDIRECT_TO_CHANGE_PASSWORD);
                } else {
                    if (mAccountSettings.isChangedImage()) {
                        save(ERedirectTypes.REDIRECT_TO_CHANGE_PASSWORD);
                    } else {
                        redirectToAction(ERedirectTypes.REDIRECT_TO_CHANGE_PASSWORD);
                    }
                }
            }
        });

        howZensanexWorksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAccountSettings.isDataSetChanged()) {
                    showSavePopUp(ERedirectTypes.REDIRECT_TO_HOW_ZENSANEX_WORKS);
                } else {
                    if (mAccountSettings.isChangedImage()) {
                        save(ERedirectTypes.REDIRECT_TO_HOW_ZENSANEX_WORKS);
                    } else {
                        redirectToAction(ERedirectTypes.REDIRECT_TO_HOW_ZENSANEX_WORKS);
                    }
                }
            }
        });

        termServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mAccountSettings.isDataSetChanged()) {
                    showSavePopUp(ERedirectTypes.REDIRECT_TO_TERMS);
                } else {
                    if (mAccountSettings.isChangedImage()) {
                        save(ERedirectTypes.REDIRECT_TO_TERMS);
                    } else {
                        redirectToAction(ERedirectTypes.REDIRECT_TO_TERMS);
                    }
                }
            }
        });

        policyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAccountSettings.isDataSetChanged()) {
                    showSavePopUp(ERedirectTypes.REDIRECT_TO_POLICE);
                } else {
                    if (mAccountSettings.isChangedImage()) {
                        save(ERedirectTypes.REDIRECT_TO_POLICE);
                    } else {
                        redirectToAction(ERedirectTypes.REDIRECT_TO_POLICE);
                    }
                }
            }
        });

        // Log-out needs a connection even when nothing is pending, because the log-out call itself
        // reaches the server.
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isConnected(getActivity())) {
                    showNoInternetConnectionPopup();
                } else if (mAccountSettings.isDataSetChanged()) {
                    showSavePopUp(ERedirectTypes.REDIRECT_TO_LOGOUT);
                } else {
                    if (mAccountSettings.isChangedImage()) {
                        save(ERedirectTypes.REDIRECT_TO_LOGOUT);
                    } else {
                        redirectToAction(ERedirectTypes.REDIRECT_TO_LOGOUT);
                    }
                }
            }
        });
    }

    /**
     * Same three-way check as the navigation rows, except that the clean case pops straight away
     * instead of going through redirectToAction and its keyboard hiding.
     */
    private void onLeaveScreenIfDataNotChanged() {

        if (mAccountSettings.isDataSetChanged()) {
            showSavePopUp(ERedirectTypes.REDIRECT_TO_BACK);
        } else {
            if (mAccountSettings.isChangedImage()) {
                save(ERedirectTypes.REDIRECT_TO_BACK);
            } else {
                popFragment();
            }
        }
    }

    /**
     * Shows progress and logs out through the controller. The callback turns each kind of result
     * into a flag and a response type for performLogOut.
     */
    private void clickLogOut() {

        showProgressDialog();
        ProfileController.sharedInstance().logOut(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                // Mapping: a Boolean passes through unchanged. An error object becomes true with
                // the server's response type, so success then rests on that type alone. A null
                // result becomes true with FAIL, which always ends in the alert.
                if (result != null) {
                    if (result instanceof Boolean) {
                        performLogOut((Boolean) result, message);
                    } else if (result instanceof ZensanexErrors)  {
                        performLogOut(true, message);
                    }
                } else {
                    performLogOut(true, ZensanexResponseType.FAIL);
                }
            }
        });
    }

    /**
     * Succeeds only when the response type is SUCCESS and the flag is true; any other mix logs the
     * failure, drops the progress dialog and shows the retry alert.
     */
    private void performLogOut(Boolean result,  ZensanexResponseType message){

        if (message == ZensanexResponseType.SUCCESS && result) {

            if (getActivity() != null) {
                // The hub selection is cleared before the login screen starts.
                ApplicationLoader.getInstance().setHub(null);
                showLoginActivity(message);
            }
        } else {

            Logger.e(TAG, "Log Out failed");
            hideProgressDialog();
            showAlert();
        }
    }

    /**
     * Hides progress, then starts login with the logout bundle as its "screen" extra and finishes
     * this activity; a non-success type shows the alert instead.
     */
    private void showLoginActivity(ZensanexResponseType message) {

        hideProgressDialog();
        if (message == ZensanexResponseType.SUCCESS) {
            Intent myIntent = new Intent(getActivity(), LoginActivity.class);
            myIntent.putExtra("screen", LoginActivity.logoutBundle());
            // Clear-top removes any existing instance of the login activity from the task, along
            // with whatever sits above it, before it is shown.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(myIntent);
            AppUtil.setHomeActivityCurrent(false);
            getActivity().finish();
        } else {
            showAlert();
        }
    }

    /**
     * Records which image is being changed, builds the matching item dialog, and shows it. An item
     * tap runs its action; Cancel has no case and just closes the list.
     */
    private void photoDialog(EImageType changeImageType) {

        AlertDialog.Builder builder = null;
        dialogActionId = changeImageType;
        switch (changeImageType) {
            case CHANGE_PHOTO:
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.account_change_profile_photo);
                // The array copy keeps list order, so the tapped index maps back through
                // photoMenuItem to the same label.
                builder.setItems(photoMenuItem.toArray(new String[photoMenuItem.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        EPhotoOperation operation;
                        // Resolves the tapped label to its action by text, because the Facebook
                        // entry shifts the positions of later items.
                        operation = EPhotoOperation.fromString(photoMenuItem.get(item));
                        switch (operation) {
                            case TAKE_PHOTO:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // If no destination file can be made, the camera is not opened and
                                // only a debug line is logged.
                                cameraImageUri = FileUtils.getOutputMediaFileUriFromCamera(1);
                                if (cameraImageUri != null) {
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                    // The request is started on the host activity, so this
                                    // fragment's onActivityResult sees it only if the activity
                                    // passes results on.
                                    getActivity().startActivityForResult(cameraIntent, CAMERA_CODE);
                                } else {
                                    Log.d(TAG, "Error creating file for camera roll");
                                }
                                break;

                            case CHOOSE_FROM_LIBRARY:
                            {
                                // Opens the image picker as a pushed fragment. Its selection
                                // returns as IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, not as
                                // an activity result.
                                ImagePickerFragment fragment = ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY);
                                SettingsFragment.this.pushFragment(fragment);
                            }
                            break;

                            case IMPORT_FROM_FACEBOOK:

                                // Repeats the Facebook-id check made when the menu was built,
                                // since the profile may have changed since then.
                                if (profile.getFbId() != 0) {
                                    showProgressDialog();
                                    ZensanexThreadManager.importFbAvatar(new IThreadCallback() {
                                        @Override
                                        public void onFinish(Object result, ZensanexResponseType message) {
                                            hideProgressDialog();
                                            if (message == ZensanexResponseType.SUCCESS) {
                                                final ZensanexUploadedImage image = (ZensanexUploadedImage) result;
                                                // Fetches the imported image so the image loader
                                                // holds a copy. The inner callback ignores its own
                                                // result and reads the disk cache instead.
                                                ZensanexThreadManager.getOriginalImage(image.getUrl(), new IThreadCallback() {
                                                    @Override
                                                    public void onFinish(Object result, ZensanexResponseType message) {
                                                        // Opens the editor on the cached file only if it was
                                                        // found and the fragment is still attached;
                                                        // otherwise the import ends silently, with no alert.
                                                        File file = DiskCacheUtils.findInCache(image.getUrl(), ImageLoader.getInstance().getDiskCache());
                                                        if (file != null && getActivity() != null) {
                                                            Intent aviaryIntent = new Intent(getActivity(),
                                                                    FeatherActivity.class);
                                                            aviaryIntent.setData(Uri.fromFile(file));
                                                            // The editor receives its API key from a string
                                                            // resource under this extra name.
                                                            aviaryIntent.putExtra("extra-api-key-secret",
                                                                    getString(R.string.aviary_key));

                                                            getActivity().startActivityForResult(aviaryIntent, AVIARY_CODE);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                                break;

                            // Only marks the avatar for deletion and shows the placeholder; the
                            // server learns of it when save passes isDeleteAvatar to editProfile.
                            case DELETE:
                                isDeleteAvatar = true;
                                mAccountSettings.setChangedImage(true);
                                profilePhotoImage.setImageResource(R.drawable.avatar_default_grey_small);
                                break;
                        }
                    }
                });
                break;

            case CHANGE_WALLPAPER:
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.account_change_wallpaper);
                builder.setItems(wallpaperMenuItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        EPhotoOperation operation = null;
                        operation = EPhotoOperation.fromString(wallpaperMenuItem[item]);
                        switch (operation) {
                            case TAKE_PHOTO:
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraImageUri = FileUtils.getOutputMediaFileUriFromCamera(1);
                                if (cameraImageUri != null) {
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                    getActivity().startActivityForResult(cameraIntent, CAMERA_CODE);
                                } else {
                                    Log.d(TAG, "Error creating file for camera roll");
                                }
                                break;

                            case CHOOSE_FROM_LIBRARY:
                            {
                                ImagePickerFragment fragment = ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY);
                                SettingsFragment.this.pushFragment(fragment);
                            }
                            break;

                            // Same deferred deletion for the wallpaper, with the gradient
                            // placeholder shown meanwhile.
                            case DELETE:
                                isDeleteWallpaper = true;
                                mAccountSettings.setChangedImage(true);
                                wallpapperImage.setImageResource(R.drawable.user_profile_background_gradient);
                                break;
                        }

                    }
                });
                break;
        }

        // Shows whichever dialog the switch built.
        builder.show();
    }

    /**
     * Chains the image flow: a camera result reopens the editor, and the editor's result is
     * uploaded as avatar or wallpaper according to dialogActionId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the current images and flags unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            Uri avairyUri;
            switch (requestCode) {
                case AVIARY_CODE:
                    // An editor result without a data URI is dropped without any message.
                    avairyUri = data.getData();
                    if (avairyUri != null) {
                        if (EImageType.CHANGE_WALLPAPER.equals(dialogActionId)) {
                            uploadPostAviaryImage(avairyUri, EImageType.CHANGE_WALLPAPER);
                        } else {
                            uploadPostAviaryImage(avairyUri, EImageType.CHANGE_PHOTO);
                        }
                    }
                    break;
                case CAMERA_CODE:
                    // Passes the camera file to the editor under AVIARY_CODE, so the edited
                    // version comes back through the branch above.
                    Intent newIntent = new Intent(getActivity(), FeatherActivity.class);
                    newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_key));
                    newIntent.setData(cameraImageUri);
                    getActivity().startActivityForResult(newIntent, AVIARY_CODE);
                    break;
            }
        }
    }

    /**
     * Fills the form from the profile. Because the listeners are already attached, each field set
     * here also writes its value into AccountSettings.
     */
    private void initProfile() {

        // Empty or missing values become "", so no placeholder text such as "null" appears.
        userName.setText(!Utils.isEmpty(profile.getUsername()) ? profile.getUsername() : "");
        name.setText(profile.fullname());
        email.setText(!Utils.isEmpty(profile.getEmail()) ? profile.getEmail() : "");
        location.setText(!Utils.isEmpty(profile.getLocation()) ? profile.getLocation() : "");
        bio.setText(!Utils.isEmpty(profile.getBio()) ? profile.getBio() : "");
        // Keeps the scrolling parent from taking touches while a finger is on the bio field, so
        // the field can scroll its own text; ACTION_UP gives scrolling back to the parent.
        bio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.settingsShortBioEdit) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking drops the pointer-index bits, so multi-touch variants of an action
                    // compare equal to the plain action.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returns false, so the field still handles the touch for focus, cursor and
                // scrolling.
                return false;
            }
        });
        // A failed birth-date format only prints the stack trace and leaves the birthday text as
        // it was.
        try {
            birthDay.setText(Utils.POST_DATE_SETTINGS.format(profile.getBirthDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A pending deletion wins over the stored URL. After a delete, rebuilding the view, for
        // example on return from a pushed page, keeps the placeholder.
        if (!profile.getProfileImage().isEmpty() && !isDeleteAvatar) {
            profilePhotoImage.setIsAvatar(true);
            profilePhotoImage.setUrl(profile.getProfileImage());
        } else {
            profilePhotoImage.setImageResource(R.drawable.avatar_default_grey_small);
        }

        if (!profile.getBackgroundImage().isEmpty() && !isDeleteWallpaper) {
            wallpapperImage.setUrl(profile.getBackgroundImage());
        } else {
            wallpapperImage.setImageResource(R.drawable.user_profile_background_gradient);
        }

        // These setChecked calls fire the shared switch listener, which copies the profile's
        // public and notification flags and the stored tutorial flag into AccountSettings.
        profilePublicSwitch.setChecked(profile.isPublic());
        notificationSwitch.setChecked(profile.isPushNotificationsEnabled());
        tutorialSwitch.setChecked(mAccountSettings.isTutorialEnabled());

        // Shows the change-password row only for accounts without a Facebook id.
        if (profile.getFbId() == 0) {
            changePasswordLayout.setVisibility(View.VISIBLE);
        } else {
            changePasswordLayout.setVisibility(View.GONE);
        }

        initGender();
    }

    /**
     * Empty or "undefined" gender clears both icons; "male" marks male. Any other non-empty value
     * marks female.
     */
    private void initGender() {

        if (Utils.isEmpty(profile.getGender()) || (profile.getGender().equals("undefined"))) {

            genderMaleIcon.setBackgroundResource(R.drawable.circle);
            genderFemaleIcon.setBackgroundResource(R.drawable.circle);
            genderFemaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            genderMaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.circle));
        } else {

            if (profile.getGender().equals("male")) {
                genderMaleIcon.setImageResource(R.drawable.settings_confirm);
                genderFemaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            } else {
                genderFemaleIcon.setImageResource(R.drawable.settings_confirm);
                genderMaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.circle));
            }
        }
    }

    /**
     * Pops this fragment; used as the final step of REDIRECT_TO_BACK.
     */
    private void back() {

        popFragment();
    }

    /**
     * Skips the popup when the fragment is not visible. An empty message, such as the "" returned
     * for an unmapped validation code, is replaced by the unknown-error text.
     */
    @Override
    protected void showAlertDialogWithoutTitle(String message) {
        if (isVisible()) {
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, Utils.isEmpty(message) ? getString(R.string.unknown_error) : message, getActivity());
        }
    }

    /**
     * Validates first and shows the mapped message on failure. On success it sends the whole form,
     * reloads the profile, then performs the requested navigation. Nothing happens if
     * AccountSettings was never created.
     */
    private void save(final ERedirectTypes redirectType) {

        if (mAccountSettings != null) {
            int validationCode = mAccountSettings.validate();
            if (validationCode != AccountSettings.SUCCESS_VALIDATION_CODE) {
                showAlertDialogWithoutTitle(getTextForInvalidatedCode(validationCode));
            } else {
                showProgressDialog();

                // Sends a username only when it differs from the profile's. With "user1" stored
                // and "user1" typed, null is passed; typing "user2" passes "user2".
                String userName = null;
                if (!mAccountSettings.getUsername().equals(profile.getUsername()))
                {
                    userName = mAccountSettings.getUsername();
                }

                // Sends both deletion flags along with the form and the current hub id; the upload
                // path has already sent any new image.
                ZensanexThreadManager.editProfile(userName, mAccountSettings.getFirstName(), mAccountSettings.getLastName(),
                        mAccountSettings.getGender(), mAccountSettings.getEmail(), mAccountSettings.getBirthDate(), mAccountSettings.getBio(),
                        mAccountSettings.getLocation(), mAccountSettings.isAccessEnabled(), mAccountSettings.isNotificationEnabled(),
                        mAccountSettings.isTutorialEnabled(), isDeleteAvatar, isDeleteWallpaper, ApplicationLoader.getInstance().getHubId(), new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        hideProgressDialog();
                        if (message == ZensanexResponseType.SUCCESS) {
                            // Clears the image-change flag as soon as the edit succeeds, before
                            // the profile reload.
                            mAccountSettings.setChangedImage(false);
                            ZensanexProductionApi.getUserProfile(new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType message) {
                                    hideProgressDialog();
                                    if (message == ZensanexResponseType.SUCCESS) {
                                        // Copies the fresh profile into the local object, into the
                                        // controller's profile, and into AccountSettings, so later
                                        // leave checks compare against the saved values.
                                        profile.updateData((ZensanexUserProfile) result);
                                        ProfileController.sharedInstance().getProfile().updateData((ZensanexUserProfile) result);
                                        mAccountSettings.setProfile((ZensanexUserProfile) result);

                                        // Push registration follows the notification setting as
                                        // reloaded from the server, not the switch value sent.
                                        if (profile.isPushNotificationsEnabled()) {
                                            GCMHelper.enablePushNotifications();
                                        } else {
                                            GCMHelper.disablePushNotifications();
                                        }

                                        // Navigation happens only after both calls succeed; any
                                        // failure shows its error and keeps the user on the
                                        // screen.
                                        redirectToAction(redirectType);
                                    } else {
                                        showAlertDialog((ZensanexErrors) result);
                                    }
                                }
                            });
                        } else {
                            showAlertDialog((ZensanexErrors) result);
                        }
                    }
                });
            }
        }
    }

    /**
     * Server-failure popup with a retry label; its listener does nothing, so dismissing it leaves
     * the screen as it was.
     */
    private void showAlert() {
        if (isAdded()) {
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.error_title), getString(R.string.serverlFailed), getActivity(),
                    new PopupAlertDialog.PopupAlertDialogListener() {
                        @Override
                        public void onListen(int buttonId) {
                        }
                    }, getString(R.string.tryAgain));
        }
    }

    /**
     * Maps validate() codes to messages; codes without a case return an empty string.
     * VALIDATION_CODE_EMPTY_EMAIL and VALIDATION_CODE_EMPTY_FIRST_NAME get the add-field prefix.
     */
    private String getTextForInvalidatedCode(int code) {

        String prefixString = getString(R.string.add_field);
        String s;
        switch (code) {
            case AccountSettings.VALIDATION_CODE_EMPTY_EMAIL:
                s = prefixString + getString(R.string.account_email);
                break;
            case AccountSettings.VALIDATION_CODE_INVALID_EMAIL:
                s = getString(R.string.signUp_email_wrong);
                break;
            case AccountSettings.VALIDATION_CODE_EMPTY_FIRST_NAME:
                s = prefixString + getString(R.string.account_required_first_name);
                break;
            case AccountSettings.VALIDATION_CODE_INVALID_USERNAME:
                s = getString(R.string.account_invalid_username);
                break;
            case AccountSettings.VALIDATION_CODE_INCOMPLETE_USERNAME:
                s = getString(R.string.login_user_wrong);
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    /**
     * Prefixes the add-field text to the given field name in a simple popup.
     */
    private void showErrorPopUp(String error) {

        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, null,
                getString(R.string.add_field) + error, getActivity());
    }

    /**
     * Asks whether to save before going on. OK runs save, which navigates only if it succeeds;
     * Cancel navigates at once and discards the edits. Nothing is shown when the fragment is
     * detached.
     */
    private void showSavePopUp(final ERedirectTypes redirectType) {

        if (isAdded()) {
            PopupAlertDialogBuilder.show(PopupAlertDialog.OK_CANCEL_DIALOG_TYPE, null,
                    getString(R.string.want_save_question), getActivity(),
                    new PopupAlertDialog.PopupAlertDialogListener() {
                        @Override
                        public void onListen(int buttonId) {
                            switch (buttonId) {
                                // save
                                case PopupAlertDialog.OK:
                                    save(redirectType);
                                    break;
                                // don't save
                                case PopupAlertDialog.CANCEL:
                                    redirectToAction(redirectType);
                                    break;
                            }
                        }
                    }, getString(R.string.save), getString(R.string.do_not_save));
        }
    }

    /**
     * Hides the keyboard when there is an activity and an attached view, then navigates only while
     * the fragment is added, since pushing or popping needs an attached fragment manager.
     */
    private void redirectToAction(ERedirectTypes redirectType) {

        if (parentActivity != null) {
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getView() != null && getView().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }

        if (isAdded()) {
            switch (redirectType) {
                case REDIRECT_TO_CHANGE_PASSWORD:
                    pushFragment(ChangePasswordFragment.newInstance());
                    break;

                case REDIRECT_TO_HOW_ZENSANEX_WORKS:
                    // Opens the help page inside the app's web fragment, titled from a string
                    // resource.
                    pushFragment(WebFragment.newInstance(getString(R.string.settings_account_how_zensanex_works), "https://service.example/how-it-works"));
                    break;

                case REDIRECT_TO_TERMS:
                    pushFragment(TermServiceFragment.newInstance());
                    break;

                case REDIRECT_TO_POLICE:
                    pushFragment(PrivacyPolicyFragment.newInstance());
                    break;

                case REDIRECT_TO_LOGOUT:
                    // Log-out does not navigate directly; it starts the server call and the
                    // login-screen handoff.
                    clickLogOut();
                    break;
                case REDIRECT_TO_BACK:
                    back();
                    break;
            }
        }
    }

    /**
     * Action-bar title comes from the settings string resource.
     */
    @Override
    public String getTitle() {
        return getTitle(R.string.settings_settings);
    }

    /**
     * Handles the picker result: uses the first non-empty path and uploads it as wallpaper or
     * avatar according to dialogActionId. Missing args or an empty list are ignored.
     */
    @Override
    public void didReceiveNotification(int id, Bundle args) {
        switch (id) {
            case ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION: {
                if ( args != null )
                {
                    List<String> paths = args.getStringArrayList("IMAGE_PICKER_SELECT_RESULT");
                    if( paths != null && !paths.isEmpty() ) {
                        // Only the first selected image is used; any further paths are ignored.
                        String filePath = paths.get(0);
                        if (!Utils.isEmpty(filePath)) {
                            if (EImageType.CHANGE_WALLPAPER.equals(dialogActionId)) {
                                uploadPostAviaryImage(Uri.parse(filePath), EImageType.CHANGE_WALLPAPER);
                            } else {
                                uploadPostAviaryImage(Uri.parse(filePath), EImageType.CHANGE_PHOTO);
                            }
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Decodes the image, writes it to a temporary PNG in the app cache and uploads it. On success
     * the profile's URL and the shown image update at once, without waiting for save.
     */
    private void uploadPostAviaryImage(Uri imagePath, final EImageType type) {

        showProgressDialog();

        try {
            // getPath works for both a file URI and a plain parsed path;
            // Uri.parse("/a/b.jpg").getPath() gives "/a/b.jpg".
            final Bitmap img = BitmapUtils.decodeBitmap(imagePath.getPath(), 2500);

            File outputDir = getActivity().getCacheDir();
            // The file is named with the "avatar" prefix for both image kinds; createTempFile adds
            // a unique part, so repeated uploads do not collide.
            final File taggedFile = File.createTempFile("avatar", ".png", outputDir);
            FileOutputStream out = new FileOutputStream(taggedFile);


            if (img != null && out != null) {
                // PNG is lossless, so the 90 quality hint has no effect on the output.
                img.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                // The first argument is 1 for the avatar and 2 for the wallpaper.
                ZensanexThreadMedia.uploadImage((type == EImageType.CHANGE_PHOTO) ? 1 : 2, taggedFile.getAbsolutePath(), new IThreadCallback(){

                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {

                        hideProgressDialog();
                        // Removes the temporary file when the upload reports back, whatever the
                        // outcome.
                        taggedFile.delete();
                        if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexUploadedImage) {
                            ZensanexUploadedImage image = (ZensanexUploadedImage) result;
                            // Falls back to the controller's profile in case this fragment never
                            // loaded one.
                            if (profile == null) {
                                profile = ProfileController.sharedInstance().getProfile();
                            }
                            if (type == EImageType.CHANGE_PHOTO) {
                                profile.setProfileImage(image.getUrl());
                                // A pending deletion still wins here, so after Delete the new URL
                                // is stored but the placeholder stays visible.
                                if (!profile.getProfileImage().isEmpty() && !isDeleteAvatar) {
                                    profilePhotoImage.setIsAvatar(true);
                                    profilePhotoImage.setUrl(profile.getProfileImage());
                                } else {
                                    profilePhotoImage.setImageResource(R.drawable.avatar_default_grey_small);
                                }
                            } else {
                                profile.setBackgroundImage(image.getUrl());
                                if (!profile.getBackgroundImage().isEmpty() && !isDeleteWallpaper) {
                                    wallpapperImage.setUrl(profile.getBackgroundImage());
                                } else {
                                    wallpapperImage.setImageResource(R.drawable.user_profile_background_gradient);
                                }
                            }
                        } else if ( result instanceof ZensanexErrors )
                        {
                            showAlertDialog( ( ZensanexErrors ) result );
                        }
                    }
                });
            } else {
                // A bitmap that could not be decoded discards the empty temporary file and shows
                // the generic error.
                out.close();
                taggedFile.delete();
                hideProgressDialog();
                showSimpleAlertDialog(getResources().getString(R.string.oops_something_went_wrong));
            }
        } catch (Exception ex) {
            // Any failure while decoding or writing shows the generic error and is reported to
            // Crashlytics; the temporary file, if one was made, is not removed here.
            hideProgressDialog();
            showSimpleAlertDialog(getResources().getString(R.string.oops_something_went_wrong));
            Crashlytics.logException(ex);
        }
    }


    /**
     * Which image a dialog or result concerns. It is also used for the upload code and for
     * choosing which view to refresh.
     */
    public enum EImageType {
        CHANGE_PHOTO,
        CHANGE_WALLPAPER;
    }
    /**
     * Shared by the three switches and matched by reference. Any other button is ignored. It also
     * fires for programmatic setChecked calls.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton switchButton, boolean b) {
            if (switchButton == notificationSwitch) {
                mAccountSettings.setNotificationEnabled(b);
            } else if (switchButton == tutorialSwitch) {
                mAccountSettings.setTutorialEnabled(b);
            } else if (switchButton == profilePublicSwitch) {
                mAccountSettings.setAccessEnabled(b);
            }
        }
    };

    /**
     * Where to go after the leave check or a save finishes; each value maps to one branch in
     * redirectToAction.
     */
    private enum ERedirectTypes {
        REDIRECT_TO_CHANGE_PASSWORD,
        REDIRECT_TO_HOW_ZENSANEX_WORKS,
        REDIRECT_TO_TERMS,
        REDIRECT_TO_POLICE,
        REDIRECT_TO_LOGOUT,
        REDIRECT_TO_BACK
    }
}
