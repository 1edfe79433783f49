package me.zensanex.activity.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

/**
 * Brings a screen's root view in with a flip: it turns from edge-on to face-on about its vertical
 * centre line.
 */
public class ActivityFlipper {

    private static final long DURATION = 400;

    /**
     * Reports to a listener when the flip starts and when it ends.
     */
    public interface AnimationProcessListener {
        void onAnimationStarted();

        void onAnimationFinished();
    }

    /**
     * The camera is set back by several screen widths so the near edge does not swell past the
     * window while the view turns; the window manager gives the display size for that.
     */
    public static void animationIn(final View view, WindowManager windowManager, final AnimationProcessListener listener) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        view.setCameraDistance(Math.max(metrics.widthPixels, metrics.heightPixels) * 4);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        view.setRotationY(-90f);
        view.animate()
                .rotationY(0f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStarted();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator is shared by the view; later animations must not call back.
                        view.animate().setListener(null);
                        if (listener != null) {
                            listener.onAnimationFinished();
                        }
                    }
                });
    }
}
