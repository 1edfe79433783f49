/*
 * Keeps the gallery's position in scrollX: item i's slot starts at i times the slot width, so the
 * selected item is shown by scrolling to selectedPosition * slotWidth. fillViews works out which
 * slots cross the visible window, hands views of other positions back to a scrap list kept by view
 * type, and gets views for new positions from the adapter, reusing scrap. Touches pass through
 * onInterceptTouchEvent and onTouchEvent, which share the dragging flag; on release snapTo picks a
 * target, changes the selection and starts the Scroller, and computeScroll moves and refills each
 * frame until it ends. Adapter changes reach the gallery through the registered observer.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * A horizontal gallery of an adapter's views, one slot the gallery's width (less padding) for each
 * item, each view centred in its slot. Dragging moves the items; on release the gallery settles on
 * the nearest item, or on the next one for a fling. Views that leave the screen are handed back to
 * the adapter for reuse. Items other than the selected one are drawn with the unselected alpha.
 */
public class EcoGallery extends ViewGroup {

    /**
     * Length in milliseconds of the settle animation started by snapTo.
     */
    private static final int SNAP_DURATION = 300;

    /**
     * Told the item the gallery moves to, when the selection changes.
     */
    public interface OnChangePosition {
        void onChangePosition(int position);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private SpinnerAdapter adapter;
    private OnChangePosition onChangePosition;
    private float unselectedAlpha = 0.5f;
    /**
     * Index of the item drawn at full alpha and scrolled to on layout.
     */
    private int selectedPosition;

    /**
     * Position to the child now attached for it; scrapViews maps an adapter view type to detached
     * views offered back to the adapter as convertView.
     */
    private final SparseArray<View> activeViews = new SparseArray<>();
    private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<>();

