package me.zensanex.activity.views.captcha;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comment captcha (J34): every empty cell touched is an error, and a puzzle with an error never completes. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaViewTest {

    @Test
    public void touchingEveryCellGivesAnErrorPerEmptyCellAndNoCompletion() {
        CaptchaView captcha = new CaptchaView(RuntimeEnvironment.getApplication());
        final int[] completes = {0};
        final int[] errors = {0};
        captcha.setListener(new CaptchaListener() {
            @Override
            public void onComplete() {
                completes[0]++;
            }

            @Override
            public void onError() {
                errors[0]++;
            }
        });
        captcha.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        captcha.layout(0, 0, 400, 400);
        captcha.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        for (int x = 50; x < 400; x += 100) {
            for (int y = 50; y < 400; y += 100) {
                long now = SystemClock.uptimeMillis();
                captcha.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            }
        }

        assertEquals(12, errors[0]);
        assertEquals(0, completes[0]);
    }
}
