package me.zensanex.activity.adminold.video;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import java.util.LinkedHashMap;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.core.Colors;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

/**
 * Select the Video to post, similar to the photo selection screen
 */
public class AdminSelectVideoFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<LinkedHashMap<String, String>> {
	public static final int CAMERA = 101;
	public static final String TAG = AdminSelectVideoFragment.class
			.getSimpleName();
	private static final int LOADER_ID = 111000;
	private GridView gridView;
	private AdminVideoAdapter adapter;
	private TextView nextBtn;
	private Uri imageUri;
	private Handler handler;

	public static AdminSelectVideoFragment newInstance() {
		AdminSelectVideoFragment messagesFragment = new AdminSelectVideoFragment();
		return messagesFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarOverlay(false);

		handler = new Handler();
		if (savedInstanceState != null) {
			imageUri = savedInstanceState.getParcelable("image_uri");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("image_uri", imageUri);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null adapter means the gallery has not been loaded yet, so the loader starts and
		// forceLoad runs it at once. On return the existing adapter is kept, and the button
		// reappears if a video is still selected.
		if (adapter == null) {
			parentActivity.getSupportLoaderManager()
					.initLoader(LOADER_ID, null, this).forceLoad();
			nextBtn.setVisibility(View.GONE);
		} else if (adapter.getSelectedCount() > 0) {
			nextBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		} else {
			fragmentView = initView(inflater, container);

			prepareActionBar(inflater);

			return fragmentView;
		}
	}

	/**
	 * Initialises the view of the fragment
	 */
	private View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.admin_select_photo, container,
				false);
		gridView = (GridView) view.findViewById(R.id.gridView);
		// Screen width less 20dp, split evenly across the columns. For example, 1080px less 60px
		// (20dp at 3x) over 3 columns gives 340px per column.
		gridView.setColumnWidth((ScreenUtils.getScreenWidth() - ScreenUtils
				.dp(20)) / gridView.getNumColumns());
		gridView.setOnItemClickListener(onItemClickListener);

		// When the view is rebuilt, the existing adapter is reused, which keeps the loaded list
		// and the selection.
		if (adapter != null) {
			gridView.setAdapter(adapter);
		}

		return view;
	}

	/**
	 * Prepares the action bar for the activity.
	 */
	private void prepareActionBar(LayoutInflater inflater) {
		ActionBar actionBar = getActivity().getActionBar();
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
					popFragment();
				}
			});

			TextView title = (TextView) customView.findViewById(R.id.title);
			title.setText(getString(R.string.admin_video));
			title.setTypeface(Fonts.helveticaNeueLight);

			nextBtn = (TextView) customView.findViewById(R.id.next);
			nextBtn.setText(getString(R.string.admin_next));
			nextBtn.setTypeface(Fonts.helveticaNeueLight);

			nextBtn.setVisibility(View.GONE);
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button is visible only while a video is selected, so a selected path
					// exists here.
					pushFragment(AdminVideoFragment
							.newInstance(adapter.getSelectedVideoPath()));
				}
			});

			actionBar.setCustomView(customView);
		}
	}

	@Override
	public String getTitle() {
		return getTitle(R.string.admin_video);
	}

	/**
	 * Activity Result to capture the Video Activity returned values
	 * 
	 * @param requestCode
	 *            Code which is used for the caller activity to identify its
	 *            originator
	 * @param resultCode
	 *            Is the status result
	 * @param data
	 *            Intent data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				/* add the new captured video to the list and set it as selected */
				adapter.addItem(imageUri.getPath());
				/* position 0 is the camera tile, the new video is at position 1 */
				if (!adapter.isSelectedItem(1)) {
					// selectImage toggles, so it is called only when the new video is not already
					// selected. Otherwise the call would deselect it.
					adapter.selectImage(1);
				}

				Toast.makeText(getActivity(),
						"Video saved to:\n" + imageUri.getPath(),
						Toast.LENGTH_LONG).show();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), "Video recording cancelled.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "Failed to record video",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/* Gallery item click listener; position 0 opens the camera */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is always the camera tile. Every other position is a gallery video.
			if (position == 0) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				// The output URI is kept in a field because onActivityResult reads its path to add
				// the recorded video.
				imageUri = FileUtils
						.getOutputMediaFileUriFromCamera(2);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				getActivity().startActivityForResult(cameraIntent, CAMERA);
			} else {
				/* Toggle the selection of the tapped video */
				adapter.selectImage(position);

				// Tapping the selected video again clears the selection, which hides the button.
				nextBtn.setVisibility(adapter.getSelectedCount() > 0 ? View.VISIBLE
						: View.GONE);
			}
		}
	};

	/**
	 * Creates the loader responsible for fetching the video contents from the
	 * Android file system
	 */
	@Override
	public Loader<LinkedHashMap<String, String>> onCreateLoader(int id,
			Bundle args) {
		Loader<LinkedHashMap<String, String>> loader = null;
		switch (id) {
		case LOADER_ID:
			// The dialog shown here is hidden in onLoadFinished or onLoaderReset.
			showProgressDialog();
			loader = new VideoThumbLoader(parentActivity);
			break;
		}
		return loader;
	}

	/**
	 * Once the Async Loader gets the contents from the file system.
	 * 
	 * @param listLoader
	 *            Class type of the list loader
	 * @param hash
	 *            Hashmap of the (video path, thumb path)
	 */
	@Override
	public void onLoadFinished(Loader<LinkedHashMap<String, String>> listLoader,
			LinkedHashMap<String, String> hash) {
		switch (listLoader.getId()) {
		case LOADER_ID:
			adapter = new AdminVideoAdapter(getActivity(), hash);
			gridView.setAdapter(adapter);

			// Hiding the dialog is posted so it runs on a later pass of the main loop, not inside
			// the loader callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
				}
			});
			break;
		}
	}

	/**
	 * On the loader reset method
	 */
	@Override
	public void onLoaderReset(
			Loader<LinkedHashMap<String, String>> listLoader) {
		switch (listLoader.getId()) {
		case LOADER_ID:
			// On reset the grid gets an empty list, leaving only the camera tile.
			adapter = new AdminVideoAdapter(getActivity(),
					new LinkedHashMap<String, String>());
			gridView.setAdapter(adapter);

			handler.post(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
				}
			});
			break;
		}

	}
}
