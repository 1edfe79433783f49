/*
 * Base view for in-app notification banners: subclasses supply the layout through getLayout and
 * extend init. The constructors inflate nothing; bindNotification stores the notification,
 * schedules auto-dismissal if it has a future expiration, and then runs init, which reads
 * notification. Dismissal comes either from the close button or from the timer firing. Both paths
 * report onCloseButtonClicked to the listener and play the slide-out animation, which ends by
 * setting the view GONE. Every instance registers its timer under the same key, TAG.
 */
package me.zensanex.activity.appwidenotifications;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.Calendar;
import java.util.Date;

import me.zensanex.R;
import me.zensanex.api.notifications.ZensanexInAppNotification;
import me.zensanex.core.Fonts;
import me.zensanex.core.ICallback;
import me.zensanex.core.ITimerCallback;
import me.zensanex.core.TimerManager;

public abstract class InAppNotificationBaseView extends RelativeLayout implements ITimerCallback {
	
	protected static final String TAG = InAppNotificationBaseView.class.getSimpleName();
	EmojiconTextView descriptionTextView;
	ImageButton closeButton;
	ZensanexInAppNotification notification;

	/**
	 * Focusing the close button right after the view becomes visible.
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		closeButton.requestFocus();
	}


	abstract int getLayout();

	/**
	 * Removes the expiry timer so it does not fire again after a manual close.
	 */
	OnClickListener onCloseButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				listener.onCloseButtonClicked(notification);
			}
			TimerManager.removeTimer(TAG);
			startHideAnimation();
		}
	};


	public interface InAppNotificationActionListener {
		public void onActionButtonClicked(ZensanexInAppNotification notification);
		public void onCloseButtonClicked(ZensanexInAppNotification notification);
	}

	public InAppNotificationBaseView(Context context) {
		super(context);
	}

	public InAppNotificationBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public InAppNotificationBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	protected void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(getLayout(), this);
		closeButton = (ImageButton) findViewById(R.id.notification_close_button);
		descriptionTextView = (EmojiconTextView) findViewById(R.id.notification_description);
		descriptionTextView.setTypeface(Fonts.helveticaNeueLight);
		descriptionTextView.setText(notification.getDescription());

		closeButton.setOnClickListener(onCloseButtonClickListener);

		final View closeButtonParent = (View) closeButton.getParent();

		if (closeButtonParent != null) {
			// enlarge the close button's touch area
			closeButtonParent.post(new Runnable() {
				@Override
				public void run() {
					Rect r = new Rect();
					closeButton.getHitRect(r);
					r.bottom += 20;
					r.top -= 20;
					r.left -= 20;
					r.right += 20;
					TouchDelegate touchDelegate = new TouchDelegate(r, closeButton);
					closeButtonParent.setTouchDelegate(touchDelegate);
				}
			});
		}

		// The slide-in animation plays on the children's first layout after inflation.
		Animation slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_app_notification_anim_in);
		LayoutAnimationController layoutAnimationController = new LayoutAnimationController(slideAnimation);
		setLayoutAnimation(layoutAnimationController);
	}

	/**
	 * May be null; each use checks it, so a notification can be dismissed with no listener set.
	 */
	InAppNotificationActionListener listener;

	/**
	 * Order matters: notification must be set before init, and the timer starts before the views
	 * exist.
	 */
	public void bindNotification(ZensanexInAppNotification notification) {
		this.notification = notification;
		startLifetimeCount();
		init(getContext());
	}

	protected void startLifetimeCount() {
		long expirationDate = notification.getExpirationTimestamp();
		// A timestamp of zero or less means no expiry, so no timer is scheduled.
		if (expirationDate > 0) {
			Date expDate = new Date(expirationDate);

			Calendar calendar = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
			long nowTime = calendar.getTimeInMillis();

			// Despite the name, this is seconds: an expiry 90,000 ms from now gives 90, which is
			// passed to the timer as its length.
			long millis = (expirationDate - nowTime) / 1000;

			Date nowDate = new Date();
			// A timestamp already in the past schedules nothing, so the banner stays until it is
			// closed.
			if (nowDate.before(expDate)) {
				// Clears any timer under the shared key so at most one is pending for it.
				TimerManager.removeTimer(TAG);
				TimerManager.schedule(this, TAG, Calendar.getInstance().getTimeInMillis(), millis, new ICallback() {
					@Override
					public void onFinish() {
						if (listener != null) {
							listener.onCloseButtonClicked(notification);
						}
						startHideAnimation();
					}
				});
			}
		}
	}

	/**
	 * Timer progress ticks are ignored; only the finish callback matters.
	 */
	@Override
	public void setTimeProgress(String timeLabel, long progressInSeconds, byte progresPercentage) {
	}

	/**
	 * Only hides the view at the end of the animation; it stays attached to its parent.
	 */
	public void startHideAnimation() {
		Animation slideOutTopAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.in_app_notification_anim_out);
		slideOutTopAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		startAnimation(slideOutTopAnimation);
	}

	public void setInAppNotificationActionListener(InAppNotificationActionListener listener) {
		this.listener = listener;
	}
}
