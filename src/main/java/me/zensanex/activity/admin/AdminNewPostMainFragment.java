/*
 * Drives the admin screen for composing a stream post. A post can be text, photos, one video with
 * an edited thumbnail, or a poll or trivia whose answers come from another screen. Admin options
 * cover location, pinning, audience, push message and premium coins. Media arrives from the camera
 * or the library picker, passes through the Aviary editor and ends up as local file paths in
 * attachmentsList, and that list drives the attachment views, the title and which buttons are
 * visible. Other screens send back options, answers and schedule dates through NotificationCenter,
 * which this fragment observes from onResume until onDestroy. constructAndCheckPost turns the
 * shared post, info, trivia and attachment state into database rows under one fixed id, both
 * before opening the option pager and before the preview, and validates the post only for the
 * preview.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.FeatherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import lombok.SneakyThrows;
import me.zensanex.R;
import me.zensanex.activity.admin.messages.PushMessageBuilder;
import me.zensanex.activity.admin.view.AdminAttachmentView;
import me.zensanex.activity.admin.view.AdminPopupMenuView;
import me.zensanex.activity.admin.view.AdminTabContainer;
import me.zensanex.activity.admin.view.AdminTabControlView;
import me.zensanex.activity.community.create.attachments.TopicAttachmentPickerFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.imagepicker.ImagePickerType;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.popup.PopupMenuViewFactory;
import me.zensanex.activity.popup.PostMenuDialog;
import me.zensanex.activity.popup.SuggestedPopupController;
import me.zensanex.activity.profile.settings.PreferenceManager;
import me.zensanex.activity.tutorial.TutorialAction;
import me.zensanex.activity.tutorial.TutorialDialogFragment;
import me.zensanex.activity.tutorial.TutorialManager;
import me.zensanex.activity.views.SizeNotifierRelativeLayout;
import me.zensanex.activity.views.suggestion.SuggestionsPopup;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.post.ZensanexPostVideo;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostTrivia;
import me.zensanex.api.stream.ZensanexStreamPostTriviaOption;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Colors;
import me.zensanex.core.FileUtils;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimerManager;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Utils;

public class AdminNewPostMainFragment extends BaseFragment
        implements NotificationCenter.Observer {
    public static final String TAG = AdminNewPostMainFragment.class.getSimpleName();
    /**
     * Put in front of local file paths so they can be parsed as Uris or stored as photo, thumbnail
     * and preview URLs; it is public and not final.
     */
    public static String FILE_PREVIEW_PREFIX = "file://";
    /**
     * Request code for the Aviary editor result; it, CAMERA_CODE and VIDEO_CODE are distinct so
     * onActivityResult can tell the three results apart.
     */
    private static final int AVIARY_CODE = 3;
    /**
     * Fixed id under which the draft post, its info, video and trivia rows and its timer are
     * stored; constructAndCheckPost deletes and rewrites those rows under it on every call, so
     * each call replaces the rows of the one before.
     */
    private static final String POST_ID = "00000000";
    /**
     * Camera request code, also passed to FileUtils to choose the output file for a photo.
     */
    final int CAMERA_CODE = 1;
    /**
     * Video capture request code, also passed to FileUtils when choosing the output file for a
     * recording.
     */
    final int VIDEO_CODE = 2;
    TextView addExtraAttachment;
    LinearLayout attachmentsContainer;
    PostMenuDialog postMenuDialog;
    SuggestionsPopup popup;
    ScrollView contentScrollContainer;
    ImageButton attachmentButton;
    TextView actionBarTitle;
    EditText descriptionField;
    TextView premiumValueField;
    TextView addAnswerButton;
    TextView locationLabelView;
    /**
     * Row of admin option tabs, rebuilt by initControlSection whenever the options or the location
     * change.
     */
    private AdminTabContainer controlSection;
    /**
     * Created in initSuggestionsPopup during onCreateView; onPause and onResume call it, so they
     * rely on the view having been built.
     */
    private SuggestedPopupController popupController;
    /**
     * Sum of the fixed bars around the editor, measured after the first layout and handed to the
     * suggestions popup.
     */
    private int additionalheight;
    /**
     * Local file paths of the attachments in display order; for a video post, index 0 holds the
     * thumbnail image, while the video file itself sits in videoPath.
     */
    private ArrayList<String> attachmentsList;
    /**
     * Labels shown in the attachment dialog, rebuilt on every open so a tapped index maps back to
     * its choice.
     */
    private List<String> uploadChoices = new ArrayList<String>();
    /**
     * True from the moment a video is picked or recorded until setDefaultLayoutStructure resets
     * it; it takes priority over trivia and attachments when choosing the title and the post type.
     */
    private boolean isVideoAttached = false;
    private boolean isPinned = false;
    /**
     * Post details shared with the option pager: sent out as the postInfo argument and replaced
     * wholesale when a postInfo notification arrives.
     */
    private ZensanexPost info;
    /**
     * Target Uri for the camera photo or video; kept across recreation through the saved state so
     * the result handler can still find the file.
     */
    private Uri cameraImageUri;
    /**
     * Last schedule date string received, handed back to the schedule screen so it opens with that
     * date.
     */
    private String rawScheduleDateString;
    private boolean isLocationSet = false;
    /**
     * Only read while building the views and reset on clear; the coin label is otherwise driven by
     * info.
     */
    private int premiumValue;
    /**
     * Path of the recorded or picked video, set once its thumbnail is saved and cleared by
     * setDefaultLayoutStructure.
     */
    private String videoPath;
    /**
     * Answers received from the poll screen; a non-null value makes this a poll or trivia post.
     */
    private ZensanexStreamPostTrivia trivia;
    /**
     * Type string sent along with the answers, later used as both type and postType of info.
     */
    private String questionPostType;
    /**
     * Stream post wrapper around info that is persisted and handed to the preview.
     */
    ZensanexStreamPost post;
    private String customPushMessage;
    private String pinExpirationDate;
    /**
     * Both the first attach button and the add-more button open the same choice dialog.
     */
    private View.OnClickListener onAddAttachmentButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAttachmentDialog();
        }
    };
    /**
     * Callbacks from each attachment view; only deletion changes any state.
     */
    private AdminAttachmentView.MediaAttachViewDelegate attachViewDelegate = new AdminAttachmentView.MediaAttachViewDelegate() {
        @Override
        public void onLoadComplete(AdminAttachmentView view) {
            // Load completion and image taps do nothing beyond printing an empty line.
            System.out.println();
        }

        @Override
        public void onDeleteButtonClick(AdminAttachmentView view) {
            // The view and then its path are removed, keeping the container and the list in step;
            // with duplicate paths, List.remove drops only the first match.
            attachmentsContainer.removeView(view);
            attachmentsContainer.requestLayout();
            attachmentsList.remove(view.getAttachmentPath());
            // When the last attachment goes, the layout returns to its empty state, which puts the
            // attach button back and clears the video flag, so deleting a video's thumbnail also
            // ends the video post.
            if (attachmentsList.isEmpty()) {
                setDefaultLayoutStructure();
            }
            updateActionBarTitle();
            checkAttachmentsVisibility();
        }

        @Override
        public void onImageClick(AdminAttachmentView view) {
            System.out.println();
        }
    };
    /**
     * Opens the poll editor, seeded with the current answers when there are any so they can be
     * changed.
     */
    private View.OnClickListener onAddAnswerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (trivia != null) {
                pushFragment(
                        AdminPollFragment.newInstance(trivia)
                );
            } else {
                pushFragment(AdminPollFragment.newInstance());
            }
        }
    };
    /**
     * Tapping the shown location removes it: info loses its location, the tabs are rebuilt so the
     * location tab turns inactive, and bindData hides the label.
     */
    private View.OnClickListener onLocationLabelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            locationLabelView.setVisibility(View.INVISIBLE);
            isLocationSet = false;
            info.setLocation(null);
            initControlSection();
            bindData();
        }
    };
    private View.OnClickListener onControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks the tapped tab and then reads its position; tabs are added in the order
            // location, pinned, audience, push, premium, so the index tells the pager which one
            // was tapped.
            controlSection.setSelectedView((AdminTabControlView) view);
            int index = controlSection.getCurrentSelectionIndex();
            AdminOptionsPagerFragment fragment = new AdminOptionsPagerFragment();

            // Save latest status to database
            constructAndCheckPost(false);
            // Saving with false skips validation and alerts, so opening an option page is never
            // blocked; the pager then receives the same info object and the tab position.
            Bundle args = new Bundle();
            args.putParcelable("postInfo", info);
            args.putInt("index", index);
            fragment.setArguments(args);
            pushModalFragment(fragment);

        }
    };
    /**
     * Stores and validates the post first; the preview opens only when constructAndCheckPost
     * returns true, otherwise its alert stays on screen.
     */
    public View.OnClickListener previewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (constructAndCheckPost(true)) {
                hideKeyboard();
                pushFragment(PreviewPostFragment.newInstance(post));
            }
        }
    };

    /**
     * Gives the fragment an empty, non-null arguments bundle.
     */
    public AdminNewPostMainFragment() {
        Bundle args = new Bundle();
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The attachment list and the post model exist before onCreateView, which binds views
        // against them.
        super.onCreate(savedInstanceState);
        setActionBarOverlay(false);
        setHasOptionsMenu(false);
        attachmentsList = new ArrayList<String>();
        preparePostModel();
        if (savedInstanceState != null) {
            // Restores the camera output Uri saved by onSaveInstanceState.
            cameraImageUri = savedInstanceState.getParcelable("image_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", cameraImageUri);
    }

    /**
     * Creates fresh post and info objects with notify users on, pinned not confirmed and publish
     * now; clearPostContent also calls it to drop every option set so far.
     */
    private void preparePostModel() {
        // Set up main post object
        post = new ZensanexStreamPost();

        // Set up post info
        info = new ZensanexPost();
        info.setNotifyUsers(true);
        info.setPinnedConfirm(false);

        post.setInfo(info);
        post.setPublishType(ZensanexStreamPost.PUBLISH_TYPE.NOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.admin_create_post_text, container, false);

        // Runs after the first layout pass. It sums the heights of the bottom controls, the action
        // bar, the admin controls and the tab widget and gives the total to the suggestions popup,
        // e.g. 48 + 56 + 40 + 50 = 194 pixels. It then shows the tutorial and unregisters itself
        // so this happens once.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int keyHeight = fragmentView.findViewById(R.id.bottom_controls_containers).getHeight();
                keyHeight += getActionbarHeight();
                keyHeight += fragmentView.findViewById(R.id.admin_controls_container).getHeight();
                additionalheight = ((HomeActivity) parentActivity).getTabHost().getTabWidget().getHeight() + keyHeight;
                popupController.setAdditionalHeight(additionalheight);
                showAdminTutorial();

                // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions only have
                // the deprecated removeGlobalOnLayoutListener.
                if (AppUtil.hasJellyBean()) {
                    fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    fragmentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Views must be found before the action bar, control tabs and popup are set up, since all
        // three use them; bindData fills them last.
        initViews();
        initActionBar(inflater);
        initControlSection();
        initSuggestionsPopup();
        bindData();

        return fragmentView;
    }

    /**
     * Shows the admin tutorial only when did_show_ff is already set, hasActionTutorial returns
     * false and the tutorial switcher is on. While it is open, the home activity's in-app
     * notification is hidden and blocked, and closing the tutorial allows and restores it.
     */
    private void showAdminTutorial() {
        if (PreferenceManager.loadBooleanPreference("did_show_ff", false)) {
            boolean isShow = PreferenceManager.loadBooleanPreference("tutorial_switcher", true);

            // The tutorial lookup runs regardless of the switcher value
            if (!ZensanexThreadManager.hasActionTutorial(TutorialAction.AdminNew.getAction(), null, true) & isShow) {
                TutorialManager.getInstance().show(
                        TutorialAction.AdminNew.getAction(),
                        TutorialDialogFragment.ADMIN_CODE,
                        null,
                        null,
                        null,
                        controlSection.getHeight(),
                        null,
                        getActivity(),
                        new TutorialDialogFragment.OnCloseListener() {
                            @Override
                            public void onClose() {
                                ((HomeActivity) parentActivity).setCanShowAWN(true);
                                ((HomeActivity) parentActivity).restoreHiddenAWN();

                            }
                        }
                );

                if (((HomeActivity) parentActivity).isInAppNotificationShown()) {
                    ((HomeActivity) parentActivity).tempHideAWN();
                }

                ((HomeActivity) parentActivity).setCanShowAWN(false);
            }
        }
    }

    /**
     * Wires the suggestions popup to the description field: text changes go to its watcher and
     * keyboard size changes go to its keyboard listener.
     */
    private void initSuggestionsPopup() {
        popupController = new SuggestedPopupController(
                getActivity(),
                fragmentView,
                descriptionField,
                R.id.suggestionAnchor,
                SuggestedPopupController.ADMIN_SUGGESTED_CODE);

        ((SizeNotifierRelativeLayout) fragmentView).setOnSoftKeyboardListener(new SizeNotifierRelativeLayout.OnSoftKeyboardListener() {
            @Override
            public void onSizeChanged(int height) {
                // A positive height means the keyboard is open: the tab bar is hidden and the
                // scroll view jumps to the bottom, posted so it runs once the new layout is
                // applied; zero or less shows the tab bar again.
                if (height > 0) {
                    ((HomeActivity) getActivity()).hideTabHost();
                    contentScrollContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            contentScrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    ((HomeActivity) getActivity()).showTabHost();
                }
                popupController.getKeyBoardlistener().onSizeChanged(height);
            }
        });

        descriptionField.addTextChangedListener(popupController.getTextWatcher());
    }

    /**
     * Rebuilds the admin tabs from scratch; removeAllViews keeps repeated calls from stacking
     * duplicate tabs.
     */
    private void initControlSection() {
        controlSection = (AdminTabContainer) fragmentView.findViewById(R.id.admin_controls_container);
        controlSection.removeAllViews();

        ZensanexUserProfile mProfile = ProfileController.sharedInstance().getProfile();
        // Only hub managers and celebrities get the admin controls
        if (ProfileController.sharedInstance().canManageActiveHub()
                && (mProfile.getRoles()
                .contains(UserRole.ERoleType.MANAGER) || mProfile.getRoles()
                .contains(UserRole.ERoleType.CELEBRITY))) {
            Context context = getActivity();

            AdminTabControlView locationTab = new AdminTabControlView(context)
                    .setActiveIconResource(R.drawable.ico_location_arrow_active)
                    .setInactiveIconResource(R.drawable.ico_location_arrow_inactive);
            locationTab.setOnClickListener(onControlClickListener);
            // Each tab's active state mirrors info: location set, pinned, filters present, a
            // non-blank push message, and premium with more than zero coins.
            locationTab.setActive((info.getLocation() != null));

            AdminTabControlView pinned = new AdminTabControlView(context)
                    .setActiveIconResource(R.drawable.ico_pinned_active)
                    .setInactiveIconResource(R.drawable.ico_pinned_inactive);
            pinned.setOnClickListener(onControlClickListener);
            pinned.setActive(info.isPinned());

            AdminTabControlView audience = new AdminTabControlView(context)
                    .setActiveIconResource(R.drawable.ico_audience_active)
                    .setInactiveIconResource(R.drawable.ico_audience_inactive);
            audience.setOnClickListener(onControlClickListener);
            audience.setActive(info.getFilters() != null);

            AdminTabControlView push = new AdminTabControlView(context)
                    .setActiveIconResource(R.drawable.ico_custom_push_active)
                    .setInactiveIconResource(R.drawable.ico_custom_push_inactive);
            push.setOnClickListener(onControlClickListener);

            // A message made only of spaces counts as no message.
            if (info.getNotifyMessage() != null
                    && !info.getNotifyMessage().trim().isEmpty()) {
                push.setActive(true);
            }

            AdminTabControlView premium = new AdminTabControlView(context)
                    .setActiveIconResource(R.drawable.ico_premium_active)
                    .setInactiveIconResource(R.drawable.ico_premium_inactive);
            premium.setOnClickListener(onControlClickListener);

            // A premium flag with 0 coins leaves the tab inactive.
            if (info.isPremium() && info.getCoins() > 0) {
                premium.setActive(true);
            }

            controlSection.addView(locationTab);
            controlSection.addView(pinned);
            controlSection.addView(audience);
            controlSection.addView(push);
            controlSection.addView(premium);
        } else {
            // Users without the manager or celebrity role, or without hub rights, see no admin
            // tabs; the view is hidden rather than removed.
            controlSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the four observers that onResume adds.
        NotificationCenter.defaultCenter.removeObserver(TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
        NotificationCenter.defaultCenter.removeObserver(9, this);
        NotificationCenter.defaultCenter.removeObserver(8, this);
        NotificationCenter.defaultCenter.removeObserver(10, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A showing suggestion popup is dismissed without animation and the reference dropped.
        if (popup != null && popup.isShowing()) {
            popup.setAnimationStyle(0);
            popup.dismiss();
            popup = null;
        }

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The controller hides its popup on pause, and onResume shows it again.
        popupController.hidePopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) parentActivity).showTabHost();

        // Coming back with attachments rebuilds their views and places the coin label above the
        // bottom controls, left-aligned with the add-more button, as after a pick.
        if (attachmentsList != null
                && attachmentsList.size() > 0) {
            populateAttachmentContainer();

            RelativeLayout.LayoutParams premiumParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            premiumParams.addRule(RelativeLayout.ABOVE, R.id.bottom_controls_containers);
            premiumParams.addRule(RelativeLayout.ALIGN_LEFT, addExtraAttachment.getId());
            premiumParams.leftMargin = ScreenUtils.dp(15);
            premiumValueField.setLayoutParams(premiumParams);

            addExtraAttachment.setVisibility(View.VISIBLE);
        }

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        updateActionBarTitle();
        checkAttachmentsVisibility();
        popupController.showPopup();

        // Observers are registered on every resume; removal happens in onDestroy, and the picker
        // observer is also removed after one selection.
        NotificationCenter.defaultCenter.addObserver(TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
        NotificationCenter.defaultCenter.addObserver(9, this);
        NotificationCenter.defaultCenter.addObserver(8, this);
        NotificationCenter.defaultCenter.addObserver(10, this);

    }

    /**
     * Replaces the activity action bar with a custom view holding the title and the schedule,
     * preview and clear buttons, over a diagonal gradient of the theme colors at alpha 229 out of
     * 255.
     */
    private void initActionBar(LayoutInflater inflater) {
        parentActivity.invalidateOptionsMenu();
        ActionBar actionBar = parentActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            // Initialize custom action bar view
            View actionBarView = inflater.inflate(R.layout.admin_create_post_action_bar, null);
            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(
                        Colors.getDiagonalGradient(
                                Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
                                0
                        )
                );
            } else {
                actionBarView.setBackgroundDrawable(
                        Colors.getDiagonalGradient(
                                Colors.RGB_to_ARGB(Colors.getColor(), 229),
                                Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229),
                                0
                        )
                );
            }
            final ImageView shedule = (ImageView) actionBarView.findViewById(R.id.schedule_button);
            shedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is anchored at the button's position on screen; the width passed
                    // adds the button's right margin and 8 dp, e.g. 40 + 12 + 8 dp.
                    int[] loc = new int[2];
                    v.getLocationOnScreen(loc);

                    RelativeLayout.LayoutParams scheduleParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    postMenuDialog = PostMenuDialog.newInstance(
                            loc[0],
                            loc[1], v.getWidth() + scheduleParams.rightMargin + ScreenUtils.dp(8),
                            v.getHeight(),
                            null,
                            false,
                            null,
                            PopupMenuViewFactory.POPUP_MENU_ADMIN);
                    postMenuDialog.setOnItemClickListener(new AdminPopupMenuView.AdminMenuItemClick() {

                        // Draft and approval only change the publish type; the choice takes effect
                        // when the post is stored.
                        @Override
                        public void draftClick() {
                            post.setPublishType(ZensanexStreamPost.PUBLISH_TYPE.DRAFT);
                            postMenuDialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.post_marked_as_draft),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void approvalClick() {
                            post.setPublishType(ZensanexStreamPost.PUBLISH_TYPE.APPROVAL);
                            postMenuDialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.post_marked_for_approve),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void scheduleClick() {
                            // Opens the schedule screen with the last date; the chosen date comes
                            // back as a notification carrying a date string.
                            postMenuDialog.dismiss();
                            Bundle args = new Bundle();
                            args.putString("scheduleDate", rawScheduleDateString);
                            SchedulePostFragment fragment = new SchedulePostFragment();
                            fragment.setArguments(args);
                            pushFragment(fragment);
                        }

                        @Override
                        public void dismissClick() {
                            if (postMenuDialog != null
                                    && !postMenuDialog.isHidden()) {
                                postMenuDialog.dismiss();
                            }
                        }
                    });

                    postMenuDialog.show(getActivity().getSupportFragmentManager(), TAG);
                }
            });
            // Users who cannot manage the active hub get no schedule button, and
            // constructAndCheckPost sends their posts to approval.
            if (!ProfileController.sharedInstance().canManageActiveHub()) {
                shedule.setVisibility(View.GONE);
            }

            ImageView preview = (ImageView) actionBarView.findViewById(R.id.preview_button);
            preview.setOnClickListener(previewListener);

            TextView clearButton = (TextView) actionBarView.findViewById(R.id.clear_button);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showClearDialog();
                }
            });

            actionBarTitle = (TextView) actionBarView.findViewById(R.id.titleView);
            actionBarTitle.setTypeface(Fonts.helveticaNeueLight);

            actionBarView.setLayoutParams(new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Asks before clearing; only the OK button clears, and any other button does nothing.
     */
    private void showClearDialog() {
        PopupAlertDialogBuilder.show(PopupAlertDialog.OK_CANCEL_DANGER_DIALOG_TYPE, null,
                getString(R.string.clear_post_alert_message),
                parentActivity,
                new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int buttonId) {
                        switch (buttonId) {
                            case PopupAlertDialog.OK:
                                clearPostContent();
                                break;
                            default:
                                break;
                        }
                    }
                }, getString(R.string.clear_post_confirm), getString(R.string.no));
    }

    /**
     * Resets everything the composer holds. The list is emptied and the container rebuilt before
     * setDefaultLayoutStructure, so the attach button is added back into an empty container.
     */
    private void clearPostContent() {
        attachmentsList.clear();
        populateAttachmentContainer();

        // New post and info objects drop location, pinning, filters, push text, coins and the
        // publish type in one step.
        preparePostModel();
        trivia = null;
        premiumValue = 0;
        descriptionField.getText().clear();

        setDefaultLayoutStructure();
        checkAttachmentsVisibility();
        initControlSection();
        updateActionBarTitle();
        bindData();
    }

    /**
     * Finds the views, sets fonts and click handlers, and focuses the description so typing goes
     * there first.
     */
    private void initViews() {
        attachmentButton = (ImageButton) fragmentView.findViewById(R.id.attachButton);
        descriptionField = (EditText) fragmentView.findViewById(R.id.postDescription);
        addAnswerButton = (TextView) fragmentView.findViewById(R.id.add_answer_button);
        addExtraAttachment = (TextView) fragmentView.findViewById(R.id.add_more_attachment_button);
        premiumValueField = (TextView) fragmentView.findViewById(R.id.premium_post_value);
        attachmentsContainer = (LinearLayout) fragmentView.findViewById(R.id.attachmentContainer);
        locationLabelView = (TextView) fragmentView.findViewById(R.id.locationLabel);
        contentScrollContainer = (ScrollView) fragmentView.findViewById(R.id.contentScrollContainer);
        contentScrollContainer.setSmoothScrollingEnabled(true);

        descriptionField.setTypeface(Fonts.helveticaNeueLight);
        addAnswerButton.setTypeface(Fonts.helveticaNeueLight);
        addExtraAttachment.setTypeface(Fonts.helveticaNeueLight);
        premiumValueField.setTypeface(Fonts.helveticaNeue);

        premiumValueField.setTextColor(getResources().getColor(R.color.admin_premium_coin_number));
        // One coin uses the singular format and any higher count the plural one, e.g. 1 gives the
        // coin string and 5 the coins string.
        if (premiumValue > 0) {
            if (premiumValue == 1) {
                premiumValueField.setText(String.format(getString(R.string.post_coin_price_format), premiumValue));
            } else {
                premiumValueField.setText(String.format(getString(R.string.post_coins_price_format), premiumValue));
            }
            premiumValueField.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ico_admin_coins, 0, 0, 0);
            premiumValueField.setVisibility(View.VISIBLE);
        }

        descriptionField.requestFocus();

        attachmentButton.setOnClickListener(onAddAttachmentButtonClickListener);
        addExtraAttachment.setOnClickListener(onAddAttachmentButtonClickListener);
        locationLabelView.setOnClickListener(onLocationLabelClickListener);
        addAnswerButton.setOnClickListener(onAddAnswerClickListener);
    }

    /**
     * Copies info and trivia into the views; each part checks its view for null.
     */
    private void bindData() {
        if (premiumValueField != null
                && info.isPremium()
                && info.getCoins() > 0) {
            // As in initViews, 1 coin selects the singular format and more the plural one; a
            // premium post with 0 coins hides the label.
            if (info.getCoins() == 1) {
                premiumValueField.setText(String.format(getString(R.string.post_coin_price_format), info.getCoins()));
            } else {
                premiumValueField.setText(String.format(getString(R.string.post_coins_price_format), info.getCoins()));
            }
            premiumValueField.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ico_admin_coins, 0, 0, 0);
            premiumValueField.setVisibility(View.VISIBLE);
        } else if (premiumValueField != null) {
            premiumValueField.setVisibility(View.INVISIBLE);
        }

        if (addAnswerButton != null
                && trivia != null) {
            // With answers present the button turns into a change button; the LightingColorFilter
            // multiplies the background's RGB by zero and adds the fixed color, so the background
            // becomes that solid color while keeping its alpha. Without answers the filter is
            // removed.
            addAnswerButton.setText(getString(R.string.change_answers));
            addAnswerButton.getBackground()
                    .setColorFilter(new LightingColorFilter(0xFF000000, Color.rgb(131, 181, 67)));
            addAnswerButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ico_admin_add_answers_active, 0, 0, 0);
            addAnswerButton.setTextColor(getResources().getColor(android.R.color.white));
        } else if (addAnswerButton != null) {
            addAnswerButton.getBackground().setColorFilter(null);
            addAnswerButton.setText(getString(R.string.add_answer));
            addAnswerButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ico_admin_add_answers, 0, 0, 0);
            addAnswerButton.setTextColor(getResources().getColor(android.R.color.black));
        }

        // An empty location string is treated like no location; isLocationSet is only switched on
        // here and off by the label click.
        if (locationLabelView != null
                && info.getLocation() != null
                && !info.getLocation().isEmpty()) {
            locationLabelView.setText(info.getLocation());
            locationLabelView.setVisibility(View.VISIBLE);
            isLocationSet = true;
        } else if (locationLabelView != null) {
            locationLabelView.clearComposingText();
            locationLabelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void didReceiveNotification(int id, Bundle args) {
        switch (id) {
            case TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION:
                if (args != null) {
                    List<String> paths = args.getStringArrayList("IMAGE_PICKER_SELECT_RESULT");

                    // Only the first selected path is used; a name ending in mp4 is handled as a
                    // video, and anything else as a photo appended to the list.
                    if (paths != null
                            && paths.size() > 0) {
                        // Check if file is video
                        if (paths.get(0).endsWith("mp4")) {
                            createVideoData(paths.get(0));
                        } else {
                            // The photo branch moves the coin label above the bottom controls and
                            // hides the attach button before the container is rebuilt with the new
                            // item.
                            RelativeLayout.LayoutParams fillAttachmentPremiumParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            fillAttachmentPremiumParams.addRule(RelativeLayout.ABOVE, R.id.bottom_controls_containers);
                            fillAttachmentPremiumParams.addRule(RelativeLayout.ALIGN_LEFT, addExtraAttachment.getId());
                            fillAttachmentPremiumParams.leftMargin = ScreenUtils.dp(15);
                            premiumValueField.setLayoutParams(fillAttachmentPremiumParams);

                            attachmentButton.setVisibility(View.GONE);
                            attachmentsList.add(paths.get(0));

                            populateAttachmentContainer();
                        }
                    }

                    // The picker observer is dropped after one result; choosing the library again,
                    // or the next resume, registers it again.
                    NotificationCenter.defaultCenter.removeObserver(TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, this);
                }
                break;
            case 9:
                if (args != null) {
                    // Replaces info with the copy sent back and re-attaches it to post, so the
                    // options chosen in the pager take effect.
                    info = args.getParcelable("postInfo");
                    post.setInfo(info);
                }
                break;
            case 8:
                if (args != null) {
                    // Stores the answers and their post type; the title switches to poll or trivia
                    // right after.
                    trivia = args.getParcelable("triviaObj");
                    questionPostType = args.getString("postType");
                }
                break;
            case 10:
                if (args != null) {
                    try {
                        // The publish type is switched to schedule before the date is parsed, and
                        // the raw string is stored only after a successful parse.
                        post.setPublishType(ZensanexStreamPost.PUBLISH_TYPE.SCHEDULE);
                        info.setPublishDate(Utils.DATE_FORMAT_ONLY.parse(args.getString("date")));
                        rawScheduleDateString = args.getString("date");

                        Toast.makeText(getActivity(), getString(R.string.post_marked_as_scheduled),
                                Toast.LENGTH_SHORT).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }

        updateActionBarTitle();
        checkAttachmentsVisibility();
    }

    /**
     * Picks the title by priority: video, then trivia, then attachment count. A trivia with
     * countdown at most 0 and no correct option is a poll, e.g. countdown 0 with every option
     * wrong. A positive countdown or any correct option makes it trivia. One attachment gives a
     * photo post, two or more a gallery, and none a text post.
     */
    private void updateActionBarTitle() {
        if (isVideoAttached) {
            actionBarTitle.setText(getString(R.string.video_post));
        } else if (trivia != null) {
            boolean haveCorrectAnswer = false;
            for (ZensanexStreamPostTriviaOption option : trivia.getList()) {
                if (option.isCorrect()) {
                    haveCorrectAnswer = true;
                }
            }

            if (trivia.getCountdown() <= 0
                    && !haveCorrectAnswer) {
                actionBarTitle.setText(getString(R.string.poll_post));
            } else {
                actionBarTitle.setText(getString(R.string.trivia_post));
            }
        } else if (attachmentsList.size() == 1) {
            actionBarTitle.setText(getString(R.string.photo_post));
        } else if (attachmentsList.size() > 1) {
            actionBarTitle.setText(getString(R.string.gallery_post));
        } else {
            actionBarTitle.setText(getString(R.string.text_post));
        }
    }

    /**
     * Rebuilds one attachment view per path, which also takes the attach button out of the
     * container, and moves the description below the attachment strip.
     */
    private void populateAttachmentContainer() {
        attachmentsContainer.removeAllViews();
        for (String filepath : attachmentsList) {
            AdminAttachmentView view = new AdminAttachmentView(getActivity());
            view.setDelegate(attachViewDelegate);
            view.displayImage(filepath);
            attachmentsContainer.addView(view);
        }

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.BELOW, R.id.attachmentScrollContainer);
        lps.leftMargin = ScreenUtils.dp(25);
        lps.rightMargin = ScreenUtils.dp(15);
        descriptionField.setLayoutParams(lps);
    }

    /**
     * The choice list is built fresh on each open, e.g. with one photo attached it lists take
     * photo, library and cancel. Cancel matches no case in the switch, so it only closes the
     * dialog.
     */
    private void showAttachmentDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        uploadChoices.clear();
        uploadChoices.add(UploadChoices.TAKE_PHOTO.toString());

        if (trivia == null
                && attachmentsList.size() == 0) {   // Video only for non-trivia posts without attachments
            uploadChoices.add(UploadChoices.TAKE_VIDEO.toString());
        }

        uploadChoices.add(UploadChoices.CHOOSE_MEDIA_FROM_LIBRARY.toString());
        uploadChoices.add(UploadChoices.CANCEL.toString());

        builder.setItems(uploadChoices.toArray(new String[uploadChoices.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                UploadChoices choice = UploadChoices.fromString(uploadChoices.get(index));


                switch (choice) {
                    case TAKE_PHOTO:
                        Intent cameraIntent = new Intent(
                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                        // The camera writes straight to this Uri, so the result handler reads the
                        // file from it rather than from the returned intent.
                        cameraImageUri = FileUtils.getOutputMediaFileUriFromCamera(CAMERA_CODE);
                        // Check if the previous call was successful
                        if (cameraImageUri != null) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            getActivity().startActivityForResult(cameraIntent, CAMERA_CODE);
                        } else {
                            Log.d(TAG, "Error creating file for camera roll");
                        }
                        break;

                    case TAKE_VIDEO:
                        Intent cameraVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        cameraImageUri = FileUtils.getOutputMediaFileUriFromCamera(VIDEO_CODE);
                        // Check if the previous call was successful
                        if (cameraImageUri != null) {
                            cameraVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            // Recording is limited to 60 seconds, and quality 1 asks MediaStore
                            // for high quality.
                            cameraVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                            cameraVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            getActivity().startActivityForResult(cameraVideoIntent, VIDEO_CODE);
                        } else {
                            Log.d(TAG, "Error creating file for camera roll");
                        }
                        break;

                    case CHOOSE_MEDIA_FROM_LIBRARY:
                        // Subscribes to the picker's result before opening it.
                        NotificationCenter.defaultCenter.addObserver(TopicAttachmentPickerFragment.IMAGE_PICKER_DID_FINISH_SELECT_NOTIFICATION, AdminNewPostMainFragment.this);

                        // Videos can only be picked while the post has no attachments yet
                        if (attachmentsList.size() > 0
                                || isVideoAttached) {
                            // Once a video is attached, the picker is limited to photos as well.
                            pushFragment(TopicAttachmentPickerFragment.newInstance(ImagePickerType.PHOTO_AVIARY));
                        } else {
                            pushFragment(TopicAttachmentPickerFragment.newInstance(ImagePickerType.PHOTO_AND_VIDEO_AVIARY));
                        }
                        break;
                }

            }
        });
        builder.show();
    }

    /**
     * Returns the layout to its empty state: description to the right of the attachment strip,
     * attach button visible and back in the container, add-more hidden, and no video.
     */
    private void setDefaultLayoutStructure() {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.RIGHT_OF, R.id.attachmentScrollContainer);
        lps.addRule(RelativeLayout.ALIGN_TOP, R.id.attachmentScrollContainer);
        lps.topMargin = ScreenUtils.dp(10);
        lps.leftMargin = ScreenUtils.dp(10);
        lps.rightMargin = ScreenUtils.dp(15);
        descriptionField.setLayoutParams(lps);
        attachmentButton.setVisibility(View.VISIBLE);
        attachmentsContainer.addView(attachmentButton);
        addExtraAttachment.setVisibility(View.INVISIBLE);
        isVideoAttached = false;
        videoPath = null;
    }

    /**
     * The answer button shows only with at most one attachment and no video. The add-more button
     * hides for trivia or video, shows with at least one attachment, and is left as it is
     * otherwise.
     */
    public void checkAttachmentsVisibility() {
        if (attachmentsList.size() <= 1 && !isVideoAttached) {
            addAnswerButton.setVisibility(View.VISIBLE);
        } else {
            addAnswerButton.setVisibility(View.INVISIBLE);
        }

        if (trivia != null || isVideoAttached) {
            addExtraAttachment.setVisibility(View.INVISIBLE);
        } else {
            if (attachmentsList.size() > 0) {
                addExtraAttachment.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are used, and cancelled ones leave all state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Camera photos go to the editor first; the edited copy is what gets added, under
            // AVIARY_CODE.
            if (requestCode == CAMERA_CODE) {
                // image already saved to cameraImageUri
                startAviaryForImageEdit(cameraImageUri);
            } else if (requestCode == AVIARY_CODE) {
                // With a video attached, the edited image replaces the thumbnail at index 0
                // instead of being added as a photo.
                Uri imageUri = data.getData();

                if (imageUri != null) {
                    String path = imageUri.getPath();
                    if (isVideoAttached) {
                        attachmentsList.set(0, path);
                    } else {
                        attachmentsList.add(path);
                    }

                    RelativeLayout.LayoutParams premiumParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    premiumParams.addRule(RelativeLayout.ABOVE, R.id.bottom_controls_containers);
                    premiumParams.addRule(RelativeLayout.ALIGN_LEFT, addExtraAttachment.getId());
                    premiumParams.leftMargin = ScreenUtils.dp(15);
                    premiumValueField.setLayoutParams(premiumParams);

                    addExtraAttachment.setVisibility(View.VISIBLE);

                    populateAttachmentContainer();
                }
            } else if (requestCode == VIDEO_CODE) {
                // The recording was written to cameraImageUri, the same field the photo branch
                // uses.
                String videoPath = cameraImageUri.getPath();
                createVideoData(videoPath);
            }

            updateActionBarTitle();
            checkAttachmentsVisibility();
        }
    }

    /**
     * Marks the post as a video and shows progress while a full-screen thumbnail is made on a
     * background thread. On success the thumbnail is saved to the cache and opened in the editor;
     * video choices appear only while the list is empty, so the saved file is the entry at index
     * 0. On failure the progress closes, and the flag stays set with no thumbnail added.
     */
    public void createVideoData(final String videoPath) {
        this.isVideoAttached = true;
        this.showProgressDialog();
        ZensanexThreadManager.getVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType message) {
                AdminNewPostMainFragment.this.hideProgressDialog();
                if (message == ZensanexResponseType.SUCCESS) {
                    Bitmap thumbnail = (Bitmap) object;
                    // Save to temporary directory
                    saveTemporaryFile(thumbnail);

                    AdminNewPostMainFragment.this.videoPath = videoPath;
                    // Start edit video thumbnail
                    startAviaryForImageEdit(Uri.parse(AdminNewPostMainFragment.FILE_PREVIEW_PREFIX + attachmentsList.get(0)));
                }
            }
        });

    }


    /**
     * Writes the bitmap as JPEG at quality 80 into a new temp file in the app cache and appends
     * its path; an IOException is only logged.
     */
    private void saveTemporaryFile(Bitmap thumbnail) {
        try {
            File tempFile = File.createTempFile("image", ".jpg", getActivity().getCacheDir());
            FileOutputStream fos = new FileOutputStream(tempFile);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            attachmentsList.add(tempFile.getPath());

            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the body propagate without a throws
     * clause.
     */
    @SneakyThrows
    public boolean constructAndCheckPost(boolean forPreview) {
        /**
         * Remove previous preview data stored under this id
         */
        DBFetcher.deleteByIdSync(ZensanexStreamPost.class, POST_ID);
        DBFetcher.deleteByIdSync(ZensanexPost.class, POST_ID);
        DBFetcher.deleteByIdSync(ZensanexPostVideo.class, POST_ID);
        DBFetcher.deleteByIdSync(ZensanexStreamPostTrivia.class, POST_ID);

        // Clear timers (if needed)
        TimerManager.finishTimer(POST_ID);
        TimerManager.removeTimer(POST_ID);

        // Both objects get the fixed id, so the rows written below replace the ones just deleted.
        info.setId(POST_ID);
        post.setId(POST_ID);

        String error = null;

        // The post type follows the same priority as the title: video, then answers, then
        // attachments, then text.
        if (isVideoAttached) {
            info.setType("media");
            info.setPostType("video");

            ZensanexPostVideo video = new ZensanexPostVideo();
            video.setStreamUrl(videoPath);
            video.setType("video/mp4");
            video.setPostId(POST_ID);

            if (attachmentsList.size() > 0) {
                // The thumbnail URL is the first attachment with the file prefix.
                video.setThumbnailUrl(FILE_PREVIEW_PREFIX + attachmentsList.get(0));
            }

            // Determine video height and width
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // Width and height are taken from a frame decoded at the default time, not from
            // metadata keys.
            mediaMetadataRetriever.setDataSource(videoPath);
            Bitmap randomFrame = mediaMetadataRetriever.getFrameAtTime();

            Integer videoWidth = randomFrame.getWidth();
            Integer videoHeight = randomFrame.getHeight();

            video.setHeight(videoHeight);
            video.setWidth(videoWidth);

            mediaMetadataRetriever.release();

            video.createOrUpdate();

            post.setVideo(video);
        } else if (trivia != null) {
            info.setPostType(questionPostType);
            info.setType(questionPostType);
            post.setTrivia(trivia);

            if (forPreview) {
                if (info.getCoins() > 0) {
                    error = getString(R.string.post_cant_be_premium_alert_text);
                }
            }

            // Check if have any attachment
            if (attachmentsList.size() == 0) {
                error = getString(R.string.you_must_add_image);
            }

            trivia.setStreamPost(post);
            trivia.setPostId(POST_ID);
            trivia.createOrUpdate();
        } else {
            if (attachmentsList.size() > 0) {
                info.setType("media");
                info.setPostType("gallery");
            } else {
                // Coins are rejected only for text posts here; media posts with attachments may be
                // premium.
                if (forPreview) {
                    if (info.getCoins() > 0) {
                        error = getString(R.string.post_cant_be_premium_alert_text);
                    }
                }

                info.setType("text");
                info.setPostType("text");
            }
        }

        ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();

        // The author comes from the current profile, and the post is marked as bought and as a
        // preview with zero likes and comments.
        info.setAuthor(profile.toPostAuthor(getString(R.string.community_manager)));
        info.setAsBought();
        info.setPreview(true);
        info.setLikeCount(0);
        info.setCommentCount(0);
        info.setDescription(descriptionField.getEditableText().toString());

        if (!isVideoAttached) {
            // Outside video posts, a post with neither text nor attachment fails with the image
            // message, which overwrites any earlier error.
            if (me.zensanex.core.Utils.isEmpty(descriptionField.getEditableText().toString())
                    && attachmentsList.size() == 0) {
                error = getString(R.string.you_must_add_image);
            }
        }

        // Set post as APPROVAL if user have no permission to save as regular post
        if (!ProfileController.sharedInstance().canManageActiveHub()) {
            post.setPublishType(ZensanexStreamPost.PUBLISH_TYPE.APPROVAL);
        }

        // The push text is rebuilt only for the preview and only when one exists, so a null
        // message stays null.
        if (forPreview
                && info.getNotifyMessage() != null) {
            // Build the push message from the post info
            info.setNotifyMessage(PushMessageBuilder.getPushMessage(info));
        }

        // Photo rows are rebuilt from the list. Each file's size is read with inJustDecodeBounds,
        // which fills outWidth and outHeight without loading pixels, and a missing file is logged
        // and skipped. Each photo gets a random int as its guid.
        post.clearImageList();
        if (attachmentsList.size() > 0
                && !isVideoAttached) {
            for (String url : attachmentsList) {
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    FileInputStream stream = new FileInputStream(url);
                    try {
                        BitmapFactory.decodeStream(stream, null, o);
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }

                    Random random = new Random();

                    ZensanexPostPhoto photo = new ZensanexPostPhoto();
                    photo.setGuid(String.valueOf(random.nextInt()));
                    photo.setUrl(FILE_PREVIEW_PREFIX + url);
                    photo.setWidth(o.outWidth);
                    photo.setHeight(o.outHeight);
                    photo.setStreamPost(post);
                    photo.createOrUpdate();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Info and post are stored whether or not the checks passed, so the option pager and the
        // preview read the latest state.
        info.createOrUpdate();
        post.createOrUpdate();

        // Only a preview call can fail and show the alert; a save for the option pager always
        // returns true.
        boolean valid = true;
        if (!me.zensanex.core.Utils.isEmpty(error)
                && forPreview) {
            // Non valid
            valid = false;
            showSimpleAlertDialog(error);
        }

        return valid;
    }

    /**
     * Opens the Aviary editor on the image with the app's key resource. The activity starts it, so
     * the result, under AVIARY_CODE, reaches the activity's onActivityResult.
     */
    public void startAviaryForImageEdit(Uri imageUri) {
        Intent newIntent = new Intent(getActivity(), FeatherActivity.class);
        newIntent.putExtra("extra-api-key-secret", getString(R.string.aviary_key));
        // Set the source image uri
        newIntent.setData(imageUri);
        getActivity().startActivityForResult(newIntent, AVIARY_CODE);
    }

    /**
     * Labels for the attachment dialog: toString returns the label, and fromString finds the
     * constant by comparing labels, returning null when none matches.
     */
    private enum UploadChoices {
        TAKE_PHOTO("Take Photo"), TAKE_VIDEO("Take Video"), CHOOSE_MEDIA_FROM_LIBRARY("Choose Media from Library"), CANCEL("Cancel");
        private String desc;

        UploadChoices(String desc) {
            this.desc = desc;
        }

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

        @Override
        public String toString() {
            return desc;
        }
    }
}
