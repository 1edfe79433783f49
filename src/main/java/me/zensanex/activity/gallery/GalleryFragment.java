/*
 * Shows a swipeable pager of images passed in as fragment arguments, opening at a given position.
 * While resumed, it hides the action bar, sets full-screen status bar flags and lets the activity
 * rotate freely. On pause it locks the activity to portrait. Only inside HomeActivity, and only
 * when no in-app notification is showing, does it bring the action bar and status bar back. Each
 * page is an ImageFragment whose scale callbacks turn pager swiping off at normal scale and on
 * when out of bounds.
 */
package me.zensanex.activity.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.stream.ImageFragment;
import me.zensanex.activity.views.HorizontalViewPager;
import me.zensanex.api.post.ParcelableImage;
import me.zensanex.core.Utils;
import me.zensanex.core.util.AppUtil;

public class GalleryFragment extends BaseFragment {

    public static final String TAG = GalleryFragment.class.getSimpleName();
    public static final int OK = 10;

    private HorizontalViewPager viewPager;
    private int currentItem = 0;
    /**
     * Set by the first page whose image loads and cleared on each resume; nothing shown here reads
     * it.
     */
    private boolean called;

    private List<ParcelableImage> images = null;


    /**
     * The list and start index are stored under "images" and "position" and read back in onCreate;
     * position should be a valid index into the list.
     */
    public static GalleryFragment newInstance(ArrayList<ParcelableImage> images, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", images);
        bundle.putInt("position", position);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface OnImageLoadedListener {
        public void onLoad();
    }

    /**
     * One listener shared by every page, handed to the adapter and attached again whenever a page
     * is instantiated.
     */
    private ImageFragment.OnImageScaleListener onImageScaleListener = new ImageFragment.OnImageScaleListener() {
        @Override
        public void onNormalScale() {
            viewPager.setPagingEnabled(false);

        }

        @Override
        public void onOutOfBoundsScale() {
            viewPager.setPagingEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the pager opens at 0 with a null list, which the adapter counts as
            // zero pages.
            currentItem = bundle.getInt("position");
            images = bundle.getParcelableArrayList("images");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.act_gallery_layout, container, false);
        initUI();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.hide();
            modifyStatusBar(true);
        }

        called = false;
        // Goes through setUserVisibleHint so the orientation switch below also runs on resume,
        // while the activity is attached.
        setUserVisibleHint(true);
    }

    private void initUI() {
        viewPager = (HorizontalViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new GalleryAdapter(getChildFragmentManager(), images, onImageScaleListener));
        viewPager.setCurrentItem(currentItem);
        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(Utils.convertDpToPixel(30));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                popFragment();
                break;
        }
        // The home button pops this fragment and still passes the item on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The action bar and status bar are restored only inside HomeActivity while no in-app
        // notification is shown; otherwise they stay as set in onResume.
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            if (parentActivity instanceof HomeActivity) {
                if (!((HomeActivity) parentActivity).isInAppNotificationShown()) {
                    actionBar.show();
                    modifyStatusBar(false);
                }
            }
        }
        setUserVisibleHint(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Activity activity = getActivity();
        if (activity != null) {
            if (isVisibleToUser) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public void modifyStatusBar(boolean fullScreenMode) {
        // Chooses one of four flag sets from fullScreenMode and the hasJellyBean check, then
        // applies it to the activity's decor view.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(fullScreenMode ? AppUtil.hasJellyBean() ? 0x0404 : 0x0001
                : AppUtil.hasJellyBean() ? 0x0100 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0x0000);
    }

    /**
     * Uses the same list reference as the fragment, so its page count follows that list.
     */
    private class GalleryAdapter extends FragmentStatePagerAdapter {

        private List<ParcelableImage> list;
        private ImageFragment.OnImageScaleListener onImageScaleListener;

        private GalleryAdapter(FragmentManager fm, List<ParcelableImage> list, ImageFragment.OnImageScaleListener onImageScaleListener) {
            super(fm);
            this.list = list;
            this.onImageScaleListener = onImageScaleListener;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh ImageFragment built from that image's URL.
            ImageFragment imageFragment = ImageFragment.newInstance(list.get(position).getUrl(), false);
            imageFragment.setOnImageLoadedListener(new OnImageLoadedListener() {
                @Override
                public void onLoad() {
                    if (!called) {
                        called = true;
                    }
                }
            });
            imageFragment.setOnImageScaleListener(onImageScaleListener);
            return imageFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can bring pages back from saved state without calling
            // getItem, so the scale listener is attached again here.
            Object item = super.instantiateItem(container, position);
            if (item instanceof ImageFragment) ((ImageFragment) item).setOnImageScaleListener(onImageScaleListener);
            return item;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }
    }
}
