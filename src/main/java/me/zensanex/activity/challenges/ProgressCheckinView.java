/*
 * Shows how far a challenge has run: a display-only seek bar and text for the current day out of
 * the total, plus an optional scrollable row of numbered circles, one per day, marking check-in
 * state. updateDates derives day counts from the challenge's start and finish dates, then
 * updateProgress fills the bar and text and updateCheckIns rebuilds the circles. applyColorScheme
 * should run before updateDates, because circles read the saved scheme when they are created and
 * otherwise fall back to the app color. Completion compares the finish date with today's date
 * converted through TimeUtil.
 */
package me.zensanex.activity.challenges;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.views.FillStrokeShapeDrawable;
import me.zensanex.api.challenge.ZensanexChallenge;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.Utils;

public class ProgressCheckinView extends RelativeLayout {

    private SeekBar progressBar;
    private TextView inProgressLabel;
    private TextView inProgressDate;
    /**
     * Total days from start to finish as computed by TimeUtil; also the seek bar's maximum and the
     * number of circles.
     */
    private int dayCount;
    /**
     * Days elapsed since the start; the seek bar position and the last day that can be drawn as an
     * unchecked past day.
     */
    private int dayNow;
    /**
     * One-based day numbers that have a check-in, compared against circle numbers.
     */
    private List<Integer> checkInDays;
    private int checkinsItemSize;
    private LinearLayout checkInContainer;
    /**
     * Starts as the construction time so isComplete can run before updateDates has supplied the
     * real finish date.
     */
    private Date finishDate;
    private TextView completeText;
    private PostColorScheme currentScheme;
    private TextView checkInTitle;
    private HorizontalScrollView scrollView;
    private int originalProgress;

    /**
     * Circle states: checked days get a solid fill, unchecked days up to dayNow are hatched with a
     * thick stroke, later days are drawn as an outline only.
     */
    public static final int CHECKED_DAY = 0;
    public static final int NOW_CHECKING_DAY = 1;
    public static final int NOT_CHECKED_DAY = 2;

    public ProgressCheckinView(Context context) {
        super(context);
        init();
    }

