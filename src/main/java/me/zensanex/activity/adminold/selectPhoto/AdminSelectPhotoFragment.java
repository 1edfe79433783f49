/*
 * Screen for picking media for a new admin post: a grid of device images filled by a Loader, a
 * camera cell at position 0, and a Next button in a custom action bar. The post type sets the
 * selection limit and the title, and it decides the next screen. A single pick goes first to the
 * Aviary FeatherActivity editor. Several picks go straight to AdminPhotoFragment for photo posts,
 * or to AdminQuestionFragment with the first path otherwise. An editor result only sets usedAviary
 * and imageUri; onResume later pops this screen and pushes the next one. imageUri is kept in saved
 * state so it survives recreation while the camera is open.
 */
package me.zensanex.activity.adminold.selectPhoto;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import me.zensanex.R;
import me.zensanex.activity.adminold.AdminNewPostFragment;
import me.zensanex.activity.adminold.photo.AdminPhotoFragment;
import me.zensanex.activity.adminold.question.AdminQuestionFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.imagepicker.ImageLoader;
import me.zensanex.activity.imagepicker.ImagePickerAdapter;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.dispatch.DispatchQueue;

public class AdminSelectPhotoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LinkedHashMap<String, String>> {

    private GridView gridView;
    private TextView nextBtn;
    private ImagePickerAdapter adapter;
    private Uri imageUri;
    /**
     * Set when the editor returns OK, then read and cleared in onResume.
     */
    private boolean usedAviary = false;
    private int postType;

    private static final int AVIARY_CODE = 1;
    private static final int CAMERA_CODE = 2;
    private static final String TAG = AdminSelectPhotoFragment.class.getSimpleName();
    private static final int LOADER_ID = 555120;

    /**
     * postType must be set before onCreate, which reads it to choose the selection limit.
     */
    public static AdminSelectPhotoFragment newInstance(int postType) {
        AdminSelectPhotoFragment adminSelectFragment = new AdminSelectPhotoFragment();
        adminSelectFragment.setPostType(postType);

        return adminSelectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarOverlay(false);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }

        // photo posts allow up to 5 images
        if (postType == AdminNewPostFragment.PHOTO) {
            adapter = new ImagePickerAdapter(parentActivity, null, 5);
        }
        else {
            adapter = new ImagePickerAdapter(parentActivity, null);
        }

        // The loader is registered with the activity's LoaderManager under LOADER_ID, and
        // forceLoad starts a load at once. Its results arrive in onLoadFinished.
        parentActivity.getSupportLoaderManager().initLoader(LOADER_ID, null, this).forceLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    public void onDestroy() {
        // The loader belongs to the activity's LoaderManager, so without this call it would
        // outlive the fragment.
        parentActivity.getSupportLoaderManager().destroyLoader(LOADER_ID);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }

        fragmentView = initView(inflater, container);
        prepareActionBar(inflater);

