/*
 * Base fragment for writing a new community topic or editing an existing one. It reads a category
 * and an optional topic from its arguments, binds the title, detail and cover-image views, and
 * installs a custom action bar whose post button calls post(). It also keeps an emoji popup sized
 * to the soft keyboard's height. Sending goes through sendTopicData: any newly picked local cover
 * is uploaded first, coverUploadCallback then calls createTopic or editTopic, and both report to
 * sendTopicDataCallback, which posts a notification and pops the fragment or shows the error.
 * Subclasses supply the layout id, canPost and post.
 */
package me.zensanex.activity.communityold.topic.create;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.view.MediaAttachView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImageUploadCallback;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.Emoji;
import me.zensanex.activity.views.EmojiView;
import me.zensanex.activity.views.SizeNotifierRelativeLayout;
import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

public class CreateTopicFragment extends BaseFragment implements NotificationCenter.Observer {
    private static final String TAG = CreateTopicFragment.class.getSimpleName();
    /**
     * Category titles longer than this are cut to this many characters plus "...", so a
     * 25-character title shows its first 19 characters followed by "...".
     */
    private static final int MAX_CHARS_IN_CATGORY_TITLE = 19;

    /**
     * Posted on NotificationCenter after a successful create, with the new topic in the bundle
     * under "topic".
     */
    public static final int CREATE_TOPIC_NOTIFICATION = 2200;
    /**
     * Posted after a successful edit with no arguments; the changes are written into the shared
     * editingTopic object instead.
     */
    public static final int EDIT_TOPIC_NOTIFICATION = 2220;

    /**
     * Result codes for canPost; the base implementation returns only ERROR.
     */
    protected static final int ERROR                  = 0;
    protected static final int SUCCESS                = 1;
    protected static final int TITLE_FILLUP_ERROR     = 2;
    protected static final int TITLE_EMPTY_ERROR      = 3;
    protected static final int DESCRIPTION_FILLUP_ERROR     = 4;
    protected static final int DESCRIPTION_EMPTY_ERROR      = 5;
    protected static final int PHOTO_EMPTY_ERROR      = 6;

    protected EditText titleView;
    protected EditText detailView;
    protected TextView categoryTitleView;
    protected MediaAttachView attachView;
    protected TextView actionbarTitleView;
    protected Button attachButton;

    protected ZensanexCommunityCategory  category;
    /**
     * Non-null puts the fragment in edit mode: the fields are prefilled and sending calls
     * editTopic instead of createTopic.
     */
    protected ZensanexCommunityTopic     editingTopic;
    /**
     * Already-uploaded cover that is sent with the topic. It is taken from the edited topic or
     * from a finished upload, and cleared when the attachment is deleted.
     */
    protected ZensanexUploadedImage      coverImage;
    /**
     * Picked but not yet uploaded file path; while it is non-null, sendTopicData uploads it before
     * sending the topic.
     */
    private   String                coverLocalPath;

