/*
 * Draws a compact avatar with a rating badge over its corner, built in code rather than from
 * layout children. Sizes come from screen width: for a 1080 px screen with 20 dp equal to 60 px,
 * (1080 − 120) / 5 = 192, the avatar is 192 / 3 * 2 = 128 px, and the badge is (int)(128 * 0.7) =
 * 89 px. bind loads the user's image and picks the badge drawable from the user's rate.
 */
package me.zensanex.activity.feed.detail.reaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.core.ScreenUtils;

public class ReactionView extends RelativeLayout {

	private RoundedProgressWebImageView userImage;
	private ImageView rateImage;

	private boolean isLock;

	private ZensanexPostUser user;

	public ReactionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The layout is inflated and the children are created only when an inflater is available;
		// otherwise the view stays empty.
		if (inflater != null) {
			this.setClickable(true);
			inflater.inflate(getLayoutId(), this, true);

			// Create child views and add params
			int width = ScreenUtils.getScreenWidth() - 2 * ScreenUtils.getDP(context, 20);
			width = width / 5;

			int iUserImage = width / 3 * 2;

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iUserImage,
					iUserImage);
			params.addRule(RelativeLayout.CENTER_VERTICAL, this.getId());

			// Avatar view
			userImage = new RoundedProgressWebImageView(context);
			userImage.setId(1);
			userImage.setLayoutParams(params);
			// A radius of half the side turns the square avatar into a circle.
			userImage.setCornerRadius(iUserImage / 2);
			userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Rate image
			int iRateImage = ((int) (iUserImage * 0.7f));

			RelativeLayout.LayoutParams rateImageParams = new LayoutParams(
					iRateImage, iRateImage);
			// Half-avatar margins put the badge's top-left corner at the avatar's centre, so it
			// overlaps the lower-right quarter.
			rateImageParams.leftMargin = iUserImage / 2;
			rateImageParams.topMargin = iUserImage / 2;

			rateImage = new ImageView(context);
			rateImage.setId(2);
			rateImage.setLayoutParams(rateImageParams);

			this.addView(userImage);
			this.addView(rateImage);
		}
	}

	public void bind(ZensanexPostUser user) {
		this.user = user;

		// A null user resets only the avatar; the badge keeps whatever drawable it already had.
		if (user != null) {
			userImage.setDefaultResource(R.drawable.avatar_default_grey_small);
			userImage.setIsAvatar(true);
			userImage.setUrl(user.getImageUrl());

			setRateByIndex(user.getRate());
		} else {
			userImage.setImageResource(R.drawable.avatar_default_grey_small);
		}
	}

	public int getLayoutId() {
		return R.layout.feed_detail_reaction_view_layout;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * Rates 1 to 6 are resolved by resource name at runtime, for example 3 becomes
	 * ic_feed_like_smile_3_default. Any other value, including 0, falls back to the first smile.
	 */
	private void setRateByIndex(int index) {
		if (index >= 1 && index <= 6) {
			String strRate = String.format("ic_feed_like_smile_%d_default", index);
			int rateID = getResources().getIdentifier(strRate, "drawable", getContext().getPackageName());

			rateImage.setImageDrawable(getContext().getResources().getDrawable(rateID));
		} else {
			rateImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_feed_like_smile_1_default));
		}
	}


	public ZensanexPostUser getUser() {
		return user;
	}

	public RoundedProgressWebImageView getUserImage() {
		return userImage;
	}
}
