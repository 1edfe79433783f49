/*
 * Renders the options of a trivia, poll or prediction post as a vertical stack of answer rows, and
 * recolors each row once the result is known. bind stores the post and its trivia and calls
 * reloadData. reloadData builds one FeedPostAnswerView per option, tags each row's button with its
 * option and sends clicks to the registered listener. When the trivia's bites hold a user answer
 * index, reloadData passes to setFinishState, which turns reply counts into percentages and picks
 * a state method for each row by comparing the row's index with the user's and the correct index.
 * onTimeSpent fetches fresh bites through the thread manager and stores them on the post's trivia,
 * and the two color schemes are static and shared by every instance.
 */
package me.zensanex.activity.feed.view.question;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.datasource.CelebrityColorScheme;
import me.zensanex.activity.feed.datasource.DefaultColorScheme;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.api.gigya.ZensanexGigyaActions;
import me.zensanex.api.gigya.ZensanexGigyaManager;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.api.stream.ZensanexStreamPostBitesReply;
import me.zensanex.api.stream.ZensanexStreamPostTrivia;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Rows are added in option order, so a row's position in answerViews, its index field and its
 * position in the reply stats list all line up.
 */
public class FeedPostAnswerContainerView extends LinearLayout {
    /**
     * One answer row with a button, a title container, a title, a prediction caption, a letter or
     * percentage label, an indicator icon and a left accessory view, all found by id in the
     * inflated layout. Its look is changed only through setState, setPollState and
     * setPredictionState.
     */
    public static class FeedPostAnswerView extends RelativeLayout{
        /**
         * Chosen in bind from the container's static schemes: the celebrity scheme only for a
         * celebrity post shown in feed mode, the default scheme otherwise.
         */
        private PostColorScheme scheme;
        private Button button;
        private RelativeLayout contentView;
        private TextView answerTitleView;
        //this special for prediction
        private TextView answerTitleCaptionView;
        /**
         * Shows the option letter in the open states and is reused for the percentage text in poll
         * and prediction states; correctTextSizeInAnswerNameTitleView resizes it after each state
         * change.
         */
        private TextView answerNameTitleView;
        private ImageView indicatorView;
        private RelativeLayout leftAccessoryView;
        /**
         * Position of this row among the post's options, set by bind; setFinishState compares it
         * with the user's index and the correct index, so it stays -1 only on a row that was never
         * bound.
         */
        public int index = -1;
        /**
         * The option this row was bound to; the click path reads the option from the button tag
         * instead of this field.
         */
        ZensanexStreamPostTriviaOption mOption;

