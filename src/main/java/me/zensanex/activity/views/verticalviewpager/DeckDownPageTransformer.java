/*
 * Shifts a page whose position is in [-1,0] down by that fraction of its height; pages at any
 * other position get no change from this transformer.
 */
package me.zensanex.activity.views.verticalviewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DeckDownPageTransformer implements ViewPager.PageTransformer {

    public void transformPage(View view, float position) {
        int pageHeight = view.getHeight();

        if (position < -1) {
            // This page is way off screen; leave it untouched.
        } else if (position <= 0) { // [-1,0]
            // E.g. position -0.25 on an 800-pixel page gives 200.
            float translateValue = position * -pageHeight;
            if (translateValue > -pageHeight) {
                view.setTranslationY(translateValue);
            } else {
                view.setTranslationY(0);
            }
        }
    }
}
