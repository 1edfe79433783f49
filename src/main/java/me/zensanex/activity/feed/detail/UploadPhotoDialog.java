/*
 * An AlertDialog builder offering two picture sources: the camera or the gallery. Either choice
 * starts an activity for result on the fragment's host activity, which is held only weakly. The
 * host must forward onActivityResult to the same instance, because the camera's output Uri is kept
 * in a field between the click and the result. The chosen file path is handed to
 * OnSelectFileListener.
 */
package me.zensanex.activity.feed.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;

import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.core.FileUtils;

public class UploadPhotoDialog extends AlertDialog.Builder {

    public interface OnSelectFileListener {
        public void onSelectFile(String path);
    }

    private OnSelectFileListener onSelectFileListener;

    private static final int CHOOSE_LIB = 1;
    private static final int PHOTO_GALLERY = 11;
    private static final int PHOTO_CAMERA = 10;
    private static final int TAKE_PHOTO = 0;

    private Uri imageUri;

    /**
     * Held weakly so the dialog does not keep the activity alive; every use checks that it is
     * still present.
     */
    private WeakReference<Activity> reference;

    /**
     * Menu positions line up with the constants: index 0 is TAKE_PHOTO and index 1 is CHOOSE_LIB.
     */
    private String[] wallpaperMenuItem = {"Take Photo", "Choose from Library"};

    public UploadPhotoDialog(BaseFragment baseFragment) {
        super(baseFragment.getActivity());
        reference = new WeakReference<Activity>(baseFragment.getActivity());
        this.setTitle("Select picture");
        this.setItems(wallpaperMenuItem, onClickListener);
    }

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case TAKE_PHOTO:
                    Intent cameraIntent = new Intent(
                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to this Uri via EXTRA_OUTPUT, so the result handler reads
                    // the path from it rather than from the returned intent.
                    imageUri = FileUtils
                            .getOutputMediaFileUriFromCamera(CHOOSE_LIB);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    if (reference != null && reference.get() != null)
                        reference.get().startActivityForResult(cameraIntent,
                                PHOTO_CAMERA);
                    break;
                case CHOOSE_LIB:
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (reference != null && reference.get() != null)
                        reference.get().startActivityForResult(galleryIntent,
                                PHOTO_GALLERY);
                    break;
            }
        }
    };

    /**
     * Camera results need RESULT_OK but no intent data. Gallery results need non-null data but do
     * not check the result code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean req = requestCode == PHOTO_CAMERA && resultCode == Activity.RESULT_OK;
        if (req) {
            if (onSelectFileListener != null)
                onSelectFileListener.onSelectFile(imageUri.getPath());
        }

        // The gallery branch is evaluated independently of the camera branch above.
        req = (data != null);
        req &= requestCode == PHOTO_GALLERY;

        if (req) {
            Uri photoUri = data.getData();
            String path = null;
            // If the activity has been collected, path stays null and the listener is still called
            // with null.
            if (reference != null && reference.get() != null)
                path = FileUtils.getFilePathFromGallery(photoUri,
                        reference.get());
            if (onSelectFileListener != null) {
                onSelectFileListener.onSelectFile(path);
            }
        }
    }

    public void setOnSelectFileListener(OnSelectFileListener onSelectFileListener) {
        this.onSelectFileListener = onSelectFileListener;
    }

}
