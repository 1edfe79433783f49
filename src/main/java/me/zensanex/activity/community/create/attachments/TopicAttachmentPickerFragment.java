/*
 * Shows the gallery grid for picking one attachment and reports the choice through
 * NotificationCenter. onCreate starts the media loader behind a progress dialog, and
 * onLoadFinished fills the adapter and posts a message that dismisses the dialog. Tapping position
 * 0 opens the camera, whose photo goes straight into the editor activity; other taps toggle a
 * single selection. "Add" either posts the finish notification at once for mp4 or gif paths, or
 * opens the selected image in the editor. The editor's result sets aviaryUsed, and onResume then
 * pops the fragment and posts the edited path.
 */
package me.zensanex.activity.community.create.attachments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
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
import me.zensanex.activity.imagepicker.ImagePickerAdapter;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.dispatch.DispatchQueue;
import me.zensanex.core.util.AppUtil;

public class TopicAttachmentPickerFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<LinkedHashMap<String, String>> {

    /**
     * The only message ImagePickerHandler acts on.
     */
    private static final int HIDE_DIALOG_MSG = 1;
    /**
     * onCreateLoader builds a loader only for this id, and onDestroy destroys it.
     */
    private static final int LOADER_ID = 444000;
    private static final int AVIARY_CODE = 1;
    private static final int CAMERA_CODE = 2;

    private static final int VIDEO_LOADER_ID = 666000;
    private ImagePickerAdapter pickerAdapter;
    private GridView attachmentsGridView;
    private Button nextButton;
    private CustomSelectAttachmentAdapter adapter;
    private ImagePickerType pickerType;
    /**
     * Set together in onActivityResult and consumed in onResume.
     */
    private boolean aviaryUsed = false;
    private String aviaryResult;

    /**
     * Output file for the camera shot; it is kept in the saved state so the editor still receives
     * it if the fragment is recreated while the camera runs.
     */
    private Uri imageUri;
    public static final String IMAGE_PICKER_SELECT_RESULT = "IMAGE_PICKER_SELECT_RESULT";
    public static final int IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION = 9000;
    public static final int IMAGE_PICKER_DID_CANCEL_SELECT_NOTIFICATION = 9001;

