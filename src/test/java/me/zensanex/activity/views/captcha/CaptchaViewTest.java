package me.zensanex.activity.views.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comment captcha (J34): touching every crown completes it; an empty cell touched is an error and blocks completion. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaViewTest {

    private final int[] completes = {0};
    private final int[] errors = {0};

    private CaptchaView laidOutCaptcha() {
        CaptchaView captcha = new CaptchaView(RuntimeEnvironment.getApplication());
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
        return captcha;
    }

    private static void touch(CaptchaView captcha, int row, int column) {
        long now = SystemClock.uptimeMillis();
        captcha.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row * 100 + 50, column * 100 + 50, 0));
    }

    @Test
    public void touchingEveryCrownCompletesThePuzzle() throws Exception {
        CaptchaView captcha = laidOutCaptcha();
        Field mapField = CaptchaView.class.getDeclaredField("map");
        mapField.setAccessible(true);
        int[][] map = (int[][]) mapField.get(captcha);

        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                if (map[row][column] == FieldType.FILLED.getValue()) {
                    assertEquals(0, completes[0]);
                    touch(captcha, row, column);
                }
            }
        }

        assertTrue(completes[0] > 0);
        assertEquals(0, errors[0]);
    }

    @Test
    public void touchingEveryCellGivesAnErrorPerEmptyCellAndNoCompletion() {
        CaptchaView captcha = laidOutCaptcha();

        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                touch(captcha, row, column);
            }
        }

        assertEquals(12, errors[0]);
        assertEquals(0, completes[0]);
    }
}
