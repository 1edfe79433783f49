/*
 * Draws a scrollable tab bar for a ViewPager and keeps it in step with the pager. setViewPager
 * registers pageListener and calls notifyDataSetChanged, which builds one tab per adapter page
 * with addTab and colours them with updateTabStyles. From then on, pageListener records the
 * scrolled page and fraction. onDraw uses them to place the indicator, and scrollToChild uses them
 * to keep the tab in view, while the selected page alone decides the tab colours. Badge mode and
 * expansion are read only while tabs are built, so they need setting before setViewPager or a
 * rebuild.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import me.zensanex.activity.challenges.ChallengesFragment;
import me.zensanex.activity.challenges.ChallengesTab;
import me.zensanex.core.ScreenUtils;

/**
 * A strip of tabs, one for each page of a ViewPager, titled by the adapter's page titles. A tap on
 * a tab opens its page; swiping the pager moves the indicator line and keeps the current tab in
 * view. The current tab takes the active tab colour and the others the tab colour. In badge mode
 * the tabs are ChallengesTabs, and the one for the "more" challenges shows the count of new
 * challenges.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    private int tabCount;
    /**
     * The page the pager is scrolled from, which drives the indicator and scrolling;
     * selectedPosition is the settled page, which alone picks the tab colours.
     */
    private int currentPosition;
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, as the pager reports
     * it.
     */
    private float currentPositionOffset;

    private boolean shouldExpand;
    private boolean allCaps = true;
    private boolean showIndicator = true;
    private boolean badgeMode;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int dividerWidth;
    private int tabPadding;
    private int scrollOffset;
    /**
     * Last scroll position applied, so scrollToChild skips a scrollTo when nothing moved.
     */
    private int lastScrollX;

    private int textSize;
    private int textColor = 0xFF666666;
    private int tabColor = Color.TRANSPARENT;
    private int activeTabColor = Color.TRANSPARENT;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Tabs may not be built yet, or may be fewer than the pages, so only existing tabs are
            // scrolled to. With a 200 px tab half swiped, the strip scrolls 100 px past that tab's
            // left edge.
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a swipe settles, snap to the current page's tab with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the tab row to at least the strip's width, so expanded tabs can
        // share it.
        setFillViewport(true);
        // Needed because the indicator, underline and dividers are drawn in onDraw.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorHeight = ScreenUtils.getDP(context, 3);
        underlineHeight = ScreenUtils.getDP(context, 2);
        dividerPadding = ScreenUtils.getDP(context, 12);
        dividerWidth = ScreenUtils.getDP(context, 1);
        tabPadding = ScreenUtils.getDP(context, 24);
        scrollOffset = ScreenUtils.getDP(context, 52);
        textSize = ScreenUtils.getSP(context, 12);

        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * The pager must already have its adapter; the tabs are built from it.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing first keeps repeated calls from registering the listener twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter, e.g. after titles or the new-challenge count
     * changed.
     */
    public void notifyDataSetChanged() {
        if (pager == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A page without a title gets an empty tab rather than a null text.
            addTab(i, title != null ? title.toString() : "");
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0f;
        updateTabStyles();
        // Tab positions are known only after layout, so the initial scroll waits until the new
        // tabs have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, String title) {
        View tab;
        if (badgeMode) {
            ChallengesTab challengesTab = new ChallengesTab(getContext(), title);
            // Only the tab at the index ChallengesFragment.MORE gets initNotif.
            if (position == ChallengesFragment.MORE) {
                challengesTab.initNotif();
            }
            tab = challengesTab;
        } else {
            TextView textTab = new TextView(getContext());
            textTab.setText(title);
            textTab.setGravity(Gravity.CENTER);
            textTab.setSingleLine();
            tab = textTab;
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // The pager's own callbacks then update the positions and styles through
                    // pageListener.
                    pager.setCurrentItem(position);
                }
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // With expansion, zero width and weight 1 give every tab an equal share of the row;
        // otherwise each tab is as wide as its text plus padding.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Colours follow selectedPosition, so they switch once a page is selected, not during
            // the swipe.
            int background = i == selectedPosition ? activeTabColor : tabColor;
            if (tab instanceof ChallengesTab) {
                ChallengesTab challengesTab = (ChallengesTab) tab;
                challengesTab.setColor(background);
                challengesTab.setTextColor(textColor);
                // A ChallengesTab keeps its own font and size.
                if (allCaps) {
                    // Uppercasing overwrites the tab's text, so turning allCaps off later restores
                    // the adapter's casing only after a rebuild.
                    challengesTab.setText(challengesTab.getText().toString().toUpperCase(Locale.getDefault()));
                }
            } else if (tab instanceof TextView) {
                TextView textTab = (TextView) tab;
                textTab.setBackgroundColor(background);
                textTab.setTextColor(textColor);
                if (allCaps) {
                    textTab.setText(textTab.getText().toString().toUpperCase(Locale.getDefault()));
                }
                styleText(textTab);
            }
        }
    }

    private void styleText(TextView text) {
        // The size is applied in pixels, matching setTextSize and the constructor's default.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Without a typeface, the TextView's own face stays.
        if (typeface != null) {
            text.setTypeface(typeface, typefaceStyle);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Guards against being called before any tabs exist or with a stale position after a
        // rebuild.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest scrolls to 0 so it sits flush left. Any other target is kept
        // scrollOffset pixels in from the left edge so the previous tab stays partly visible.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, and nothing is drawn when there are no tabs or
        // currentPosition is past the built tabs.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();

        if (showIndicator) {
            View currentTab = tabsContainer.getChildAt(currentPosition);
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // While swiping, slide the line part way towards the next tab.
            if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                // Linear blend between the two tabs' edges. With the current tab at 0 to 100, the
                // next at 100 to 250 and offset 0.4, the line runs from 40 to 160.
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            rectPaint.setColor(indicatorColor);
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, including the part scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        if (dividerWidth > 0) {
            dividerPaint.setColor(dividerColor);
            // Stroke width is refreshed each draw because setDividerWidth only changes the field.
            dividerPaint.setStrokeWidth(dividerWidth);
            // One divider to the right of each tab except the last.
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
            }
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Rebuilds the tabs because their layout params are chosen in addTab; before setViewPager
        // this does nothing.
        notifyDataSetChanged();
    }

    public void setDividerWidth(int width) {
        this.dividerWidth = width;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int padding) {
        this.dividerPadding = padding;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        this.underlineHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        invalidate();
    }

    public void setAllCaps(boolean allCaps) {
        // Unlike the other style setters, this does not restyle; it takes effect at the next
        // updateTabStyles call or rebuild.
        this.allCaps = allCaps;
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    public void setActiveTabColor(int color) {
        this.activeTabColor = color;
        updateTabStyles();
    }

    public void setTabColor(int color) {
        this.tabColor = color;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    /**
     * Takes effect when the tabs are next built (setViewPager or notifyDataSetChanged).
     */
    public void setBadgeMode(boolean badgeMode) {
        this.badgeMode = badgeMode;
    }
}