    // Emoji popup
    protected ImageButton emojiButton;
    protected EmojiView   emojiView;
    protected PopupWindow emojiPopup;
    /**
     * Both values come from the soft-keyboard size listener; a height of 0 means the keyboard is
     * hidden.
     */
    protected boolean   keyboardVisible = false;
    protected int       keyboardHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);

        // Without arguments, category and editingTopic stay null, which means create mode with no
        // category.
        Bundle arguments = getArguments();

        if (arguments != null) {
            category = arguments.getParcelable("category");
            editingTopic = arguments.getParcelable("edit_topic");
        }

        // Registered here so picker results arrive even while this fragment is behind the picker;
        // the matching removal is in onDestroy.
        NotificationCenter.defaultCenter.addObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter.removeObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound in onFragmentViewDidLoad before setEditingDataIfNeed writes the
        // topic into them.
        fragmentView = inflater.inflate(inflateLayoutResourceId(), container, false);
        onFragmentViewDidLoad();
        setEditingDataIfNeed();
        prepareActionBar(inflater);
        return fragmentView;
    }

    @Override
    protected int inflateLayoutResourceId() { return 0; }

    protected void onFragmentViewDidLoad() {
        titleView = (EditText)fragmentView.findViewById(R.id.titleView);
        detailView = (EditText)fragmentView.findViewById(R.id.detailView);
        attachView = (MediaAttachView)fragmentView.findViewById(R.id.attachView);
        categoryTitleView = (TextView)fragmentView.findViewById(R.id.categoryTitleView);

        if (category != null && category.getTitle() != null) {
            String title;
            // Keeps the "category: title" label short, e.g. 19 characters of the title plus "...".
            if (category.getTitle().length() > MAX_CHARS_IN_CATGORY_TITLE) {
                title = category.getTitle().substring(0,MAX_CHARS_IN_CATGORY_TITLE) + "...";
            } else {
                title = category.getTitle();
            }
            categoryTitleView.setText(String.format("%s %s", getString(R.string.community_category), title));
        }

        // A finished image load hides the attach button. Delete clears both cover fields, so
        // nothing is uploaded or sent as a cover, and shows the button again.
        attachView.setDelegate(new MediaAttachView.MediaAttachViewDelegate() {
            @Override
            public void onImageClick(MediaAttachView view) {

            }

            @Override
            public void onLoadComplete(MediaAttachView view) {
                if (attachButton != null) {
                    attachButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDeleteButtonClick(MediaAttachView view) {
                coverLocalPath = null;
                coverImage = null;
                view.clear();
                if (attachButton != null && (attachButton.getVisibility() == View.INVISIBLE || attachButton.getVisibility() == View.GONE)) {
                    attachButton.setVisibility(View.VISIBLE);
                }
            }
        });

        emojiButton = (ImageButton)fragmentView.findViewById(R.id.emojiButton);

        if (emojiButton != null) {
            emojiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the popup: the first press creates and shows it, and later presses
                    // flip its shown state.
                    if (emojiPopup == null) {
                        showEmojiPopup(true);
                    } else {
                        showEmojiPopup(emojiPopup.isShowing() ? false : true);
                    }
                }
            });
        }

        ((SizeNotifierRelativeLayout) fragmentView).setOnSoftKeyboardListener(new SizeNotifierRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSizeChanged(int height) {
                // The root view must be a SizeNotifierRelativeLayout, because the cast above fails
                // otherwise. The reported height is the keyboard height, with 0 when it is hidden.
                keyboardHeight = height;
                if (height > 0) {
                    // Stored so showEmojiPopup can size the popup to the last known keyboard
                    // height before the keyboard has been measured again.
                    SharedPreferences.Editor editor = parentActivity.getSharedPreferences("emoji", 0).edit();
                    editor.putInt("keyboard_height", height).commit();
                }

                // Keeps an open popup exactly as wide as the fragment and as tall as the keyboard.
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    final WindowManager windowManager = (WindowManager) parentActivity.getSystemService(Activity.WINDOW_SERVICE);
                    final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) emojiPopup.getContentView().getLayoutParams();
                    layoutParams.width = fragmentView.getWidth();
                    layoutParams.height = keyboardHeight;
                    windowManager.updateViewLayout(emojiPopup.getContentView(), layoutParams);

                    // With no keyboard on screen, the bottom padding pushes content above the
                    // popup; it is posted to apply after the current layout pass.
                    if (!keyboardVisible) {
                        fragmentView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (fragmentView != null) {
                                    fragmentView.setPadding(0, 0, 0, layoutParams.height);
                                    fragmentView.requestLayout();
                                }
                            }
                        });
                    }
                }

                // The popup closes if the keyboard appears while emoji padding is still applied,
                // or if the keyboard has just hidden while the popup is open.
                boolean oldValue = keyboardVisible;
                keyboardVisible = height > 0;
                if (keyboardVisible && fragmentView.getPaddingBottom() > 0) {
                    showEmojiPopup(false);
                } else if (!keyboardVisible && keyboardVisible != oldValue && emojiPopup != null && emojiPopup.isShowing()) {
                    showEmojiPopup(false);
                }
            }
        });

        titleView.setTypeface(Fonts.helveticaNeueMedium);
        categoryTitleView.setTypeface(Fonts.helveticaNeue);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The popup and keyboard are dismissed so neither stays on screen over the next screen.
        if (emojiPopup != null && emojiPopup.isShowing()) {
            showEmojiPopup(false);
        }
        hideKeyboard(titleView);
        hideKeyboard(detailView);
    }

    @Override
    public String getTitle() {
        return getTitle(R.string.create_topic).toUpperCase();
    }

    protected void prepareActionBar(LayoutInflater inflater) {
        // The options menu is rebuilt before the action bar is replaced by the custom view below.
        parentActivity.invalidateOptionsMenu();
        ActionBar bar = parentActivity.getActionBar();

        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setBackgroundDrawable(null);
            View actionbarView = inflater.inflate(R.layout.community_create_topic_actionbar_layout, null);

            if (!AppUtil.hasJellyBean()) {
                actionbarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionbarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            // Cancel only pops the fragment; entered text and any picked cover are discarded.
            Button cancelBtn = (Button)actionbarView.findViewById(R.id.cancelButton);
            cancelBtn.setTypeface(Fonts.helveticaNeueLight);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });

            Button postBtnk = (Button)actionbarView.findViewById(R.id.postButton);
            postBtnk.setTypeface(Fonts.helveticaNeueLight);
            postBtnk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post();
                }
            });

            actionbarTitleView = (TextView)actionbarView.findViewById(R.id.titleView);
            actionbarTitleView.setTypeface(Fonts.helveticaNeueLight);

            bar.setCustomView(actionbarView);
        }
    }

    /**
     * Returns true only in edit mode. The topic's text is copied in and the keyboard is forced
     * open. An existing cover is shown from its URL but coverLocalPath stays null, so it is not
     * uploaded again unless a new image is picked.
     */
    protected boolean setEditingDataIfNeed() {
        if (editingTopic == null) {
            return false;
        }

        titleView.setText(editingTopic.getTitle());
        detailView.setText(editingTopic.getDetail());
        titleView.requestFocus(View.FOCUS_RIGHT);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);

        if (editingTopic.getCover() != null) {
            coverImage = editingTopic.getCover();
            attachView.displayImage(coverImage.getUrl());
        }

        return true;
    }

    /**
     * Overridden by subclasses to validate input before posting.
     */
    protected int canPost() { return ERROR; }

    /**
     * Empty hook for the action bar's post button; subclasses decide when to call sendTopicData.
     */
    protected void post() {

    }

    @Override
    public void didReceiveNotification(int id, Bundle args) {
        switch (id) {
            case ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION:
                if (args != null) {
                    // Only the first selected path is used as the cover.
                    List<String> images = args.getStringArrayList("IMAGE_PICKER_SELECT_RESULT");
                    if (images != null && images.size() > 0) {
                        onCoverImageDidSelect(images.get(0));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A null path is ignored. The path is only stored and previewed here; the upload waits until
     * sendTopicData.
     */
    protected void onCoverImageDidSelect(String path) {
        if (path != null) {
            coverLocalPath = path;
            attachView.displayImage("file:/" + path);
        }
    }

    /**
     * The progress dialog shown here is hidden by sendTopicDataCallback, or by coverUploadCallback
     * when the upload fails.
     */
    protected void sendTopicData() {
        showProgressDialog();

        if (coverLocalPath != null) {
            // Upload success or failure is forwarded to coverUploadCallback, which continues with
            // create or edit.
            ZensanexThreadMedia.uploadImage(0, coverLocalPath, new IThreadCallback() {
                @Override
                public void onFinish(Object args, ZensanexResponseType responseType) {
                    switch (responseType) {
                        case SUCCESS:
                            coverUploadCallback.onUploadFinish((ZensanexUploadedImage) args, null);
                            break;

                        case FAIL:
                        case NO_CONNECTION:
                            coverUploadCallback.onUploadFinish(null, (ZensanexErrors) args);
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            // With no pending upload, the topic is sent with whatever coverImage already holds,
            // possibly null.
            if (editingTopic == null) {
                createTopic();
            } else {
                editTopic();
            }
        }
    }

    /**
     * Shared by createTopic and editTopic. On success it notifies observers and closes the
     * fragment; on failure it shows the error and keeps the form open.
     */
    protected IThreadCallback sendTopicDataCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object args, ZensanexResponseType responseType) {
            hideProgressDialog();
            switch (responseType) {
                case SUCCESS:
                    if (editingTopic == null) {
                        Bundle bundle = new Bundle();
                        ZensanexCommunityTopic topic = (ZensanexCommunityTopic)args;
                        bundle.putParcelable("topic", topic);
                        NotificationCenter.defaultCenter.postNotification(CREATE_TOPIC_NOTIFICATION, bundle);

                        // Tutorial popup shown only after creating a topic, not after editing one.
                        TutorialManager.getInstance().show(TutorialAction.PopupCoinCommunityPost.getAction(), getActivity());
                    } else {
                        // The in-memory topic is updated from the form, so screens holding the
                        // same object see the edit after EDIT_TOPIC_NOTIFICATION.
                        editingTopic.setTitle(titleView.getText().toString());
                        editingTopic.setDetail(detailView.getText().toString());
                        editingTopic.setCover(coverImage);

                        NotificationCenter.defaultCenter.postNotification(EDIT_TOPIC_NOTIFICATION, null);
                    }
                    popFragment();
                    break;

                case FAIL:
                case NO_CONNECTION:
                    showAlertDialog((ZensanexErrors)args);
                    break;
                default:
                    break;
            }
        }
    };

    protected void createTopic() {
        // Missing views or text fall back to empty strings, so the request never gets null text.
        String title = "";
        if (titleView != null) {
            title = titleView.getText() != null ? titleView.getText().toString() : "";
        }

        String detail = "";
        if (detailView != null) {
            detail = detailView.getText() != null ? detailView.getText().toString() : "";
        }

        // Requires a non-null category; the type is derived from coverImage at send time, after
        // any upload has set it.
        ZensanexThreadCommunity.createTopic(category.getId(),
                title,
                detail,
                getCreatingTopicType(),
                coverImage,
                sendTopicDataCallback);
    }

    protected void editTopic() {
        String title = "";
        if (titleView != null) {
            title = titleView.getText() != null ? titleView.getText().toString() : "";
        }

        String detail = "";
        if (detailView != null) {
            detail = detailView.getText() != null ? detailView.getText().toString() : "";
        }

        // Keeps the topic's existing type instead of deriving it from the cover, as createTopic
        // does.
        ZensanexThreadCommunity.editTopic(editingTopic.getGuid(),
                title,
                detail,
                editingTopic.getType(),
                coverImage,
                sendTopicDataCallback);
    }

    protected int getCreatingTopicType() {
        // PHOTO when a cover is attached, otherwise GENERAL.
        return coverImage != null ? ContentType.PHOTO : ContentType.GENERAL;
    }

    /**
     * A received image is stored and the topic is sent. An error hides progress and alerts. If
     * both are null, nothing happens.
     */
    protected ImageUploadCallback coverUploadCallback = new ImageUploadCallback() {

        @Override
        public void onUploadFinish(ZensanexUploadedImage image, ZensanexErrors error) {
            if (image != null) {
                coverImage = image;
                if (editingTopic == null) {
                    createTopic();
                } else {
                    editTopic();
                }
            } else if (error != null) {
                hideProgressDialog();
                showAlertDialog(error);
            }
        }
    };

    /**
     * Does nothing without an attached activity. Showing the popup creates it lazily. Hiding it
     * dismisses it and clears the bottom padding on the next frame.
     */
    protected void showEmojiPopup(boolean show) {
        if (parentActivity == null) {
            return;
        }

        if (show) {
            if (emojiPopup == null) {
                createEmojiPopup();
            }
            int currentHeight;

            // Height falls back from the live keyboard height to the saved one, then to
            // Emoji.scale(200) if nothing was ever saved.
            if (keyboardHeight <= 0) {
                currentHeight = parentActivity.getSharedPreferences("emoji", 0).getInt("keyboard_height", Emoji.scale(200));
            } else {
                currentHeight = keyboardHeight;
            }

            emojiPopup.setHeight(View.MeasureSpec.makeMeasureSpec(currentHeight, View.MeasureSpec.EXACTLY));
            emojiPopup.setWidth(View.MeasureSpec.makeMeasureSpec(fragmentView.getWidth(), View.MeasureSpec.EXACTLY));
            emojiPopup.showAtLocation(parentActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            // With the keyboard open it already takes the space; otherwise padding reserves room
            // for the popup.
            if (!keyboardVisible) {
                fragmentView.setPadding(0, 0, 0, currentHeight);
            }
        } else {
            if (emojiPopup != null) {
                emojiPopup.dismiss();
            }

            if (fragmentView != null) {
                fragmentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragmentView != null) {
                            fragmentView.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * The EmojiView is built once and reused. A new PopupWindow wraps it here, and showEmojiPopup
     * calls this only when emojiPopup is null.
     */
    protected void createEmojiPopup() {
        if (emojiView == null) {
            emojiView = new EmojiView(parentActivity);
            emojiView.setListener(new EmojiView.Listener() {
                @Override
                public void onBackspace() {
                    // Keys go to detailView when it has focus, otherwise to titleView.
                    EditText currentEditText = titleView;
                    if (detailView != null && detailView.isFocused()) {
                        currentEditText = detailView;
                    }

                    if (currentEditText != null) {
                        currentEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                }

                @Override
                public void onEmojiSelected(String symbol) {
                    EditText currentEditText = titleView;
                    if (detailView != null && detailView.isFocused()) {
                        currentEditText = detailView;
                    }

                    if (currentEditText != null) {
                        // Inserts at the selection end and moves the cursor after the emoji; with
                        // the cursor at 3 and a replacement of length 2, the cursor ends at 5.
                        int i = currentEditText.getSelectionEnd();
                        CharSequence localCharSequence = Emoji.replaceEmoji(symbol);
                        currentEditText.setText(currentEditText.getText().insert(i, localCharSequence));
                        int j = i + localCharSequence.length();
                        currentEditText.setSelection(j, j);
                    }
                }
            });
        }

        emojiPopup = new PopupWindow(emojiView);
    }
}
