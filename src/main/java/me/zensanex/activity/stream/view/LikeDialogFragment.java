/*
 * Shows a rating dialog with six smile buttons and a close button that fly in on creation and fly
 * out before the dialog really goes away. The first click accepted while nothing is animating maps
 * the clicked view to a rate from 1 to 6, or 0, reports it to the listener and calls the
 * overridden dismiss. That dismiss only starts the hide sequence; the real dismissal comes when
 * the close button's exit animation ends. A shared counter, raised and lowered by every animation
 * listener, blocks clicks while anything is animating.
 */
package me.zensanex.activity.stream.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageButton;

import me.zensanex.R;
import me.zensanex.activity.community.share.ShareDialog;

public class LikeDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = ShareDialog.class.getSimpleName();

    /**
     * Extra pause in milliseconds added before the close button's exit in the hide sequence, in
     * place of the usual 80 ms step.
     */
    private static final long DEFAULT_DELAY_FACTOR = 200;
    /**
     * Step in milliseconds between the staggered button animations.
     */
    private static final long DEFAULT_DELAY_INCR_FACTOR = 80;
    /**
     * Tension given to every AnticipateOvershootInterpolator, so each button pulls back slightly
     * before moving and overshoots past its end before settling.
     */
    private static final float DEFAULT_INTERPOLATOR_VALUE = 0.7f;

    private ImageButton smileButton1;
    private ImageButton smileButton2;
    private ImageButton smileButton3;
    private ImageButton smileButton4;
    private ImageButton smileButton5;
    private ImageButton smileButton6;

    private ImageButton closeButton;
    private OnSmileClickListener onSmileClickListener;
    private Handler handler;

    /**
     * Set by the first accepted click and never cleared, so one instance reports at most one rate.
     */
    private boolean clickedSmth;
    /**
     * Counts animations that have started and not yet ended. It rises only when an animation
     * actually starts, not when it is posted, so during a posting delay it can still read zero.
     */
    private int animatedSmthCounter;

    public static LikeDialogFragment newInstance() {
        return new LikeDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ShareDialogStyle);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every button starts INVISIBLE; the end listener set in animate makes it VISIBLE once its
        // show animation finishes.
        View view = inflater.inflate(R.layout.feed_like_layout, container, false);
        smileButton1 = (ImageButton) view.findViewById(R.id.image_rate1);
        smileButton1.setOnClickListener(this);
        smileButton1.setVisibility(View.INVISIBLE);

        smileButton2 = (ImageButton) view.findViewById(R.id.image_rate2);
        smileButton2.setOnClickListener(this);
        smileButton2.setVisibility(View.INVISIBLE);

        smileButton3 = (ImageButton) view.findViewById(R.id.image_rate3);
        smileButton3.setOnClickListener(this);
        smileButton3.setVisibility(View.INVISIBLE);

        smileButton4 = (ImageButton) view.findViewById(R.id.image_rate4);
        smileButton4.setOnClickListener(this);
        smileButton4.setVisibility(View.INVISIBLE);

        smileButton5 = (ImageButton) view.findViewById(R.id.image_rate5);
        smileButton5.setOnClickListener(this);
        smileButton5.setVisibility(View.INVISIBLE);

        smileButton6 = (ImageButton) view.findViewById(R.id.image_rate6);
        smileButton6.setOnClickListener(this);
        smileButton6.setVisibility(View.INVISIBLE);

        closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.INVISIBLE);

        // Taps on the container also reach onClick and fall to the default case, so tapping there
        // closes the dialog with rate 0.
        view.findViewById(R.id.likeContainer)
                .setOnClickListener(this);

        // Created here on the UI thread and used by callHideAnimation to post the close button's
        // exit, so the hide sequence relies on onCreateView having run.
        handler = new Handler();
        callShowAnimation();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Ignores the click once a rate has been reported, or while any show or hide animation is
        // running.
        if (!clickedSmth && !isAnimatedSmth()) {
            clickedSmth = true;
            // Stays 0 for the close button, the container and any other view.
            int rateIndex = 0;
            switch (v.getId()) {
                case R.id.image_rate1:
                    rateIndex = 1;
                    break;
                case R.id.image_rate2:
                    rateIndex = 2;
                    break;
                case R.id.image_rate3:
                    rateIndex = 3;
                    break;
                case R.id.image_rate4:
                    rateIndex = 4;
                    break;
                case R.id.image_rate5:
                    rateIndex = 5;
                    break;
                case R.id.image_rate6:
                    rateIndex = 6;
                    break;
                case R.id.closeButton:
                    break;
                default:
                    break;
            }
            if (onSmileClickListener != null) {
                onSmileClickListener.onClick(rateIndex);
            }
            // Calls the override below, so the buttons animate out and the fragment is really
            // dismissed only when that finishes.
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void dismiss() {
        // Sends every dismiss request through the exit animation instead of closing at once;
        // onHideAnimationFinished does the real dismissal.
        callHideAnimation();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Starts the entrance animations in pairs, 80 ms apart within each pair: button 2 at 0 ms and
     * 5 at 80, button 1 at 120 and 4 at 200, button 3 at 200 and 6 at 280, then the close button
     * at 280.
     */
    private void callShowAnimation() {
        animate(smileButton2, 0, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
        long subDelay = DEFAULT_DELAY_INCR_FACTOR;
        animate(smileButton5, subDelay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
        long delay = 120;
        animate(smileButton1, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
        animate(smileButton4, delay + subDelay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
        delay += DEFAULT_DELAY_INCR_FACTOR;
        animate(smileButton3, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
        animate(smileButton6, delay + subDelay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
        delay += DEFAULT_DELAY_INCR_FACTOR;
        animate(closeButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
    }

    /**
     * Uses the same stagger as the show sequence for the six buttons, ending with button 6 at 280
     * ms. It then adds 200 instead of 80, so the close button's exit starts at 400 ms, and when
     * that exit ends the fragment is dismissed.
     */
    private void callHideAnimation() {
        animate(smileButton2, 0, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);
        long subDelay = DEFAULT_DELAY_INCR_FACTOR;
        animate(smileButton5, subDelay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);
        long delay = 120;
        animate(smileButton1, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);
        animate(smileButton4, delay + subDelay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);
        delay += DEFAULT_DELAY_INCR_FACTOR;
        animate(smileButton3, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);
        animate(smileButton6, delay + subDelay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);
        delay += DEFAULT_DELAY_FACTOR;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the exit when the fragment is no longer attached, since loading the
                // animation needs the activity; in that case the fragment is not dismissed from
                // here.
                if (getActivity() == null) {
                    return;
                }
                // Forced visible first, because an invisible view is not drawn and its exit
                // animation would not show.
                closeButton.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_down);
                anim.setInterpolator(new AnticipateOvershootInterpolator(DEFAULT_INTERPOLATOR_VALUE));
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animatedSmthCounter++;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        closeButton.setVisibility(View.INVISIBLE);
                        // Goes through onHideAnimationFinished to reach the superclass dismiss,
                        // since calling dismiss here would restart the hide sequence.
                        onHideAnimationFinished();
                        animatedSmthCounter--;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                closeButton.startAnimation(anim);
            }
        }, delay);
    }

    /**
     * Plays one animation on one view after a delay. The listener counts the animation while it
     * runs and, when it ends, sets the view to its final visibility, so a shown button stays
     * visible and a hidden one stays invisible.
     */
    private void animate(final View view, long delay, final Animation animation, final boolean shouldBeVisible) {
        animation.setInterpolator(new AnticipateOvershootInterpolator(DEFAULT_INTERPOLATOR_VALUE));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animatedSmthCounter++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(shouldBeVisible ? View.VISIBLE : View.INVISIBLE);
                animatedSmthCounter--;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Each call posts on its own Handler, bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
            }
        }, delay);
    }

    /**
     * Bypasses the overridden dismiss, which would only start the hide animation again.
     */
    private void onHideAnimationFinished() {
        super.dismiss();
    }

    public void setOnSmileClickListener(OnSmileClickListener onSmileClickListener) {
        this.onSmileClickListener = onSmileClickListener;
    }

    public boolean isAnimatedSmth() {
        return animatedSmthCounter > 0;
    }

    public interface OnSmileClickListener {
        /**
         * ImageRate click callback
         * @param rate Rate from 1 - 6, or 0 when closed without rating
         */
        void onClick(int rate);
    }
}
