/*
 * Shows one post as it will appear in the feed before it is published, lets the user pick social
 * networks to share it to, then uploads the post's local media and creates the post on the server.
 * The publish button drives sendPost, startUpload and runQueue, which uploads one queued file at a
 * time; resourcesUploadCallback calls runQueue again until the queue is empty, then uploadPost
 * sends the post and createBackendPostCallback handles the reply. Progress state is shared across
 * these calls: uploadCoefficient turns bytes into percent of all queued bytes, uploadProcess holds
 * the percent done by finished files, and isResourcesUploaded makes retries skip media already
 * sent. Linked social accounts are loaded into linkedAccountsList, and notifications 11 and 12,
 * observed from onStart to onDestroy, change the sharing delay and request Facebook page
 * selection.
 */
package me.zensanex.activity.admin;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.admin.view.SocialSettingsView;
import me.zensanex.activity.community.share.ShareContent;
import me.zensanex.activity.community.share.ShareDialog;
import me.zensanex.activity.community.share.ShareHelper;
import me.zensanex.activity.feed.adapter.FeedAdapter;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.views.listview.UglyListView;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.post.ZensanexPostVideo;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadProgress;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.api.response.ZensanexUploadedVideo;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.TimerManager;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;

/**
 * Registered in onStart as an observer of notification ids 11 and 12, which arrive in
 * didReceiveNotification.
 */
public class PreviewPostFragment extends BaseFragment implements NotificationCenter.Observer {

    /**
     * Bundle key under which newInstance stores the post and onCreateView reads it back.
     */
    private static final String ARG_POST = "argsPost";
    /**
     * Percent of the whole upload, 0 to 100, credited to files that have already finished;
     * runQueue adds the previous file's share before starting the next one.
     */
    private int uploadProcess = 0;
    /**
     * Total bytes of the file now uploading, taken from its first progress event; zero until that
     * event arrives and reset by runQueue and on failure.
     */
    private int uploadImageSize = 0;
    /**
     * Highest byte count reported so far for the current file; progress events that do not exceed
     * it are ignored, so the bar never moves backwards.
     */
    private int tmpLastUploadBitesWritten = 0;
    /**
     * Local paths still to upload; index 0 is the file in flight and is removed only on success,
     * so a retry sends the same file again.
     */
    private List<String> uploadQueue = new ArrayList<>();
    /**
     * Copy of the post's images taken in onCreateView; startUpload clears the post's own list, so
     * this copy supplies the local paths on every attempt.
     */
    private List<ZensanexPostPhoto> postImagesLocal = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Percent per byte, 100 divided by the total bytes queued; for 400,000 plus 600,000 bytes it
     * is 0.0001.
     */
    private double uploadCoefficient;
    private UglyListView listView;
    private FeedAdapter adapter;
    private ZensanexStream streamPreview;
    private ProgressBar socialContainerProgressBar;
    private ImageButton facebookLinkButton;
    private ImageButton twitterLinkButton;
    private ImageButton instagramLinkButton;
    private ImageButton socialSettingsImageButton;
    private ArrayList<ZensanexLinkedSocialAccount> linkedAccountsList = new ArrayList<>();
    private ZensanexStreamPost post;
    /**
     * Delay in seconds attached to each social sharing entry; 300 by default and replaced by
     * notification 11.
     */
    private int socialSharingDelayInSeconds = 5 * 60;
    private boolean isFacebookSharingEnabled = false;
    private boolean isTwitterSharingEnabled = false;
    private boolean isInstagramSharingEnabled = false;
    /**
     * Set by notification 12; the next linked accounts result clears it and opens Facebook page
     * selection once.
     */
    private boolean facebookAccountFirstLinked = false;
    /**
     * Becomes true when the queue empties; after that startUpload and the retry option go straight
     * to uploadPost.
     */
    private boolean isResourcesUploaded = false;
    /**
     * Server copy of the video; while it is non-null, image results for a video post are stored as
     * its thumbnail rather than as photos.
     */
    private ZensanexPostVideo zensanexPostVideo;
    /**
     * Local video paths captured on the first attempt, because a successful video upload replaces
     * the post's video with the server copy.
     */
    private String localVideoStreamUrl;
    private String localVideoThumbnailUrl;

