/*
 * Presents a grid of device media produced by a loader, lets the user select items or take a new
 * photo, and reports the choice through NotificationCenter rather than a return value. onCreate
 * starts the loader on the activity's LoaderManager. onCreateLoader shows a progress dialog, and
 * each load finish or reset sends HIDE_DIALOG_MSG to ImagePickerHandler, which dismisses it. Grid
 * position 0 launches the camera, whose photo is inserted and selected in onActivityResult. The
 * Next button either sends the first selected photo to the FeatherActivity editor, whose path is
 * stored in onActivityResult and delivered in onResume, or pops the fragment and posts the
 * selected paths after 300 ms; Cancel posts the cancel notification instead.
 */
package me.zensanex.activity.imagepicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.zensanex.R;
import me.zensanex.activity.dialog.ProgressDialogFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.dispatch.DispatchQueue;
import me.zensanex.core.util.AppUtil;

public class ImagePickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<LinkedHashMap<String, String>> {

    private static final String TAG = ImagePickerFragment.class.getSimpleName();

    /**
     * Message code that ImagePickerHandler turns into dismissDialog(); it is sent only from the
     * loader callbacks.
     */
    private static final int HIDE_DIALOG_MSG = 0x01;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two mode
     * constants only pick the action bar title and the Next label.
     */
    public static final int AVIARY_CODE = 1;
    public static final int CAMERA_CODE = 2;
    public static final int ADD_MODE = 10;
    public static final int REPLY_MODE = 11;

    /**
     * The same id is used by initLoader, by the id switches in the loader callbacks and by
     * destroyLoader in onDestroy.
     */
    private static final int LOADER_ID = 555000;

    /**
     * Key under which the finish notification's Bundle carries the selected file paths as a string
     * list.
     */
    public static final String IMAGE_PICKER_SELECT_RESULT = "IMAGE_PICKER_SELECT_RESULT";

    /**
     * Posted to NotificationCenter.defaultCenter: the finish id carries the result Bundle, the
     * cancel id carries null.
     */
    public static final int IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION = 9000;
    public static final int IMAGE_PICKER_DID_CANCEL_SELECT_NOTIFICATION = 9001;

    private ImagePickerAdapter adapter;
    private ImagePickerType pickerType;

    private LoaderManager.LoaderCallbacks<LinkedHashMap<String, String>> imageLoaderCallbacks;

    private Button nextButton;

    private int mMode = ADD_MODE;

    /**
     * Set in onActivityResult when the editor returns OK and consumed in onResume, which then
     * delivers avairyPath.
     */
    private boolean usedAvairy = false;
    private String avairyPath;
    /**
     * Camera output location, chosen before launching the camera and read back in
     * onActivityResult; it is saved in onSaveInstanceState so it survives the fragment being
     * recreated while the camera runs.
     */
    private Uri imageUri;

    /**
     * One handler per fragment; it holds the fragment only weakly.
     */
    private ImagePickerHandler handler = new ImagePickerHandler(this);


    public static ImagePickerFragment newInstance(ImagePickerType type) {
        return newInstance(type, ADD_MODE);
    }


    /**
     * Arguments go into a Bundle so they are restored with the fragment; onCreate reads "type" and
     * "mode" back from it.
     */
    public static ImagePickerFragment newInstance(ImagePickerType type, int mode) {
        ImagePickerFragment fragment = new ImagePickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("type", type);
        args.putInt("mode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);

        Bundle args = getArguments();

        if (args != null) {
            pickerType = args.getParcelable("type");
            // Without a "mode" entry REPLY_MODE is used; without any arguments at all mMode keeps
            // its ADD_MODE initialiser.
            mMode = args.getInt("mode", REPLY_MODE);
        }
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }


        imageLoaderCallbacks = this;
        adapter = new ImagePickerAdapter(parentActivity, null);
        // The loader lives on the activity's LoaderManager, so onDestroy has to destroy it
        // explicitly; forceLoad makes it start loading right away.
        parentActivity.getSupportLoaderManager().initLoader(LOADER_ID, null, imageLoaderCallbacks).forceLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container, no view is inflated and the action bar is left unchanged.
        if (container == null) {
            return null;
        }

        fragmentView = inflater.inflate(R.layout.image_picker_layout, container, false);

        if (fragmentView != null) {

            GridView gridView = (GridView) fragmentView.findViewById(R.id.gridView);
            // The column width splits the screen width less 20 dp among the layout's columns. For
            // example, 1080 px at density 3 gives (1080 - 60) / 3 = 340 px, matching the size the
            // item views set for themselves.
            gridView.setColumnWidth((ScreenUtils.getScreenWidth() - ScreenUtils.dp(20)) / gridView.getNumColumns());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);

            // The image loader pauses while the grid is dragged (true) but keeps loading during a
            // fling (false).
            PauseOnScrollListener scrollListener = new PauseOnScrollListener(ApplicationLoader.getInstance().getImageLoader(), true, false);
            gridView.setOnScrollListener(scrollListener);
        }