        return fragmentView;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.admin_select_photo, container, false);

        gridView = (GridView) view.findViewById(R.id.gridView);
        // The grid's columns share the screen width less 20dp evenly.
        gridView.setColumnWidth((ScreenUtils.getScreenWidth() - ScreenUtils.dp(20)) / gridView.getNumColumns());
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);

        // Pauses image loading while the user scrolls but not during a fling.
        PauseOnScrollListener listener = new PauseOnScrollListener(ApplicationLoader.getInstance().getImageLoader(), true, false);
        gridView.setOnScrollListener(listener);

        return view;
    }

    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar == null) {
            return;
        }

        View topBar = inflater.inflate(R.layout.admin_action_bar_post, null);
        // An alpha of 229 out of 255 makes the gradient bar slightly see-through.
        topBar.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

        ImageView backButton = (ImageView)topBar.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popFragment();
            }
        });

        TextView title = (TextView) topBar.findViewById(R.id.title);
        // Post types not listed here fall back to the photo title.
        switch (postType) {
            case AdminNewPostFragment.PHOTO:
                title.setText(getString(R.string.admin_new_photo));
                break;

            case AdminNewPostFragment.POLL:
                title.setText(getString(R.string.admin_poll));
                break;

            case AdminNewPostFragment.TRIVIA:
                title.setText(getString(R.string.admin_trivia));
                break;

            case AdminNewPostFragment.PREDICTION:
                title.setText(getString(R.string.admin_prediction));
                break;

            default:
                title.setText(getString(R.string.admin_new_photo));
                break;
        }
        title.setTypeface(Fonts.helveticaNeueLight);
        nextBtn = (TextView)topBar.findViewById(R.id.next);
        nextBtn.setText(getString(R.string.admin_next));
        nextBtn.setTypeface(Fonts.helveticaNeueLight);
        // Hidden until something is selected. The click listener and onResume show it again.
        nextBtn.setVisibility(View.GONE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single pick goes to the editor first, and an OK result for AVIARY_CODE is
                // handled in onActivityResult and onResume. More than one pick skips editing, and
                // non-photo posts then use only the first path. With nothing selected, the tap
                // does nothing.
                if (adapter.getSelectedCount() == 1) {
                    Intent intent = new Intent(getActivity(), FeatherActivity.class);

                    // set your Aviary API Key
                    intent.putExtra("extra-api-key-secret", getString(R.string.aviary_key));
                    // The selected path is parsed as the editor's input Uri.
                    intent.setData(Uri.parse(adapter.getSelectedItems().get(0)));

                    getActivity().startActivityForResult(intent, AVIARY_CODE);
                }
                else {
                    if (adapter.getSelectedCount() > 1) {
                        switch (postType) {
                            case AdminNewPostFragment.PHOTO:
                                pushFragment(AdminPhotoFragment.newInstance(adapter.getSelectedItems()));
                                break;

                            default:
                                pushFragment(AdminQuestionFragment.newInstance(postType, adapter.getSelectedItems().get(0)));
                        }
                    }
                }
            }
        });

        actionBar.setCustomView(topBar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Brings the Next button back in line with any selection the adapter kept while the screen
        // was paused.
        if (adapter != null && adapter.getSelectedCount() > 0) {
            nextBtn.setVisibility(View.VISIBLE);
        }
        else {
            nextBtn.setVisibility(View.INVISIBLE);
        }

        // The editor result is used once; clearing the flag first stops a later resume from
        // navigating again. This screen is popped, and the next one is pushed on the main thread
        // 300 ms later with the edited file's path.
        if (usedAviary) {
            usedAviary = false;
            popFragment();
            final ArrayList<String> listPaths = new ArrayList<String>(1);

            listPaths.add(imageUri.getPath());

            DispatchQueue.executeInMainThread(new Runnable() {
                @Override
                public void run() {
                    switch (postType) {
                        case AdminNewPostFragment.PHOTO:
                            pushFragment(AdminPhotoFragment.newInstance(listPaths));
                            break;

                        default:
                            pushFragment(AdminQuestionFragment.newInstance(postType, listPaths.get(0)));
                    }
                }
            }, 300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored and leave the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case AVIARY_CODE:
                    imageUri = data.getData();
                    usedAviary = true;

                    break;

                case CAMERA_CODE:
                    // scan to the sd card
                    MediaScannerConnection.scanFile(getActivity(), new String[]{imageUri.getPath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected(){
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    // The new photo is added to the grid, and position 1, the first cell after the
                    // camera tile, is selected.
                    adapter.insertItem(imageUri.getPath());
                    adapter.selectImage(1);
                    nextBtn.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is the camera tile. The capture is written to imageUri, which
            // onActivityResult reads when CAMERA_CODE comes back.
            if (position == 0) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageUri = FileUtils.getOutputMediaFileUriFromCamera(1);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                getActivity().startActivityForResult(cameraIntent, CAMERA_CODE);
            }
            else {
                adapter.selectImage(position);
                // Any other cell toggles its selection in the adapter, and Next is hidden again
                // once nothing is selected.
                nextBtn.setVisibility(adapter.getSelectedCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    public void setPostType(int type) {
        postType = type;
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.admin_new_photo);
    }

    @Override
    public Loader<LinkedHashMap<String, String>> onCreateLoader(int id, Bundle args) {
        Loader<LinkedHashMap<String, String>> loader = null;

        // Only LOADER_ID builds a loader; any other id returns null. The progress dialog shown
        // here is hidden in onLoadFinished or onLoaderReset.
        if (id == LOADER_ID) {
            showProgressDialog();
            loader = new ImageLoader(parentActivity);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LinkedHashMap<String, String>> loader, LinkedHashMap<String, String> paths) {
        // A null result only hides the dialog and keeps the current grid items.
        if (paths != null) {
            switch (loader.getId()) {
                case LOADER_ID:
                    hideProgressDialog();
                    adapter.setItems(paths);
                    break;
            }
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onLoaderReset(Loader<LinkedHashMap<String, String>> loader) {
        switch (loader.getId()) {
            case LOADER_ID:
                hideProgressDialog();
                // Clearing the items drops the adapter's hold on data from the reset loader.
                adapter.setItems(null);
                break;
        }
    }
}
