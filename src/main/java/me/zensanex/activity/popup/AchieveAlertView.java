/*
 * Presents a badge-earned announcement as a dialog fragment that cannot be canceled. newInstance
 * stores the notification parameters in the arguments. onCreateDialog inflates the layout, styles
 * its views and hides the text. It binds data once while building the dialog and again on each
 * show, and it plays a sound on show. Binding starts a badge image download, and the download
 * callback runs startAnimation, which hides the spinner and pops the badge, button, title and
 * description into place. The action button is the only way to close the dialog.
 */
package me.zensanex.activity.popup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.dialog.DismissDialogFragment;
import me.zensanex.api.notifications.ZensanexNotificationParams;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.SoundManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class AchieveAlertView extends DismissDialogFragment {

    public static final String TAG = AchieveAlertView.class.getSimpleName();
    private static final String ARGS_PARAMS = "argsParams";

    private ZensanexNotificationParams mParams;

    private RelativeLayout dialogView;
    private ProgressBar progressBar;
    private TextView actionButton;
    private TextView statusCongratsView;
    private TextView newStatusView;
    private TextView descriptionView;
    private ImageView badgeView;
    private RelativeLayout contentView;

    public static AchieveAlertView newInstance(ZensanexNotificationParams params) {
        AchieveAlertView fragment = new AchieveAlertView();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mParams stays null, and bindData then only makes the dialog view
            // visible.
            mParams = args.getParcelable(ARGS_PARAMS);
        }
        dialogView = (RelativeLayout) inflater.inflate(R.layout.alert_status_achieve_layout, null);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.achieveProgressBar);
        actionButton = (TextView) dialogView.findViewById(R.id.achieveActionButton);
        statusCongratsView = (TextView) dialogView.findViewById(R.id.achieveStatusCongratsView);
        newStatusView = (TextView) dialogView.findViewById(R.id.achieveNewStatusView);
        descriptionView = (TextView) dialogView.findViewById(R.id.achieveDescriptionView);
        badgeView = (ImageView) dialogView.findViewById(R.id.achieveBadgeView);
        contentView = (RelativeLayout) dialogView.findViewById(R.id.achieveContentView);

        // The spinner is tinted with the shared color filter from Colors, and the button text uses
        // the shared color.
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        actionButton.setTextColor(Colors.getColor());
        actionButton.setTypeface(Fonts.helveticaNeue);
        statusCongratsView.setTypeface(Fonts.helveticaNeueLight);
        newStatusView.setTypeface(Fonts.helveticaNeueLight);
        descriptionView.setTypeface(Fonts.helveticaNeue);
        // The description can scroll inside its own bounds when its text is longer than the view.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        // The text views start invisible so that they first appear through startAnimation.
        // bindData makes the root visible again right after this.
        dialogView.setVisibility(View.INVISIBLE);
        newStatusView.setVisibility(View.INVISIBLE);
        descriptionView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        prepareActionButton(actionButton);

        // Binding here fills the views and starts the download before the dialog object exists.
        bindData();

        final Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        // Back presses do not close the dialog, so the action button's dismiss is the only way
        // out.
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each show event binds again, which starts another download and a later
                // animation, and then plays the popup sound.
                bindData();
                SoundManager.sharedInstance()
                        .playSound(getActivity(), R.raw.badge_popup_sound);
            }
        });


        return dialog;
    }

    private void bindData() {
        dialogView.setVisibility(View.VISIBLE);
        if (mParams == null) {
            return;
        }

        // A placeholder title, description and image address are used for any value the
        // notification leaves null.
        String badgeTitle = "Title";
        String badgeDescription = "Description";
        String badgeImageUrl = "https://lh6.ggpht.com/gdHsKLeQU6F6jQnIeZ7tac64dfKdaEfp_bjsAz7vY52onI0q4EYoh1jeCkDLlLRvgNBA=w300";
        if (mParams.getGigyaCallback().getBadgeTitle() != null) {
            badgeTitle = mParams.getGigyaCallback().getBadgeTitle();
        }
        newStatusView.setText(badgeTitle);

        if (mParams.getGigyaCallback().getBadgeDescription() != null) {
            badgeDescription = mParams.getGigyaCallback().getBadgeDescription();
        }
        descriptionView.setText(badgeDescription);

        if (mParams.getImg() != null) {
            badgeImageUrl = mParams.getImg();
        }

        // The spinner stays visible until the download callback fires.
        progressBar.setVisibility(View.VISIBLE);
        ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
                badgeImageUrl, badgeView, false, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        // The animation runs whatever the download result, so a failed download
                        // still reveals the text.
                        startAnimation();
                    }
                });

        contentView.setBackgroundDrawable(Colors.getDiagonalGradient());
    }

    /**
     * Builds a two-stage scale animation for each of four views: a 200 ms grow phase, then a 100
     * ms settle phase that ends at normal size.
     */
    private void startAnimation() {
        progressBar.setVisibility(View.GONE);
        // The badge overshoots from 0.3 to 1.4 times its size, then shrinks back to 1.0.
        ObjectAnimator ovXBadge = ObjectAnimator.ofFloat(badgeView, View.SCALE_X, 0.3f, 1.4f);
        ovXBadge.setDuration(200);
        ObjectAnimator ovYBadge = ObjectAnimator.ofFloat(badgeView, View.SCALE_Y, 0.3f, 1.4f);
        ovYBadge.setDuration(200);
        ObjectAnimator ovXBadge2 = ObjectAnimator.ofFloat(badgeView, View.SCALE_X, 1.4f, 1.0f);
        ovXBadge2.setDuration(100);
        ObjectAnimator ovYBadge2 = ObjectAnimator.ofFloat(badgeView, View.SCALE_Y, 1.4f, 1.0f);
        ovYBadge2.setDuration(100);

        ObjectAnimator ovXButton = ObjectAnimator.ofFloat(actionButton, View.SCALE_X, 0.3f, 1.2f);
        ovXButton.setDuration(200);
        ObjectAnimator ovYButton = ObjectAnimator.ofFloat(actionButton, View.SCALE_Y, 0.3f, 1.2f);
        ovYButton.setDuration(200);
        ObjectAnimator ovXButton2 = ObjectAnimator.ofFloat(actionButton, View.SCALE_X, 1.1f, 1.0f);
        ovXButton2.setDuration(100);
        ObjectAnimator ovYButton2 = ObjectAnimator.ofFloat(actionButton, View.SCALE_Y, 1.1f, 1.0f);
        ovYButton2.setDuration(100);

        // The title and description grow from scale zero, so each starts its phase invisible.
        ObjectAnimator ovXAchieve = ObjectAnimator.ofFloat(newStatusView, View.SCALE_X, 0.0f, 1.1f);
        ovXAchieve.setDuration(200);
        ObjectAnimator ovYAchieve = ObjectAnimator.ofFloat(newStatusView, View.SCALE_Y, 0.0f, 1.1f);
        ovYAchieve.setDuration(200);
        ObjectAnimator ovXAchieve2 = ObjectAnimator.ofFloat(newStatusView, View.SCALE_X, 1.1f, 1.0f);
        ovXAchieve2.setDuration(100);
        ObjectAnimator ovYAchieve2 = ObjectAnimator.ofFloat(newStatusView, View.SCALE_Y, 1.1f, 1.0f);
        ovYAchieve2.setDuration(100);

        ObjectAnimator ovXDescription = ObjectAnimator
                .ofFloat(descriptionView, View.SCALE_X, 0.0f, 1.1f);
        ovXDescription.setDuration(200);
        ObjectAnimator ovYDescription = ObjectAnimator
                .ofFloat(descriptionView, View.SCALE_Y, 0.0f, 1.1f);
        ovYDescription.setDuration(200);
        ObjectAnimator ovXDescription2 = ObjectAnimator
                .ofFloat(descriptionView, View.SCALE_X, 1.1f, 1.0f);
        ovXDescription2.setDuration(100);
        ObjectAnimator ovYDescription2 = ObjectAnimator
                .ofFloat(descriptionView, View.SCALE_Y, 1.1f, 1.0f);
        ovYDescription2.setDuration(100);

        // The start offsets stagger the views. The badge grows from 0 to 200 ms and settles from
        // 200 to 300 ms. The button starts after 60 ms (60–260, then 260–360), the title after 100
        // ms (100–300, then 300–400) and the description after 140 ms (140–340, then 340–440). The
        // whole set therefore ends at 440 ms.
        AnimatorSet set = new AnimatorSet();
        set.play(ovXBadge).with(ovYBadge);
        set.play(ovXBadge2).with(ovYBadge2).after(ovXBadge);

        set.play(ovXButton).with(ovYButton)
                .after(60);
        set.play(ovXButton2).with(ovYButton2).after(ovXButton);

        set.play(ovXAchieve).with(ovYAchieve)
                .after(100);
        set.play(ovXAchieve2).with(ovYAchieve2).after(ovXAchieve);

        set.play(ovXDescription).with(ovYDescription)
                .after(140);
        set.play(ovXDescription2).with(ovYDescription2).after(ovXDescription);

        set.start();

        contentView.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        newStatusView.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a state list background for the action button from the enabled and pressed drawables;
     * the pressed drawable also serves the focused state.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void prepareActionButton(final TextView button) {
        final StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_enabled},
                getResources().getDrawable(R.drawable.alert_status_achiev_button_enabled));
        background.addState(new int[]{android.R.attr.state_pressed},
                getResources().getDrawable(R.drawable.alert_status_achiev_button_pressed));
        background.addState(new int[]{android.R.attr.state_focused},
                getResources().getDrawable(R.drawable.alert_status_achiev_button_pressed));

        // setBackground exists only from API 16, so older releases use setBackgroundDrawable. The
        // TargetApi annotation keeps lint from flagging the newer call.
        if (AppUtil.hasJellyBean()) {
            button.setBackground(background);
        } else {
            button.setBackgroundDrawable(background);
        }
    }
}
