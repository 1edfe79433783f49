package start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run under Robolectric (named in robolectric.properties): Robolectric's
 * default shadow keeps tab indicators outside the TabWidget, where a tap selects no tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Android's own TabSpec, which hands its indicator to the real TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
