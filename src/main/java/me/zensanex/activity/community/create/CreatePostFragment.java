/*
 * Lets the user write a community post, attach one photo or video, and send it either as a new
 * post or as an edit of an existing one. The factory methods put an optional hashtag or post into
 * the arguments, onCreate reads them, and onCreateView builds the views, the suggestion popup and
 * the action bar. Media comes either from the camera through onActivityResult or from the library
 * picker through a NotificationCenter notification, and both paths end in onCoverImageDidSelect.
 * For a video, that method saves a thumbnail and sends it through the Aviary editor before the
 * attachment is shown. coverLocalPath and videoPath are the shared state that uploadPost passes to
 * UploadPostHandler, and a captcha error reruns uploadPost once verification succeeds.
 */
package me.zensanex.activity.community.create;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zensanex.R;
import me.zensanex.activity.community.create.attachments.TopicAttachmentPickerFragment;
import me.zensanex.activity.community.handler.UploadPostHandler;
import me.zensanex.activity.community.view.MediaAttachView;
import me.zensanex.activity.feed.CaptchaFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.popup.SuggestedPopupController;
import me.zensanex.activity.views.EmojiView;
import me.zensanex.activity.views.SizeNotifierRelativeLayout;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Colors;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixPanelAction;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Registered as a NotificationCenter observer from onCreate until onDestroy, so a picker result
 * still arrives while the picker fragment is pushed on top of this one.
 */
public class CreatePostFragment extends BaseFragment implements NotificationCenter.Observer {
    private static final String TAG = CreatePostFragment.class.getSimpleName();

    /**
     * Set only by the post overload of newInstance. It changes the action bar title, pre-fills the
     * form in bindEditableData, is passed to startUpload, and selects notification 16 instead of 3
     * after a successful upload.
     */
    private ZensanexStreamPost postToEdit;

    protected EmojiView emojiView;
    protected PopupWindow emojiPopup;
    protected ImageButton attachButton;
    protected MediaAttachView attachView;
    protected RoundedProgressWebImageView authorView;
    protected ImageView verifiedBadge;
    protected TextView postButton;
    protected EditText detailsView;
    private TextView actionbarTitleView;

    /**
     * Path or URL of the cover image to upload. For a video it ends up holding the edited
     * thumbnail while videoPath holds the clip. The delete button clears both.
     */
    private String coverLocalPath;
    private String videoPath;
    private UploadPostHandler uploadPostHandler;
    private SuggestedPopupController popupController;
    /**
     * Inserted into the text field once, in initSuggestionsPopup, followed by a space.
     */
    private String hashTagFromSearch;
    /**
     * Dialog labels in display order. showChooseDialog maps the clicked index back to an enum
     * value through these strings, so this order decides which row does what.
     */
    private List<String> uploadChoices = new ArrayList<>();

    /**
     * Request codes for the activity's startActivityForResult, matched again in onActivityResult,
     * so the three values must stay distinct.
     */
    public static final int CAMERA_CODE = 1;
    public static final int VIDEO_CODE = 2;
    public static final int AVIARY_CODE = 3;

    /**
     * Height of the chrome around the text field, computed once after the first layout pass and
     * handed to the suggestion popup.
     */
    private int additionalheight;

    /**
     * Output file handed to the camera app. It is saved in onSaveInstanceState and restored in
     * onCreate so onActivityResult can still find it if the fragment is recreated while the camera
     * is in front.
     */
    private Uri cameraImageUri;

    public static CreatePostFragment newInstance() {
        return new CreatePostFragment();
    }