    /**
     * Drives the settle after a touch; velocityTracker exists only between the first touch event
     * and endTouch.
     */
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Where the touch went down, to compare against the touch slop; lastMotionX is the previous x,
     * so each move scrolls by its own delta.
     */
    private float downX;
    private float downY;
    private float lastMotionX;
    /**
     * Shared by both touch methods: once true, onInterceptTouchEvent takes the gesture and
     * onTouchEvent scrolls with it.
     */
    private boolean dragging;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Every view goes back to scrap because a position may now hold different data. The
            // selection is clamped: with 10 items shrinking to 4 and item 7 selected, item 3
            // becomes selected; with no items it becomes 0.
            recycleAll();
            int count = adapter.getCount();
            if (selectedPosition >= count) {
                selectedPosition = Math.max(0, count - 1);
            }
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // A dropped data set is handled like a change, recycling views and laying out again.
            onChanged();
        }
    };

    public EcoGallery(Context context) {
        this(context, null);
    }

    public EcoGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EcoGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // These thresholds are in pixels scaled for the screen density.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(SpinnerAdapter adapter) {
        if (this.adapter != null) {
            // Stops the old adapter from calling back into this gallery.
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        // The views are scrapped while the old adapter is still set, so recycle can ask it for
        // their types; the scrap is then emptied so the new adapter is never offered the old
        // adapter's views.
        recycleAll();
        scrapViews.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // A new adapter starts at its first item with any settle stopped.
        selectedPosition = 0;
        scroller.forceFinished(true);
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    /**
     * Alpha (0 to 1) for the items that are not selected.
     */
    public void setUnselectedAlpha(float unselectedAlpha) {
        this.unselectedAlpha = unselectedAlpha;
        // Views already on screen take the new alpha at once rather than on the next fill.
        updateAlpha();
    }

    public void setOnChangePosition(OnChangePosition onChangePosition) {
        this.onChangePosition = onChangePosition;
    }

    private int itemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private int slotWidth() {
        // Each item's slot is the gallery's inner width; it is 0 or less before the first layout.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxScroll() {
        // Scroll limit for dragging. Example: 5 items with 300-pixel slots give 1200; with no
        // items the result is clamped to 0.
        return Math.max(0, (itemCount() - 1) * slotWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec, so the gallery never asks to be sized by its
        // items.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without a fixed height the gallery is as tall as its tallest item on screen.
            if (activeViews.size() == 0 && itemCount() > 0) {
                // At first measure there are no children yet, so the selected item's view is
                // created just to measure its height.
                activeViews.put(selectedPosition, obtainView(selectedPosition));
            }
            // getWidth is not set during the first measure, so the slot width is taken from the
            // width just decided.
            int step = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            int tallest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // The slot width is the limit and the child's own width param decides within it;
                // padding 0 is passed since the slot already excludes padding.
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(step, MeasureSpec.EXACTLY), 0, params.width),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
                tallest = Math.max(tallest, child.getMeasuredHeight());
            }
            height = resolveSize(Math.max(getSuggestedMinimumHeight(), tallest + getPaddingTop() + getPaddingBottom()),
                    heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Scrolling to the selection is skipped while a drag or settle is under way, which would
        // otherwise jump the items mid-move.
        if (scroller.isFinished() && !dragging) {
            scrollTo(selectedPosition * slotWidth(), 0);
        }
        fillViews();
    }

    /**
     * Makes sure every item whose slot shows on screen has a laid-out view, and hands back the
     * views of items that no longer show.
     */
    private void fillViews() {
        int count = itemCount();
        int step = slotWidth();
        if (count == 0 || step <= 0) {
            recycleAll();
            return;
        }
        // Slots start at the left padding, so this turns the scroll into a position along the
        // slots. Example: slot 300, left padding 20, width 340, scrollX 450 give left 430, first 1
        // and last floor(769 / 300) = 2.
        int left = getScrollX() - getPaddingLeft();
        // Float floor is used because integer division rounds toward zero; a negative left, such
        // as -20, floors to -1 and is then clamped to 0.
        int first = Math.max(0, (int) Math.floor((float) left / step));
        int last = Math.min(count - 1, (int) Math.floor((float) (left + getWidth() - 1) / step));

        // The loop runs backwards because removeAt shifts the entries after the one removed.
        for (int i = activeViews.size() - 1; i >= 0; i--) {
            int position = activeViews.keyAt(i);
            if (position < first || position > last) {
                recycle(position, activeViews.valueAt(i));
                activeViews.removeAt(i);
            }
        }

        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int position = first; position <= last; position++) {
            View child = activeViews.get(position);
            if (child == null) {
                child = obtainView(position);
                activeViews.put(position, child);
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Each child is measured against the exact slot width and content height; its own
            // params choose its size within them.
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(step, MeasureSpec.EXACTLY), 0, params.width);
            int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.EXACTLY), 0, params.height);
            child.measure(widthSpec, heightSpec);
            // Centres the child in its slot: a 200-pixel child in a 300-pixel slot starts 50
            // pixels into it.
            int childLeft = getPaddingLeft() + position * step + (step - child.getMeasuredWidth()) / 2;
            int childTop = getPaddingTop() + (contentHeight - child.getMeasuredHeight()) / 2;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            child.setAlpha(position == selectedPosition ? 1f : unselectedAlpha);
        }
        // Redraws after children have moved within the scrolled content.
        invalidate();
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        ArrayList<View> scrap = scrapViews.get(type);
        // Takes the most recent scrap view of the same type, or null so the adapter builds a new
        // one.
        View convertView = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
        View child = adapter.getView(position, convertView, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Params of another class are converted, or defaults used when the view has none, since
        // checkLayoutParams accepts only this class's LayoutParams.
        if (!checkLayoutParams(params)) {
            params = params != null ? generateLayoutParams(params) : generateDefaultLayoutParams();
        }
        // Adding in layout with the last argument true keeps the addition from requesting yet
        // another layout while one is running.
        addViewInLayout(child, -1, params, true);
        return child;
    }

    private void recycle(int position, View child) {
        // The view is always detached; it is kept for reuse only while its position still exists
        // in the adapter, since its type can be asked for only then.
        removeViewInLayout(child);
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        ArrayList<View> scrap = scrapViews.get(type);
        if (scrap == null) {
            scrap = new ArrayList<>();
            scrapViews.put(type, scrap);
        }
        scrap.add(child);
    }

    private void recycleAll() {
        for (int i = 0; i < activeViews.size(); i++) {
            recycle(activeViews.keyAt(i), activeViews.valueAt(i));
        }
        activeViews.clear();
        // Also removes any child attached but not tracked in activeViews.
        removeAllViewsInLayout();
    }

    private void updateAlpha() {
        for (int i = 0; i < activeViews.size(); i++) {
            activeViews.valueAt(i).setAlpha(activeViews.keyAt(i) == selectedPosition ? 1f : unselectedAlpha);
        }
    }

    private void setSelection(int position) {
        // Picking the item already selected does nothing, so the listener hears only real changes.
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        updateAlpha();
        if (onChangePosition != null) {
            onChangePosition.onChangePosition(position);
        }
    }

    private void snapTo(int position) {
        // Clamps the target into the item range: a target of 6 with 5 items becomes 4.
        position = Math.max(0, Math.min(itemCount() - 1, position));
        setSelection(position);
        // Distance from where the items stand now to the target slot; negative when moving back.
        int dx = position * slotWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        // Schedules the first animation frame; computeScroll runs the rest.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Each frame may bring new slots into view, so the views are refilled as the scroll
            // moves.
            fillViews();
            // Frames keep coming only while the scroller still reports movement.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastMotionX = downX;
                // A touch during the settle grabs the items where they are.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                // A drag starts only when the move passes the touch slop and is more sideways than
                // up or down, so vertical gestures stay with the parent.
                if (dx > touchSlop && dx > dy) {
                    startDrag(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the child.
        return dragging;
    }

    private void startDrag(float x) {
        dragging = true;
        lastMotionX = x;
        if (getParent() != null) {
            // From here on the parents no longer take the gesture away, for example to scroll
            // vertically.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            // With no items the touch is not consumed, so it can go to views behind.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event reaches here when no child took it, so any settle is stopped and
                // the start recorded.
                scroller.forceFinished(true);
                downX = event.getX();
                downY = event.getY();
                lastMotionX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here only the sideways distance is checked against the slop.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    startDrag(event.getX());
                }
                if (dragging) {
                    // Moving the finger left raises scrollX; the new value is clamped to the range
                    // 0 to maxScroll.
                    int newScrollX = (int) (getScrollX() + lastMotionX - event.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll(), newScrollX)), 0);
                    lastMotionX = event.getX();
                    fillViews();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getXVelocity();
                // At least 1 so the divisions below cannot divide by zero before layout.
                int step = Math.max(1, slotWidth());
                int target;
                // A fling moves to the slot on the side it went: with 300-pixel slots at scrollX
                // 450 the left item is 1, so a leftward fling (negative velocity) targets 2 and a
                // rightward one 1. A slow release rounds 1.5 to item 2.
                if (Math.abs(velocity) > minFlingVelocity) {
                    int leftItem = getScrollX() / step;
                    target = velocity < 0 ? leftItem + 1 : leftItem;
                } else {
                    target = Math.round((float) getScrollX() / step);
                }
                // The tracker is released before snapping so the next gesture starts with a fresh
                // one.
                endTouch();
                snapTo(target);
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                // A cancelled gesture settles on the nearest item, with no fling.
                snapTo(Math.round((float) getScrollX() / Math.max(1, slotWidth())));
                return true;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams pass; obtainView converts any other kind through the two
        // generate methods below.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }
}
