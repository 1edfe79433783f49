/*
 * Renders announcement notifications on top of the store view. After the parent's init inflates
 * and binds the shared views, it may recolor the title and then picks between a priced layout,
 * with a coin icon and a buy label, and an unpriced one. It then fills the texts and picks an
 * image. It runs from bindNotification, so notification is already set here.
 */
package me.zensanex.activity.appwidenotifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.utils.Utils;

public class InAppAnnouncementNotificationView extends InAppStoreNotificationView {
	
	public InAppAnnouncementNotificationView(Context context) {
		super(context);
	}
	
	public InAppAnnouncementNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InAppAnnouncementNotificationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		
		// An empty color string keeps the layout's title color; an unparseable one is logged and
		// replaced by the app color.
		if (!Utils.isEmpty(notification.getTitleColor())) {
			int titleColor;
			try {
				titleColor = Color.parseColor(notification.getTitleColor());
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "wrong color format. color string is " + notification.getTitleColor());
				titleColor = Colors.getColor();
			}
			titleTextView.setTextColor(titleColor);
		}
		
		// A null or empty price hides the price label and aligns the sub label with the
		// description's left edge, so there is no gap where the price was.
		if (notification.getPrice() == null || notification.getPrice().isEmpty()) {
			priceLabelTextView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (LayoutParams) subLabelTextView.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_LEFT, descriptionTextView.getId());
			actionButton.setText(getContext().getString(R.string.view_now));
			
		} else {
			
			Drawable coinDrawable = getContext().getResources().getDrawable(R.drawable.coin_drawable_new);
			priceLabelTextView.setCompoundDrawablesWithIntrinsicBounds(coinDrawable, null, null, null);
			priceLabelTextView.setCompoundDrawablePadding(ScreenUtils.dp(5));
			priceLabelTextView.setTextColor(getResources().getColor(R.color.shop_coins_color));
			actionButton.setText(getResources().getString(R.string.buy_now));
		}
		
		descriptionTextView.setText(notification.getDescription());
		titleTextView.setText(notification.getTitle());
		subLabelTextView.setText(notification.getSubDescription());
		
		// The author's image takes priority over the hub image; if both are empty, the image view
		// is left as it was.
		if (!Utils.isEmpty(notification.getAuthorProfileImg())) {
			notificationImageView.setUrl(notification.getAuthorProfileImg());
		} else if (!Utils.isEmpty(notification.getTargetHubImg())) {
			notificationImageView.setUrl(notification.getTargetHubImg());
		}
	
	}

	
}