    /**
     * The picker type travels in the arguments, so it is restored when the fragment is recreated.
     */
    public static TopicAttachmentPickerFragment newInstance(ImagePickerType pickerType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("pickerType", pickerType);

        TopicAttachmentPickerFragment fragment = new TopicAttachmentPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
     * alive.
     */
    private ImagePickerHandler handler = new ImagePickerHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            pickerType = bundle.getParcelable("pickerType");
        }
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }

        // A cap of 1 means a new tap replaces the current choice, which is why "Add" only ever
        // reads the first selected item.
        adapter = new CustomSelectAttachmentAdapter(getActivity(), 1);
        // The loader is registered on the activity's LoaderManager. forceLoad is needed because
        // AsyncTaskLoader's default onStartLoading does not start work, and this loader does not
        // override it.
        parentActivity.getSupportLoaderManager().initLoader(LOADER_ID, null, this).forceLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.community_custom_attachment_fragment, container, false);
        attachmentsGridView = (GridView) fragmentView.findViewById(R.id.gridView);

        // Splits the screen width, less 20dp, evenly across the columns; for example 1080px less
        // 60px over 3 columns gives 340px.
        attachmentsGridView.setColumnWidth((ScreenUtils.getScreenWidth() - ScreenUtils.dp(20)) / attachmentsGridView.getNumColumns());
        attachmentsGridView.setAdapter(adapter);
        attachmentsGridView.setOnItemClickListener(this);
        // Pauses image loading while the grid is scrolled, but not during a fling.
        PauseOnScrollListener listener = new PauseOnScrollListener(ApplicationLoader.getInstance().getImageLoader(), true, false);
        attachmentsGridView.setOnScrollListener(listener);

        prepareActionBar(inflater);
        return fragmentView;
    }

    private void prepareActionBar(LayoutInflater inflater) {
        final ActionBar actionBar = parentActivity.getActionBar();
        parentActivity.invalidateOptionsMenu();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Colors.getColor()));
            View view = inflater.inflate(R.layout.image_picker_actionbar_layout, null);
            if (view != null) {
                // theme gradient with alpha = 229
                if (!AppUtil.hasJellyBean())
                    view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                else
                    view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

                Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
                cancelButton.setTypeface(Fonts.helveticaNeueLight);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popFragment();
                        // The cancel notification carries no payload.
                        NotificationCenter.defaultCenter.postNotification(IMAGE_PICKER_DID_CANCEL_SELECT_NOTIFICATION, null);
                    }
                });

                nextButton = (Button) view.findViewById(R.id.nextButton);
                nextButton.setText("Add");
                // Hidden until something is selected; onItemClick toggles it as the selection
                // changes.
                nextButton.setVisibility(View.INVISIBLE);
                nextButton.setTypeface(Fonts.helveticaNeueLight);

                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter.getSelectedCount() > 0) {
                            // mp4 and gif files are returned unedited, and any other image goes
                            // through the editor first.
                            if (adapter.getSelectedItems().get(0).endsWith("mp4") || adapter.getSelectedItems().get(0).endsWith("gif")) {
                                popFragment();
                                // The result is posted 300 ms later on the main thread, after
                                // popFragment, and the paths are read from the adapter at that
                                // moment.
                                DispatchQueue.executeInMainThread(new Runnable() {
                                    public void run() {
                                        Bundle bundle = new Bundle();
                                        // The cast relies on getSelectedItems building an
                                        // ArrayList.
                                        bundle.putStringArrayList(IMAGE_PICKER_SELECT_RESULT, (ArrayList<String>) adapter.getSelectedItems());
                                        NotificationCenter.defaultCenter.postNotification(IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, bundle);
                                    }
                                }, 300);
                            } else {
                                if (adapter.getSelectedCount() > 0) {
                                    Intent imageEditorIntent = new Intent(getActivity(), FeatherActivity.class);
                                    imageEditorIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_key));
                                    Uri selectedImageUri = Uri.parse(adapter.getSelectedItems().get(0));
                                    imageEditorIntent.setData(selectedImageUri);
                                    // Launched through the activity with AVIARY_CODE, which
                                    // onActivityResult matches.
                                    getActivity().startActivityForResult(imageEditorIntent, AVIARY_CODE);
                                }
                            }
                        }

                    }
                });

            }
            TextView titleView = (TextView) view.findViewById(R.id.titleView);
            titleView.setText(getActivity().getString(R.string.community_add_media));
            actionBar.setCustomView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the app returns from the editor, onActivityResult runs before onResume, so the flag
        // is already set here and the edited path is delivered.
        if (aviaryUsed) {
            popFragment();

            DispatchQueue.executeInMainThread(new Runnable() {
                public void run() {
                    Bundle bundle = new Bundle();
                    ArrayList<String> result = new ArrayList<>();
                    result.add(aviaryResult);
                    bundle.putStringArrayList(IMAGE_PICKER_SELECT_RESULT, result);
                    NotificationCenter.defaultCenter.postNotification(IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, bundle);
                }
            }, 300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or editor leaves every field unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == AVIARY_CODE) {
                aviaryUsed = true;
                // The path of the returned Uri is what gets reported as the attachment.
                aviaryResult = data.getData().getPath();
            } else if (requestCode == CAMERA_CODE) {

                // The camera output is passed straight to the editor; its AVIARY_CODE result then
                // completes the flow in onResume.
                Intent imageEditorIntent = new Intent(getActivity(), FeatherActivity.class);
                imageEditorIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_key));
                imageEditorIntent.setData(imageUri);
                getActivity().startActivityForResult(imageEditorIntent, AVIARY_CODE);

            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID) {
            ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
            dialog.show(parentActivity.getSupportFragmentManager(), "image_load_dialog");
            return new TopicAttachmentMediaLoader(parentActivity, pickerType);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LinkedHashMap<String, String>> loader, LinkedHashMap<String, String> data) {
        // The dialog is hidden on every path, including null data when no media was found; the
        // grid then keeps only the camera tile.
        if (data != null) {
            switch (loader.getId()) {
                case LOADER_ID: {
                    adapter.setItems(data);
                    // Posting a message moves the dismissal out of the loader callback, where
                    // fragment transactions are normally not allowed.
                    handler.sendEmptyMessage(HIDE_DIALOG_MSG);
                    break;
                }
                case VIDEO_LOADER_ID: {
                    pickerAdapter.setItems(data);
                    handler.sendEmptyMessage(HIDE_DIALOG_MSG);
                    break;
                }
            }
        } else {
            handler.sendEmptyMessage(HIDE_DIALOG_MSG);
        }
    }

    @Override
    public void onLoaderReset(Loader<LinkedHashMap<String, String>> loader) {

    }


    /**
     * Static, so it does not hold the fragment implicitly; a message is dropped once the fragment
     * has been collected.
     */
    private static class ImagePickerHandler extends Handler {

        WeakReference<TopicAttachmentPickerFragment> weakReference;

        private ImagePickerHandler(TopicAttachmentPickerFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_DIALOG_MSG) {
                TopicAttachmentPickerFragment fragment = weakReference.get();
                if (fragment != null) {
                    fragment.dismissDialog();
                }
            }
        }
    }

    /**
     * Finds the dialog by its tag and does nothing when the fragment is detached or the dialog is
     * already gone.
     */
    private void dismissDialog() {
        if (parentActivity != null) {
            Fragment fragment = parentActivity.getSupportFragmentManager().findFragmentByTag("image_load_dialog");
            if (fragment != null) {
                ((ProgressDialogFragment) fragment).dismiss();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera tile; the photo is written to imageUri and returns as
        // CAMERA_CODE.
        if (position == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageUri = FileUtils.getOutputMediaFileUriFromCamera(1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            getActivity().startActivityForResult(intent, CAMERA_CODE);
        } else {
            adapter.selectImage(position);
            // "Add" is visible only while something is selected.
            nextButton.setVisibility(adapter.getSelectedCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the loader here stops the activity's LoaderManager from keeping it after this
        // fragment is gone.
        parentActivity.getSupportLoaderManager().destroyLoader(LOADER_ID);
    }
}