    /**
     * A null or empty hashtag is not stored, so onCreate finds no key and the text field starts
     * empty.
     */
    public static CreatePostFragment newInstance(String hashtag) {
        CreatePostFragment fragment = new CreatePostFragment();
        Bundle args = new Bundle();
        if (hashtag != null && !hashtag.isEmpty()) {
            args.putString("hashtag", hashtag);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null post leaves the arguments empty, so the fragment behaves exactly like a new-post
     * screen.
     */
    public static CreatePostFragment newInstance(ZensanexStreamPost post) {
        CreatePostFragment fragment = new CreatePostFragment();
        Bundle args = new Bundle();
        if (post != null) {
            args.putParcelable("editPost", post);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
        setHasOptionsMenu(false);
        ((HomeActivity) getActivity()).hideTabHost();
        // Paired with removeObserver in onDestroy. Registering in onCreate rather than onResume
        // keeps the observer active while the picker fragment is in front.
        NotificationCenter.defaultCenter.addObserver(TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);

        uploadPostHandler = new UploadPostHandler();

        // Adding these in enum order keeps the dialog index and the enum lookup consistent.
        uploadChoices.add(UploadChoices.TAKE_PHOTO.toString());
        uploadChoices.add(UploadChoices.TAKE_VIDEO.toString());
        uploadChoices.add(UploadChoices.CHOOSE_MEDIA_FROM_LIBRARY.toString());
        uploadChoices.add(UploadChoices.CANCEL.toString());
        // searched hashtags
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("hashtag")) {
                hashTagFromSearch = args.getString("hashtag");
            }
            if (args.containsKey("editPost")) {
                postToEdit = args.getParcelable("editPost");
            }
        }
        // Restores the camera target saved in onSaveInstanceState. Without this, a recreated
        // fragment would reach onActivityResult with a null URI.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("image_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", cameraImageUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.community_create_topic_new_fragment, container, false);
        // Runs after the first layout so that the measured heights of the control section and the
        // avatar are real values. By then initViews and initSuggestionsPopup have set authorView
        // and popupController.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                additionalheight = getActionbarHeight() + fragmentView.findViewById(R.id.controlSection).getHeight() + authorView.getMeasuredHeight() + ScreenUtils.dp(20);
                popupController.setAdditionalHeight(additionalheight);
                // removeOnGlobalLayoutListener exists only from Jelly Bean on. Older devices need
                // the deprecated name. The listener removes itself so the height is computed only
                // once.
                if (AppUtil.hasJellyBean()) {
                    fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // initViews must run first because the suggestion popup attaches to detailsView.
        // bindEditableData runs after the popup's text watcher is installed, so the prefilled
        // description also passes through that watcher.
        initViews();
        initSuggestionsPopup();

        if (postToEdit != null) {
            bindEditableData();
        }
        prepareActionBar(inflater);
        return fragmentView;
    }

    /**
     * Pre-fills the form from postToEdit, using the server's first image or video thumbnail in
     * place of a local file. The attach button is hidden because an attachment already exists.
     */
    private void bindEditableData() {
        detailsView.append(postToEdit.getInfo().getDescription());
        if (postToEdit.getImageList() != null &&
                postToEdit.getImageList().size() > 0) {
            attachView.setImageViewSize(postToEdit.getImageList().get(0).getWidth(),
                    postToEdit.getImageList().get(0).getHeight());
            attachView.displayImage(postToEdit.getImageList().get(0).getUrl());
            coverLocalPath = postToEdit.getImageList().get(0).getUrl();
            attachButton.setVisibility(View.INVISIBLE);
        }
        // This runs after the image block, so if the post has both an image and a video, the
        // video's size and thumbnail win. videoPath receives the thumbnail URL, not a clip path.
        if (postToEdit.getVideo() != null) {
            attachView.setImageViewSize(postToEdit.getVideo().getWidth(), postToEdit.getVideo().getHeight());
            attachView.displayImage(postToEdit.getVideo().getThumbnailUrl());
            videoPath = postToEdit.getVideo().getThumbnailUrl();
            attachButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Connects the popup to the root layout's keyboard events and to the text field's edits, so
     * the popup can track both the keyboard and the typed text.
     */
    private void initSuggestionsPopup() {
        popupController = new SuggestedPopupController(getActivity(),
                fragmentView,
                detailsView,
                R.id.controlSection,
                SuggestedPopupController.COMMUNITY_SUGGESTED_CODE);

        ((SizeNotifierRelativeLayout) fragmentView).setOnSoftKeyboardListener(popupController.getKeyBoardlistener());
        detailsView.addTextChangedListener(popupController.getTextWatcher());
        // Places the search hashtag and moves the cursor to the end, so the user continues typing
        // after it.
        if (hashTagFromSearch != null) {
            detailsView.setText(hashTagFromSearch + " ");
            detailsView.setSelection(detailsView.getText().length());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the popup and keyboard here keeps them from lingering over whichever screen
        // replaces this one.
        popupController.hidePopup();
        hideKeyboard();
        ((HomeActivity) getActivity()).showTabHost();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).hideTabHost();
        popupController.showPopup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.defaultCenter.removeObserver(TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
    }

    /**
     * Replaces the action bar content with a custom view that has a back button and a title.
     * invalidateOptionsMenu runs first so that no menu items remain from the previous fragment.
     */
    protected void prepareActionBar(LayoutInflater inflater) {
        parentActivity.invalidateOptionsMenu();

        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            View actionBarView = inflater.inflate(R.layout.community_create_topic_new_actionbar_layout, null);


            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            // Back simply pops this fragment. Nothing typed or attached is kept.
            ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
            actionbarTitleView = (TextView) actionBarView.findViewById(R.id.titleView);
            actionbarTitleView.setTypeface(Fonts.helveticaNeueLight);
            // The layout's default title is kept for new posts. Only edits change it.
            if (postToEdit != null) {
                actionbarTitleView.setText(getString(R.string.edit_post_text));
            }

            actionBarView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * The entries that can be picked in the attach dialog. Each value's label is both what the
     * user sees and the key used to look the value up again.
     */
    private enum UploadChoices {
        TAKE_PHOTO("Take Photo"),
        TAKE_VIDEO("Take Video"),
        CHOOSE_MEDIA_FROM_LIBRARY("Choose Media from Library"),
        CANCEL("Cancel");

        private String desc;

        UploadChoices(String description) {
            this.desc = description;
        }

        /**
         * Linear search by label over the four values. It returns null if no label matches.
         */
        public static UploadChoices fromString(String desc) {
            UploadChoices result = null;
            for (UploadChoices operation : UploadChoices.values()) {
                if (operation.toString().equals(desc)) {
                    result = operation;
                    break;
                }
            }
            return result;
        }

        /**
         * Returns the display label, which is what uploadChoices stores and fromString compares
         * against.
         */
        @Override
        public String toString() {
            return desc;
        }
    }

    /**
     * Finds and styles the views and loads the avatar. It also wires the post and attach buttons,
     * with posting disabled until an attachment finishes loading.
     */
    private void initViews() {
        detailsView = (EditText) fragmentView.findViewById(R.id.detailView);
        detailsView.setTypeface(Fonts.helveticaNeue);
        detailsView.requestFocus();

        postButton = (TextView) fragmentView.findViewById(R.id.postTopic);
        postButton.setTypeface(Fonts.helveticaNeueBold);

        Drawable bg = Colors.getStateDrawable(
                Colors.getRounRect(ScreenUtils.dp(2), Colors.getColor(), Colors.getColor(), 0),
                Colors.getRounRect(ScreenUtils.dp(2), Colors.darkening(Colors.getColor()), Colors.darkening(Colors.getColor()), 0)
        );
        postButton.setBackgroundDrawable(bg);

        // Stays disabled until onLoadComplete enables it. onDeleteButtonClick disables it again
        // when the text field is empty.
        postButton.setEnabled(false);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPost();
            }
        });

        authorView = (RoundedProgressWebImageView) fragmentView.findViewById(R.id.authorView);
        authorView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        authorView.setCornerRadius(31);

        verifiedBadge = (ImageView) fragmentView.findViewById(R.id.verifiedUserBadge);

        // The badge is shown only when a profile exists and allows creating posts. Otherwise it
        // keeps its layout visibility.
        if (ProfileController.sharedInstance().getProfile() != null &&
                ProfileController.sharedInstance().getProfile().hasRulesToCreatePost()) {
            verifiedBadge.setVisibility(View.VISIBLE);
        }

        String avatar = null;
        if (ProfileController.sharedInstance().getProfile() != null)
            avatar = ProfileController.sharedInstance().getProfile().getProfileImage();

        // The grey default is set before the URL, so it appears while the avatar loads and stays
        // when the profile has no image.
        authorView.setDefaultResource(R.drawable.avatar_default_grey);

            if (avatar != null && !avatar.isEmpty()) {
                authorView.setUrl(avatar);
            }

        attachView = (MediaAttachView) fragmentView.findViewById(R.id.attachView);
        attachView.setDelegate(mediaAttachViewDelegate);
        // Stays hidden until the delegate's onLoadComplete reports that media has loaded.
        attachView.setVisibility(View.GONE);

        attachButton = (ImageButton) fragmentView.findViewById(R.id.attachButton);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });
    }

    /**
     * Callbacks from the attachment view. They switch the layout between the attached state and
     * the empty state and keep the post button's enabled state in step.
     */
    private MediaAttachView.MediaAttachViewDelegate mediaAttachViewDelegate = new MediaAttachView.MediaAttachViewDelegate() {
        @Override
        public void onLoadComplete(MediaAttachView view) {
            attachView.setVisibility(View.VISIBLE);
            attachButton.setVisibility(View.INVISIBLE);

            // The 5 dp top margin pulls the text field up under the attachment.
            // onDeleteButtonClick restores 15 dp.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) detailsView.getLayoutParams();
            lp.setMargins(0, ScreenUtils.getDP(getActivity(), 5), 0, 0);
            detailsView.setLayoutParams(lp);

            postButton.setEnabled(true);
        }

        @Override
        public void onImageClick(MediaAttachView view) {

        }

        // Clears both paths, so uploadPost sends no media unless something new is picked.
        @Override
        public void onDeleteButtonClick(MediaAttachView view) {
            coverLocalPath = null;
            videoPath = null;
            view.clear();

            if (attachButton != null) {
                // The layout is restored only when the attach button is hidden, which is the
                // attached state set by onLoadComplete or bindEditableData.
                if (attachButton.getVisibility() == View.INVISIBLE) {
                    attachView.setVisibility(View.GONE);
                    attachButton.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) detailsView.getLayoutParams();
                    lp.setMargins(0, ScreenUtils.getDP(getActivity(), 15), 0, 0);
                    detailsView.setLayoutParams(lp);
                }
            }
            // An empty field with no attachment leaves nothing to post. Text alone keeps the
            // button enabled.
            if (detailsView.getText().length() == 0) {
                postButton.setEnabled(false);
            }
        }
    };