        prepareActionBar(inflater);

        return fragmentView;
    }

    private void prepareActionBar(LayoutInflater inflater) {

        ActionBar bar = parentActivity.getActionBar();
        parentActivity.invalidateOptionsMenu();

        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setBackgroundDrawable(new ColorDrawable(Colors.getColor()));
            View actionBarView = inflater.inflate(R.layout.image_picker_actionbar_layout, null);
            if (actionBarView != null) {
                if (!AppUtil.hasJellyBean())
                    actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
                            Colors.RGB_to_ARGB(Colors.getColor(), 229),
                            Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                else
                    actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(
                            Colors.RGB_to_ARGB(Colors.getColor(), 229),
                            Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

                Button cancelButton = (Button) actionBarView.findViewById(R.id.cancelButton);
                cancelButton.setTypeface(Fonts.helveticaNeueLight);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pops the picker first, then tells listeners the selection was cancelled,
                        // with no payload.
                        popFragment();
                        NotificationCenter.defaultCenter.postNotification(IMAGE_PICKER_DID_CANCEL_SELECT_NOTIFICATION, null);
                    }
                });

                nextButton = (Button) actionBarView.findViewById(R.id.nextButton);
                // Kept invisible until a selection exists; onItemClick and the camera result
                // change its visibility.
                nextButton.setVisibility(View.INVISIBLE);
                nextButton.setTypeface(Fonts.helveticaNeueLight);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only PHOTO_AVIARY pickers whose first selected path does not end in
                        // "gif" go to the editor, and only that first path is sent; every other
                        // case returns the selection directly.
                        if (pickerType.equals(ImagePickerType.PHOTO_AVIARY) && !adapter.getSelectedItems().get(0).endsWith("gif")) {
                            if (adapter.getSelectedCount() > 0) {

                                Intent intent = new Intent(getActivity(), FeatherActivity.class);

                                intent.putExtra(
                                        "extra-api-key-secret",
                                        getString(R.string.aviary_key));

                                intent.setData(Uri.parse(adapter.getSelectedItems().get(0)));
                                // Started from the activity with AVIARY_CODE; onActivityResult
                                // records the edited path and onResume completes the pick.
                                getActivity().startActivityForResult(intent, AVIARY_CODE);
                            }

                        } else if (adapter.getSelectedCount() > 0) {
                            popFragment();
                            // The notification is posted 300 ms after the fragment is popped, and
                            // the runnable reads the adapter's selection at the moment it runs.
                            DispatchQueue.executeInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle result = new Bundle();
                                    result.putStringArrayList(IMAGE_PICKER_SELECT_RESULT, (ArrayList<String>) adapter.getSelectedItems());
                                    NotificationCenter.defaultCenter.postNotification(IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, result);
                                }
                            }, 300);
                        }
                    }
                });

                TextView titleView = (TextView) actionBarView.findViewById(R.id.titleView);

                // Any other mode leaves the title and button texts from the layout.
                if (mMode == ADD_MODE) {
                    titleView.setText(R.string.image_picker_add_photo_title);
                    nextButton.setText(R.string.image_picker_add_photo_action);
                } else if (mMode == REPLY_MODE) {
                    titleView.setText(R.string.image_picker_reply_photo_title);
                    nextButton.setText(R.string.image_picker_reply_photo_action);
                }
            }

            bar.setCustomView(actionBarView);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // Position 0 is the camera tile, so real items start at position 1.
        if (position == 0) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Kept in the field because the camera writes the photo to this URI and
            // onActivityResult needs it afterwards.
            imageUri = FileUtils.getOutputMediaFileUriFromCamera(1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            getActivity().startActivityForResult(intent, CAMERA_CODE);

        } else {
            adapter.selectImage(position);
            // Next stays visible exactly while at least one item is selected.
            nextButton.setVisibility(adapter.getSelectedCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Any other id yields a null loader.
        ImageLoader loader = null;

        switch (id) {
            case LOADER_ID:
                // The tag "image_load_dialog" is how dismissDialog finds this dialog later.
                ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
                dialog.show(parentActivity.getSupportFragmentManager(), "image_load_dialog");

                loader = new ImageLoader(parentActivity);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LinkedHashMap<String, String>> loader, LinkedHashMap<String, String> data) {

        if (data != null) {
            switch (loader.getId()) {
                case LOADER_ID:
                    // Dismissal goes through the handler so the fragment transaction runs after
                    // the loader callback returns, since the support FragmentManager refuses
                    // commits inside onLoadFinished.
                    handler.sendEmptyMessage(HIDE_DIALOG_MSG);
                    adapter.setItems(data);
                    break;
            }
        } else {
            // A null result still dismisses the dialog but leaves the adapter's items as they
            // were.
            handler.sendEmptyMessage(HIDE_DIALOG_MSG);
        }
    }

    @Override
    public void onLoaderReset(Loader<LinkedHashMap<String, String>> loader) {
        switch (loader.getId()) {
            case LOADER_ID:
                handler.sendEmptyMessage(HIDE_DIALOG_MSG);
                // Clears the grid so the adapter holds no data from the reset loader.
                adapter.setItems(null);
                break;
        }
    }

    /**
     * Does nothing if the activity is gone or no dialog with that tag is found.
     */
    private void dismissDialog() {
        if (parentActivity != null) {
            Fragment dialog = parentActivity.getSupportFragmentManager().findFragmentByTag("image_load_dialog");
            if (dialog != null) ((ProgressDialogFragment) dialog).dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (usedAvairy) {
            // The flag is cleared first so the editor result is delivered only once.
            usedAvairy = false;

// destroy and complete
            popFragment();
            // Copied into a final local so the delayed runnable uses the path captured now.
            final String path = avairyPath;
            DispatchQueue.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    Bundle result = new Bundle();
                    ArrayList<String> listImages = new ArrayList<String>(1);
                    listImages.add(path);
                    result.putStringArrayList(IMAGE_PICKER_SELECT_RESULT, listImages);
                    NotificationCenter.defaultCenter.postNotification(IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, result);
                }
            }, 300);
        }
    }

    @Override
    public void onDestroy() {
        if (parentActivity != null) {
            // Guarded because parentActivity may already be null at this point.
            parentActivity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored and leave the fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AVIARY_CODE:
// Set path and wait for onResume
                    avairyPath = data.getData().getPath();
                    usedAvairy = true;
                    break;
                case CAMERA_CODE:
                    // Asks the media scanner to scan the new image's path. Both
                    // callbacks are empty, so the grid update below does not wait for the scan.
                    MediaScannerConnection.scanFile(parentActivity,
                            new String[]{imageUri.getPath()},
                            null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {

                        }

                        @Override
                        public void onScanCompleted(String s, Uri uri) {

                        }
                    });

                    // The new photo is inserted and selected at position 1, right after the camera
                    // tile, and Next becomes visible because a selection now exists.
                    adapter.insertItem(imageUri.getPath());
                    adapter.selectImage(1);

                    nextButton.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.create_category);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * fragment in memory.
     */
    private static class ImagePickerHandler extends Handler {

        WeakReference<ImagePickerFragment> weakReference;

        private ImagePickerHandler(ImagePickerFragment f) {
            weakReference = new WeakReference<ImagePickerFragment>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_DIALOG_MSG:
                    // If the fragment has already been collected, the message is dropped.
                    ImagePickerFragment fragment = weakReference.get();
                    if (fragment != null) {
                        fragment.dismissDialog();
                    }

                    break;
            }
        }
    }

}
