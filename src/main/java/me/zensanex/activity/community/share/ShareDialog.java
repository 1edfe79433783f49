/*
 * Shows a share picker whose buttons fly in one after another and fly out before the dialog
 * closes, then reports the chosen service to a delegate. onCreateView hides every button and
 * starts callShowAnimation. A click picks a ShareDialogService and calls dismiss(service), which
 * runs callHideAnimation. Only when the close button's hide animation ends does
 * onHideAnimationFinished tell the delegate and really dismiss. animatedSmthCounter counts
 * animations in flight and, together with clickedSmth, blocks clicks while buttons move and after
 * the first accepted click; a dialog cancel reports NONE through onCancel instead.
 */
package me.zensanex.activity.community.share;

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
import me.zensanex.api.social.ZensanexSocialType;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = ShareDialog.class.getSimpleName();

    /**
     * Tension for AnticipateOvershootInterpolator, so each button pulls back slightly before
     * moving and overshoots at the end.
     */
    private static final float DEFAULT_INTERPOLATOR_VALUE = 0.75f;

    /**
     * Extra delay in milliseconds between neighbouring buttons in the staggered show and hide
     * sequences.
     */
    private static final long DEFAULT_DELAY_INCR_FACTOR = 80;
    /**
     * Extra wait before the close button animates, so it moves after the share buttons.
     */
    private static final long DEFAULT_DELAY_FACTOR = 200;
    private ShareDialogDelegate shareDelegate;
    private View parentView;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton tumblrButton;
    private ImageButton smsButton;
    private ImageButton closeButton;
    /**
     * Set by the first accepted click and never cleared, so the dialog answers only one choice.
     */
    private boolean clickedSmth;
    private Handler handler;
    /**
     * Incremented when any button animation starts and decremented when it ends; above zero means
     * something is moving.
     */
    private int animatedSmthCounter;

    /**
     * The delegate is kept in a field, not in the fragment arguments.
     */
    public static ShareDialog newInstance(ShareDialogDelegate shareDelegate) {
        ShareDialog dialog = new ShareDialog();
        dialog.setShareDelegate(shareDelegate);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareDialogStyle);

        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        parentView = inflater.inflate(R.layout.share_dialog_layout, container, false);

        facebookButton = (ImageButton) parentView.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(this);
        // Buttons start invisible; the end listener of the show animation makes each one visible.
        facebookButton.setVisibility(View.INVISIBLE);

        twitterButton = (ImageButton) parentView.findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(this);
        twitterButton.setVisibility(View.INVISIBLE);

        smsButton = (ImageButton) parentView.findViewById(R.id.smsButton);
        smsButton.setOnClickListener(this);
        smsButton.setVisibility(View.INVISIBLE);

        tumblrButton = (ImageButton) parentView.findViewById(R.id.tumblrButton);
        tumblrButton.setOnClickListener(this);
        tumblrButton.setVisibility(View.INVISIBLE);

        closeButton = (ImageButton) parentView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.INVISIBLE);
        
        // Clicks on the main layout reach the default branch of onClick and close the dialog with
        // no choice.
        parentView.findViewById(R.id.main_layout).setOnClickListener(this);

        handler = new Handler();

        callShowAnimation();

        return parentView;
    }

    public void setShareDelegate(ShareDialogDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
    }

    @Override
    public void onClick(View v) {
        // Ignored while any animation runs or once a choice was made, so a click during fly-in or
        // a double tap cannot start a second hide sequence.
        if(!clickedSmth && !isAnimatedSmth()) {
            clickedSmth = true;

            ShareDialogService selectedService = ShareDialogService.NONE;

            switch (v.getId()) {
                case R.id.facebookButton: {
                    selectedService = ShareDialogService.FACEBOOK;
                    break;
                }
                case R.id.twitterButton: {
                    selectedService = ShareDialogService.TWITTER;
                    break;
                }
                case R.id.tumblrButton: {
                    selectedService = ShareDialogService.TUMBLR;
                    break;
                }
                case R.id.smsButton: {
                    selectedService = ShareDialogService.SMS;
                    break;
                }
                // Close and main-layout clicks go through dismiss(), which reports NONE after the
                // hide animation.
                case R.id.closeButton: {
                    dismiss();
                    return;
                }
                default:
                    dismiss();
                    return;
            }

            dismiss(selectedService);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void dismiss() {
        // Overridden so any call to dismiss() plays the hide animation first; the real dismiss
        // happens in onHideAnimationFinished.
        dismiss(ShareDialogService.NONE);
    }

    public void dismiss(ShareDialogService selectedService) {
        callHideAnimation(selectedService);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel skips the hide animation and reports NONE directly.
        super.onCancel(dialog);

        if(shareDelegate != null) {
            shareDelegate.onShareDialogSelect(ShareDialogService.NONE);
        }
    }

    private void callShowAnimation() {
        // Start delays: twitter 0 ms, tumblr 80, facebook 130, sms 210 (130 plus 80), and close
        // 330 after the extra 200.
        long delay = 0;
        long delayIncr = DEFAULT_DELAY_INCR_FACTOR;

        animate(twitterButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);

        delay += delayIncr;

        animate(tumblrButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);

        delay +=50;

        animate(facebookButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);

        animate(smsButton, delay + delayIncr, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);

        delay += DEFAULT_DELAY_FACTOR;

        animate(closeButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.in_share_anim), true);
    }

    private void callHideAnimation(final ShareDialogService service) {
        long delay = 0;
        long delayIncr = DEFAULT_DELAY_INCR_FACTOR;

        animate(twitterButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);

        delay += delayIncr;

        animate(tumblrButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);

        // Sets delay to twice itself minus 40: from 80 it becomes 120, so facebook hides at 120
        // ms, sms at 200 and the close button at 320.
        delay +=delay - 40;

        animate(facebookButton, delay, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);

        animate(smsButton, delay + delayIncr, AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_up), false);


        delay +=DEFAULT_DELAY_FACTOR;

        // The close button gets its own animation rather than animate(), because its end listener
        // completes the dismissal and passes the chosen service on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_share_anim_down);
                animation.setInterpolator(new AnticipateOvershootInterpolator(DEFAULT_INTERPOLATOR_VALUE));

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Counted like the others so clicks stay blocked until the dialog is gone.
                        animatedSmthCounter++;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        closeButton.setVisibility(View.INVISIBLE);

                        // Reports and dismisses before the counter drops, so isAnimatedSmth stays
                        // true throughout.
                        onHideAnimationFinished(service);

                        animatedSmthCounter--;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                closeButton.startAnimation(animation);
            }
        }, delay);

    }

    /**
     * Delays the start through a Handler; the listener keeps the count of running animations and,
     * when the animation ends, sets the final visibility: VISIBLE for show and INVISIBLE for hide.
     */
    private void animate(final View view, long delay, final Animation animation, final boolean show) {
        animation.setInterpolator(new AnticipateOvershootInterpolator(DEFAULT_INTERPOLATOR_VALUE));

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animatedSmthCounter++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(show? View.VISIBLE : View.INVISIBLE);

                animatedSmthCounter--;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // A new Handler per call, not the field, posts the start to the thread that called
        // animate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(animation);
            }
        }, delay);
    }

    public boolean isAnimatedSmth() {
        return animatedSmthCounter > 0;
    }

    private void onHideAnimationFinished(ShareDialogService service) {
        if(shareDelegate != null) {
            shareDelegate.onShareDialogSelect(service);
        }

        // Calls the DialogFragment dismiss directly, since this class's dismiss() would start the
        // hide animation again.
        super.dismiss();
    }

    /**
     * Maps each service except NONE to the matching social type; NONE gives null.
     */
    public static ZensanexSocialType convertShareService(ShareDialogService service) {
        return service.equals(ShareDialogService.FACEBOOK) ? ZensanexSocialType.SOCIAL_FB :
                service.equals(ShareDialogService.TWITTER) ? ZensanexSocialType.SOCIAL_TW :
                        service.equals(ShareDialogService.TUMBLR) ? ZensanexSocialType.SOCIAL_TMBLR :
                                service.equals(ShareDialogService.SMS) ? ZensanexSocialType.SOCIAL_SMS :
                                        service.equals(ShareDialogService.INSTAGRAM) ? ZensanexSocialType.SOCIAL_INSTAGRAM : null;
    }

    /**
     * Each constant carries the label that toString returns.
     */
    public enum ShareDialogService {
        NONE(""),
        FACEBOOK("Facebook"),
        TWITTER("Twitter"),
        SMS("sms"),
        TUMBLR("Tumblr"),
        INSTAGRAM("Instagram");

        private String shareString;

        ShareDialogService(String shareString) {
            this.shareString = shareString;
        }

        @Override
        public String toString() {
            return shareString;
        }
    }

    /**
     * Receives the picked service after the hide animation, or NONE on close, main-layout tap or
     * cancel.
     */
    public interface ShareDialogDelegate {
        public void onShareDialogSelect(ShareDialogService service);
    }

}
