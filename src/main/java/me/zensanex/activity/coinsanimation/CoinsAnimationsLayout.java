/*
 * Plays a one-off reward animation with a coin image and a signed coin count, then removes itself.
 * show sets the count text and adds the layout to a parent. startAnimation begins a chain of
 * stages linked by the three listener fields. First the coin spins while sliding up from half a
 * screen below. Then it makes one more turn, and then it spins while sliding back down as the
 * count fades out. The last stage calls hide, which detaches the layout from its parent.
 */
package me.zensanex.activity.coinsanimation;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.verticalviewpager.Rotate3dAnimation;
import me.zensanex.core.ScreenUtils;

public class CoinsAnimationsLayout extends RelativeLayout {
    private TextView coinsCount;
    private ImageView coinsImage;
    /**
     * Stage two runs after the upward slide ends. It replaces the running animation with a single
     * 500 ms accelerating turn, whose end starts stage three.
     */
    private Animation.AnimationListener animationListener1 = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Animation animation3D = new Rotate3dAnimation(0, -180, coinsImage.getMeasuredWidth()/2, 0, 5.0f, false);
            animation3D.setDuration(500);
            animation3D.setInterpolator(new AccelerateInterpolator());
            animation3D.setAnimationListener(animationListener2);
            coinsImage.clearAnimation();
            coinsImage.startAnimation(animation3D);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Stage three spins the coin endlessly again while moving it down by half the screen height in
     * one second. Over the same second the count text fades from fully opaque to transparent.
     */
    private Animation.AnimationListener animationListener2 = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Animation animation3D = new Rotate3dAnimation(0, -180, coinsImage.getMeasuredWidth()/2, 0, 5.0f, false);
            animation3D.setDuration(250);
            animation3D.setRepeatCount(-1);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(getContext())/2);
            translateAnimation.setDuration(1000);
            // The listener sits on the finite slide, not on the endlessly repeating turn, so hide
            // runs when the one-second slide ends.
            translateAnimation.setAnimationListener(animationListener3);
            AnimationSet animatorSet = new AnimationSet(false);
            animatorSet.addAnimation(animation3D);
            animatorSet.addAnimation(translateAnimation);
            coinsImage.clearAnimation();
            coinsImage.startAnimation(animatorSet);

            Animation fadeIn = new AlphaAnimation(1.0f, 0.0f);
            fadeIn.setDuration(1000);
            coinsCount.clearAnimation();
            coinsCount.startAnimation(fadeIn);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private Animation.AnimationListener animationListener3 = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hide();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public CoinsAnimationsLayout(Context c) {
        super(c);
        init();
    }

    public CoinsAnimationsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoinsAnimationsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            inflater.inflate(R.layout.coins_animation_layout, this);
            coinsCount = (TextView)findViewById(R.id.coinsCount);
            coinsCount.setTextColor(getResources().getColor(R.color.feed_challenge_gold_color));
            coinsImage = (ImageView)findViewById(R.id.coinsImage);
        }
    }

    public void show(ViewGroup parent, int coins) {
        // A positive amount gets a plus sign, so 5 shows "+5", while 0 shows "0" and -3 shows
        // "-3". This method does not start the animation.
        coinsCount.setText(coins > 0 ? "+"+coins : String.valueOf(coins));
        parent.addView(this);
    }

    /**
     * Clears both animations and hides the layout at once. It then removes the layout from its
     * parent 100 ms later, using a Handler bound to the calling thread's looper. The parent check
     * skips removal if the layout was already detached.
     */
    public void hide() {
        coinsImage.clearAnimation();
        coinsCount.clearAnimation();
        setVisibility(View.GONE);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(CoinsAnimationsLayout.this);
                }
            }
        }, 100);
    }

    public void startAnimation() {
        // measure(0, 0) passes an unspecified measure spec, which gives the image its natural
        // size. The rotation needs that width even if the view has not been laid out yet, and the
        // later stages reuse the measured value.
        coinsImage.measure(0, 0);
        Animation animation3D = new Rotate3dAnimation(0, -180, coinsImage.getMeasuredWidth() / 2, 0, 5.0f, false);
        animation3D.setDuration(250);
        // A repeat count of -1 is Animation.INFINITE, so the coin keeps turning for as long as the
        // set runs.
        animation3D.setRepeatCount(-1);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, ScreenUtils.getScreenHeight(getContext())/2, 0);
        translateAnimation.setDuration(1000);
        // In stage one the coin slides for one second from half a screen height below back to its
        // resting position, and the end of that slide starts stage two. The count text slides in
        // step with it but has no listener.
        translateAnimation.setAnimationListener(animationListener1);
        AnimationSet animatorSet = new AnimationSet(false);
        animatorSet.addAnimation(animation3D);
        animatorSet.addAnimation(translateAnimation);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        coinsImage.startAnimation(animatorSet);

        TranslateAnimation translateTextAnimation = new TranslateAnimation(0, 0, ScreenUtils.getScreenHeight(getContext())/2, 0);
        translateTextAnimation.setDuration(1000);
        coinsCount.startAnimation(translateTextAnimation);
    }
}
