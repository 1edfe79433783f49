package me.zensanex.activity.views.verticalviewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DeckPageTransformer implements ViewPager.PageTransformer
{
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Position 0 is the page in view. Only pages within [-1, 1] are adjusted, and pages below
        // -1 keep their last translation.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen; leave it untouched.

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition
            view.setTranslationY(0);


        } else if (position <= 1) { // (0,1]
            // Counteract the default swipe
            view.setTranslationY(-pageHeight * position);
        }
    }

}
