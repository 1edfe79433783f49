/*
 * Opens the badge detail view as a dialog fragment. newInstance puts into the fragment arguments
 * the badge, the on-screen position and measured height of the tapped badge view, and the hub
 * color. onCreateDialog reads these values back, builds the detail view, and sets its fonts and
 * back button. It binds the badge only when the dialog is shown, so the view is already attached
 * before data arrives.
 */
package me.zensanex.activity.popup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageButton;

import me.zensanex.R;
import me.zensanex.activity.views.TypefaceTextView;
import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.Fonts;

public class AchieveAlertInfoView extends DialogFragment {

    public static final String TAG = AchieveAlertInfoView.class.getSimpleName();
    private ZensanexUserProfileBadge badge;
    private float startX;
    private float startY;
    private int startSize;
    private int hubColor;

    public static AchieveAlertInfoView newInstance(ZensanexUserProfileBadge badge, View badgeView,
            int hubColor) {
        AchieveAlertInfoView fragment = new AchieveAlertInfoView();
        // These values travel in the arguments, so a fragment recreated by the system shows the
        // same badge at the same place.
        Bundle args = new Bundle();
        args.putParcelable("badge", badge);
        // getLocationOnScreen fills index 0 with x and index 1 with y, in pixels from the screen's
        // top-left corner.
        int[] location = new int[2];
        badgeView.getLocationOnScreen(location);
        args.putFloat("startX", location[0]);
        args.putFloat("startY", location[1]);
        // The measured height is 0 if the badge view has not been measured yet.
        args.putInt("startSize", badgeView.getMeasuredHeight());
        args.putInt("hubColor", hubColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The badge must be Parcelable to travel in the arguments. If it comes back null, the
        // dialog still opens but nothing is bound.
        badge = args.getParcelable("badge");
        startX = args.getFloat("startX");
        startY = args.getFloat("startY");
        startSize = args.getInt("startSize");
        hubColor = args.getInt("hubColor");
        final AchievInfoAnimationView view = new AchievInfoAnimationView(getActivity(), hubColor);
        ImageButton actionButton = (ImageButton) view.findViewById(R.id.achieveInfoBackButton);
        // The back button only dismisses the fragment, which also closes its dialog.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TypefaceTextView captionView = (TypefaceTextView) view.findViewById(R.id.captionView);
        TypefaceTextView descriptionView = (TypefaceTextView) view
                .findViewById(R.id.descriptionView);
        TypefaceTextView awarded = (TypefaceTextView) view.findViewById(R.id.awarded);
        captionView.setTypeface(Fonts.helveticaNeueLight);
        descriptionView.setTypeface(Fonts.helveticaNeue);
        awarded.setTypeface(Fonts.helveticaNeue);
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(view);
        // Binding waits for the show event, which comes after the content view is attached to the
        // dialog window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (badge != null) {
                    view.bindData(badge, startX, startY, startSize);
                }
            }
        });
        return dialog;
    }

}
