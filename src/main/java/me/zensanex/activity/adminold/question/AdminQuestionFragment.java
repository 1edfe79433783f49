/*
 * Screen where an admin writes a poll, trivia or prediction question over a chosen image, fills in
 * up to four answers and posts it. The post type from the arguments picks the hint, the title, the
 * answer-manager flags and what the timer button opens. Every edit, checkbox click, added answer,
 * timer choice or date choice goes through validatePostListener, which shows the action-bar post
 * button only while isValidatePost holds. Posting first uploads the image. It then builds one
 * stream post keyed by the uploaded image's guid, stores it, and sends it to the backend,
 * switching to the feed on success.
 */
package me.zensanex.activity.adminold.question;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.adminold.AdminNewPostFragment;
import me.zensanex.activity.adminold.ValidatePostListener;
import me.zensanex.activity.dialog.DataPickerFragment;
import me.zensanex.activity.dialog.TimePicker;
import me.zensanex.activity.dialog.TimePickerDialog;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostTrivia;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.MyLocation;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Utils;

public class AdminQuestionFragment extends BaseFragment {
    public static final String TAG = AdminQuestionFragment.class.getSimpleName();

    private Button addOptionBtn;

    private RelativeLayout addTimerBtn;

    private LinearLayout answerContainer;

    private AdminAnswerManager answerManager;

    private ImageView bgQuestion;

    /**
     * Built once in onCreate with onDataSetListener, and shown only for prediction posts.
     */
    private DataPickerFragment dataPicker;

    private EditText description;

    /**
     * Parts of the trivia countdown. They start at zero and seed the picker each time it opens, so
     * it reopens on the last choice.
     */
    private int hh;
    private int mm;
    private int ss;

    private String imagePath;

    private MyLocation loc;

    private EditText location;

    private TextView postBtn;

    /**
     * One of AdminNewPostFragment.POLL, TRIVIA or PREDICTION. It stays 0 if the argument is
     * absent.
     */
    private int postType;

    /**
     * Set only by the date picker. For a prediction it stays null if no date is chosen, and
     * validation still passes.
     */
    private Date predictionDate;

    private URLImageView questionImage;

    /**
     * Read again on each resume. Its celebrity flag decides whether the post notifies users.
     */
    private ZensanexUserProfile userProfile;

    /**
     * Trivia countdown in seconds. While it is zero, a trivia post cannot be validated.
     */
    private int countDown = 0;

    private TextView timeValue;

    private ValidatePostListener validatePostListener = new ValidatePostListener() {
        @Override
        public void onValidateCheck() {
            // Reached from description edits, answer edits, checkbox clicks, added answers and
            // both pickers. postBtn exists only after prepareActionBar has run.
            postBtn.setVisibility((isValidatePost()) ? View.VISIBLE : View.GONE);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validatePostListener.onValidateCheck();
        }
    };

