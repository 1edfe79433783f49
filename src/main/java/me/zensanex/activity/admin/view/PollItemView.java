/*
 * Builds one answer row of a trivia form in code: a letter label, an answer field, and a checkbox
 * that marks this answer as the correct one. A CorrectAnswerChangeListener is told when this row
 * becomes the correct answer (it receives the row) or stops being it (it receives null). The
 * listener is also asked to recheck the form after every text edit. toggleSelectionMode switches
 * between typing answers and picking the correct one, and createTriviaOption turns the row into an
 * option for posting.
 */
package me.zensanex.activity.admin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;

public class PollItemView extends RelativeLayout {

    /**
     * bindData sets mandatoryOption for rows A and B. isCorrectAnswer is the flag copied into the
     * created option, and setCorrectAnswer and clearChecker keep it in step with the checkbox.
     */
    private boolean mandatoryOption = false, isCorrectAnswer = false;

    private TextView label;
    private EditText input;
    private CheckBox checkBox;

    private CorrectAnswerChangeListener listener;

    private CompoundButton.OnCheckedChangeListener onCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(isChecked) {
                // Marking an empty answer is refused. Unchecking here re-enters this listener with
                // isChecked false, which clears the mark and reports null only if this row held it.
                if(input.getText().length() == 0) {
                    input.setError(getResources().getString(R.string.specify_answer_before_marking_as_correct));
                    compoundButton.setChecked(false);
                } else {
                    // The listener is notified before this row marks itself. The setCorrectAnswer
                    // call below calls setChecked(true) again, which does nothing here because the
                    // box is already checked.
                    if(listener != null)
                        listener.setCorrectAnswer(PollItemView.this);

                    setCorrectAnswer();

                }
            } else {
                // wasCorrect is read before clearChecker resets the flag, so null is reported only
                // when this row had been the correct answer; unchecking an unmarked row stays
                // silent.
                boolean wasCorrect = isCorrectAnswer;
                clearChecker();
                if(listener != null && wasCorrect) {
                    listener.setCorrectAnswer(null);
                }
            }
        }
    };

    private TextWatcher inputValidationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.length() > 0) {
                // Any typed text clears the error that the checkbox listener set when an empty
                // answer was marked.
                input.setError(null);
            }
            else {
                // Emptying the field unmarks the row, and tells the listener null if this row was
                // the correct one.
                boolean wasCorrect = isCorrectAnswer;
                clearChecker();
                if(listener != null && wasCorrect)
                    listener.setCorrectAnswer(null);
            }
            // Runs after every edit, empty or not.
            if(listener != null)
                listener.checkFormCorrect();
        }
    };

    public PollItemView(Context context) {
        super(context);

        init(context);
    }

    public PollItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PollItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // Children are placed by RelativeLayout rules that point at ids 1, 2 and 3, given below to
        // the label, input and checkbox; changing an id means changing every rule that names it.
        // The -1 passed to addRule is RelativeLayout.TRUE.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        label = new TextView(context);
        label.setTypeface(Fonts.helveticaNeueBold, Typeface.BOLD);
        label.setTextColor(Color.rgb(146, 146, 146));
        label.setId(1);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setLayoutParams(labelLayoutParams);

        RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The input fills the gap between the label (id 1) and the checkbox (id 3).
        inputLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        inputLayoutParams.addRule(RelativeLayout.LEFT_OF, 3);
        inputLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

        input = new EditText(context);
        input.setGravity(Gravity.BOTTOM);
        input.setBackgroundColor(Color.argb(0,0,0,0));
        input.setHighlightColor(0);
        input.setTypeface(Fonts.helveticaNeueLight);
        input.setHintTextColor(Color.rgb(192, 192, 192));
        input.setTextColor(Color.rgb(146, 146, 146));
        label.setTextColor(Color.rgb(146, 146, 146));
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setId(2);
        input.setLayoutParams(inputLayoutParams);
        input.addTextChangedListener(inputValidationWatcher);

        RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        checkboxParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        checkboxParams.rightMargin = ScreenUtils.dp(15);

        checkBox = new CheckBox(context);
        checkBox.setId(3);
        // INVISIBLE rather than GONE keeps the checkbox laid out, so the input's right edge stays
        // put when selection mode shows it.
        checkBox.setVisibility(View.INVISIBLE);
        checkBox.setLayoutParams(checkboxParams);
        checkBox.setOnCheckedChangeListener(onCheckBoxListener);
        checkBox.setButtonDrawable(R.drawable.admin_filter_radiobox);


        View separator = new View(context);
        separator.setBackgroundColor(Color.argb(50, 0, 0, 0));
        separator.setVisibility(View.VISIBLE);
        separator.setPadding(0, 0, 0, ScreenUtils.dp(10));
        RelativeLayout.LayoutParams separatorParams = new LayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp(1)));
        // The separator runs under the input (id 2), starting at the input's left edge.
        separatorParams.addRule(RelativeLayout.BELOW, 2);
        separatorParams.addRule(RelativeLayout.ALIGN_LEFT, 2);
        separator.setLayoutParams(separatorParams);

        addView(input);
        addView(separator);
        addView(label);
        addView(checkBox);
    }

    public void bindData(Context context, int index) {

        // Indexes 0 to 3 map to A to D, and only A and B are mandatory. Any other index leaves the
        // label and hint blank and the row optional.
        switch (index) {
            case 0:
                label.setText("A.");
                input.setHint(context.getResources().getString(R.string.answer_one));
                mandatoryOption = true;
                break;
            case 1:
                label.setText("B.");
                input.setHint(context.getResources().getString(R.string.answer_two));
                mandatoryOption = true;
                break;
            case 2:
                label.setText("C.");
                input.setHint(context.getResources().getString(R.string.answer_three_optional));
                break;
            case 3:
                label.setText("D.");
                input.setHint(context.getResources().getString(R.string.answer_four_optional));
                break;
        }

    }

    public void toggleSelectionMode(boolean enable) {
        if(enable) {
            // In selection mode, an optional row with no text is hidden entirely; for example, an
            // empty C row goes GONE. Mandatory rows stay visible even when empty.
            if(!mandatoryOption && input.getText().length() == 0)
                setVisibility(View.GONE);
            input.setEnabled(false);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // Leaving selection mode brings back any hidden row and re-enables editing; the
            // correct-answer mark is kept.
            checkBox.setVisibility(View.INVISIBLE);
            if(getVisibility() == View.GONE)
                setVisibility(View.VISIBLE);
            input.setEnabled(true);
        }
    }

    public void setCorrectAnswerChangeListener(CorrectAnswerChangeListener listener) {
        this.listener = listener;
    }

    public void clearChecker() {
        // If the box was checked, this fires onCheckBoxListener with false, which runs
        // clearChecker again and reports null when the row was correct. So clearing a marked row
        // from outside also notifies the listener.
        checkBox.setChecked(false);
        isCorrectAnswer = false;
        input.setTextColor(Color.argb(90, 0, 0, 0));
    }

    public ZensanexStreamPostTriviaOption createTriviaOption() {

        // Empty answers yield no option
        ZensanexStreamPostTriviaOption triviaOption = null;
        // Coins are always 0. The correct flag comes from isCorrectAnswer, not directly from the
        // checkbox.
        if(input.getEditableText().length() > 0) {
            triviaOption = new ZensanexStreamPostTriviaOption();
            triviaOption.setTitle(input.getEditableText().toString());
            triviaOption.setCoins(0L);
            triviaOption.setCorrect(isCorrectAnswer);
        }

        return triviaOption;
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void setCorrectAnswer() {
        // When this is called from outside on an unchecked box, setChecked fires
        // onCheckBoxListener, which notifies the listener with this row before the flag and colour
        // below are set.
        checkBox.setChecked(true);
        isCorrectAnswer = true;
        input.setTextColor(Color.rgb(131, 181, 67));
    }

    public String getAnswerText() {
        return input.getText().toString();
    }

    public interface CorrectAnswerChangeListener {
        void setCorrectAnswer(PollItemView pollItemView);
        void checkFormCorrect();
    }

}