    TextView publish;


    public PreviewPostFragment() {
    }

    /**
     * Puts the post into the arguments bundle so onCreateView can read it, including when the
     * fragment is recreated by the framework.
     */
    public static PreviewPostFragment newInstance(ZensanexStreamPost post) {
        PreviewPostFragment fragment = new PreviewPostFragment();
        Bundle args = new Bundle(1);
        args.putParcelable(ARG_POST, post);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        if (args != null) {
            // The post is wrapped in a one-post stream so FeedAdapter can render it exactly as a
            // feed item.
            post = args.getParcelable(ARG_POST);

            if (post != null) {
                streamPreview = new ZensanexStream();

                ArrayList<ZensanexStreamPost> posts = new ArrayList<>();
                posts.add(post);

                streamPreview.setPosts(posts);
                postImagesLocal = new ArrayList<>(post.getImageList());
            }
        }

        initView(inflater, container);
        prepareActionBar(inflater);

        // Social controls are only prepared for profiles not treated as superfan, for post types
        // other than poll and trivia, and when online; otherwise linked accounts are never fetched
        // and every sharing flag stays false.
        if (!isProfileOfSuperfan()) {
            if ( !post.getInfo().getType().equalsIgnoreCase("poll")
                    && !post.getInfo().getType().equalsIgnoreCase("trivia")) {

                if (Utils.isConnected(parentActivity)) {
                    prepareSocialSharingControls();
                }
            }
        }

        // The tab host is hidden while previewing and shown again in onDestroy.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).hideTabHost();
        }

