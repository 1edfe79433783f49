/*
 * Shows a round avatar image centred in a full-width row. Tapping the image opens an image picker
 * on the hosting navigation activity. The given fragment is set as the picker's target under the
 * aviary request code, so the picked result can come back to it. The owner then calls setAvatar
 * with the local image's uri to display it.
 */
package me.zensanex.activity.login.views;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.core.ScreenUtils;

public class AvatarView extends LinearLayout implements  View.OnClickListener {

    /**
     * This is built in a field initializer, which runs right after super(context), so getContext()
     * already returns the constructor's context.
     */
    RoundedProgressWebImageView imageView = new RoundedProgressWebImageView(getContext());
    protected BaseFragment fragment;

    public AvatarView(Context context, String label, BaseFragment fragment) {
        super(context);
        imageView.setLayoutParams(new LayoutParams(
                ScreenUtils.dp(context, 112),
                ScreenUtils.dp(context, 112)));
        imageView.setDefaultResource(R.drawable.ic_signup_avatar_placeholder);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A radius of 56dp is half of the 112dp width and height, so the square image is clipped
        // to a circle.
        imageView.setCornerRadius(ScreenUtils.dp(context, 56));
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtils.dp(17);
        lp.bottomMargin = ScreenUtils.dp(3);
        this.setLayoutParams(lp);
        this.addView(imageView);
        this.setGravity(Gravity.CENTER);
        imageView.setOnClickListener(this);
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY);
        // The target fragment lets the picker hand its result to the owning fragment under
        // AVIARY_CODE. The cast on the next line requires the view's context to be a
        // NavigationFragmentActivity; any other context throws ClassCastException on tap.
        fragment.setTargetFragment(this.fragment, ImagePickerFragment.AVIARY_CODE);
        ((NavigationFragmentActivity) getContext()).pushFragment(fragment);
    }

    public void setAvatar(Uri uri) {
        imageView.setUrl("file://" + uri.toString());
    }

}
