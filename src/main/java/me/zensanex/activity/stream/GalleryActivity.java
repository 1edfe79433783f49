/*
 * Shows a full-screen, swipeable pager of images passed in the launching intent, with one
 * ImageFragment per image. onCreate reads the "position" and "images" extras into fields before it
 * builds the pager, so both the adapter's data and the starting page depend on that order. Every
 * page fragment reports zoom changes through one shared scale listener. That listener turns paging
 * off while an image is zoomed past its starting scale and back on when it returns. Pressing back
 * finishes the activity with the result code OK.
 */
package me.zensanex.activity.stream;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.views.ActivityFlipper;
import me.zensanex.activity.views.HorizontalViewPager;
import me.zensanex.api.post.ParcelableImage;
import me.zensanex.core.Utils;

public class GalleryActivity extends FragmentActivity {

    private static final String LOG_TAG = GalleryActivity.class.getSimpleName();

    /**
     * Result code the activity returns to its caller when the user presses back.
     */
    public static final int OK = 10;

    private int currentItem = 0;
    private List<ParcelableImage> images = null;

    private boolean called;
    private HorizontalViewPager viewPager;
    /**
     * One instance is handed to every page fragment. Turning paging off while an image is zoomed
     * lets a horizontal drag pan the image instead of flipping to the next page.
     */
    private ImageFragment.OnImageScaleListener onImageScaleListener = new ImageFragment.OnImageScaleListener() {
        @Override
        public void onNormalScale() {
            viewPager.setPagingEnabled(true);
        }

        @Override
        public void onOutOfBoundsScale() {
            viewPager.setPagingEnabled(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (getActionBar() != null) getActionBar().hide();
        // Must run before initUI, because the adapter takes images and setCurrentItem takes
        // currentItem. With no extras, images stays null and the pager shows zero pages.
        getArguments();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        called = false;

    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so that the caller receives OK rather than the default
        // cancelled result.
        setResult(OK);
        finish();
    }

    private void getArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt falls back to 0 when the key is missing, so the pager then opens on the first
            // image.
            currentItem = bundle.getInt("position");
            images = bundle.getParcelableArrayList("images");
        }
    }

    private void initUI() {
        viewPager = (HorizontalViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new GalleryAdapter(getSupportFragmentManager(), images, onImageScaleListener));
        viewPager.setCurrentItem(currentItem);
        // Keeps up to three pages on each side of the current one alive, so nearby images are
        // already loaded when the user swipes.
        viewPager.setOffscreenPageLimit(3);
        // Leaves a 30 dp gap between neighbouring pages while swiping; the value is converted to
        // pixels for the current screen density.
        viewPager.setPageMargin(Utils.convertDpToPixel(30));
    }

    /**
     * Hides the root view, then after 100 ms starts the flip-in animation. Root is made visible
     * only when the animation starts, so the content does not appear before the animation begins.
     */
    private void startInAnimation() {
        final View root = findViewById(R.id.root);
        if (root != null) {
            root.setVisibility(View.INVISIBLE);
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityFlipper.animationIn(root, getWindowManager(), new ActivityFlipper.AnimationProcessListener() {
                        @Override
                        public void onAnimationFinished() {}

                        @Override
                        public void onAnimationStarted() {
                            root.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 100);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
     * The scale listener is a plain field and is not part of that state, so it has to be attached
     * again whenever a page comes back.
     */
    private class GalleryAdapter extends FragmentStatePagerAdapter {

        private List<ParcelableImage> list;
        private ImageFragment.OnImageScaleListener onImageScaleListener;

        private GalleryAdapter(FragmentManager fm, List<ParcelableImage> list, ImageFragment.OnImageScaleListener onImageScaleListener) {
            super(fm);
            this.list = list;
            this.onImageScaleListener =  onImageScaleListener;
        }

        @Override
        public Fragment getItem(int i) {
            ImageFragment imageFragment = ImageFragment.newInstance(list.get(i).getUrl(), false);
            imageFragment.setOnImageScaleListener(onImageScaleListener);
            return imageFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored by the FragmentManager instead of one freshly
            // built by getItem. Setting the listener here covers both cases, so paging control
            // still works after the activity is recreated.
            Object item = super.instantiateItem(container, position);
            if (item instanceof ImageFragment) ((ImageFragment) item).setOnImageScaleListener(onImageScaleListener);
            return item;
        }

        @Override
        public int getCount() {
            // A null list, which happens when the intent had no extras, gives an empty pager
            // instead of an exception.
            return (list == null) ? 0 : list.size();
        }
    }

    public interface OnImageLoadedListener {
        public void onLoad();
    }
}