        return fragmentView;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.admin_preview_post_layout, container, false);
        listView = (UglyListView)fragmentView.findViewById(R.id.listPreview);
        listView.setBackgroundColor(getResources().getColor(R.color.feed_background));
        progressBar = (ProgressBar)fragmentView.findViewById(R.id.progressBar);
        // Hidden until startUpload or uploadPost shows it.
        progressBar.setVisibility(View.GONE);

        socialContainerProgressBar = (ProgressBar)fragmentView.findViewById(R.id.socialAccountsProgressBar);
        socialContainerProgressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        facebookLinkButton = (ImageButton)fragmentView.findViewById(R.id.facebookButton);
        facebookLinkButton.setOnClickListener(onFacebookButtonClickListener);
        twitterLinkButton = (ImageButton)fragmentView.findViewById(R.id.twitterButton);
        twitterLinkButton.setOnClickListener(onTwitterButtonClickListener);

        instagramLinkButton = (ImageButton)fragmentView.findViewById(R.id.instagramButton);
        instagramLinkButton.setOnClickListener(onInstagramButtonClickListener);

        // All three network icons start in their disabled look; modifySocialControlContainer and
        // the click listeners switch them on.
        facebookLinkButton.setBackgroundResource(R.drawable.icn_fb_disabled);
        twitterLinkButton.setBackgroundResource(R.drawable.icn_twitter_disabled);
        instagramLinkButton.setBackgroundResource(R.drawable.icn_ig_disabled);

        socialSettingsImageButton = (ImageButton)fragmentView.findViewById(R.id.socialSettingsButton);
        socialSettingsImageButton.setOnClickListener(onSettingsClickListener);

        adapter = new FeedAdapter(getActivity());
        // Preview mode is set before the stream is appended so the single item is rendered for
        // preview.
        adapter.setForPreview(true);

        // The adapter is only attached when onCreateView found a post in the arguments.
        if (streamPreview != null) {
            listView.setAdapter(adapter);
            adapter.appendStream(streamPreview, false, false, false, false);
        }
    }

    /**
     * Replaces the action bar content with a custom view holding a back button and the publish
     * button, which starts the whole upload path.
     */
    private void prepareActionBar(LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);
            View actionBarView = inflater.inflate(R.layout.preview_action_bar_layout, null);

            if(!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            publish = (TextView) actionBarView.findViewById(R.id.publishButton);
            publish.setTypeface(Fonts.helveticaNeueLight);

            // For superfan profiles the button shows the approval label, matching the approval
            // popup shown after a successful create.
            if (isProfileOfSuperfan()) {
                publish.setText(getString(R.string.admin_menu_approval));
            }

            TextView back = (TextView) actionBarView.findViewById(R.id.backButton);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before popping so it does not stay open over the
                    // previous screen.
                    Utils.hideKeyboard(getActivity());
                    popFragment();
                }
            });
            // startUpload disables this button; it is enabled again when the create call returns
            // or when the failure dialog is cancelled.
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendPost();
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Shows the sharing container with an indeterminate spinner and requests the current profile's
     * linked accounts; getLinkedAccountsCallback ends the spinner through
     * modifySocialControlContainer.
     */
    private void prepareSocialSharingControls() {
        fragmentView.findViewById(R.id.socialSettingsContainer).setVisibility(View.VISIBLE);
        socialContainerProgressBar.setVisibility(View.VISIBLE);
        socialContainerProgressBar.setIndeterminate(true);
        ZensanexThreadManager.getLinkedAccounts(ProfileController.sharedInstance().getProfile().getId(), getLinkedAccountsCallback);
    }

    /**
     * Rebuilds the post's social settings from the current toggles and starts the upload, or shows
     * the no-connection popup and does nothing else when offline.
     */
    private void sendPost() {
        if (Utils.isConnected(parentActivity)) {
            // The map is rebuilt on every publish, so a network switched off between attempts no
            // longer carries an entry from the earlier attempt.
            if (post.getSocialSettingsMap() != null && !post.getSocialSettingsMap().isEmpty()) {
                post.getSocialSettingsMap().clear();
            }

            // Each enabled network with a linked account adds one entry with the current delay;
            // Instagram is not added here and is shared after creation instead.
            if (isFacebookSharingEnabled && isFacebookAccountsAvailable() != null) {
                post.addSocialSettings(isFacebookAccountsAvailable(), socialSharingDelayInSeconds);
            }

            if (isTwitterSharingEnabled && isTwitterAccountsAvailable() != null) {
                post.addSocialSettings(isTwitterAccountsAvailable(), socialSharingDelayInSeconds);
            }
            // Preview playback is stopped before uploading starts.
            stopPlayers();
            startUpload();
        } else {
            showNoInternetConnectionPopup();
        }

    }

    /**
     * Start upload all resources like images if exist and video than start upload post
     */
    private void startUpload() {
        // Disabled first so a second tap cannot start a parallel upload.
        publish.setEnabled(false);
        if (!isResourcesUploaded) {
            // The queue is rebuilt from scratch on each start, so leftovers from a cancelled
            // attempt are dropped.
            uploadQueue.clear();
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.VISIBLE);


            long contentWeight = 0;
            // The post's image list is emptied; photos uploaded in resourcesUploadCallback are
            // attached to the post as server copies.
            post.clearImageList();

            for (ZensanexPostPhoto imgLoc : postImagesLocal) {
                //Get file size for progress bar
                File file = new File(imgLoc.getUrl().replace("file://", ""));
                // File.length returns 0 for a file that does not exist, so such a file adds
                // nothing to the total weight.
                contentWeight += file.length();

                // The original URL is queued; runQueue strips the file scheme before uploading.
                uploadQueue.add(imgLoc.getUrl());
            }

            // The stream is queued before the thumbnail on purpose. The video result sets
            // zensanexPostVideo, and only then is the later image result attached as a video
            // thumbnail instead of being saved as a separate photo.
            if (post.getInfo().getPostType().equals("video")) {
                // The local paths are kept from the first run, because a successful video upload
                // replaces the post's video with the server copy.
                if (localVideoStreamUrl == null) {
                    localVideoStreamUrl = post.getVideo().getStreamUrl();
                    localVideoThumbnailUrl = post.getVideo().getThumbnailUrl();
                }
                // Stream first, thumbnail second, in that order after any images.
                uploadQueue.add(localVideoStreamUrl);
                uploadQueue.add(localVideoThumbnailUrl);

                File thumbnailFile = new File(localVideoThumbnailUrl);
                File videoFile = new File(localVideoStreamUrl);
                contentWeight += thumbnailFile.length() + videoFile.length();
            }

            // A zero total skips the queue and creates the post directly, which also keeps the
            // coefficient from dividing by zero.
            if (contentWeight > 0) {
                progressBar.setProgress(0);
                progressBar.setMax(100);
                uploadProcess = 0;
                // Example: images of 400,000 and 600,000 bytes give 0.0001, so the first finished
                // file accounts for 40 percent.
                uploadCoefficient = 100.0 / contentWeight;
                runQueue();
            } else {
                uploadPost();
            }
        } else {
            uploadPost();
        }
    }

    /**
     * Upload images and replace image url on the server url
     */
    public void runQueue() {
        // Uploads the head of the queue, or, once the queue is empty, marks media as done and
        // creates the post.
        if (uploadQueue.size() > 0) {
            String hubId = ApplicationLoader.getInstance().getHubId();
            //Calculate the process of image uploading when we already have initial value of uploadImageSize
            uploadProcess += (int) (uploadImageSize*uploadCoefficient);
            // Cleared so the next file's first progress event sets its size; a failure also zeroes
            // it, so a retried file is not credited twice.
            uploadImageSize = 0;
            tmpLastUploadBitesWritten = 0;


            // Always uploads index 0; the callback removes it only after success, which is what
            // lets the retry option resend it.
            ZensanexThreadMedia.uploadBackEndResourceWithProgress(hubId, uploadQueue.get(0).replace("file://", ""), resourcesUploadCallback);
        } else {
            // Setting the flag here makes a later failure of the create call retry only
            // uploadPost.
            isResourcesUploaded = true;
            progressBar.setProgress(100);
            uploadPost();
        }
    }

    /**
     * Create ZensanexStream and send it to server
     */
    public void uploadPost() {
        progressBar.setVisibility(View.VISIBLE);
        // The create call reports no byte progress, so the bar runs indeterminate.
        progressBar.setIndeterminate(true);

        post.createOrUpdate();

        ZensanexStream stream = new ZensanexStream();
        stream.getPosts().add(post);

        ZensanexThreadManager.createBackEndPosts(ApplicationLoader.getInstance().getHubId(), stream, createBackendPostCallback);
    }


    /**
     * Handles every result of a file upload: success advances the queue, progress moves the bar,
     * failure offers retry or cancel.
     */
    private IThreadCallback resourcesUploadCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {

            if (message == ZensanexResponseType.SUCCESS) {
                // The finished file leaves the queue before runQueue is called, so the next call
                // uploads the following file.
                uploadQueue.remove(0);
                if (result instanceof ZensanexUploadedVideo) {
                    // Any stored video record for this post id is deleted before the server copy
                    // is saved under the same post id.
                    DBFetcher.deleteByIdSync(ZensanexPostVideo.class, post.getInfo().getId());

                    ZensanexUploadedVideo video = (ZensanexUploadedVideo)result;

                    zensanexPostVideo = video.createPostMP4();
                    zensanexPostVideo.setStreamPost(post);
                    zensanexPostVideo.setPostId(post.getInfo().getId());
                    zensanexPostVideo.createOrUpdate();

                    // From here the post's video is the server copy; the local paths stay in
                    // localVideoStreamUrl and localVideoThumbnailUrl for a retry.
                    post.setVideo(zensanexPostVideo);

                    runQueue();
                } else if (result instanceof ZensanexUploadedImage) {
                    ZensanexUploadedImage uploadedImage = (ZensanexUploadedImage)result;

                    // Because the stream is queued before the thumbnail, zensanexPostVideo is
                    // already set when the thumbnail result arrives; images queued earlier still
                    // come back as photos.
                    if (post.getInfo().getPostType().equals("video") && zensanexPostVideo != null) {
                        zensanexPostVideo.addVideoThumbnail(uploadedImage.getUrl(), uploadedImage.getGuid());
                    } else {
                        ZensanexPostPhoto postPhoto = uploadedImage.createPostPhoto();
                        postPhoto.setStreamPost(post);
                        postPhoto.createOrUpdate();
                    }

                    runQueue();
                }
            } else if (message == ZensanexResponseType.PROGRESS) {
                if (result instanceof ZensanexUploadProgress) {
                    ZensanexUploadProgress progress = (ZensanexUploadProgress)result;
                    // The total size is read from the first event of each file only.
                    if (uploadImageSize == 0) {
                        uploadImageSize = progress.getTotalSize();
                    }
                    // Equal or lower byte counts are skipped so the bar cannot jump back.
                    if (tmpLastUploadBitesWritten < progress.getBytesWritten()) {
                        tmpLastUploadBitesWritten = progress.getBytesWritten();
                        // Example: coefficient 0.0001, 40 percent already credited, 300,000 bytes
                        // of the second file written gives 30 plus 40, so 70 percent.
                        int uploadPercents = (int)(progress.getBytesWritten() * uploadCoefficient + uploadProcess);
                        progressBar.setProgress(uploadPercents);
                        // Above 99 the bar turns indeterminate until the success or failure result
                        // arrives.
                        if (uploadPercents > 99) {
                            progressBar.setIndeterminate(true);
                        }
                    }
                }
            } else if (message == ZensanexResponseType.FAIL) {
                // The failed file did not complete, so its size is not counted as uploaded.
                uploadImageSize = 0;
                    // A detached fragment cannot show the dialog or read its strings, so the
                    // failure is dropped silently.
                    if (!isAdded()) {
                        return;
                    }

                    PopupAlertDialogBuilder.show(PopupAlertDialog.OK_CANCEL_DIALOG_TYPE, getString(R.string.post_upload_error_title), getString(R.string.post_upload_error_message), parentActivity, new PopupAlertDialog.PopupAlertDialogListener() {
                        @Override
                        public void onListen(int id) {
                            switch (id) {
                                case PopupAlertDialog.OK:
                                    // Retry resumes at the failed head of the queue, or repeats
                                    // only the create call if all media is done.
                                    if (!isResourcesUploaded) {
                                        runQueue();
                                    } else {
                                        uploadPost();
                                    }
                                    break;
                                case PopupAlertDialog.CANCEL:
                                    // Cancel restores the publish button and hides the bar; the
                                    // next publish rebuilds the queue.
                                    publish.setEnabled(true);
                                    progressBar.setProgress(0);
                                    progressBar.setVisibility(View.GONE);
                                    break;

                                default:
                                    break;
                            }

                        }
                    }, getString(R.string.retry_option), getString(R.string.cancel));
            }
        }
    };


    /**
     * Handles the create call result: on success it optionally shares to Instagram and returns to
     * the feed, on failure it shows the matching dialog.
     */
    private IThreadCallback createBackendPostCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            //Check if fragment is still added otherwise do nothing!
            if (isAdded()) {
                // Both are reset before the outcome is checked, so every outcome leaves the button
                // usable.
                progressBar.setVisibility(View.GONE);
                publish.setEnabled(true);

                if (message == ZensanexResponseType.SUCCESS) {
                    // Instagram sharing happens only after creation, because it needs the new post
                    // id.
                    if (isInstagramSharingEnabled) {
                        post.getInfo().setZensanexHub(ApplicationLoader.getInstance().getHub());

                        ShareContent postContent = new ShareContent(post);
                        // On success the result is treated as a list of strings whose first entry
                        // is used as the created post's id.
                        postContent.setFuturePostId(((ArrayList<String>) result).get(0));

                        ShareHelper.share(ShareDialog.ShareDialogService.INSTAGRAM, parentActivity, postContent, false);
                    }

                    // Superfan profiles see the approval popup and go to the feed only when they
                    // confirm it; other profiles go to the feed at once.
                    if (isProfileOfSuperfan()) {
                        PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                                getString(R.string.post_approval_alert_title),
                                getString(R.string.post_approval_alert_text),
                                parentActivity,
                                new PopupAlertDialog.PopupAlertDialogListener() {
                                    @Override
                                    public void onListen(int id) {
                                        switch (id) {
                                            case PopupAlertDialog.OK:
                                                ((HomeActivity) getActivity()).switchToScreenByTag("feed");
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                        );
                    } else {
                        ((HomeActivity) getActivity()).switchToScreenByTag("feed");
                    }

                } else if (message == ZensanexResponseType.FAIL && result instanceof ZensanexErrors) {
                    ZensanexErrors errors = (ZensanexErrors) result;

                    // Confirming the pin conflict sets pinnedConfirm and sends the same post again.
                    if (errors.getId() == ZensanexErrors.ERROR_CODE_PIN_CONFLICT) {
                        PopupAlertDialogBuilder.show(PopupAlertDialog.OK_LEFT_CANCEL_DIALOG_TYPE,
                                getString(R.string.pin_conflict_alert_title),
                                getString(R.string.pin_conflict_alert_message),
                                parentActivity,
                                new PopupAlertDialog.PopupAlertDialogListener() {
                                    @Override
                                    public void onListen(int id) {
                                        switch (id) {
                                            case PopupAlertDialog.OK:
                                                // With the confirmation set, the same post is sent
                                                // again through uploadPost, media already being
                                                // uploaded.
                                                post.getInfo().setPinnedConfirm(true);
                                                uploadPost();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                },
                                getString(R.string.cancel), getString(R.string.ok)
                        );
                    } else {
                        // Any other server error is shown by its own alert.
                        showAlertDialog((ZensanexErrors) result);
                    }
                } else {
                    // A failure without error details, or any other message, shows the generic
                    // alert.
                    showSimpleAlertDialog(getString(R.string.oops_something_went_wrong));
                }
            }
        }
    };


    /**
     * Merges the fetched linked accounts into linkedAccountsList, opens Facebook page selection
     * after a new link, and refreshes the sharing controls.
     */
    private IThreadCallback getLinkedAccountsCallback = new IThreadCallback() {
        @Override
        public void onFinish(Object result, ZensanexResponseType message) {
            if (message == ZensanexResponseType.SUCCESS) {

                //Only Facebook and Twitter accounts are merged into an existing list
                ArrayList<ZensanexLinkedSocialAccount> buffer = (ArrayList<ZensanexLinkedSocialAccount>) result;
                // On the first load every fetched account is taken as is.
                if (linkedAccountsList == null || linkedAccountsList.isEmpty()) {
                    linkedAccountsList.addAll((ArrayList<ZensanexLinkedSocialAccount>) result);
                } else {
                    for (ZensanexLinkedSocialAccount newAccount : buffer) {
                        if (newAccount.getAccountType() == ZensanexLinkedSocialAccount.EZensanexUserLinkedAccountType.FACEBOOK) {

                            //Keep the stored Facebook account if it has a secondary platform selected
                            if (isFacebookAccountsAvailable() == null || (isFacebookAccountsAvailable() != null && !isFacebookAccountsAvailable().isSecondaryPlatformSelected())) {
                                // The stored Facebook account, if any, is swapped for the fetched
                                // one; removing null when none is stored changes nothing.
                                linkedAccountsList.remove(isFacebookAccountsAvailable());
                                linkedAccountsList.add(newAccount);
                            }
                        } else if (newAccount.getAccountType() == ZensanexLinkedSocialAccount.EZensanexUserLinkedAccountType.TWITTER) {
                            // The Twitter account is always replaced by the fetched one.
                            linkedAccountsList.remove(isTwitterAccountsAvailable());
                            linkedAccountsList.add(newAccount);
                        }
                    }
                }

                // Cleared before pushing so page selection opens only once per linking.
                if (facebookAccountFirstLinked) {
                    facebookAccountFirstLinked = false;
                    pushFragment(ShareSettingsSelectPageFragment.newInstance(isFacebookAccountsAvailable()));
                }

                modifySocialControlContainer();
            }
        }
    };


    /**
     * Opens the sharing settings with the accounts and the current delay; a changed delay comes
     * back through notification 11.
     */
    private View.OnClickListener onSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pushFragment(ShareSettingsFragment.newInstance(linkedAccountsList, socialSharingDelayInSeconds));
        }
    };
    /**
     * Without a Facebook account the tap opens linking in a web view; with one it toggles sharing,
     * and switching it on also opens page selection.
     */
    private View.OnClickListener onFacebookButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFacebookAccountsAvailable() != null) {
                if (isFacebookSharingEnabled) {
                    facebookLinkButton.setBackgroundResource(R.drawable.icn_fb_disabled);
                    isFacebookSharingEnabled = false;
                } else {
                    pushFragment(ShareSettingsSelectPageFragment.newInstance(isFacebookAccountsAvailable()));
                    facebookLinkButton.setBackgroundResource(R.drawable.icn_fb);
                    isFacebookSharingEnabled = true;
                }
            } else {
                pushFragment(WebViewFragment.newInstance(ProfileController.sharedInstance().getProfile().getId(), SocialSettingsView.SocialViewType.FACEBOOK));
            }
        }
    };

    /**
     * Without a Twitter account the tap opens linking; with one it only toggles sharing and the
     * icon.
     */
    private View.OnClickListener onTwitterButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isTwitterAccountsAvailable() != null) {
                if (isTwitterSharingEnabled) {
                    twitterLinkButton.setBackgroundResource(R.drawable.icn_twitter_disabled);
                    isTwitterSharingEnabled = false;
                } else {
                    twitterLinkButton.setBackgroundResource(R.drawable.icn_twitter);
                    isTwitterSharingEnabled = true;
                }
            } else {
                pushFragment(WebViewFragment.newInstance(ProfileController.sharedInstance().getProfile().getId(), SocialSettingsView.SocialViewType.TWITTER));
            }
        }
    };

    /**
     * Toggles Instagram sharing with no account check; the button is only made visible by
     * checkIfAvailableForInstagram.
     */
    private View.OnClickListener onInstagramButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isInstagramSharingEnabled) {
                instagramLinkButton.setBackgroundResource(R.drawable.icn_ig_disabled);
                isInstagramSharingEnabled = false;
            } else {
                instagramLinkButton.setBackgroundResource(R.drawable.icn_ig);
                isInstagramSharingEnabled = true;
            }
        }
    };

    /**
     * Ends loading of the sharing container and brings icons in line with the linked accounts and
     * current flags.
     */
    private void modifySocialControlContainer() {
        socialContainerProgressBar.setVisibility(View.GONE);
        facebookLinkButton.setVisibility(View.VISIBLE);
        twitterLinkButton.setVisibility(View.VISIBLE);
        checkIfAvailableForInstagram();
        socialSettingsImageButton.setVisibility(View.VISIBLE);

        // Facebook sharing is switched on automatically when its account has a secondary platform
        // selected.
        if (isFacebookAccountsAvailable() != null && (isFacebookSharingEnabled || isFacebookAccountsAvailable().isSecondaryPlatformSelected())) {
            facebookLinkButton.setBackgroundResource(R.drawable.icn_fb);
            isFacebookSharingEnabled = true;
        }

        // Twitter is never switched on here; only the icon follows a flag that is already set.
        if (isTwitterAccountsAvailable() != null && isTwitterSharingEnabled) {
            twitterLinkButton.setBackgroundResource(R.drawable.icn_twitter);
            isTwitterSharingEnabled = true;
        }

        if (isInstagramSharingEnabled) {
            instagramLinkButton.setBackgroundResource(R.drawable.icn_ig);
        }
    }

    /**
     * Shows the Instagram button only for image or gallery posts that are not premium and when
     * Instagram is installed; otherwise its visibility is left unchanged.
     */
    private void checkIfAvailableForInstagram() {
        String postType = post.getInfo().getPostType();
        if ((postType.equalsIgnoreCase("image") || postType.equalsIgnoreCase("gallery")) && ShareHelper.isInstagramInstalled(parentActivity)) {
            //disable if premium post
            if (!post.getInfo().isPremium()) {
                instagramLinkButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).showTabHost();
        }

        // Removes the two observers added in onStart.
        NotificationCenter.defaultCenter.removeObserver(11, this);
        NotificationCenter.defaultCenter.removeObserver(12, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        NotificationCenter.defaultCenter.addObserver(11, this);
        NotificationCenter.defaultCenter.addObserver(12, this);
    }

    /**
     * Only the first list child is checked, since the preview list holds a single post.
     */
    public void stopPlayers() {
        if (listView != null) {
            View child = listView.getChildAt(0);
            if (child instanceof FeedPostTextView) {
                ((FeedPostTextView) child).stop();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stopPlayers();
        // The timer keyed by the post id is finished and removed when the preview is paused.
        TimerManager.finishTimer(post.getInfo().getId());
        TimerManager.removeTimer(post.getInfo().getId());
    }


    /**
     * Returns the first account of type FACEBOOK, or null; callers treat non-null as linked.
     */
    private ZensanexLinkedSocialAccount isFacebookAccountsAvailable() {
        for (ZensanexLinkedSocialAccount item : linkedAccountsList) {
            if (item.getAccountType() == ZensanexLinkedSocialAccount.EZensanexUserLinkedAccountType.FACEBOOK) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the first account of type TWITTER, or null.
     */
    private ZensanexLinkedSocialAccount isTwitterAccountsAvailable() {
        for (ZensanexLinkedSocialAccount item : linkedAccountsList) {
            if (item.getAccountType() == ZensanexLinkedSocialAccount.EZensanexUserLinkedAccountType.TWITTER) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void didReceiveNotification(int id, Bundle bundle) {
        switch (id) {
            //Social sharing delay changed
            case 11:

                // Without a bundle the delay is kept; with one that lacks the key, Bundle.getInt
                // yields 0.
                if (bundle != null) {
                    socialSharingDelayInSeconds = bundle.getInt("socialShareDelay");
                }
                break;

            //Facebook account linked
            case 12:
                // Only marks the link; page selection opens when the next linked accounts result
                // arrives.
                facebookAccountFirstLinked = true;
                break;

            default:
                break;
        }
    }

    /**
     * True when the profile has neither the CELEBRITY nor the MANAGER role, or cannot manage the
     * active hub; for example a MANAGER who cannot manage that hub counts as a superfan.
     */
    private boolean isProfileOfSuperfan() {
        ZensanexUserProfile userProfile = ProfileController.sharedInstance().getProfile();
        return ((!userProfile.getRoles().contains(UserRole.ERoleType.CELEBRITY) && !userProfile.getRoles().contains(UserRole.ERoleType.MANAGER)) || !ProfileController.sharedInstance().canManageActiveHub());
    }
}
