/*
 * Lets the user pan and scale an image under a circular or rectangular mask, then uploads the crop
 * as the profile photo or the background image. The image comes from the arguments, either as a
 * file path decoded in onCreate or as a bitmap. The image type picks the mask, the upload kind and
 * the profile field that receives the returned URL. While shown, the fragment hides HomeActivity's
 * action bar and tab bar, and onPause restores them. The crop is written to a temporary PNG in the
 * cache directory, which is deleted as soon as the upload callback runs.
 */
package me.zensanex.activity.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.profile.settings.SettingsFragment;
import me.zensanex.activity.profile.view.DraggableScaleView;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.BitmapUtils;
import me.zensanex.core.utils.IThreadCallback;

@Deprecated
public class CropImageFragment extends BaseFragment {

    /**
     * When no type is given it is null, and null counts as anything but CHANGE_PHOTO: a rectangle
     * mask, upload kind 2 and the background image field.
     */
    DraggableScaleView draggableScaleView;
    Button choose;
    Button cancel;
    Bitmap bitmap;
    boolean uploadStarted;
    SettingsFragment.EImageType type;

    public static CropImageFragment newInstance(String filePath, SettingsFragment.EImageType type) {
        CropImageFragment fragment = new CropImageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CropImageFragment newInstance(Bitmap bitmap, SettingsFragment.EImageType type) {
        CropImageFragment fragment = new CropImageFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("bitmap", bitmap);
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When both keys are present, the bitmap key wins because it is read second.
            if (bundle.containsKey("filePath")) {
                bitmap = BitmapUtils.decodeBitmap(bundle.getString("filePath"), 2500);
            }

            if (bundle.containsKey("bitmap")) {
                bitmap = bundle.getParcelable("bitmap");
            }

            if (bundle.containsKey("type")) {
                type = (SettingsFragment.EImageType) bundle.getSerializable("type");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity) getActivity()).setActionBarHidden(true);
        // Each visibility change made here is undone in onPause.
        HomeActivity homeActivity = ((HomeActivity) getActivity());
        if (homeActivity != null) {
            homeActivity.getTabHost().getTabWidget().setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // With a null parent, the layout's root layout_ attributes are not applied.
        fragmentView = inflater.inflate(R.layout.profile_crop_fragment, null);

        draggableScaleView = (DraggableScaleView)fragmentView.findViewById(R.id.draggableScaleProfile);
        choose = (Button)fragmentView.findViewById(R.id.chooseButton);
        cancel = (Button)fragmentView.findViewById(R.id.cancelButton);

        if (type == SettingsFragment.EImageType.CHANGE_PHOTO) {
            draggableScaleView.setForegroundImageByType(DraggableScaleView.ForegroundType.CIRCLE);
        } else {
            draggableScaleView.setForegroundImageByType(DraggableScaleView.ForegroundType.RECTANGLE);
        }

        // When decoding failed or no image was given, the view gets no background image.
        if (bitmap != null) {
            draggableScaleView.setBackgroundImage(bitmap);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropImageFragment.this.popFragment();
            }
        });

        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag blocks a second upload from repeated taps. It is cleared on success, on
                // a ZensanexErrors result and on IOException. Any other result leaves it set, along
                // with the progress dialog.
                if (uploadStarted) {
                    return;
                }

                showProgressDialog();

                uploadStarted = true;

                // Cropped from the view's current pan and zoom.
                Bitmap cropped = draggableScaleView.getCroppedBitmap();

                File file = null;
                try {
                    File outputDir = getActivity().getCacheDir();
                    // createTempFile adds a unique part between the prefix and suffix, so repeated
                    // crops do not overwrite each other. PNG is lossless, so the quality value 90
                    // is ignored.
                    file = File.createTempFile("avatar", ".png", outputDir);
                    FileOutputStream fos = new FileOutputStream(file);
                    cropped.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.close();
                    // A final copy so the anonymous callback can delete the file.
                    final File uploadFile = file;

                    // upload type: 1 for the profile photo, 2 for the background
                    ZensanexThreadMedia.uploadImage(type != SettingsFragment.EImageType.CHANGE_PHOTO ?
                            2 : 1, file.getAbsolutePath(),
                            new IThreadCallback() {
                                @Override
                                public void onFinish(Object result, ZensanexResponseType message) {
                                    // The file is deleted before the result is checked, so it is
                                    // removed on success and on failure alike.
                                    uploadFile.delete();
                                    // Both the SUCCESS type and an uploaded-image result are
                                    // required. The URL goes into the shared profile held by
                                    // ProfileController, and then the fragment closes.
                                    if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexUploadedImage) {
                                        ZensanexUploadedImage image = (ZensanexUploadedImage) result;

                                        ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();

                                        if (type == SettingsFragment.EImageType.CHANGE_PHOTO) {
                                            profile.setProfileImage(image.getUrl());
                                        } else {
                                            profile.setBackgroundImage(image.getUrl());
                                        }

                                        hideProgressDialog();
                                        CropImageFragment.this.popFragment();
                                        uploadStarted = false;
                                    } else if (result instanceof ZensanexErrors) {
                                        showAlertDialog((ZensanexErrors)result);

                                        hideProgressDialog();
                                        uploadStarted = false;
                                    }
                                }
                            }
                    );
                } catch (IOException e) {
                    // Reached when the temporary file cannot be created or written. Any partial
                    // file is removed, the upload can be retried, a generic alert is shown and the
                    // exception is logged to Crashlytics.
                    if (file != null) {
                        file.delete();
                    }
                    uploadStarted = false;
                    hideProgressDialog();
                    showSimpleAlertDialog(getResources().getString(R.string.oops_something_went_wrong));
                    Crashlytics.logException(e);
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Restores the tab bar and action bar hidden in onResume.
        HomeActivity homeActivity = ((HomeActivity) getActivity());
        if (homeActivity != null) {
            homeActivity.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
        }
        ((HomeActivity) getActivity()).setActionBarHidden(false);
    }
}
