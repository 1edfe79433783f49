package me.zensanex.activity.views.tabhost;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import me.zensanex.activity.fragment.TabBarItemView;

/**
 * The home screen's FragmentTabHost, whose tab indicators are TabBarItemViews; it finds a tab's
 * view by the tag that view carries.
 */
public class UglyTabHost extends FragmentTabHost {

    public UglyTabHost(Context context) {
        super(context);
    }

    public UglyTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hosts whose addTab leaves the indicator outside the TabWidget (Robolectric's) get it moved
     * into the TabWidget, which makes it tappable and indexable as on a device, with a tab's equal
     * share of the bar (TabWidget gives it only to a view that has no layout params).
     */
    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        super.addTab(tabSpec, clss, args);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof TabBarItemView) {
                removeViewAt(i);
                child.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                getTabWidget().addView(child);
            }
        }
    }

    /**
     * Hosts that keep the tab specs to themselves (Robolectric's) answer null here; the current
     * indicator is then the TabWidget's child at the current tab.
     */
    @Override
    public View getCurrentTabView() {
        View view = super.getCurrentTabView();
        return view != null ? view : getTabWidget().getChildTabViewAt(getCurrentTab());
    }

    /**
     * The indicator whose tab tag equals tag, or null when no such tab has been added. Indicators
     * are looked for among all of the host's views, where the TabWidget holds them.
     */
    public TabBarItemView getTabByTag(String tag) {
        return findTab(this, tag);
    }

    private static TabBarItemView findTab(View view, String tag) {
        if (view instanceof TabBarItemView && tag != null && tag.equals(((TabBarItemView) view).getTabTag())) {
            return (TabBarItemView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabBarItemView found = findTab(group.getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
