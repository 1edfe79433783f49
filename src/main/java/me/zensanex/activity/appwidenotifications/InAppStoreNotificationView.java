/*
 * Builds an in-app store notification: a title, description, price, extra label and image, with
 * one action button. The values come from the inherited notification object. init looks up the
 * child views of the layout named by getLayout, styles them and copies the notification's fields
 * into them. The notification's title color, when set, tints both the title and the button. A
 * "coins" price type adds a round coin marker before the price. Tapping the button reports the
 * notification to the inherited listener, if one is set, and then hides the whole view.
 */
package me.zensanex.activity.appwidenotifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.utils.Utils;

public class InAppStoreNotificationView extends InAppNotificationBaseView {

	/**
	 * The view hides itself with GONE even when no listener is attached, so a tap always dismisses
	 * the notification.
	 */
	private OnClickListener onActionButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onActionButtonClicked(notification);
            }

            setVisibility(View.GONE);
        }
    };

	public InAppStoreNotificationView(Context context) {
		super(context);
	}

	public InAppStoreNotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InAppStoreNotificationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected TextView actionButton;
	protected TextView titleTextView;
	protected TextView priceLabelTextView;
	protected TextView subLabelTextView;

	protected ProgressWebImageView notificationImageView;

	@Override
	protected void init(Context context) {
		// super.init runs first because the base class supplies descriptionTextView and
		// notification, which this method uses below; notification must already be non-null when
		// init runs.
		super.init(context);
		actionButton = (TextView) findViewById(R.id.notification_action_button);
		titleTextView = (TextView) findViewById(R.id.notification_title);
		priceLabelTextView = (TextView) findViewById(R.id.notification_price_view);
		subLabelTextView = (TextView) findViewById(R.id.notification_additional_info_view);
		notificationImageView = (ProgressWebImageView) findViewById(R.id.notification_image);

		titleTextView.setTypeface(Fonts.helveticaNeueMedium);
		priceLabelTextView.setTypeface(Fonts.helveticaNeueBold);
		subLabelTextView.setTypeface(Fonts.helveticaNeueMedium);
		actionButton.setTypeface(Fonts.helveticaNeueMedium);

		descriptionTextView.setTypeface(Fonts.helveticaNeueLight);

		// Nothing is recolored when no title color is given. A string that Color.parseColor cannot
		// read falls back to the app's theme color, so a bad value still tints the button and the
		// title instead of failing.
		if (!Utils.isEmpty(notification.getTitleColor())) {
			int color;
			try {
				color = Color.parseColor(notification.getTitleColor());
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "wrong color format. color string is " + notification.getTitleColor());
				color = Colors.getColor();
			}
			// The color filter goes on the button's existing background drawable, so the button
			// keeps its shape and takes on the title color.
			actionButton.getBackground().setColorFilter(Colors.getColorFilter(color));
			titleTextView.setTextColor(color);
		}


		actionButton.setOnClickListener(onActionButtonClickListener);

		notificationImageView.setDefaultResource(R.drawable.avatar_default_grey_small);
		// DEFAULT_IMAGE is used whenever the thumbnail URL is empty or null. The grey avatar
		// resource set just above is what the image view shows while the image is not loaded.
		String imageUrl = DEFAULT_IMAGE;
		if (!Utils.isEmpty(notification.getThumbnailUrl())) {
			imageUrl = notification.getThumbnailUrl();
		}
		notificationImageView.setUrl(imageUrl);

		titleTextView.setText(notification.getTitle());
		descriptionTextView.setText(notification.getDescription());
		priceLabelTextView.setText(notification.getPrice());
		subLabelTextView.setText(notification.getSubDescription());

		// The price text always gets the coin color, whatever the price type; only the circular
		// marker depends on the "coins" type.
		priceLabelTextView.setTextColor(getResources().getColor(R.color.shop_coins_color));
		if (notification.getPriceType() != null && notification.getPriceType().equalsIgnoreCase("coins")) {
			final GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(getResources().getColor(R.color.shop_coins_color));

			// The label is measured by hand because layout has not happened yet. Its measured
			// height then becomes both the width and height of the oval, so the marker is a circle
			// as tall as the text. setCompoundDrawables needs these explicit bounds to draw the
			// drawable at all.
			priceLabelTextView.measure(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
			drawable.setBounds(0, 0, priceLabelTextView.getMeasuredHeight(), priceLabelTextView.getMeasuredHeight());
			priceLabelTextView.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * development default data
	 */
	public static final String DEFAULT_TITLE = "Example T-Shirt";
	public static final String DEFAULT_DESCRIPTION = "Product with two options - Size and Color. Sizes: M, L, XL, XXL, XXXL. Colors: Red, Blue, Green, White";
	public static final String DEFAULT_PRICE = "$99.99";
	public static final String DEFAULT_COIN_PRICE = "1000";
	public static final String DEFAULT_ADDITIONAL_INFORMATION = "Only 10 left";
	/**
	 * Used by init as the image URL when the notification has no thumbnail.
	 */
	public static final String DEFAULT_IMAGE = "https://store-staging.example/catalog/product/cache/24/image/560x/040ec09b1e35df139433887a97daa66f/t/s/tshirt1.jpg";

	@Override
	int getLayout() {
		return R.layout.app_store_notification_layout;
	}
}
