/*
 * A TextView that counts down through TimerManager, with a badge background and a timer icon on
 * its left. startCountdown stores the duration, resets the text to a gray starting state and
 * clears any earlier timer under the class TAG. It then schedules a new timer, passing this view
 * as the ITimerCallback whose setTimeProgress receives the seconds left. setTimeProgress reformats
 * the text and switches to a red, low-time style in the final minute; the finish callback hides
 * the view and reports the timer finished.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import me.zensanex.R;
import me.zensanex.core.ICallback;
import me.zensanex.core.ITimerCallback;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimerManager;

public class AcceleratorTimerView extends TextView implements ITimerCallback {
	public static final String TAG = AcceleratorTimerView.class.getSimpleName();

	/**
	 * Length of the last countdown, in the same units as secondsLeft; setTimeProgress ignores any
	 * update reporting more time left than this.
	 */
	private long duration;

	public AcceleratorTimerView(Context context) {
		super(context);
		init(context);
	}

	public AcceleratorTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AcceleratorTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public AcceleratorTimerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.accelerator_timer_background);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setCompoundDrawablePadding(ScreenUtils.dp(context, 5));
	}

	public void startCountdown(long duration) {
		this.duration = duration;
		setText("0:00 s");
		// A zero or negative duration hides the view at once, but the timer below is still
		// scheduled.
		setVisibility(0 < duration ? View.VISIBLE : View.GONE);
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_remainder_timer, 0, 0, 0);
		this.setTextColor(Color.GRAY);

		// The key is the static TAG, shared by every instance of this view, and the entry under it
		// is removed before the new timer is scheduled.
		TimerManager.removeTimer(TAG);
		TimerManager.schedule(this, TAG, Calendar.getInstance().getTime().getTime(), this.duration, new ICallback() {
			@Override
			public void onFinish() {
				AcceleratorTimerView.this.setVisibility(View.GONE);
				TimerManager.finishTimer(TAG);
			}
		});
	}

	@Override
	public void setTimeProgress(String id, long secondsLeft, byte progress) {
		// Example: 75 seconds left gives minutes 1 and seconds 15, shown as "1:15 s"; 42 left is
		// shown in red as "42 s" with the low-time icon; a negative value hides the view.
		if(secondsLeft <= duration) {
			long minutes = secondsLeft / 60;
			long seconds = secondsLeft % 60;

			// Ajustar el texto del timer
			setText(String.format("%d:%02d s", minutes, seconds));
			if(secondsLeft < 0) {
				setVisibility(View.GONE);
			} else if(secondsLeft < 60) {
				setTextColor(Color.RED);
				setText(String.format("%02d s", seconds));
				setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_remainder_timer_low, 0, 0, 0);
			}
		}
	}
}
