/*
 * Builds an admin form of four answer rows that is saved either as a plain poll or, when a
 * countdown and a correct answer are both set, as a timed trivia. onCreateView runs initView,
 * which creates the rows and prefills them from an optional trivia argument, and only then
 * initActionBar, so the title view is still null during prefill and the title is set afterwards.
 * The rows report back through setCorrectAnswer and checkFormCorrect, while the timer dialog
 * writes countdownTimer; these two fields decide the title, the button tints and the saved type.
 * Saving or going back posts notification 8 and pops the fragment.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.admin.view.PollItemView;
import me.zensanex.activity.dialog.TimePicker;
import me.zensanex.activity.dialog.TimePickerDialog;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.api.stream.ZensanexStreamPostTrivia;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.util.AppUtil;

public class AdminPollFragment extends BaseFragment implements PollItemView.CorrectAnswerChangeListener {

    RadioGroup questionsContainer;
    Button addTimerButton;
    Button selectAnswersButton;
    /**
     * Rows in display order; the index of a row here matches the index passed to bindData and the
     * trivia option index used for prefill.
     */
    List<PollItemView> pollItemViewList = new ArrayList<>();
    private boolean isSelectionMode = false;
    /**
     * Countdown length in seconds; 0 means no timer, and any positive value counts as a timer
     * being set.
     */
    private long countdownTimer = 0;
    /**
     * Row currently marked correct, or null when none; only one row is kept, and the previous one
     * is cleared when it changes.
     */
    private PollItemView correctPollItem;
    /**
     * Trivia passed in through newInstance, used to prefill the rows and as the starting value of
     * the timer dialog; null for a new poll.
     */
    ZensanexStreamPostTrivia trivia = null;
    TextView actionBarTitle;

    TextView saveButton;

    public static AdminPollFragment newInstance() {
        return new AdminPollFragment();
    }

    /**
     * Stores the trivia under "triviaObj", the key initView looks for.
     */
    public static AdminPollFragment newInstance(ZensanexStreamPostTrivia trivia) {
        Bundle args = new Bundle();
        args.putParcelable("triviaObj", trivia);
        AdminPollFragment fragment = new AdminPollFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_create_poll_new, null);
        initView();
        initActionBar(inflater);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar is hidden while the form is shown and restored in onDestroy.
        if (parentActivity instanceof HomeActivity) {
            ((HomeActivity) parentActivity).hideTabHost();
        }
    }

    private void initView() {
        questionsContainer = (RadioGroup) fragmentView.findViewById(R.id.poll_answers_container);
        addTimerButton = (Button) fragmentView.findViewById(R.id.add_timer_button);
        selectAnswersButton = (Button) fragmentView.findViewById(R.id.set_answer_button);


        if (getArguments() != null && getArguments().containsKey("triviaObj")) {
            trivia = getArguments().getParcelable("triviaObj");

        }

        int i = 0;
        // Always four rows; when the trivia has fewer options the extra rows stay empty, and
        // options past the fourth are not shown.
        for (i = 0; i < 4; i++) {
            PollItemView pollItemView = new PollItemView(getActivity());
            pollItemViewList.add(pollItemView);
            questionsContainer.addView(pollItemView);
            pollItemView.bindData(getActivity(), i);

            if (trivia != null && i < trivia.getList().size()) {
                pollItemView.setInputText(trivia.getList().get(i).getTitle());
                // The change listener is attached only below, so the fragment records the
                // prefilled correct row directly here rather than waiting for a callback.
                if (trivia.getList().get(i).isCorrect()) {
                    pollItemView.setCorrectAnswer();
                    setCorrectAnswer(pollItemView);
                }
                // Runs for every prefilled option with the same value; actionBarTitle is still
                // null at this point, so only the timer button tint changes.
                countdownTimer = trivia.getCountdown();
                checkCountDownTimer();
            }


            pollItemView.setCorrectAnswerChangeListener(this);
        }
        selectAnswersButton.setOnClickListener(onSelectAnswerClickListener);
        addTimerButton.setOnClickListener(onAddTimerClickListener);

    }

    private void initActionBar(LayoutInflater inflater) {
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            View actionBarView = inflater.inflate(R.layout.admin_create_poll_action_bar, null);
            // Both gradient colors are given alpha 229 out of 255, so the bar is slightly
            // translucent.
            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229),
                        Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            ImageView backButton = (ImageView) actionBarView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going back posts notification 8 with a null bundle, unlike the save path,
                    // which sends a bundle holding the built object.
                    NotificationCenter.defaultCenter.postNotification(8, null);
                    popFragment();
                }
            });

            actionBarTitle = (TextView) actionBarView.findViewById(R.id.title);
            // The title view exists only from here on, so the title for a prefilled trivia is set
            // now; with neither a timer nor an answer the title is left as inflated.
            if(countdownTimer > 0 || correctPollItem != null) {
                actionBarTitle.setText(getString(R.string.admin_trivia));
            }
            saveButton = (TextView) actionBarView.findViewById(R.id.saveButton);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<ZensanexStreamPostTriviaOption> list = new ArrayList<>();
                    for (PollItemView pollItemView : pollItemViewList) {
                        // Rows for which createTriviaOption returns null are left out; it is
                        // called twice for each row that is kept.
                        if (pollItemView.createTriviaOption() != null) {
                            ZensanexStreamPostTriviaOption triviaOption = pollItemView.createTriviaOption();
                            list.add(triviaOption);
                        }
                    }
                    // With fewer than two options the click does nothing and shows no message; for
                    // example two filled rows out of four give a list of size 2 and pass.
                    if (list.size() >= 2) {
                        Bundle bundle = new Bundle();
                        ZensanexStreamPostTrivia triviaObject = new ZensanexStreamPostTrivia();
                        triviaObject.setList(list);

                        // Trivia needs both a timer and a correct answer; having just one of them
                        // shows an alert and keeps the form open, while having neither saves a
                        // poll.
                        if (countdownTimer > 0 && correctPollItem != null) {
                            triviaObject.setCountdown(countdownTimer);
                            triviaObject.setCountdownType("predict");
                            triviaObject.setType("trivia");
                            bundle.putString("postType", "trivia");
                        } else {
                            if (countdownTimer > 0 || correctPollItem != null) {
                                showAlertDialog(getString(R.string.you_must_add_a_timer_and_select_correct_answer));
                                return;
                            }

                            bundle.putString("postType", "poll");
                            triviaObject.setType("poll");
                        }

                        bundle.putParcelable("triviaObj", triviaObject);
                        // The built object goes back under "triviaObj", with "postType" telling
                        // poll from trivia.
                        NotificationCenter.defaultCenter.postNotification(8, bundle);
                        popFragment();
                    }
                }
            });
            actionBarView.setLayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(actionBarView);
        }
    }


    private View.OnClickListener onSelectAnswerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each click flips the mode for all rows together and sets the title: the selection
            // prompt while active, otherwise trivia if a timer or an answer is set, and poll if
            // not.
            isSelectionMode = !isSelectionMode;
            for (PollItemView pollItemView : pollItemViewList) {
                pollItemView.toggleSelectionMode(isSelectionMode);
            }
            if (isSelectionMode) {
                actionBarTitle.setText(getString(R.string.select_correct_answer));
            } else if (countdownTimer > 0 || correctPollItem != null) {
                actionBarTitle.setText(getString(R.string.admin_trivia));
            } else {
                actionBarTitle.setText(getString(R.string.admin_poll));
            }
        }
    };

    private View.OnClickListener onAddTimerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                TimePickerDialog timePickerDialog;
            // The dialog starts from the trivia argument's countdown, not from countdownTimer; for
            // example 3725 s splits into hours 1, min (3725 - 3600) / 60 = 2 and sec 3725 - 3600 -
            // 120 = 5. A new poll opens at 0:00:20.
            if(trivia != null && trivia.getCountdown() > 0) {
                long hours = trivia.getCountdown() / 3600;
                long min = (trivia.getCountdown() - 3600 * hours) / 60;
                long sec = trivia.getCountdown() - 3600 * hours - (min * 60);

                timePickerDialog = new TimePickerDialog(getActivity(), onTimeChangeListener,
                        (int) hours, (int) min, (int) sec, true);
            } else {
                timePickerDialog = new TimePickerDialog(getActivity(), onTimeChangeListener, 0, 0, 20, true);
            }
            timePickerDialog.show();

        }
    };

    public TimePickerDialog.OnTimeSetListener onTimeChangeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hour, int min, int sec) {
            // Converts the picked time back to seconds, e.g. 1 h 2 min 5 s gives 3600 + 120 + 5 =
            // 3725; picking 0:00:00 gives 0 and returns the form to the no-timer state.
            countdownTimer = (hour * 3600) + (min * 60) + sec;
            checkCountDownTimer();
        }

    };

    /**
     * Sets the title and the timer button's text and icon tint from countdownTimer: green when a
     * timer is set and translucent black (alpha 64) when not. The title is skipped while the
     * action bar view does not exist yet.
     */
    public void checkCountDownTimer() {
        if (countdownTimer > 0) {
            if (actionBarTitle != null) {
                actionBarTitle.setText(getString(R.string.admin_trivia));
            }
            addTimerButton.setTextColor(Color.rgb(131, 181, 67));
            Drawable temp1 = getResources().getDrawable(R.drawable.ico_admin_timer_tab);
            // SRC_IN replaces the icon's colors with the tint while keeping its shape.
            temp1.setColorFilter(Color.rgb(131, 181, 67), PorterDuff.Mode.SRC_IN);
            addTimerButton.setCompoundDrawablesWithIntrinsicBounds(temp1, null, null, null);
        } else {
            if (actionBarTitle != null) {
                actionBarTitle.setText(getString(R.string.admin_poll));
            }
            addTimerButton.setTextColor(Color.argb(64, 0, 0, 0));
            Drawable temp1 = getResources().getDrawable(R.drawable.ico_admin_timer_tab);
            temp1.setColorFilter(Color.argb(64, 0, 0, 0), PorterDuff.Mode.SRC_IN);
            addTimerButton.setCompoundDrawablesWithIntrinsicBounds(temp1, null, null, null);
        }
    }

    @Override
    public void setCorrectAnswer(PollItemView correctAnswer) {
        if (correctPollItem != null) {
            correctPollItem.clearChecker();
        }
        correctPollItem = correctAnswer;
        if (correctPollItem != null) {
            if (actionBarTitle != null) {
                actionBarTitle.setText(getString(R.string.admin_trivia));
            }
            selectAnswersButton.setText(getString(R.string.answer_selected));
            selectAnswersButton.setTextColor(Color.rgb(131, 181, 67));
            Drawable temp1 = getResources().getDrawable(R.drawable.ico_admin_answer_tab);
            temp1.setColorFilter(Color.rgb(131, 181, 67), PorterDuff.Mode.SRC_IN);
            selectAnswersButton.setCompoundDrawablesWithIntrinsicBounds(temp1, null, null, null);
        } else {
            if (actionBarTitle != null) {
                actionBarTitle.setText(getString(R.string.admin_poll));
            }
            selectAnswersButton.setText(getString(R.string.select_answer));
            selectAnswersButton.setTextColor(Color.argb(64, 0, 0, 0));
            Drawable temp1 = getResources().getDrawable(R.drawable.ico_admin_answer_tab);
            temp1.setColorFilter(Color.argb(64, 0, 0, 0), PorterDuff.Mode.SRC_IN);
            selectAnswersButton.setCompoundDrawablesWithIntrinsicBounds(temp1, null, null, null);
        }
    }

    @Override
    public void checkFormCorrect() {
        boolean notCorrect = true;
        for(PollItemView pollItemView : pollItemViewList) {
            if(!pollItemView.getAnswerText().isEmpty()) {
                notCorrect = false;
                break;
            }
        }
        if(notCorrect) {
            saveButton.setTextColor(Color.LTGRAY);
            saveButton.setEnabled(false);
        } else {
            saveButton.setTextColor(Color.WHITE);
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the tab hiding done in onResume and closes the keyboard.
        super.onDestroy();
        if (parentActivity instanceof HomeActivity) {
            ((HomeActivity) parentActivity).showTabHost();
        }
        hideKeyboard();
    }
}
