/*
 * Shows a form for creating a new community category, or for editing one passed to newInstance.
 * The form has a title, a description, an optional cover image and an emoji popup. onCreate reads
 * the argument and subscribes to image-picker results until onDestroy, and onCreateView wires the
 * views and fills in edit data. The post button runs post(), which uploads a newly picked cover
 * first when there is one and then calls createCategory or editCategory. Each of those posts its
 * notification and pops the fragment on success. Shared state ties the steps together:
 * coverLocalPath holds a picked file waiting for upload, coverImage holds the server-side cover,
 * and keyboardHeight and keyboardVisible size the emoji popup and the bottom padding.
 */
package me.zensanex.activity.communityold.category;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.view.MediaAttachView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.imagepicker.ImagePickerFragment;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.imagepicker.ImageUploadCallback;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.views.Emoji;
import me.zensanex.activity.views.EmojiView;
import me.zensanex.activity.views.SizeNotifierRelativeLayout;
import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class CreateCategoryFragment extends BaseFragment
        implements NotificationCenter.Observer {

    /**
     * Posted after a successful create, with a bundle whose "category" key holds the category
     * returned by the server.
     */
    public static final int CREATE_CATEGORY_NOTIFICATION = 1100;
    /**
     * Posted after a successful edit, with a null bundle.
     */
    public static final int EDIT_CATEGORY_NOTIFICATION = 1110;
    public static final String TAG = CreateCategoryFragment.class.getSimpleName();
    /**
     * Set by the soft keyboard listener to whether the last reported keyboard height was above
     * zero.
     */
    protected boolean keyboardVisible = false;
    /**
     * Last keyboard height reported by the layout, where 0 means the keyboard is hidden;
     * showEmojiPopup falls back to the stored preference when this is 0 or less.
     */
    protected int keyboardHeight = 0;
    /**
     * Null means create mode; when set, postCategoryInfo edits this object instead of creating a
     * new category.
     */
    private ZensanexCommunityCategory editingCategory;
    private ImageButton attachButton;
    private EmojiconEditText titleView;
    private EmojiconEditText detailView;
    /**
     * Cover already on the server: the existing cover in edit mode, or the result of an upload; it
     * is sent with both create and edit requests.
     */
    private ZensanexUploadedImage coverImage;
    /**
     * File path picked in the image picker that has not been uploaded yet; post() uploads it
     * before sending the category.
     */
    private String coverLocalPath;
    protected EmojiView emojiView;
    protected PopupWindow emojiPopup;
    protected MediaAttachView attachView;
    protected ImageButton emojiButton;

    /**
     * A null category leaves the bundle empty, which onCreate reads back as create mode; the
     * arguments bundle is set in both cases.
     */
    public static CreateCategoryFragment newInstance(ZensanexCommunityCategory editingCategory) {
        CreateCategoryFragment fragment = new CreateCategoryFragment();
        Bundle args = new Bundle();
        if (editingCategory != null)
            args.putParcelable("edit_category", editingCategory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActionBarOverlay(false);
        Bundle args = this.getArguments();
        if (args != null) {
            this.editingCategory = args.getParcelable("edit_category");
            // Copying the existing cover means an edit that leaves the cover untouched still sends
            // the old cover to editCategory.
            if (this.editingCategory != null && this.editingCategory.getCover() != null)
                this.coverImage = this.editingCategory.getCover();
        }
        // Subscribing here, not in onCreateView, keeps this fragment listening while the picker
        // fragment it pushes is on top; onDestroy removes the subscription.
        NotificationCenter.defaultCenter.addObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.defaultCenter.removeObserver(ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view of this layout is later cast to SizeNotifierRelativeLayout, so the
        // layout's root must be of that type.
        this.fragmentView = inflater.inflate(R.layout.community_create_category_layout, container, false);
        this.titleView = (EmojiconEditText) this.fragmentView.findViewById(R.id.titleView);
        this.detailView = (EmojiconEditText) this.fragmentView.findViewById(R.id.detailView);
        this.attachView = (MediaAttachView) this.fragmentView.findViewById(R.id.attachView);
        this.attachButton = (ImageButton) this.fragmentView.findViewById(R.id.attachButton);

        this.attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attach button opens the picker in PHOTO_AVIARY mode, while tapping an image
                // that is already attached opens it in plain PHOTO mode.
                ImagePickerFragment fragment = ImagePickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY);
                CreateCategoryFragment.this.pushFragment(fragment);
            }
        });

        this.titleView.setTypeface(Fonts.helveticaNeueMedium);
        this.detailView.setTypeface(Fonts.helveticaNeue);

        ((SizeNotifierRelativeLayout) this.fragmentView).setOnSoftKeyboardListener(
                new SizeNotifierRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSizeChanged(int keyboardHeight) {
                CreateCategoryFragment.this.keyboardHeight = keyboardHeight;
                // Only nonzero heights are saved to the "emoji" preferences, so the last real
                // keyboard height survives for showEmojiPopup to use before the keyboard has ever
                // been measured in a later session.
                if (keyboardHeight > 0) {
                    CreateCategoryFragment.this.parentActivity.getSharedPreferences("emoji", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("keyboard_height", keyboardHeight)
                            .commit();
                }

                // While the emoji popup is open, it is resized to the new keyboard height and the
                // current fragment width so that it covers the same area as the keyboard.
                if (CreateCategoryFragment.this.emojiPopup != null &&
                        CreateCategoryFragment.this.emojiPopup.isShowing()) {
                    WindowManager wm = (WindowManager) CreateCategoryFragment.this.parentActivity.getSystemService(
                            Context.WINDOW_SERVICE);
                    final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                            CreateCategoryFragment.this.emojiPopup.getContentView().getLayoutParams();
                    layoutParams.width = CreateCategoryFragment.this.fragmentView.getWidth();
                    layoutParams.height = CreateCategoryFragment.this.keyboardHeight;
                    wm.updateViewLayout(CreateCategoryFragment.this.emojiPopup.getContentView(), layoutParams);
                    // keyboardVisible is not updated until after this block, so this test sees the
                    // previous state. The padding that lifts the content above the popup is
                    // applied in a posted Runnable after the current layout pass, and the Runnable
                    // checks for a view that was torn down in between.
                    if (!CreateCategoryFragment.this.keyboardVisible) {
                        CreateCategoryFragment.this.fragmentView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (CreateCategoryFragment.this.fragmentView != null) {
                                    CreateCategoryFragment.this.fragmentView.setPadding(0, 0, 0,
                                            layoutParams.height);
                                    CreateCategoryFragment.this.fragmentView.requestLayout();
                                }
                            }
                        });
                    }
                }

                // Example: the height drops from 300 to 0 while the popup is open, so oldValue is
                // true, keyboardVisible becomes false and the second branch closes the popup. If
                // the keyboard appears while bottom padding shows the popup is taking space, the
                // first branch closes it instead.
                boolean oldValue = CreateCategoryFragment.this.keyboardVisible;
                CreateCategoryFragment.this.keyboardVisible = keyboardHeight > 0;
                if (CreateCategoryFragment.this.keyboardVisible && CreateCategoryFragment.this.fragmentView.getPaddingBottom() > 0) {
                    CreateCategoryFragment.this.showEmojiPopup(false);
                } else if (!CreateCategoryFragment.this.keyboardVisible && CreateCategoryFragment.this.keyboardVisible != oldValue &&
                        CreateCategoryFragment.this.emojiPopup != null && CreateCategoryFragment.this.emojiPopup.isShowing()) {
                    CreateCategoryFragment.this.showEmojiPopup(false);
                }
            }
        });

        this.attachView.setDelegate(new MediaAttachView.MediaAttachViewDelegate() {
            @Override
            public void onLoadComplete(MediaAttachView view) {
                // Hides the attach button once an image has loaded; onDeleteButtonClick shows it
                // again.
                CreateCategoryFragment.this.attachButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDeleteButtonClick(MediaAttachView view) {
                // Clearing both the local path and the server cover means post() uploads nothing
                // and a new category is created with the GENERAL type.
                CreateCategoryFragment.this.attachView.clear();
                CreateCategoryFragment.this.coverLocalPath = null;
                CreateCategoryFragment.this.coverImage = null;
                CreateCategoryFragment.this.attachButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onImageClick(MediaAttachView view) {
                ImagePickerFragment fragment = ImagePickerFragment.newInstance(ImagePickerType.PHOTO);
                CreateCategoryFragment.this.pushFragment(fragment);
            }
        });

        // setEditingDataIfNeed runs after every view field is assigned above, because it writes
        // into titleView, detailView and attachView.
        this.showKeyboard(this.titleView);
        this.prepareActionBar(inflater);
        this.setEditingDataIfNeed();
        return this.fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the emoji popup and hides the keyboard for both text fields,
        // so neither stays open over the next screen.
        if (this.emojiPopup != null && this.emojiPopup.isShowing()) {
            this.showEmojiPopup(false);
        }
        this.hideKeyboard(this.titleView);
        this.hideKeyboard(this.detailView);
    }

    /**
     * Fills the form only in edit mode. A media category hides the description field and shows its
     * existing cover by URL; any other category shows its description text instead. The attach
     * button is hidden later, by onLoadComplete, once the cover image has loaded.
     */
    private void setEditingDataIfNeed() {
        if (this.editingCategory != null) {
            this.titleView.setText(this.editingCategory.getTitle());
            if(this.editingCategory.isMediaCategory()) {
                this.detailView.setVisibility(View.GONE);
                if(this.editingCategory.getCover() != null)
                    this.attachView.displayImage(this.editingCategory.getCover().getUrl());
            } else {
                this.detailView.setText(this.editingCategory.getDescription());
            }
        }
    }


    /**
     * Replaces the action bar content with a custom view holding cancel, post and title views,
     * over a diagonal gradient made from the app's two theme colors.
     */
    protected void prepareActionBar(LayoutInflater inflater) {
        this.parentActivity.invalidateOptionsMenu();
        ActionBar actionBar = this.parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            View actionBarView = inflater.inflate(R.layout.community_create_category_actionbar_layout, null);

            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(
                        Colors.getDiagonalGradient(
                                Colors.RGB_to_ARGB(
                                        Colors.getColor(), 229),
                                Colors.RGB_to_ARGB(
                                        Colors.getEndGradientColor(), 229),
                                0));
            } else {
                actionBarView.setBackgroundDrawable(
                        Colors.getDiagonalGradient(
                                Colors.RGB_to_ARGB(
                                        Colors.getColor(), 229),
                                Colors.RGB_to_ARGB(
                                        Colors.getEndGradientColor(), 229),
                                0)
                );
            }

            Button cancelButton = (Button) actionBarView.findViewById(R.id.cancelButton);
            cancelButton.setTypeface(Fonts.helveticaNeueLight);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves without saving anything and without uploading a picked image.
                    CreateCategoryFragment.this.popFragment();
                }
            });

            Button postButton = (Button) actionBarView.findViewById(R.id.postButton);
            postButton.setTypeface(Fonts.helveticaNeueLight);
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateCategoryFragment.this.post();
                }
            });

            TextView textView = (TextView) actionBarView.findViewById(R.id.titleView);
            textView.setTypeface(Fonts.helveticaNeueLight);

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * The progress dialog opened here is closed on each path that finishes. uploadImage closes it
     * on failure or no connection. On upload success it stays open until the create or edit
     * request's callback closes it.
     */
    private void post() {
        if (this.canPost()) {
            this.showProgressDialog();
            if(this.coverLocalPath != null) {
                Logger.e(TAG, "cover: " + coverLocalPath);
                this.uploadImage(this.coverLocalPath, new ImageUploadCallback() {
                    @Override
                    public void onUploadFinish(ZensanexUploadedImage image, ZensanexErrors error) {
                        // A failed upload sends no category request; only the error dialog is
                        // shown, and the picked path stays set, so pressing post again retries the
                        // upload.
                        if (image != null) {
                            CreateCategoryFragment.this.coverImage = image;
                            CreateCategoryFragment.this.postCategoryInfo();
                        } else if (error != null) {
                            Logger.e(TAG, "Upload error");
                            CreateCategoryFragment.this.showAlertDialog(error);
                        }
                    }
                });
            } else {
                Logger.e(TAG, "cover: NULL");
                this.postCategoryInfo();
            }
        } else {
            // Shown when the title is empty; nothing is sent and no progress dialog is opened.
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, this.getResources().
                            getString(R.string.create_category_error_title),
                    this.getResources().getString(R.string.create_category_error_message),
                    this.getActivity());
        }
    }

    /**
     * Chooses between create and edit using only whether a category was passed to newInstance.
     */
    private void postCategoryInfo() {
        if(this.editingCategory == null)
            this.createCategory();
        else
            this.editCategory();
    }

    /**
     * Example: a user picks a photo and it uploads, so coverImage is set and the category is
     * created as PHOTO; with no cover it is created as GENERAL.
     */
    private int getCategoryTypeForCreating(){
        int type = ContentType.GENERAL;
        if(this.coverImage != null){
            type = ContentType.PHOTO;
        }
        return type;
    }

    /**
     * Only the title is required, and its raw length is tested, so a title made only of spaces
     * passes; the description may be empty.
     */
    private boolean canPost() {
        return this.titleView.getText().length() != 0;
    }

    private void createCategory() {
        // The new category is created in the hub that ApplicationLoader reports as current, using
        // the text of both fields and the cover chosen above.
        ZensanexThreadCommunity.createCategory(ApplicationLoader.getInstance().getHubId(),
                this.titleView.getText().toString(), this.detailView.getText().toString(),
                this.getCategoryTypeForCreating(), this.coverImage, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        CreateCategoryFragment.this.hideProgressDialog();
                        // On SUCCESS the result is cast to the created category and on FAIL to
                        // ZensanexErrors, so the thread layer must return those types for these
                        // cases.
                        switch (message){
                            case SUCCESS:
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("category", (ZensanexCommunityCategory) result);
                                NotificationCenter.defaultCenter.postNotification(CREATE_CATEGORY_NOTIFICATION, bundle);
                                // The notification is posted before the fragment is popped, so
                                // observers receive the new category while this screen is still on
                                // the stack.
                                CreateCategoryFragment.this.popFragment();
                                break;
                            case NO_CONNECTION:
                                CreateCategoryFragment.this.showNoInternetConnectionWindow();
                                break;
                            case FAIL:
                                CreateCategoryFragment.this.showAlertDialogCommunity((ZensanexErrors) result);
                                break;
                        }
                    }
                });
    }

    private void editCategory() {
        // The new title and description are written into editingCategory before the request, so
        // they remain on this object even when the request fails.
        this.editingCategory.setTitle(this.titleView.getText().toString());
        this.editingCategory.setDescription(this.detailView.getText().toString());

        ZensanexThreadCommunity.editCategory(this.editingCategory, this.coverImage, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                CreateCategoryFragment.this.hideProgressDialog();
                switch (message) {
                    case SUCCESS:
                        // The cover is written onto the category only after the server confirms
                        // the edit. In this flow the fragment is popped first and the notification
                        // is posted afterwards.
                        CreateCategoryFragment.this.editingCategory.setCover(CreateCategoryFragment.this.coverImage);
                        CreateCategoryFragment.this.popFragment();
                        NotificationCenter.defaultCenter.postNotification(EDIT_CATEGORY_NOTIFICATION, null);
                        break;
                    case NO_CONNECTION:
                        CreateCategoryFragment.this.showNoInternetConnectionWindow();
                        break;
                    case FAIL:
                        CreateCategoryFragment.this.showAlertDialogCommunity((ZensanexErrors) result);
                        break;
                }
            }
        });
    }

    /**
     * A null path returns without calling the callback at all. On success the progress dialog is
     * left open for the request that follows. On no connection the callback is not called, so
     * post() stops with only the no-connection window shown.
     */
    private void uploadImage(String path, final ImageUploadCallback callback) {
        if (path != null) {
            ZensanexThreadMedia.uploadImage(0, path, new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    switch (message) {
                        case SUCCESS:
                            if (callback != null)
                                callback.onUploadFinish((ZensanexUploadedImage) result, null);
                            break;
                        case NO_CONNECTION:
                            CreateCategoryFragment.this.hideProgressDialog();
                            CreateCategoryFragment.this.showNoInternetConnectionWindow();
                            break;
                        case FAIL:
                            CreateCategoryFragment.this.hideProgressDialog();
                            if (callback != null)
                                callback.onUploadFinish(null, (ZensanexErrors) result);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Picking an image only records the first path and previews it with a "file:/" prefix; the
     * upload waits until post(). Picking again replaces the path, and coverImage keeps its old
     * value until the new upload succeeds.
     */
    @Override
    public void didReceiveNotification(int id, Bundle bundle) {
        switch (id) {
            case ImagePickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION:
                if (bundle != null) {
                    List<String> paths = bundle.getStringArrayList("IMAGE_PICKER_SELECT_RESULT");
                    if(paths != null && !paths.isEmpty()) {
                        coverLocalPath = paths.get(0);
                        this.attachView.displayImage("file:/" + paths.get(0));
                    }
                }
                break;
        }
    }

    /**
     * Does nothing once the fragment has lost its activity. When showing, the height is the live
     * keyboard height if known, else the saved "keyboard_height", else Emoji.scale(200.0f). The
     * popup is placed at the bottom-left of the window. When the keyboard is hidden, bottom
     * padding equal to that height keeps the form above the popup.
     */
    protected void showEmojiPopup(boolean show) {
        if (this.parentActivity == null) {
            return;
        }
        if (show) {
            if (this.emojiPopup == null) {
                this.createEmojiPopup();
            }
            int currentHeight;
            if (this.keyboardHeight <= 0) {
                currentHeight = this.parentActivity.getSharedPreferences("emoji", Context.MODE_PRIVATE).getInt("keyboard_height", Emoji.scale(200.0f));
            } else {
                currentHeight = this.keyboardHeight;
            }
            this.emojiPopup.setHeight(View.MeasureSpec.makeMeasureSpec(currentHeight, View.MeasureSpec.EXACTLY));
            this.emojiPopup.setWidth(View.MeasureSpec.makeMeasureSpec(this.fragmentView.getWidth(), View.MeasureSpec.EXACTLY));
            this.emojiPopup.showAtLocation(this.parentActivity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            if (!this.keyboardVisible) {
                this.fragmentView.setPadding(0, 0, 0, currentHeight);
                return;
            }
        } else {
            // Hiding dismisses the popup and clears the bottom padding in a posted Runnable, so
            // the padding reset happens after the current layout pass even when called from the
            // keyboard listener.
            if (this.emojiPopup != null) {
                this.emojiPopup.dismiss();
            }
            if (this.fragmentView != null) {
                this.fragmentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (CreateCategoryFragment.this.fragmentView != null) {
                            CreateCategoryFragment.this.fragmentView.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * The EmojiView is built once and reused, while a new PopupWindow wraps it on each call;
     * showEmojiPopup calls this only while emojiPopup is null.
     */
    protected void createEmojiPopup() {
        if (this.emojiView == null) {
            this.emojiView = new EmojiView(this.parentActivity);
            this.emojiView.setListener(new EmojiView.Listener() {
                public void onBackspace() {
                    // Input goes to the description field only while it has focus; in every other
                    // case, including focus elsewhere, it goes to the title.
                    EditText activeEditText = CreateCategoryFragment.this.titleView;
                    if (CreateCategoryFragment.this.detailView != null && CreateCategoryFragment.this.detailView.isFocused()) {
                        activeEditText = CreateCategoryFragment.this.detailView;
                    }
                    if (activeEditText != null) {
                        // Backspace is simulated with a DEL key-down event, so the field deletes
                        // exactly as it would for a hardware key.
                        activeEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                }

                public void onEmojiSelected(String paramString) {
                    EditText activeEditText = CreateCategoryFragment.this.titleView;
                    if (CreateCategoryFragment.this.detailView != null && CreateCategoryFragment.this.detailView.isFocused()) {
                        activeEditText = CreateCategoryFragment.this.detailView;
                    }
                    if (activeEditText != null) {
                        // Example: with the cursor at 5 and a converted emoji of length 2, the
                        // text is inserted at 5 and the cursor moves to 7. The insert edits the
                        // field's own Editable, and setText then reapplies it.
                        int selectionEnd = activeEditText.getSelectionEnd();
                        CharSequence replaced = Emoji.replaceEmoji(paramString);
                        activeEditText.setText(activeEditText.getText().insert(selectionEnd, replaced));
                        int newSelection = selectionEnd + replaced.length();
                        activeEditText.setSelection(newSelection, newSelection);
                    }
                }
            });
        }
        this.emojiPopup = new PopupWindow(this.emojiView);
    }

    @Override
    public String getTitle() {
        // The fragment title comes from the create_category string, even when the form is editing
        // an existing category.
        return this.getTitle(R.string.create_category);
    }
}
