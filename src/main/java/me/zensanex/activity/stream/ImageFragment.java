/*
 * Loads one image by URL and shows a progress bar until the download callback fires. URLs
 * containing ".gif" go into a plain ImageView; all others go into a zoomable GestureImageView. The
 * URL travels in the arguments bundle, so it survives re-creation, while fullScreen is set
 * directly on the field. Scale callbacks from the gesture view are turned into
 * OnImageScaleListener calls so that a hosting pager can lock paging while the image is zoomed. An
 * optional OnImageLoadedListener is told about successful loads only.
 */
package me.zensanex.activity.stream;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.polites.android.GestureImageView;
import com.polites.android.GestureImageViewListener;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.gallery.GalleryFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class ImageFragment extends BaseFragment {

    private static final String LOG_TAG = ImageFragment.class.getSimpleName();

    private ImageView imageView;
    private GestureImageView gestureImageView;
    private ProgressBar progressBar;

    private String url;
    private boolean fullScreen;
    private OnImageScaleListener onImageScaleListener;
    private GalleryFragment.OnImageLoadedListener onImageLoadedListener;

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Only when the fragment is hosted by HomeActivity is the tab bar hidden, and this happens
        // on every resume, so the image gets the full screen height.
        if (activity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) activity;
            if (homeActivity != null) {
                homeActivity.getTabHost().getTabWidget().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the URL goes into the arguments. fullScreen lives only in the field, so an instance the
     * system recreates from its arguments has fullScreen set to false.
     */
    public static ImageFragment newInstance(String url, boolean fullScreen) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        imageFragment.setArguments(bundle);
        imageFragment.fullScreen = fullScreen;
        return imageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // If "url" is missing, url stays null. The ".gif" check then fails and the null URL is
            // passed to the gesture-view download.
            this.url = bundle.getString("url", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters on the layout's root element
        // are not applied.
        fragmentView = inflater.inflate(R.layout.layout_image_fragment, null);
        prepareActionBar(inflater);

        Logger.e(LOG_TAG, "url: " + url);
        gestureImageView = (GestureImageView) fragmentView.findViewById(R.id.gestureImage);
        imageView = (ImageView) fragmentView.findViewById(R.id.image);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);

        gestureImageView.setGestureImageViewListener(gestureImageViewListener);
        progressBar.setVisibility(View.VISIBLE);

        // This is a substring test, so ".gif" anywhere in the URL, query string included, picks
        // the plain ImageView path. That view sends no scale events, so paging always stays
        // enabled for such images.
        if (url != null && url.contains(".gif")) {
            gestureImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), url, imageView, false, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    // The spinner is hidden for any outcome, failure included. The loaded listener
                    // is called only when the result is SUCCESS.
                    progressBar.setVisibility(View.GONE);
                    if (message == ZensanexResponseType.SUCCESS && onImageLoadedListener != null) {
                        onImageLoadedListener.onLoad();
                    }
                }
            });
        } else {
            gestureImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(), url, gestureImageView, false, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    progressBar.setVisibility(View.GONE);
                    if (message == ZensanexResponseType.SUCCESS && onImageLoadedListener != null) {
                        onImageLoadedListener.onLoad();
                    }
                }
            });
        }

        return fragmentView;
    }

    /**
     * This field is initialised when the fragment object is constructed, so it already exists when
     * onCreateView attaches it to the gesture view.
     */
    private GestureImageViewListener gestureImageViewListener = new GestureImageViewListener() {
        @Override
        public void onTouch(float x, float y) {

        }

        @Override
        public void onScale(float scale) {
            Logger.e("image", "scale = " + scale);
            if (onImageScaleListener != null) {
                // Any scale above the starting scale counts as zoomed in. For example, with a
                // starting scale of 1.0, a pinch to 1.5 calls onOutOfBoundsScale and paging is
                // locked; going back to 1.0 calls onNormalScale. A scale equal to the start counts
                // as normal.
                if (scale > gestureImageView.getStartingScale()) {
                    onImageScaleListener.onOutOfBoundsScale();
                } else {
                    onImageScaleListener.onNormalScale();
                }
            }
        }

        @Override
        public void onPosition(float x, float y) {

        }
    };

    /**
     * Hides the home icon and the custom view and makes the bar background transparent. Together
     * with the overlay mode set in onCreate, this lets the image draw underneath the action bar.
     */
    public void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bg));
        }
    }

    /**
     * GalleryActivity calls this from both getItem and instantiateItem, so restored fragments get
     * the listener as well.
     */
    public void setOnImageScaleListener(OnImageScaleListener onImageScaleListener) {
        this.onImageScaleListener = onImageScaleListener;
    }

    public void setOnImageLoadedListener(GalleryFragment.OnImageLoadedListener onImageLoadedListener) {
        this.onImageLoadedListener = onImageLoadedListener;
    }

    @Override
    public String getTitle() {
        return "Image";
    }

    public interface OnImageScaleListener {
        public void onOutOfBoundsScale();
        public void onNormalScale();
    }
}
