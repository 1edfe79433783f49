/*
 * Draws a square, circular badge: a white disc with a smaller coloured disc inside, and on top at
 * most one icon chosen from four flags. onMeasure makes the height equal the measured width, and
 * onDraw records the current size before the drawDrawable helpers centre icons on it. The setters
 * only change a flag or the fill colour and call invalidate so onDraw repaints.
 */
package me.zensanex.activity.feed.view.question;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import me.zensanex.R;
import me.zensanex.core.Colors;
import me.zensanex.core.ScreenUtils;

public class FeedQuestionTimerView extends View {

    private Paint gradientPaint;

    private Paint whiteBorderPaint;

    /**
     * Fill colour of the inner disc, copied into gradientPaint whenever that paint is created or
     * recoloured.
     */
    private int mBackgroundRoundColor = Colors.getColor();

    private int width;
    private int height;

    private boolean showQuestionMark;

    private boolean showQuestionTimerMark;

    private boolean mShowCorrectAnswerMark;
    private boolean mShowWrongAnswerMark;
    /**
     * Reused for the scaled timer icon so that branch allocates no Rect.
     */
    private Rect bounds;

    public FeedQuestionTimerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public FeedQuestionTimerView(android.content.Context context) {
        super(context);
        commonInit(context);
    }

    public FeedQuestionTimerView(android.content.Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(android.content.Context context) {
        setBackgroundResource(getResources().getColor(android.R.color.transparent));
        // The question mark starts shown, and since onDraw checks it first it hides every other
        // icon until turned off.
        showQuestionMark = true;

        whiteBorderPaint = new Paint();
        bounds = new Rect();
        whiteBorderPaint.setColor(Color.WHITE);
        whiteBorderPaint.setStyle(Style.FILL);
        whiteBorderPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed each draw; the drawDrawable helpers centre on these fields, so they rely on
        // this assignment.
        width = getWidth();
        height = getHeight();

        if (gradientPaint == null) {
            gradientPaint = new Paint();
            gradientPaint.setStyle(Style.FILL_AND_STROKE);
            gradientPaint.setAntiAlias(true);
            gradientPaint.setColor(mBackgroundRoundColor);
        }

        // The white disc fills the view; the coloured disc is inset by half of ScreenUtils.dp(10),
        // leaving a white ring that thick.
        canvas.drawCircle(width / 2, height / 2, width / 2, whiteBorderPaint);
        canvas.drawCircle(width / 2, height / 2, (width / 2) - (ScreenUtils.dp(10) / 2), gradientPaint);

        // The timer icon is drawn at 1.5 × its intrinsic size: a 40 × 40 icon in a 200-wide view
        // becomes 60 × 60 with left = 100 − 30 = 70.
        float factor = 1.5f;

        // Flags are independent but only the first set one is drawn, in the order question mark,
        // timer, wrong, correct.
        if (showQuestionMark) {
            Drawable questionMarkDrawable = getResources().getDrawable(R.drawable.ic_feed_question_mark);
            drawDrawable(canvas, questionMarkDrawable);
        } else if (showQuestionTimerMark) {
            Drawable timerMarkDrawable = getResources().getDrawable(R.drawable.ic_feed_question_timer);
            int drawableWidth = (int) (timerMarkDrawable.getIntrinsicWidth() * factor);
            int drawableHeight = (int) (timerMarkDrawable.getIntrinsicHeight() * factor);
            int left = width / 2 - drawableWidth / 2;
            int top = height / 2 - drawableHeight / 2;
            bounds.set(left, top, left + drawableWidth, top + drawableHeight);
            drawDrawable(canvas, timerMarkDrawable, bounds);

        } else if (mShowWrongAnswerMark) {
            drawDrawable(canvas, getResources().getDrawable(R.drawable.ic_question_incorrect));
        } else if (mShowCorrectAnswerMark) {
            drawDrawable(canvas, getResources().getDrawable(R.drawable.ic_quiestion_checkmark));
        }
    }

    /**
     * Centres the drawable at its intrinsic size; a null drawable draws nothing.
     */
    private void drawDrawable(android.graphics.Canvas canvas, Drawable drawable) {
        if (drawable != null) {
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int left = width / 2 - drawableWidth / 2;
            int top = height / 2 - drawableHeight / 2;
            Rect rect = new Rect(left, top, left + drawableWidth, top + drawableHeight);
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
    }

    private void drawDrawable(android.graphics.Canvas canvas, Drawable drawable, Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        // Height follows the measured width so the discs, whose radius is width / 2, fit
        // vertically.
        setMeasuredDimension(width, width);
    }

    public void setShowQuestionMark(boolean showQuestionMark) {
        this.showQuestionMark = showQuestionMark;
        invalidate();
    }

    public void setShowQuestionTimerMark(boolean showQuestionTimerMark) {
        this.showQuestionTimerMark = showQuestionTimerMark;
        invalidate();
    }

    public void setBackgroundColorOfRound(int color) {
        mBackgroundRoundColor = color;
        // Creates the paint early when called before the first draw; onDraw then keeps it and this
        // colour.
        if (gradientPaint == null) {
            gradientPaint = new Paint();
            gradientPaint.setStyle(Style.FILL_AND_STROKE);
            gradientPaint.setAntiAlias(true);
        }
        gradientPaint.setColor(mBackgroundRoundColor);
        invalidate();
    }

    public void setShowWrongAnswerMark(boolean showWrongAnswerMark) {
        mShowWrongAnswerMark = showWrongAnswerMark;
        invalidate();
    }

    public void setShowCorrectAnswerMark(boolean showCorrectAnswerMark) {
        mShowCorrectAnswerMark = showCorrectAnswerMark;
        invalidate();
    }

    /**
     * Clears all four flags, so the next draw shows only the two discs.
     */
    public void setAllCheckmarksInvisible() {
        mShowCorrectAnswerMark = false;
        mShowWrongAnswerMark = false;
        showQuestionMark = false;
        showQuestionTimerMark = false;
        invalidate();
    }
}