    public ProgressCheckinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressCheckinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater != null) {
            inflater.inflate(R.layout.challenges_progress_check_in, this);
            progressBar = (SeekBar) findViewById(R.id.progressDate);
            Drawable layerDrawable = Colors.getLayerDrawable(Colors.getRounRect(ScreenUtils.dp(20), 0, Colors.getColor(), 2), Colors.getRounRect(ScreenUtils.dp(20), Colors.getColor(), 0, 0));
            progressBar.setProgressDrawable(layerDrawable);
            inProgressLabel = (TextView) findViewById(R.id.inProgress);
            inProgressLabel.setTypeface(Fonts.helveticaNeueLight);

            inProgressDate = (TextView) findViewById(R.id.date);
            inProgressDate.setTypeface(Fonts.helveticaNeue);
            completeText = (TextView) findViewById(R.id.progressComplete);
            completeText.setTypeface(Fonts.helveticaNeue);

            scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

            checkInContainer = (LinearLayout) findViewById(R.id.checkInDaysContainer);
            checkInTitle = (TextView) findViewById(R.id.checkInTitle);
            checkInTitle.setTypeface(Fonts.helveticaNeue);

            // The seek bar is display-only: any change snaps back to the current day
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    progressBar.setProgress(dayNow);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    progressBar.setProgress(dayNow);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Width of one circle: the screen width less 24dp, split into five slots, less each slot's
        // 24dp of margins. On a 360px screen at density 1 this is (360 - 24) / 5 - 24 = 67 - 24 =
        // 43px, using integer division.
        checkinsItemSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dp(24)) / 5 - ScreenUtils.dp(24);
        finishDate = new Date();
    }

    /**
     * Day counts come from millisecond differences converted by TimeUtil. Check-ins are shown when
     * the challenge uses them and either this is a single post or the challenge has not ended. A
     * NullPointerException from missing dates or check-in data is caught and printed, which stops
     * the update at that step.
     */
    public void updateDates(ZensanexChallenge challenge, Date nowDate, boolean isSinglePost) {
        try {
            dayCount = TimeUtil.getDayFromDate(challenge.getFinish_date().getTime() - challenge.getStart_date().getTime());
            dayNow = TimeUtil.getDayFromDate(nowDate.getTime() - challenge.getStart_date().getTime());

            checkInDays = challenge.getCheckinsDays();
            finishDate = challenge.getFinish_date();
            updateProgress(isSinglePost);

            if (challenge.isCheckins() && (isSinglePost || !isComplete())) {
                updateCheckIns();
                showCheckIns();
            } else {
                hideCheckIns();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * The bar runs from 0 to dayCount and sits at dayNow. After the finish, a list item shows the
     * ended text with the formatted finish date and hides check-ins, while a single post shows the
     * completion text with the day count. Otherwise the text replaces #day and #count, so day 4 of
     * 30 fills them with 4 and 30.
     */
    private void updateProgress(boolean isSinglePost) {
        progressBar.setMax(dayCount);
        progressBar.setProgress(dayNow);
        String inProgress;
        if (isComplete()) {
            if (!isSinglePost) {
                inProgress = getContext().getString(R.string.challenge_ended) + " " + Utils.CHALLENGES_DATE_FORMAT.format(finishDate);
                hideCheckIns();
            } else {
                inProgress = getContext().getString(R.string.challenge_complete).replace("#count", String.valueOf(dayCount));
            }
            completeText.setVisibility(VISIBLE);
            inProgressLabel.setVisibility(GONE);
        } else {
            inProgress = getContext().getString(R.string.challenge_day_progress).replace("#day", String.valueOf(dayNow)).replace("#count", String.valueOf(dayCount));
            completeText.setVisibility(GONE);
            inProgressLabel.setVisibility(VISIBLE);
        }
        inProgressDate.setText(inProgress);
    }

    /**
     * Saves the scheme for circles created later; circles already in the row keep their colors
     * until updateCheckIns rebuilds them.
     */
    public void applyColorScheme(PostColorScheme colorScheme) {
        currentScheme = colorScheme;
        inProgressLabel.setTextColor(colorScheme.getChallengeButtonColor());
        inProgressDate.setTextColor(colorScheme.getChallengesTextColor());
        checkInTitle.setTextColor(colorScheme.getChallengesTextColor());
        progressBar.getProgressDrawable().setColorFilter(Colors.getColorFilter(colorScheme.getChallengeButtonColor()));
        completeText.setTextColor(colorScheme.getBackgroundColor());
    }

    /**
     * True from the finish date onward; a finish time equal to today's converted timestamp already
     * counts as complete.
     */
    public boolean isComplete() {
        return finishDate.getTime() <= TimeUtil.convertToTimeStampDate(new Date()).getTime();
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    private void showCheckIns() {
        checkInTitle.setVisibility(VISIBLE);
        scrollView.setVisibility(VISIBLE);
    }

    private void hideCheckIns() {
        checkInTitle.setVisibility(GONE);
        scrollView.setVisibility(GONE);
    }

    /**
     * Rebuilds one circle per day from 1 to dayCount. A day in checkInDays is CHECKED_DAY, an
     * unchecked day up to dayNow is NOW_CHECKING_DAY, and later days are NOT_CHECKED_DAY. With
     * dayNow 5 and check-ins {2, 4}, days 2 and 4 are filled, days 1, 3 and 5 are hatched, and day
     * 6 onward is outlined.
     */
    private void updateCheckIns() {
        checkInContainer.removeAllViews();
        for (int i = 1; i <= dayCount; i++) {
            int dayStatus = NOT_CHECKED_DAY;
            if (isCheckInDay(i)) {
                dayStatus = CHECKED_DAY;
            } else if (i <= dayNow & !isCheckInDay(i)) {
                dayStatus = NOW_CHECKING_DAY;
            }
            checkInContainer.addView(createDay(i, dayStatus));
        }

        // Scrolls only when the current day is more than two days from both ends. It is posted so
        // it runs after the new circles are laid out. Each step is one circle plus its 24dp of
        // margins; for dayNow 10, 43px circles and density 1, the target is (43 + 24) * 8 = 536px.
        if (dayNow > 2 & dayNow < (dayCount - 2)) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo((checkinsItemSize + ScreenUtils.dp(24)) * (dayNow - 2), 0);
                }
            });
        }
    }

    /**
     * Linear search over checkInDays, comparing each Integer by value after unboxing.
     */
    private boolean isCheckInDay(int date) {
        for (Integer checkInDay : checkInDays) {
            if (date == checkInDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a square circle checkinsItemSize wide. Day 1 gets no left margin and 12dp on the
     * right; every later day gets 12dp on each side, matching the 24dp per slot used for the size
     * and the scroll target.
     */
    private TextView createDay(int date, int type) {
        TextView day = new TextView(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(checkinsItemSize, checkinsItemSize);
        if (date == 1) {
            layoutParams.setMargins(0, ScreenUtils.dp(1), ScreenUtils.dp(12), ScreenUtils.dp(1));
        } else if (date > 1 & date <= dayCount) {
            layoutParams.setMargins(ScreenUtils.dp(12), ScreenUtils.dp(1), ScreenUtils.dp(12), ScreenUtils.dp(1));
        }

        day.setLayoutParams(layoutParams);
        day.setTypeface(Fonts.helveticaNeueMedium);
        day.setGravity(Gravity.CENTER);
        day.setText(String.valueOf(date));
        day.setTextSize(ScreenUtils.getSP(getContext(), 6));

        // Fill and stroke both take the scheme's button color, or the app color when no scheme is
        // set; the day type then chooses the text color, the stroke width and the fill style.
        FillStrokeShapeDrawable shape = new FillStrokeShapeDrawable(new OvalShape());
        Paint paint = shape.getPaint();
        paint.setAntiAlias(true);
        paint.setColor(currentScheme != null ? currentScheme.getChallengeButtonColor() : Colors.getColor());

        Paint strokePaint = shape.getStrokePaint();
        strokePaint.setColor(currentScheme != null ? currentScheme.getChallengeButtonColor() : Colors.getColor());

        switch (type) {
            case CHECKED_DAY:
                day.setTextColor(currentScheme != null ? currentScheme.getBackgroundColor() : Color.WHITE);
                break;
            case NOW_CHECKING_DAY:
                day.setTextColor(currentScheme != null ? currentScheme.getChallengeButtonColor() : Colors.getColor());
                strokePaint.setStrokeWidth(2.0f);
                paint.setShader(Colors.getLinesBg(currentScheme != null ? currentScheme.getChallengeButtonColor() : Colors.getColor(), 1, 45, 7));
                break;
            case NOT_CHECKED_DAY:
                day.setTextColor(currentScheme != null ? currentScheme.getChallengeButtonColor() : Colors.getColor());
                strokePaint.setStrokeWidth(0.0f);
                paint.setStrokeWidth(2.0f);
                paint.setStyle(Paint.Style.STROKE);
                break;
        }
        day.setBackgroundDrawable(shape);
        return day;
    }
}