    /**
     * Shows the four upload choices. Camera choices start an external app, and the library choice
     * pushes the picker fragment, which reports back through the notification handled in
     * didReceiveNotification.
     */
    private void showChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(uploadChoices.toArray(new String[uploadChoices.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                // The clicked index is turned back into an enum through the label at that position
                // in uploadChoices.
                UploadChoices choice = UploadChoices.fromString(uploadChoices.get(i));

                // CANCEL has no case, so picking it only closes the dialog.
                switch (choice) {
                    case TAKE_PHOTO:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes straight into this file. If no file can be created,
                        // nothing is launched and the choice is only logged.
                        cameraImageUri = FileUtils.getOutputMediaFileUriFromCamera(1);

                        if (cameraImageUri != null) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            // Started on the activity, not the fragment, so the result arrives
                            // with the plain request code CAMERA_CODE.
                            getActivity().startActivityForResult(cameraIntent, CAMERA_CODE);
                        } else {
                            Log.d(TAG, "Error creating file for camera roll");
                        }
                        break;
                    case TAKE_VIDEO:
                        Intent cameraVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        cameraImageUri = FileUtils.getOutputMediaFileUriFromCamera(2);

                        if (cameraImageUri != null) {
                            cameraVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            // The recorder is capped at 60 seconds. uploadPost separately rejects
                            // clips of 61 seconds or more.
                            cameraVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                            cameraVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            getActivity().startActivityForResult(cameraVideoIntent, VIDEO_CODE);
                        } else {
                            Log.d(TAG, "Error creating file for camera roll");
                        }
                        break;
                    case CHOOSE_MEDIA_FROM_LIBRARY:
                        pushFragment(TopicAttachmentPickerFragment.newInstance(ImagePickerType.PHOTO_AND_VIDEO_AVIARY));
                        break;
                }

            }
        });
        builder.show();
        // The suggestion popup is hidden so it does not cover the dialog.
        popupController.hidePopup();
    }

    @Override
    public void didReceiveNotification(int id, Bundle data) {
        switch (id) {
            case TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION:
                if (data != null) {
                    List<String> paths = data.getStringArrayList("IMAGE_PICKER_SELECT_RESULT");
                    if (paths != null && paths.size() > 0) {
                        onCoverImageDidSelect(paths.get(0));
                    }
                }
                break;
        }
    }

    /**
     * Shared entry point for every media source. Paths ending in mp4 go through the thumbnail and
     * editor route, and any other path is displayed directly as an image.
     */
    protected void onCoverImageDidSelect(String path) {
        if (path != null) {
            // This is set first so saveTemporaryFile can replace it. If saving fails, it still
            // holds the video path and the pick is dropped.
            coverLocalPath = path;
            if (path.endsWith("mp4")) {
                videoPath = path;
                showProgressDialog();
                // Thumbnail extraction runs through ZensanexThreadManager, and the progress dialog
                // stays up until onFinish. A null result means no thumbnail, and the video is
                // rejected.
                ZensanexThreadManager.getVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        hideProgressDialog();
                        if (result != null) {

                            saveTemporaryFile((Bitmap) result);
                            if (coverLocalPath != null && coverLocalPath.equals(videoPath)) {
                                coverLocalPath = null;
                                videoPath = null;
                                showSimpleAlertDialog(getString(R.string.oops_cannot_choose_video));
                                attachView.setVisibility(View.GONE);
                            } else {
                                // Aviary returns under AVIARY_CODE, and onActivityResult calls
                                // this method again with the edited JPEG path. That path takes the
                                // image branch, so coverLocalPath becomes the edited thumbnail
                                // while videoPath still holds the clip.
                                startAviaryForImageEdit(Uri.parse("file://" + coverLocalPath));
                            }
                        } else {
                            showSimpleAlertDialog(getString(R.string.oops_cannot_choose_video));
                            attachView.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // For an image, the only local path is coverLocalPath, set above. The view's load
                // callback then enables posting.
                attachView.displayImage("file://" + path);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 80 into a new temp file in the app cache and points
     * coverLocalPath at it. On IOException the path stays unchanged, which is how the caller
     * detects the failure.
     */
    private void saveTemporaryFile(Bitmap result) {
        try {
            File outputDir = getActivity().getCacheDir();
            File outputFile = File.createTempFile("image", ".jpg", outputDir);
            FileOutputStream fileoutputstream = null;
            fileoutputstream = new FileOutputStream(outputFile);
            result.compress(Bitmap.CompressFormat.JPEG, 80, fileoutputstream);
            // The path is replaced before close, so a failure while closing still leaves
            // coverLocalPath pointing at the new file.
            coverLocalPath = outputFile.getPath();
            fileoutputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks connectivity and the video length, then hands videoPath, coverLocalPath, the text and
     * postToEdit to startUpload. The callback either finishes the screen, asks for a captcha, or
     * shows an error.
     */
    public void uploadPost() {
        boolean isConnected = Utils.isConnected(getActivity());
        if (uploadPostHandler != null && isConnected) {
            int duration = 0;
            // Only a local .mp4 clip is measured. Other values, such as the thumbnail URL from
            // bindEditableData, leave the duration at 0.
            if (videoPath != null && videoPath.endsWith(".mp4")) {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(videoPath);
                    // The metadata duration is in milliseconds, for example "59500" for a 59.5
                    // second clip.
                    duration = Integer.parseInt(metaRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    try {
                        metaRetriever.release();
                    } catch (IOException ignored) {
                    }
                }
            }

            // toSeconds truncates, so 60999 ms becomes 60 and passes, while 61000 ms becomes 61
            // and is rejected as too long.
            if (TimeUnit.MILLISECONDS.toSeconds(duration) < 61) {

                showProgressDialog();
                // Cancels the suggestion popup so it cannot reopen while the upload runs and the
                // screen closes.
                popupController.cancel();

                uploadPostHandler.startUpload(videoPath, coverLocalPath, detailsView.getText().toString(), postToEdit, new IThreadCallback() {
                    @Override
                    public void onFinish(Object result, ZensanexResponseType message) {
                        hideProgressDialog();
                        if (message == ZensanexResponseType.SUCCESS && result instanceof ZensanexStreamPost) {
                            // Clears the clip path and the captcha flag before the fragment pops,
                            // so a later upload starts unverified.
                            videoPath = null;
                            uploadPostHandler.isVerified = false;
                            ZensanexStreamPost post = (ZensanexStreamPost) result;
                            post.setReposted(true);
                            Bundle data = new Bundle();
                            data.putParcelable("ZensanexStreamPost", post);

                            MixpanelTracker.addProperties("post_type", post.getInfo().getType());
                            MixpanelTracker.addPostDetails(post);

                            // The post from the result is marked as reposted before it is
                            // broadcast.
                            if (postToEdit != null) {
                                // 16 is posted after an edit and 3 after a new post; both carry
                                // the returned post under "ZensanexStreamPost". Only new posts are
                                // tracked as CreateNewCommunityPost.
                                NotificationCenter.defaultCenter.postNotification(16, data);

                            } else {
                                NotificationCenter.defaultCenter.postNotification(3, data);
                                MixpanelTracker.track(MixPanelAction.CreateNewCommunityPost.toString());
                            }
                            popFragment();
                        } else if (result instanceof ZensanexErrors) {
                            // Error id 1001 opens the captcha screen instead of an alert.
                            if (((ZensanexErrors) result).getId() == 1001) {
                                pushFragment(CaptchaFragment.newInstance(new CaptchaFragment.OnCaptchaListener() {
                                    @Override
                                    public void onSuccess() {
                                        // Marks the handler as verified and reruns the whole
                                        // upload with the same fields, including the duration
                                        // check.
                                        uploadPostHandler.isVerified = true;
                                        uploadPost();
                                    }
                                }));
                            } else {
                                showAlertDialog((ZensanexErrors) result);
                            }
                        } else {
                            showSimpleAlertDialog(getResources().getString(R.string.oops_something_went_wrong));
                        }
                    }
                });
            } else {
                showSimpleAlertDialog(getString(R.string.video_too_long));
            }
        } else if (!isConnected) {
            showNoInternetConnectionPopup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous attachment state stays as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_CODE) {
                // A photo goes straight to the editor. Its edited result comes back as
                // AVIARY_CODE.
                startAviaryForImageEdit(cameraImageUri);
            } else if(requestCode == AVIARY_CODE){
                // The editor returns the edited image's URI. Only its file path is passed on, so
                // it takes the image branch of onCoverImageDidSelect.
                Uri uri = data.getData();
                if (uri != null) {
                    onCoverImageDidSelect(uri.getPath());
                }
            } else if(requestCode == VIDEO_CODE){
                // The recording was written to cameraImageUri. Its file path becomes the clip, and
                // onCoverImageDidSelect then builds the thumbnail from it.
                videoPath = cameraImageUri.getPath();
                onCoverImageDidSelect(videoPath);
            }
        }
    }

    /**
     * Opens the Aviary editor on the given image with the key from string resources. It is started
     * on the activity so that onActivityResult sees AVIARY_CODE unchanged.
     */
    public void startAviaryForImageEdit(Uri uri) {
        Intent imageEditorIntent = new Intent(getActivity(), FeatherActivity.class);
        imageEditorIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_key));
        imageEditorIntent.setData(uri);
        getActivity().startActivityForResult(imageEditorIntent, AVIARY_CODE);
    }

}
