package me.zensanex.activity.views.tabhost;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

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
     * The indicator whose tab tag equals tag, or null when no such tab has been added.
     */
    public TabBarItemView getTabByTag(String tag) {
        TabWidget tabWidget = getTabWidget();
        if (tabWidget == null) {
            return null;
        }
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View child = tabWidget.getChildAt(i);
            if (child instanceof TabBarItemView && tag != null && tag.equals(((TabBarItemView) child).getTabTag())) {
                return (TabBarItemView) child;
            }
        }
        return null;
    }
}
