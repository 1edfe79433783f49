/*
 * Keeps a row of equal-width text tabs in step with a ViewPager. setViewPager makes the indicator
 * the pager's page-change listener and builds one tab per adapter page. onPageSelected then calls
 * setInitialTab, which recolours the tabs, posts a centring scroll and invalidates so onDraw moves
 * the underline to the tab at selectedTabIndex. A tap only asks the pager to change page, so its
 * selection comes back through onPageSelected.
 */
package me.zensanex.activity.views.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

/**
 * A row of tabs for a ViewPager's pages. A tab shows the page title, or the page number when the
 * adapter gives none, and above it the page icon when the adapter is an IconPagerAdapter with one.
 * A tap opens the page; the selected tab is drawn in the hub colour and underlined. Page changes
 * are passed on to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The selected tab's text instead takes Colors.getColor() as read when setInitialTab runs,
     * while onDraw reads it afresh for the underline on every draw.
     */
    private static final int UNSELECTED_TEXT_COLOR = Color.GRAY;

    private final LinearLayout tabLayout;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Underline thickness: 3 dp, converted to pixels once at construction.
     */
    private final int indicatorHeight;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedTabIndex;
    /**
     * The pending centring scroll, kept so a newer selection cancels an older one and detaching
     * can remove it.
     */
    private Runnable tabSelector;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches tabLayout to the full width of the scroll view, so the weight-1 tabs share
        // that width between them.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; the underline is drawn there.
        setWillNotDraw(false);

        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorHeight = ScreenUtils.getDP(context, 3);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The pager must already have its adapter; the tabs are built from it.
     */
    public void setViewPager(ViewPager pager) {
        // Setting the same pager again does nothing, so its tabs are not rebuilt and the listener
        // is not added a second time.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // buildTabs reads the adapter's pages, so a pager without an adapter is refused before it
        // is stored.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at item and scrolls it into view, without moving the pager.
     */
    public void setInitialTab(int item) {
        // No bounds check: an index with no tab leaves every tab unselected, and onDraw then draws
        // no underline because getChildAt returns null.
        selectedTabIndex = item;
        int tabCount = tabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View tab = tabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            ((TextView) tab).setTextColor(selected ? Colors.getColor() : UNSELECTED_TEXT_COLOR);
            if (selected) {
                animateToTab(i);
            }
        }
        invalidate();
    }

    private void buildTabs() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int padding = ScreenUtils.getDP(getContext(), 8);
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (Fonts.helveticaNeueMedium != null) {
                tab.setTypeface(Fonts.helveticaNeueMedium);
            }
            // Page numbers start at 1, so page index 0 with a null title shows "1".
            tab.setText(title != null ? title : String.valueOf(i + 1));
            // 0 means no icon. A non-zero id puts the drawable above the text as the top compound
            // drawable.
            int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
            if (iconResId != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
            }
            // The anonymous listener needs a final copy of the loop index.
            final int index = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 shares the row equally: four tabs in a 360 px row get 90 px
            // each.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Rebuilding clears the selection, so it is reapplied from the pager's current page.
        setInitialTab(viewPager.getCurrentItem());
        requestLayout();
    }

    private void animateToTab(final int position) {
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
        tabSelector = new Runnable() {
            @Override
            public void run() {
                View tab = tabLayout.getChildAt(position);
                if (tab != null) {
                    // Centres the tab. With tab left 300, tab width 100 and view width 400, x =
                    // 300 - (400 - 100) / 2 = 150, so the tab shows from 150 to 250 of the visible
                    // 400.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                tabSelector = null;
            }
        };
        // Posted rather than run at once, so that it runs after layout has placed the tabs.
        post(tabSelector);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tabSelector != null) {
            removeCallbacks(tabSelector);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabLayout.getChildAt(selectedTabIndex);
        if (tab == null) {
            return;
        }
        indicatorPaint.setColor(Colors.getColor());
        // A strip indicatorHeight pixels tall along the bottom, spanning the selected tab's left
        // and right edges within the scrolled content.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only forwarded: the underline does not follow a swipe while it is in progress and moves
        // only when onPageSelected arrives.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setInitialTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