    /**
     * Example: choosing 00:02:30 shows 00:02:30 and sets countDown to 150. Choosing 01:45:10 shows
     * 01:00:00 and sets 3600. Choosing 00:00:00 leaves countDown at 0, so trivia stays invalid.
     */
    public void showPicker() {
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                // the countdown is capped at one hour
                hh = Math.min(hourOfDay, 1);
                // Any hour of one or more drops the minutes and seconds, so the total never
                // exceeds 3600 seconds.
                mm = (hourOfDay >= 1) ? 0 : minute;
                ss = (hourOfDay >= 1) ? 0 : seconds;
                timeValue.setText(new StringBuilder()
                        .append(String.format("%02d", hh)).append(":")
                        .append(String.format("%02d", mm)).append(":")
                        .append(String.format("%02d", ss)).toString());
                // Total in seconds, which post sends as the trivia countdown.
                countDown = hh * 60 * 60 + mm * 60 + ss;
                validatePostListener.onValidateCheck();
            }
        }, hh, mm, ss, true);
        mTimePicker.show();
    }

    private View.OnClickListener onAddTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Poll hides the timer button, so it has no case here.
            switch (postType) {
                case AdminNewPostFragment.TRIVIA:
                    showPicker();
                    break;

                case AdminNewPostFragment.PREDICTION:
                    // A prediction takes an end date, not a duration.
                    dataPicker.show(getFragmentManager(), TAG);
                    break;
            }
        }
    };

    private DataPickerFragment.OnDataSetListener onDataSetListener = new DataPickerFragment.OnDataSetListener() {
        @Override
        public void onDateSet(Date date) {
            predictionDate = date;
            // Only the date part is shown, but the full Date is kept for the post.
            timeValue.setText(Utils.DATE_FORMAT_ONLY.format(date));
            validatePostListener.onValidateCheck();
        }
    };

    private MyLocation.MyLocationListener myLocationListener = new MyLocation.MyLocationListener() {
        @Override
        public void onDetect(String place, double latitude, double longitude) {
            // Fills the location field with the detected place name. The user can still edit it,
            // and the location plays no part in validation.
            location.setText(place);
        }
    };

    /**
     * postType is AdminNewPostFragment.POLL, TRIVIA or PREDICTION. Any other value leaves
     * answerManager unset.
     */
    public static AdminQuestionFragment newInstance(int postType, String imagePath) {
        AdminQuestionFragment textFragment = new AdminQuestionFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("postType", postType);
        bundle.putString("imagePath", imagePath);

        textFragment.setArguments(bundle);
        return textFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance always sets both keys. Each key is read only if present, so a missing type
        // leaves postType at 0.
        Bundle bundle = getArguments();
        if (bundle.containsKey("postType")) {
            postType = bundle.getInt("postType");
        }
        if (bundle.containsKey("imagePath")) {
            imagePath = bundle.getString("imagePath");
        }

        setActionBarOverlay(false);

        // The picker and the location helper are created once per fragment, before any view
        // exists.
        dataPicker = DataPickerFragment.newInstance(onDataSetListener);

        loc = new MyLocation(getActivity());
        loc.setMyLocationListener(myLocationListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // While this screen is shown, the window pans to keep the focused field visible
            // instead of resizing; onPause switches back to resize.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Refreshed on each resume so that post reads the current celebrity flag.
        userProfile = ProfileController.sharedInstance().getProfile();
        bgQuestion.getDrawable().setColorFilter(Colors.getColorFilter());

        questionImage.loadBitmapFromURL("file://" + imagePath);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container, no view is built and the action bar is left unchanged.
        if (container == null) {
            return null;
        }

        fragmentView = initView(inflater, container);

        prepareActionBar(inflater);

        return fragmentView;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.admin_question_layout, container, false);

        addTimerBtn = (RelativeLayout) v.findViewById(R.id.addTimerBtn);

        description = ((EditText) v.findViewById(R.id.postDescription));
        description.addTextChangedListener(textWatcher);

        answerContainer = (LinearLayout) v.findViewById(R.id.answersContainer);

        addOptionBtn = ((Button) v.findViewById(R.id.addOptionBtn));
        addOptionBtn.setTypeface(Fonts.helveticaNeue);

        // Poll hides the checkboxes and the timer. Trivia shows the checkboxes, requires one to be
        // checked, and uses the countdown. Prediction shows the checkboxes without requiring one,
        // and uses a date. Any other type leaves answerManager null.
        switch (postType) {
            case AdminNewPostFragment.POLL: {
                // The @type marker in the shared question hint is replaced by the lower-cased name
                // of the post type.
                description.setHint(getString(R.string.admin_question).replace("@type", getString(R.string.admin_poll).toLowerCase()));
                answerManager = new AdminAnswerManager(answerContainer, false, false, validatePostListener);
                addTimerBtn.setVisibility(View.GONE);
            }
            break;

            case AdminNewPostFragment.TRIVIA: {
                description.setHint(getString(R.string.admin_question).replace("@type", getString(R.string.admin_trivia).toLowerCase()));
                answerManager = new AdminAnswerManager(answerContainer, true, true, validatePostListener);
                addTimerBtn.setOnClickListener(onAddTimeClickListener);
            }
            break;

            case AdminNewPostFragment.PREDICTION: {
                description.setHint(getString(R.string.admin_question).replace("@type", getString(R.string.admin_prediction).toLowerCase()));
                answerManager = new AdminAnswerManager(answerContainer, true, false, validatePostListener);
                addTimerBtn.setOnClickListener(onAddTimeClickListener);
            }
            break;
        }

        description.setTypeface(Fonts.helveticaNeue);

        location = (EditText) v.findViewById(R.id.location);
        location.setTypeface(Fonts.helveticaNeue);

        questionImage = (URLImageView) v.findViewById(R.id.streamBitesQuestionImage);
        bgQuestion = (ImageView) v.findViewById(R.id.bgImageIco);

        addOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a row until four exist, then re-checks validity, since a new empty row
                // makes the answers invalid.
                answerManager.addAnswer();
                validatePostListener.onValidateCheck();
            }
        });

        timeValue = (TextView) v.findViewById(R.id.timeValue);
        timeValue.setTypeface(Fonts.helveticaNeue);

        return v;
    }

    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();

        // Without an action bar, no custom bar is built and postBtn is never created.
        if (actionBar == null) {
            return;
        }

        View action_bar_view = inflater.inflate(R.layout.admin_action_bar_post, null);

        // Diagonal gradient between the theme color and its end color, each passed through
        // RGB_to_ARGB with the same 229 value.
        action_bar_view.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));

        ImageView img = (ImageView) action_bar_view.findViewById(R.id.back_button);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard tied to the description field before popping this screen.
                hideKeyboard(description);
                popFragment();
            }
        });

        TextView title = (TextView) action_bar_view.findViewById(R.id.title);

        switch (postType) {
            case AdminNewPostFragment.POLL:
                title.setText(getString(R.string.admin_poll));
                break;

            case AdminNewPostFragment.TRIVIA:
                title.setText(getString(R.string.admin_trivia));
                break;

            case AdminNewPostFragment.PREDICTION:
                title.setText(getString(R.string.admin_prediction));
                break;
        }

        title.setTypeface(Fonts.helveticaNeueLight);

        postBtn = (TextView) action_bar_view.findViewById(R.id.next);
        postBtn.setText(getString(R.string.admin_post));
        postBtn.setTypeface(Fonts.helveticaNeueLight);
        // Stays hidden until validation first passes.
        postBtn.setVisibility(View.GONE);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });

        actionBar.setCustomView(action_bar_view);
    }

    private boolean isValidatePost() {
        // All three checks are always evaluated. Example: a trivia post with a description and two
        // filled answers, one checked, is still false while countDown is 0. The same prediction
        // post with no date chosen is true.
        boolean validateDescription = !description.getEditableText().toString().isEmpty();
        boolean validateAnswers = answerManager.isValidateAnswers();

        boolean validateCountDown = false;

        switch (postType) {
            case AdminNewPostFragment.TRIVIA:
                validateCountDown = (countDown > 0);
                break;

            default:
                validateCountDown = true;
                break;
        }

        return validateDescription & validateAnswers & validateCountDown;
    }

    private void post() {
        // The progress dialog stays up through both backend calls and is hidden at whichever step
        // ends the flow.
        showProgressDialog();

        // The image is uploaded to the current hub first, because the post is keyed by the
        // uploaded image's guid.
        ZensanexThreadManager.uploadBackEndResource(ApplicationLoader.getInstance().getHub().getId(), imagePath,
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object response, ZensanexResponseType type) {
                        if (type == ZensanexResponseType.SUCCESS) {
                            // On success the response is the uploaded image; on failure it is read
                            // as ZensanexErrors.
                            ZensanexUploadedImage upload = (ZensanexUploadedImage) response;
                            ZensanexStream stream = new ZensanexStream();
                            List<ZensanexStreamPost> posts = new ArrayList<ZensanexStreamPost>();

                            ZensanexStreamPost post = new ZensanexStreamPost();
                            ZensanexPost info = new ZensanexPost();

                            info.setDescription(description.getEditableText().toString());
                            info.setLocation(location.getText().toString());
                            info.setNotifyUsers(userProfile.isCelebrity());

                            ZensanexStreamPostTrivia trivia = new ZensanexStreamPostTrivia();
                            // The options come from the answer rows in order, each with zero
                            // coins.
                            trivia.setList(answerManager.getTriviaOption());

                            // Poll sends no countdown and type "predict". Trivia sends countDown
                            // seconds with "predict". Prediction sends predictionDate with
                            // "countdown". Any other postType leaves the countdown fields and the
                            // post type unset.
                            switch (postType) {
                                case AdminNewPostFragment.POLL: {
                                    trivia.setCountdown(0);
                                    trivia.setCountdownDate(null);
                                    trivia.setCountdownType("predict");

                                    info.setType("poll");
                                }
                                break;

                                case AdminNewPostFragment.TRIVIA: {
                                    trivia.setCountdown(countDown);
                                    trivia.setCountdownDate(null);
                                    trivia.setCountdownType("predict");

                                    info.setType("trivia");
                                }
                                break;

                                case AdminNewPostFragment.PREDICTION: {
                                    trivia.setCountdown(0);
                                    trivia.setCountdownDate(predictionDate);
                                    trivia.setCountdownType("countdown");

                                    info.setType("prediction");
                                }
                                break;
                            }

                            post.setInfo(info);
                            post.setTrivia(trivia);

                            List<ZensanexPostPhoto> photoList = new ArrayList<ZensanexPostPhoto>();
                            // The post carries a single photo built from the upload result.
                            photoList.add(upload.createPostPhoto());
                            // getJSONObject reads the photos from the database, so the post, its
                            // info and trivia are stored under the uploaded image's guid and the
                            // photos are stored against the post.
                            post.setId(upload.getGuid());
                            info.setId(upload.getGuid());
                            trivia.setPostId(upload.getGuid());
                            info.createOrUpdate();
                            trivia.createOrUpdate();
                            post.createOrUpdate();
                            for (ZensanexPostPhoto photo : photoList) {
                                // Each photo is linked to the post only after the post itself is
                                // stored.
                                photo.setStreamPost(post);
                                photo.createOrUpdate();
                            }

                            posts.add(post);

                            stream.setPosts(posts);

                            // The stream holds exactly one post and goes to the same hub the image
                            // was uploaded to.
                            ZensanexThreadManager.createBackEndPosts(ApplicationLoader.getInstance().getHub().getId(), stream,
                                    new IThreadCallback() {
                                        @Override
                                        public void onFinish(Object response, ZensanexResponseType type) {
                                            // If the create call fails, the error is shown and
                                            // the user stays on this screen.
                                            hideProgressDialog();

                                            // On success the hosting HomeActivity switches to its
                                            // feed screen.
                                            if (type == ZensanexResponseType.SUCCESS) {
                                                ((HomeActivity) getActivity()).switchToScreenByTag("feed");
                                            } else {
                                                showAlertDialog((ZensanexErrors) response);
                                            }
                                        }
                                    });
                        } else {
                            hideProgressDialog();
                            showAlertDialog((ZensanexErrors) response);
                        }
                    }
                }
        );
    }

    @Override
    public String getTitle() {
        // The title comes from the admin_new_photo string resource.
        return getTitle(R.string.admin_new_photo);
    }
}