        public FeedPostAnswerView(Context context) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater != null){
                // Inflating with this as the root attaches the layout's root as a child of the
                // row, and the click listener casts the button's grandparent to
                // FeedPostAnswerView, so the button must stay a direct child of that layout root.
                inflater.inflate(R.layout.feed_post_question_answer_layout, this);
                button = (Button) findViewById(R.id.answer_button);

                contentView = (RelativeLayout) findViewById(R.id.answer_title_container);

                answerTitleView = (TextView) findViewById(R.id.answer_title);
                answerTitleView.setTypeface(Fonts.helveticaNeue);

                answerTitleCaptionView = (TextView) findViewById(R.id.answer_title_prediction);
                answerTitleCaptionView.setTypeface(Fonts.helveticaNeueMedium);

                answerNameTitleView = (TextView) findViewById(R.id.answer_name_title);
                answerNameTitleView.setTypeface(Fonts.helveticaNeue);

                indicatorView = (ImageView) findViewById(R.id.answer_icon);

                leftAccessoryView = (RelativeLayout) findViewById(R.id.accessory_view);
            }
        }

        /**
         * Prepares the row for a new option: stores the option and position, writes the title and
         * letter label, picks the color scheme and puts the row back into the open DEFAULT look.
         */
        public void bind(ZensanexStreamPostTriviaOption option, boolean isFinished, boolean isCelebPost, boolean isFeedType, int index) {
            mOption = option;
            this.index = index;

            answerTitleView.setText(option.getTitle());
            // The label is the capital letter for the position: 65 is 'A', so index 0 gives "A"
            // and index 2 gives "C"; from index 26 on it gives non-letter characters.
            answerNameTitleView.setText(String.format("%c", 65 + index));
            this.scheme = isFeedType ? (isCelebPost ? celebrityColorScheme : defaultColorScheme) : defaultColorScheme;
            // setState ends by resizing the label, and a one-letter label gets size 19.
            this.setState(FeedAnswerState.DEFAULT);
        }

        /**
         * Open, answerable look: button enabled, letter shown, no indicator, accessory filled with
         * the color from Colors and a light grey content box.
         */
        private void setDefaultStateForAnswer(){
            button.setEnabled(true);

            answerNameTitleView.setVisibility(View.VISIBLE);

            this.answerTitleView.setTextColor(Colors.getColor());

            this.indicatorView.setVisibility(View.INVISIBLE);
            // mutate gives this row its own copy of the drawable state, so setColor here does not
            // recolor other views built from the same drawable resource.
            GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
            defaultLeftAccesoryDrawable.setColor(Colors.getColor());
            setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);

            GradientDrawable defaultContentBackground = (GradientDrawable)this.getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
            defaultContentBackground.setColor(Color.parseColor("#F1F1F1"));
            setBackground(contentView, defaultContentBackground);
        }

        /**
         * Look of a row that was neither picked nor correct in a finished trivia: disabled button,
         * letter hidden, the ic_feed_question_answer_wrong icon shown, default text color and the
         * finished accessory color.
         */
        private void setDefautFinishedStateForAnswer(){
            GradientDrawable contentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
            contentDrawable.setColor(Color.parseColor("#F1F1F1"));

            button.setEnabled(false);
            answerNameTitleView.setVisibility(View.INVISIBLE);
            this.answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_default));
            this.indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setImageResource(R.drawable.ic_feed_question_answer_wrong);
            setBackground(contentView, contentDrawable);

            GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
            defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_default_finished));
            setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
        }

        public Button getButton() {
            return button;
        }

        public TextView getAnswerNameTitleView() {
            return this.answerNameTitleView;
        }

        /**
         * Unlike the other helpers this tints the accessory drawable with a color filter from
         * Colors instead of calling setColor; setPollState uses it for answered rows.
         */
        private Drawable getDefaultAccessoryDrawable(){
            Drawable drawable = this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable);
            drawable.setColorFilter(Colors.getColorFilter());

            return drawable;
        }

        //region setState
        //TODO: review this code
        public enum FeedAnswerState {
            /**
             * setFinishState picks these values for plain trivia, and for polls through
             * setPollState; reloadData and a setFinishState call with isFinished false use
             * DEFAULT. setPollState handles only USER_SELECT_WRONG, USER_SELECT_CORRECT, CORRECT
             * and DEFAULT_FINISHED.
             */
            DEFAULT,
            USER_SELECT_CORRECT,
            USER_SELECT_WRONG,
            CORRECT,
            DEFAULT_FINISHED,
            TIMEOUT
        }

        /**
         * Used only for prediction posts through setPredictionState, which also writes a
         * whole-number percentage into the label for each value.
         */
        public enum PredictionAnswerState
        {
            DEFAULT,
            DEFAULT_FINISHED,
            USER_SELECT,
            USER_SELECT_CORRECT,
            USER_SELECT_WRONG,
            CORRECT,
            TIMEOUT
        }

        /**
         * Applies the plain trivia look for the given state, one branch per value, then resizes
         * the label to its current text. No branch writes the label text, so plain trivia rows
         * keep their letter even where it is hidden.
         */
        public void setState(FeedAnswerState state){
            if (state == FeedAnswerState.DEFAULT)
            {
                setDefaultStateForAnswer();
            }
            else if (state == FeedAnswerState.USER_SELECT_CORRECT){
                button.setEnabled(false);

                // A correct pick gets a pale green-tinted content box, the
                // ic_feed_question_answer_right icon, the correct accessory drawable and the
                // correct text color, with the letter hidden.
                GradientDrawable correctContentDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                correctContentDrawable.setColor(Color.parseColor("#D5EDE8"));
                setBackground(contentView, correctContentDrawable);
                indicatorView.setImageResource(R.drawable.ic_feed_question_answer_right);

                indicatorView.setVisibility(View.VISIBLE);
                answerNameTitleView.setVisibility(View.INVISIBLE);

                leftAccessoryView.setBackgroundResource(R.drawable.answer_accessory_correct_drawable);
                answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_text_correct));

            } else if (state == FeedAnswerState.USER_SELECT_WRONG) {
                // The user's wrong pick keeps the grey content box and is marked by the wrong
                // icon, the wrong accessory drawable and the wrong text color.
                GradientDrawable answerContentView =(GradientDrawable)this.getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                answerContentView.setColor(Color.parseColor("#F1F1F1"));

                button.setSelected(false);
                answerNameTitleView.setVisibility(View.INVISIBLE);
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setImageResource(R.drawable.ic_feed_question_answer_wrong);
                leftAccessoryView.setBackgroundResource(R.drawable.answer_accessory_wrong_drawable);

                answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_text_wrong));

                setBackground(contentView, answerContentView);
            } else if (state == FeedAnswerState.DEFAULT_FINISHED) {
                this.setDefautFinishedStateForAnswer();
            }
            else if (state == FeedAnswerState.CORRECT){
                // The correct option the user did not pick gets the same look as a correct pick.
                button.setEnabled(false);
                answerNameTitleView.setVisibility(View.INVISIBLE);
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setImageResource(R.drawable.ic_feed_question_answer_right);
                leftAccessoryView.setBackgroundResource(R.drawable.answer_accessory_correct_drawable);
                answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_text_correct));
                GradientDrawable correctDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                correctDrawable.setColor(Color.parseColor("#D5EDE8"));
                setBackground(contentView, correctDrawable);
            } else if (state == FeedAnswerState.TIMEOUT) {
                // Used when the trivia ended with no user answer: button disabled, letter visible,
                // no icon, default content background and the finished accessory color.
                button.setEnabled(false);
                GradientDrawable answerContentViewDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                answerContentViewDrawable.setColor(getResources().getColor(R.color.question_answer_content_default_bg));

                answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_default));
                answerNameTitleView.setVisibility(View.VISIBLE);

                indicatorView.setVisibility(View.INVISIBLE);
                setBackground(contentView, answerContentViewDrawable);

                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_default_finished));
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
            }
            correctTextSizeInAnswerNameTitleView();
        }

        /**
         * Poll rows have no right or wrong: the user's pick and the correct row get the app color,
         * while DEFAULT_FINISHED gets grey, and both show the percentage in the label. Other
         * states change nothing but the label size.
         */
        private void setPollState(FeedAnswerState state, float percent) {
            if (state == FeedAnswerState.USER_SELECT_WRONG || state == FeedAnswerState.USER_SELECT_CORRECT || state == FeedAnswerState.CORRECT) {
                this.indicatorView.setVisibility(View.INVISIBLE);
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                // A whole-valued percent prints as an integer, so 50.0 gives "50%"; otherwise %.0f
                // rounds, so 33.6 gives "34%" and 33.33 gives "33%".
                if ((float) ((int)percent) == percent) {
                    answerNameTitleView.setText(String.format("%d%%", (int)percent));
                }
                else {
                    answerNameTitleView.setText(String.format("%.0f%%", percent));
                }

                this.setBackground(leftAccessoryView, this.getDefaultAccessoryDrawable());

                int color = Colors.getColor();
                // Keeps the red, green and blue of the app color and sets alpha to 40 of 255,
                // about 16 percent opaque, for a faint tint behind the title.
                color = Color.argb(40, Color.red(color), Color.green(color), Color.blue(color));
                GradientDrawable userSelectedContentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                userSelectedContentDrawable.setColor(color);

                this.answerTitleView.setTextColor(Colors.getColor());
                setBackground(contentView, userSelectedContentDrawable);
            }
            else if (state == FeedAnswerState.DEFAULT_FINISHED) {
                // Unpicked poll rows after the vote get a light grey title, the default accessory
                // color and the default content background.
                this.indicatorView.setVisibility(View.INVISIBLE);
                this.answerTitleView.setTextColor(Color.parseColor("#BFBDBD"));
                this.answerNameTitleView.setVisibility(View.VISIBLE);

                if ((float) (int) percent == percent) {
                    answerNameTitleView.setText(String.format("%d%%", (int)percent));
                } else {
                    answerNameTitleView.setText(String.format("%.0f%%", percent));
                }

                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_default));
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);

                GradientDrawable contentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                contentDrawable.setColor(getResources().getColor(R.color.question_answer_content_default_bg));
                setBackground(contentView, contentDrawable);
            }
            correctTextSizeInAnswerNameTitleView();
        }

        //region predict
        private void setPredictionState(PredictionAnswerState state, int percent) {
            // Prediction look for the given state. Every branch writes percent, already cut to an
            // int by the caller, into the label as "NN%", and the label is resized at the end.
            if (state == PredictionAnswerState.USER_SELECT_WRONG) {
                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_default_finished));

                this.indicatorView.setVisibility(View.INVISIBLE);
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                this.setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
                this.answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_text_default));

                this.answerTitleCaptionView.setVisibility(View.GONE);
                this.answerTitleCaptionView.setText(getResources().getString(R.string.question_you_predicted));

                GradientDrawable defaultContentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                defaultContentDrawable.setColor(getResources().getColor(R.color.question_answer_content_default_bg));
                setBackground(contentView, defaultContentDrawable);

                answerNameTitleView.setText(String.format("%d%%", percent));
            } else if (state == PredictionAnswerState.USER_SELECT_CORRECT) {
                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();

                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_correct));

                this.indicatorView.setVisibility(View.INVISIBLE);
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
                this.answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_text_correct));
                this.answerTitleCaptionView.setVisibility(View.GONE);
                this.answerTitleCaptionView.setText(getResources().getString(R.string.question_you_predicted_correctly));

                // Correct predictions use the correct color at alpha 40 for the content box and
                // the full correct color for the accessory.
                int color = getResources().getColor(R.color.question_answer_correct);
                color = Color.argb(40, Color.red(color), Color.green(color), Color.blue(color));

                GradientDrawable correctContentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                correctContentDrawable.setColor(color);

                setBackground(contentView, correctContentDrawable);
                answerNameTitleView.setText(String.format("%d%%", percent));

            } else if (state == PredictionAnswerState.USER_SELECT_CORRECT) {
                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_correct));
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                answerNameTitleView.setText(String.format("%d%%", percent));

                int color = getResources().getColor(R.color.question_answer_correct);
                color = Color.argb(40, Color.red(color), Color.green(color), Color.blue(color));
                GradientDrawable correctContentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                correctContentDrawable.setColor(color);
                setBackground(contentView, correctContentDrawable);
                this.answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_text_correct));

            } else if (state == PredictionAnswerState.DEFAULT) {
                // Open prediction look with the button disabled and the percentage shown in place
                // of the letter.
                GradientDrawable answerContentViewDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                answerContentViewDrawable.setColor(Color.parseColor("#F1F1F1"));

                button.setEnabled(false);
                this.answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_default));
                this.indicatorView.setVisibility(View.INVISIBLE);
                setBackground(contentView, answerContentViewDrawable);

                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_default_finished));
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);


                this.answerNameTitleView.setVisibility(View.VISIBLE);
                answerNameTitleView.setText(String.format("%d%%", percent));
            } else if (state == PredictionAnswerState.DEFAULT_FINISHED) {
                // A prediction row that is neither picked nor correct after the result gets a grey
                // title and the finished accessory; its content background is left as it was.
                this.indicatorView.setVisibility(View.INVISIBLE);
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                this.answerTitleView.setTextColor(Color.parseColor("#BFBDBD"));

                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_default_finished));
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
                answerNameTitleView.setText(String.format("%d%%", percent));

            } else if (state == PredictionAnswerState.USER_SELECT) {
                // The user's pick while no correct index is known yet gets the app color, as a
                // poll pick does.
                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(Colors.getColor());
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                answerNameTitleView.setText(String.format("%d%%", percent));

                int color = Colors.getColor();
                color = Color.argb(40, Color.red(color), Color.green(color), Color.blue(color));
                GradientDrawable userSelectedContentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                userSelectedContentDrawable.setColor(color);
                setBackground(contentView, userSelectedContentDrawable);

                this.answerTitleView.setTextColor(Colors.getColor());
            } else if (state == PredictionAnswerState.CORRECT) {
                // The correct option that the user did not pick, or the correct option when the
                // user gave no answer.
                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_correct));
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                answerNameTitleView.setText(String.format("%d%%", percent));

                int color = getResources().getColor(R.color.question_answer_correct);
                color = Color.argb(40, Color.red(color), Color.green(color), Color.blue(color));
                GradientDrawable correctContentDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                correctContentDrawable.setColor(color);
                setBackground(contentView, correctContentDrawable);
                this.answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_text_correct));
            } else if (state == PredictionAnswerState.TIMEOUT) {
                // A prediction with no user answer, for a row that is not the correct one.
                button.setEnabled(false);
                GradientDrawable answerContentViewDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.answer_content_drawable).mutate();
                answerContentViewDrawable.setColor(getResources().getColor(R.color.question_answer_content_default_bg));

                this.answerTitleView.setTextColor(getResources().getColor(R.color.question_answer_default));
                this.answerNameTitleView.setVisibility(View.VISIBLE);
                answerNameTitleView.setText(String.format("%d%%", percent));

                this.indicatorView.setVisibility(View.INVISIBLE);
                setBackground(contentView, answerContentViewDrawable);

                GradientDrawable defaultLeftAccesoryDrawable = (GradientDrawable) this.getResources().getDrawable(R.drawable.answer_accessory_default_drawable).mutate();
                defaultLeftAccesoryDrawable.setColor(getResources().getColor(R.color.question_answer_default_finished));
                setBackground(leftAccessoryView, defaultLeftAccesoryDrawable);
            }
            // Runs after every branch, since each one may have put a longer percentage text into
            // the label.
            correctTextSizeInAnswerNameTitleView();
        }

        /**
         * Shrinks the label for texts of four or more characters: "100%" gets size 15, while "A"
         * or "33%" gets 19. setTextSize without a unit uses scaled pixels.
         */
        private void correctTextSizeInAnswerNameTitleView(){
            String answerTitle = answerNameTitleView.getText().toString();
            if(answerTitle.length() >= 4){
                answerNameTitleView.setTextSize(15);
            }else{
                answerNameTitleView.setTextSize(19);
            }
        }
        //endregion
        //endregion

        //region setBackground
        @TargetApi(16)
        private void setBackground(View view, Drawable drawable){
            // A null view or drawable is ignored. View.setBackground exists from API 16, older
            // versions take setBackgroundDrawable, and the TargetApi annotation quiets the lint
            // check on the newer call.
            if (view != null && drawable != null){
                if (AppUtil.hasJellyBean()){
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    /**
     * Receives a tap on an answer row together with the option stored in that row's button tag.
     */
    public interface FeedPostAnswerContainerViewListener {
        void onAnswerClick(FeedPostAnswerView answerView, ZensanexStreamPostTriviaOption option);
    }

    private static final String TAG = FeedPostAnswerContainerView.class.getSimpleName();
    /**
     * Static, so all containers share one pair; each new container replaces both in init, and rows
     * read them in bind.
     */
    private static DefaultColorScheme defaultColorScheme;
    private static CelebrityColorScheme celebrityColorScheme;

    protected ZensanexStreamPost post;
    /**
     * isFeedType starts true and only affects rows built after it changes, because reloadData
     * reads it when binding each row.
     */
    private boolean showAnswerIndicatorIcon, isFeedType = true;
    private ZensanexStreamPostTrivia trivia;
    /**
     * Rows in option order; cleared and refilled on each reloadData.
     */
    private List<FeedPostAnswerView> answerViews;
    private FeedPostAnswerContainerViewListener feedPostAnswerContainerViewListener;

    public FeedPostAnswerContainerView(Context context) {
        super(context);
        init();
    }

    public FeedPostAnswerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this, so the vertical orientation and the row list exist before any
     * bind.
     */
    private void init(){
        this.setOrientation(LinearLayout.VERTICAL);
        answerViews = new ArrayList<FeedPostAnswerView>();

        defaultColorScheme = new DefaultColorScheme(getContext());
        celebrityColorScheme = new CelebrityColorScheme(getContext());
    }

    public void bind(ZensanexStreamPost post){
        this.post = post;
        // The trivia is kept apart from the post: reloadData and setFinishState read bites from
        // it, while setFinishState reads the poll flag and the type from post.
        this.trivia = post.getTrivia();

        this.reloadData();
    }

    public void reloadData(){
        // Old rows are dropped before rebuilding, so binding the same container again does not
        // stack rows.
        this.removeAllViews();
        this.answerViews.clear();

        if (this.trivia != null){
            int userChoiceIndex = -1;

            if (trivia.getBites() != null){
                // An index other than -1 means the user has already answered, and the rows go
                // straight to their finished look below.
                userChoiceIndex = trivia.getBites().getAnswerIndex();
            }

            int index = 0;
            for (ZensanexStreamPostTriviaOption option : trivia.getList()) {
                FeedPostAnswerView answerView = new FeedPostAnswerView(getContext());
                answerView.setPadding(ScreenUtils.dp(14), 0, ScreenUtils.dp(14), ScreenUtils.dp(11));
                // Computed for each option from the author's roles; this needs the post info,
                // author and role list to be present.
                boolean isCelebPost = post.getInfo().getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY);

                answerView.bind(option, false, isCelebPost, isFeedType, index);
                // The click listener passes on the option from this tag, so the tag must be set
                // before any click can arrive.
                answerView.getButton().setTag(option);
                answerView.getButton().setOnClickListener(onAnswerClickListener);

                this.addView(answerView);
                answerViews.add(answerView);
                index++;
            }

            // Only with a recorded answer; the bites' answer index and the trivia's correct index
            // then decide each row's state.
            if (userChoiceIndex != -1){
                setFinishState(userChoiceIndex, trivia.getCorrectAnswerIndex(), true);
            }

        }
    }

    public void setFeedPostAnswerContainerViewListener(FeedPostAnswerContainerViewListener listener){
        this.feedPostAnswerContainerViewListener = listener;
    }

    /**
     * Call before bind; rows already built keep the scheme they were given.
     */
    public void setIsFeedType(boolean isFeedType){
        this.isFeedType = isFeedType;
    }

    //TODO: Check all states
    public void setFinishState(int userAnswerIndex, int correctIndex, boolean isFinished){
        Logger.i(TAG, "setFinishState. userChoiceIndex: "+ userAnswerIndex +". correctIndex: "+ correctIndex);
        // Both flags come from the bound post, so bind must run first; a post that is neither poll
        // nor prediction is treated as plain trivia.
        boolean isPoll = post.getTrivia().isPoll();
        // A prediction is detected by the post info type being exactly "prediction"; equals is
        // called on the type, so the type must not be null.
        boolean isPrediction = post.getInfo().getType().equals("prediction");
        ZensanexStreamPostBites bits = null;

        if (this.trivia != null) {
            bits = trivia.getBites();
        }

        int totalReplies = 0;
        if (bits != null) {
            // Total reply count for the percentages; 0 when there are no bites.
            totalReplies = (int)bits.getReplyCount();
        }

        // the last answer gets the remainder so the percentages add up to 100
        float sum = 0;
        // Position within answerViews, used to pair each row with its reply stat and to detect the
        // user's pick.
        int index = 0;
        for (FeedPostAnswerView view: answerViews) {
            List<ZensanexStreamPostBitesReply> list = Collections.emptyList();
            if (bits != null) {
                list = bits.getRepliesStatList();
            }
            ZensanexStreamPostBitesReply stat = null;

            // Stats are matched by position; a row past the end of the stats list gets no stat.
            if (!list.isEmpty() && list.size() > index) {
                stat = list.get(index);
            }
            // True only for the final row, which takes the remainder below so the shown values add
            // up to 100.
            boolean isLastItem = answerViews.indexOf(view) == answerViews.size() - 1;

            if (isFinished) {
                boolean selectedCell = index == userAnswerIndex;
                // The percent is computed for every finished row, though only poll and prediction
                // states show it.
                float percent = getPercentReply(totalReplies, stat, selectedCell);
                if (!isLastItem) {
                    sum += percent;
                } else {
                    // Example: three options with one reply each out of three give 33.333 for the
                    // first two, a sum of 66.666, and the last row gets 33.334.
                    percent = 100 - sum;
                }
                // Finished rows stop taking taps.
                view.getButton().setClickable(false);

                // A user index of -1 means the trivia ended without an answer from the user. For
                // plain trivia and polls every row gets TIMEOUT, even the correct one; for
                // predictions the correct row gets CORRECT and the others TIMEOUT.
                if (userAnswerIndex == -1 && isFinished) {
                    if (isPrediction) {
                        if (correctIndex >= 0 && view.index == correctIndex) {
                            Logger.i(TAG, "setFinishState. " + view.index + ".PREDICT_CORRECT");
                            view.setPredictionState(FeedPostAnswerView.PredictionAnswerState.CORRECT, (int) percent);
                        } else {
                            Logger.i(TAG, "setFinishState. " + view.index + ".PREDICT_TIMEOUT");
                            view.setPredictionState(FeedPostAnswerView.PredictionAnswerState.TIMEOUT, (int) percent);
                        }
                    } else {
                        Logger.i(TAG, "setFinishState. " + view.index + ".TIMEOUT");
                        view.setState(FeedPostAnswerView.FeedAnswerState.TIMEOUT);
                    }

                } else if (view.index == userAnswerIndex && view.index == correctIndex) {
                    resetScheme(view, true, true);

                    // Polls also go through setState here, so a poll pick that equals the correct
                    // index gets the plain USER_SELECT_CORRECT look, not setPollState.
                    if (!isPrediction) {
                        Logger.i(TAG, "setFinishState. " + view.index + ".USER_SELECT_CORRECT");
                        view.setState(FeedPostAnswerView.FeedAnswerState.USER_SELECT_CORRECT);
                    } else {
                        Logger.i(TAG, "setFinishState. " + view.index + ".PREDICT_USER_SELECT_CORRECT");
                        view.setPredictionState(FeedPostAnswerView.PredictionAnswerState.USER_SELECT_CORRECT, (int) percent);
                    }
                } else if (view.index == userAnswerIndex && view.index != correctIndex) {
                    resetScheme(view, true, true);
                    // The order of the checks matters: a post that is both a poll and a prediction
                    // takes the poll branch.
                    if (!isPoll && !isPrediction) {
                        Logger.i(TAG, "setFinishState. " + view.index + ".USER_SELECT_WRONG");
                        view.setState(FeedPostAnswerView.FeedAnswerState.USER_SELECT_WRONG);
                    } else if (isPoll) {
                        Logger.i(TAG, "setFinishState. " + view.index + ".POLL_USER_SELECT_WRONG");
                        view.setPollState(FeedPostAnswerView.FeedAnswerState.USER_SELECT_WRONG, percent);
                    } else if (isPrediction) {
                        // A correctIndex of -1 on a prediction means no result is known yet, so
                        // the pick is shown as a neutral selection rather than as wrong.
                        if (correctIndex == -1) {
                            Logger.i(TAG, "setFinishState. " + view.index + ".PREDICT_USER_SELECT");
                            view.setPredictionState(FeedPostAnswerView.PredictionAnswerState.USER_SELECT, (int) percent);
                        } else {
                            Logger.i(TAG, "setFinishState. " + view.index + ".PREDICT_USER_SELECT_WRONG");
                            view.setPredictionState(FeedPostAnswerView.PredictionAnswerState.USER_SELECT_WRONG, (int) percent);
                        }
                    }
                } else if (view.index == correctIndex) {
                    resetScheme(view, false, true);
                    // Polls and plain trivia both use the plain CORRECT look for this row.
                    if (isPrediction) {
                        Logger.i(TAG, "setFinishState. " + view.index + ".PREDICTION_CORRECT");
                        view.setPredictionState(FeedPostAnswerView.PredictionAnswerState.CORRECT, (int) percent);
                    } else {
                        Logger.i(TAG, "setFinishState. " + view.index + ".CORRECT");
                        view.setState(FeedPostAnswerView.FeedAnswerState.CORRECT);
                    }
                } else {
                    resetScheme(view, false, false);
                    // Rows that are neither picked nor correct; the same poll-before-prediction
                    // order applies.
                    if (!isPoll && !isPrediction) {
                        Logger.i(TAG, "setFinishState. " + view.index + ".DEFAULT_FINISHED");
                        view.setState(FeedPostAnswerView.FeedAnswerState.DEFAULT_FINISHED);
                    } else if (isPoll) {
                        Logger.i(TAG, "setFinishState. " + view.index + ".POLL_DEFAULT_FINISHED");
                        view.setPollState(FeedPostAnswerView.FeedAnswerState.DEFAULT_FINISHED, percent);
                    } else if (isPrediction) {
                        Logger.i(TAG, "setFinishState. " + view.index + ".PREDICT_DEFAULT_FINISHED");
                        view.setPredictionState(FeedPostAnswerView.PredictionAnswerState.DEFAULT_FINISHED, (int) percent);
                    }
                }
            } else {
                // Not finished: every row goes back to the open DEFAULT look, whatever the
                // indexes.
                resetScheme(view, false, false);
                Logger.i(TAG, "setFinishState. " + view.index + ".DEFAULT");
                view.setState(FeedPostAnswerView.FeedAnswerState.DEFAULT);
            }
            index++;
        }
    }

    /**
     * Share of replies for one option, in percent. With a stat and at least one reply it is that
     * option's count over the total; otherwise the user's own pick counts as 100 and any other row
     * as 0.
     */
    private float getPercentReply(int replies, ZensanexStreamPostBitesReply stat, boolean selectedCell) {
        float value = 100;

        if (stat != null && replies > 0) {
            // Example: 3 of 12 replies give 100 * 3 / 12 = 25.0; the 100f keeps the division in
            // floating point.
            value = 100f * stat.getReplyCount() / replies;
        } else if (!selectedCell){
            value = 0;
        }

        return value;
    }

    private void resetScheme(FeedPostAnswerView answerView, boolean isSelected, boolean immediate){
        // intentionally empty
    }

    /**
     * One listener shared by all rows; it finds the row and the option from the clicked button.
     */
    private View.OnClickListener onAnswerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (feedPostAnswerContainerViewListener != null){
                // The button's grandparent is the row, because the layout is inflated into it; the
                // option comes from the tag set in reloadData.
                feedPostAnswerContainerViewListener.onAnswerClick((FeedPostAnswerView)view.getParent().getParent(), (ZensanexStreamPostTriviaOption)view.getTag());
            }
        }
    };

    /**
     * Records a time-spent action with count 1 through the Gigya manager, then asks the thread
     * manager for the post's trivia data by post id; the result arrives in onFinish.
     */
    public void onTimeSpent(final ZensanexStreamPost post, final DataSourceCallback callback) {
        ZensanexGigyaManager.addAction(ZensanexGigyaActions.TIME_SPENT.getValue(), 1);
        ZensanexThreadManager.onTriviaTimeSpent(post.getInfo().getId(), new IThreadCallback() {
            @Override
            public void onFinish(Object data, ZensanexResponseType responseType) {
                // Response types other than the three handled leave the trivia and the callback
                // untouched.
                switch (responseType) {
                    case SUCCESS:
                        Logger.e(TAG, "Result: " + data.toString());
                        // The response data must be a ZensanexStreamPostBites on SUCCESS.
                        post.getTrivia().setBites((ZensanexStreamPostBites) data);
                        // Success reports a null error to the callback; no row is redrawn here.
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;
                    case FAIL:
                    // On failure or no connection the data is passed on as the error, and the
                    // stored bites stay as they were.
                    case NO_CONNECTION:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors)data);
                        }
                        break;
                }
            }
        });
    }
}
