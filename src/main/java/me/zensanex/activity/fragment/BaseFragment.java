/*
 * Base behaviour shared by the app's fragments. A NotificationCenter observer routes image and
 * avatar clicks to the gallery, a profile screen or a hub switch. Hub switching is a chain of
 * asynchronous callbacks: openHub fetches the hub, then either activates it or shows a join popup
 * whose OK button leads to subscribeHub. The class also provides error, no-connection and progress
 * dialogs, keyboard helpers, a gyroscope listener, and push and pop navigation that is handed to
 * an ancestor NavigationFragment or to the activity. onCreate must run before startSensor can
 * register anything, and onAttach supplies parentActivity for the keyboard and gallery helpers.
 */
package me.zensanex.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.CommunityFragment;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.dialog.ProgressDialogFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.activity.views.Image;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.hub.ZensanexHubCelebrity;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.mixpanel.MixpanelTracker;
import me.zensanex.core.thread.ZensanexThreadCelebrity;
import me.zensanex.core.thread.ZensanexThreadHub;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

/**
 * Base class for all fragments.
 */
public class BaseFragment extends Fragment implements SensorEventListener {
    /**
     * Compared with the "open_option" int of notification id 2. Only SHOW_PROFILE is tested
     * explicitly, so SHOW_HUB or any other value takes the celebrity-list path.
     */
    public static int SHOW_PROFILE = 0;
    public static int SHOW_HUB = 1;
    /**
     * Set in onAttach when the host is a FragmentActivity; if the cast fails it keeps its previous
     * value, so while it is null the keyboard and gallery helpers do nothing.
     */
    protected FragmentActivity parentActivity;
    /**
     * Not assigned in this class. While it is null, getContentView and findViewById return null
     * and onResume skips the action bar padding.
     */
    protected View fragmentView;
    /**
     * Created lazily on the first showProgressDialog and reused afterwards, so at most one
     * progress dialog instance is held per fragment.
     */
    private ProgressDialogFragment dialogFragment;
    /**
     * Reset to true in every onCreate. setActionBarOverlay(false) therefore only takes effect in
     * onResume if it is called after onCreate.
     */
    private boolean isOverlayActionBar;

    // sensor
    private SensorManager sensorManager;
    /**
     * Last gyroscope reading per axis. These start at 0, so the first event is compared against
     * zero and usually fires onGiroscopeChanged.
     */
    private float xVal;
    private float yVal;
    private float zVal;
    /**
     * Per-axis threshold. For example, x moving from 0.10 to 0.15 differs by 0.05 > 0.04 and fires
     * the hook, while 0.10 to 0.13 does not.
     */
    private static final float SENSOR_ERR = 0.04f;

    /**
     * Handles user clicks on images and avatars.
     */
    protected NotificationCenter.Observer userClickObserver = new NotificationCenter.Observer() {
        @Override
        public void didReceiveNotification(int id, Bundle notificationBundle) {
            // Only ids 1, 2 and 7 are handled; any other id is ignored. Each handled case needs a
            // non-null bundle and hides the keyboard before opening anything.
            switch (id) {
                case 1:
                    if (notificationBundle != null) {
                        hideKeyboard();
                        String url = notificationBundle.getString("image_url");
                        showImageFragment(url);
                    }
                    break;
                case 2:
                    if (notificationBundle != null) {
                        hideKeyboard();
                        final String profileId = notificationBundle.getString("profile_id");
                        final int option = notificationBundle.getInt("open_option");
                        // The profile opens directly only for SHOW_PROFILE with a non-empty id.
                        // Every other case, including SHOW_PROFILE with an empty id, fetches the
                        // celebrity list. Both branches check connectivity first and fall back to
                        // the no-internet popup.
                        if (option == SHOW_PROFILE && !Utils.isEmpty(profileId)) {
                            if (Utils.isConnected(getActivity())) {
                                showProfileFragment(profileId);
                            } else {
                                showNoInternetConnectionPopup();
                            }
                        } else {
                            if (Utils.isConnected(getActivity())) {
                                // Any non-success status ends here silently: no profile and no hub
                                // is opened.
                                ZensanexThreadCelebrity.getCelebritiesList(new IThreadCallback() {
                                    @Override
                                    public void onFinish(Object data, ZensanexResponseType status) {
                                        if (status == ZensanexResponseType.SUCCESS) {
                                            List<ZensanexHubCelebrity> celebrityList = (List<ZensanexHubCelebrity>) data;
                                            boolean showProfile = true;
                                            String currentHubId = ApplicationLoader.getInstance().getHubId();
                                            // Each celebrity whose user id matches decides the
                                            // outcome. A different hub calls openHub and
                                            // suppresses the profile; the current hub keeps
                                            // showProfile true. With no match the profile opens.
                                            // For example, a match in hub B while in hub A calls
                                            // openHub with B and shows no profile. Several matches
                                            // can each call openHub, and the last one decides
                                            // showProfile.
                                            for (ZensanexHubCelebrity hubCelebrity : celebrityList) {
                                                if (hubCelebrity.getUserId().equals(profileId)) {
                                                    showProfile = false;
                                                    if (!currentHubId.equals(hubCelebrity.getHubId())) {
                                                        openHub(hubCelebrity.getHubId());
                                                    } else {
                                                        showProfile = true;
                                                    }
                                                }
                                            }
                                            if (showProfile) {
                                                showProfileFragment(profileId);
                                            }
                                        }
                                    }
                                });
                            } else {
                                showNoInternetConnectionPopup();
                            }
                        }
                    }
                    break;

                // Bundle.getInt returns 0 when "position" is absent, so the gallery then starts at
                // the first image.
                case 7:
                    if (notificationBundle != null) {
                        hideKeyboard();
                        List<String> urls = notificationBundle.getStringArrayList("image_urls");
                        int position = notificationBundle.getInt("position");
                        showImageFragment(urls, position);
                    }
                    break;
            }
        }
    };
    /**
     * Dialog button listener that reloads the user profile behind a progress dialog. It then pops
     * the back stack down to the CommunityFragment entry, with flag 0 keeping that entry. Unlike
     * the 403 listener in showAlertDialogCommunity, it pops even when the reload reports errors.
     */
    protected DialogInterface.OnClickListener defaultListenerOnMissedRights = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            showProgressDialog();
            ApplicationLoader.getInstance().reloadUserProfile(new DataSourceCallback() {
                @Override
                public void onLoadFinish(ZensanexErrors errors) {
                    hideProgressDialog();
                    // getActivity is null once the fragment is detached, and the pop is skipped in
                    // that case.
                    HomeActivity activity = (HomeActivity) getActivity();
                    if (activity != null) {
                        activity.getSupportFragmentManager()
                                .popBackStack(CommunityFragment.class.getSimpleName(), 0);
                    }
                }
            });
        }
    };

    /**
     * Switches to the given hub if the user is subscribed to it, otherwise offers to join it.
     *
     * @param hubId Zensanex Hub ID.
     */
    public void openHub(final String hubId) {
        // Read before the asynchronous call, so the callback checks subscriptions against this
        // snapshot of the profile.
        final ZensanexUserProfile myProfile = ProfileController.sharedInstance().getProfile();
        ZensanexThreadManager.getZensanexHub(hubId, new IThreadCallback() {
            @Override
            public void onFinish(Object data, ZensanexResponseType status) {
                // Only a successful response carrying a ZensanexHub does anything. Other results
                // show no message.
                if (status == ZensanexResponseType.SUCCESS && data instanceof ZensanexHub) {
                    final ZensanexHub hubToSwitch = (ZensanexHub) data;
                    // Subscribed means a non-null profile with a non-empty hub list and
                    // isSubscribedForHub true. The hub is then activated and HomeActivity is asked
                    // to switchHub. Otherwise the join popup is shown, and only its OK button
                    // subscribes.
                    if (myProfile != null && myProfile.getHubList() != null && myProfile.getHubList()
                                                                                        .size() > 0
                            && myProfile.isSubscribedForHub(
                            hubId)) {
                        ContentController.sharedInstance().setActiveHub(hubToSwitch);
                        final Activity activity = getActivity();
                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).switchHub();
                        }
                    } else {
                        PopupAlertDialogBuilder.showJoinPopUp(getActivity(),
                                hubToSwitch.getName(),
                                hubToSwitch.getThumbnailUrl(),
                                new PopupAlertDialog.PopupAlertDialogListener() {
                                    @Override
                                    public void onListen(int button) {
                                        switch (button) {
                                            case PopupAlertDialog.OK:
                                                subscribeHub(hubToSwitch);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Subscribes behind a progress dialog. On success it adds the hub to the cached profile's hub
     * list, calls trackSubscribe, then activates the hub and switches as openHub does. On failure
     * the response data is cast to ZensanexErrors and shown by showAlertDialog.
     */
    private void subscribeHub(final ZensanexHub zensanexHub) {
        showProgressDialog();
        ZensanexThreadHub.subscribeHub(zensanexHub.getId(), new IThreadCallback() {
            @Override
            public void onFinish(Object data, ZensanexResponseType status) {
                BaseFragment.this.hideProgressDialog();
                if (status == ZensanexResponseType.SUCCESS) {
                    ProfileController.sharedInstance().getProfile().getHubList().add(zensanexHub);
                    trackSubscribe(zensanexHub.getName());
                    ContentController.sharedInstance().setActiveHub(zensanexHub);
                    final Activity activity = getActivity();
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).switchHub();
                    }
                } else {
                    showAlertDialog((ZensanexErrors) data);
                }
            }
        });
    }

    /**
     * Called by subscribeHub after each successful subscription with the hub name; it has no body
     * here.
     */
    public void trackSubscribe(String zensanexHubName) {
        // TODO Track new subscription.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOverlayActionBar = true;
        // getActivity is available here because onCreate follows attachment. startSensor and
        // stopSensor do nothing while sensorManager is null.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        Logger.e(getClass().getSimpleName(), "ON_CREATE()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while not overlaid. It also sets left, right and bottom padding to
        // 0, replacing any existing padding.
        if (fragmentView != null && !isOverlayActionBar) {
            fragmentView.setPadding(0, ScreenUtils.getActionBarHeight(getActivity()), 0, 0);
        }
        // Track actions on Community screen.
        MixpanelTracker.getInstance().trackCommunity(isCommunityPage());
    }

    @Override
    public void onPause() {
        // Does not unregister the gyroscope listener; stopSensor has to be called separately.
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is only logged, so attaching continues without parentActivity.
        try {
            parentActivity = (FragmentActivity) activity;
        } catch (ClassCastException e) {
            Logger.e("BaseFragment", "Passed Activity is not HomeActivity.class");
        }
    }

    /**
     * Useful helper method to hide the keyboard.
     *
     * @param editText - text edit which active was before hiding keyboard.
     */
    public void hideKeyboard(EditText editText) {
        // Does nothing for a null editText or before attachment.
        if (editText != null && parentActivity != null) {
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Method which hides the keyboard from current active text edit. Work with Current Focused view.
     */
    public void hideKeyboard() {
        // Uses the currently focused view's window token; with nothing focused the keyboard is
        // left as it is.
        if (parentActivity != null && parentActivity.getCurrentFocus() != null) {
            InputMethodManager imm =
                    (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Bring up the soft keyboard for the given Views.
     *
     * @param editText - Edit text which come to focus.
     */
    public void showKeyboard(EditText editText) {
        // Unlike hideKeyboard(EditText), only parentActivity is checked; editText is passed to the
        // InputMethodManager as given.
        if (parentActivity != null) {
            InputMethodManager mgr =
                    (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }


    /**
     * Shows an error dialog with the message of the passed {@link ZensanexErrors}, or a no-connection message.
     * On a 403 error, the user profile is reloaded when the dialog is answered.
     *
     * @param errors {@link ZensanexErrors} to extract default error description.
     */
    protected void showAlertDialogCommunity(final ZensanexErrors errors) {
        // isAdded guards getString, which needs an attached fragment. While detached, nothing is
        // shown.
        if (isAdded()) {
            String errorMess;
            // When Utils.isEmpty reports the errors as empty, the noConnection text is shown
            // instead of a server message.
            if (!Utils.isEmpty(errors)) {
                errorMess = errors.getMessage();
            } else {
                errorMess = getString(R.string.noConnection);
            }

            PopupAlertDialog.PopupAlertDialogListener listener = null;
            // Only id 403 gets a listener; for any other error the dialog closes without further
            // action. Here the pop to CommunityFragment happens only when the reload returns no
            // errors.
            if (errors != null && errors.getId() == 403) {
                listener = new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int button) {
                        showProgressDialog();
                        ApplicationLoader.getInstance().reloadUserProfile(new DataSourceCallback() {
                            @Override
                            public void onLoadFinish(ZensanexErrors errors) {
                                hideProgressDialog();
                                if (errors == null) {
                                    HomeActivity activity = (HomeActivity) getActivity();
                                    if (activity != null) {
                                        activity.getSupportFragmentManager()
                                                .popBackStack(CommunityFragment.class.getSimpleName(), 0);
                                    }
                                }
                            }
                        });
                    }
                };
            }

            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.error_title),
                    errorMess,
                    getActivity(),
                    listener);
        }
    }

    /**
     * Same message choice as showAlertDialog, but any button press pops this fragment through
     * popFragment.
     */
    protected void showAlertDialogWithPopFragment(final ZensanexErrors errors) {
        if (isAdded()) {
            String errorMess;
            if (!Utils.isEmpty(errors)) {
                errorMess = errors.getMessage();
            } else {
                errorMess = getString(R.string.noConnection);
            }
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.error_title),
                    errorMess,
                    getActivity(),
                    new PopupAlertDialog.PopupAlertDialogListener() {
                        @Override
                        public void onListen(int button) {
                            popFragment();
                        }
                    });
        }
    }

    /**
     * Shows an error dialog with the message of the passed {@link ZensanexErrors}, or a no-connection message.
     *
     * @param errors {@link ZensanexErrors} to extract default error description.
     */
    public void showAlertDialog(final ZensanexErrors errors) {
        // Attached-only guard, same message fallback as showAlertDialogCommunity, and no listener.
        if (isAdded()) {
            String errorMess;
            if (!Utils.isEmpty(errors)) {
                errorMess = errors.getMessage();
            } else {
                errorMess = getString(R.string.noConnection);
            }
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.error_title),
                    errorMess,
                    getActivity());
        }
    }

    /**
     * Shows an error dialog with a custom message, or an unknown-error message if it is empty.
     *
     * @param error Error message to shows user.
     */
    protected void showAlertDialog(final String error) {
        // The String variants show nothing unless the fragment is visible, unlike the ZensanexErrors
        // variants, which only need it attached.
        if (isVisible()) {
            String errorMessage;
            if (Utils.isEmpty(error)) {
                errorMessage = getString(R.string.unknown_error);
            } else {
                errorMessage = error;
            }
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    getString(R.string.error_title),
                    errorMessage,
                    getActivity());
        }
    }

    /**
     * Shows a dialog without title with a custom message, or an unknown-error message if it is empty.
     *
     * @param error Error message to shows user.
     */
    protected void showAlertDialogWithoutTitle(final String error) {
        // Same as showAlertDialog(String) but without a title line. An empty message falls back to
        // unknown_error.
        if (isVisible()) {
            String errorMessage;
            if (Utils.isEmpty(error)) {
                errorMessage = getString(R.string.unknown_error);
            } else {
                errorMessage = error;
            }
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    errorMessage,
                    getActivity());
        }
    }

    /**
     * Shows a dialog without title with the message of the passed {@link ZensanexErrors}, or a no-connection message.
     *
     * @param message Message to shows user.
     */
    protected void showSimpleAlertDialog(final ZensanexErrors message) {
        // This variant falls back to noConnection, while the String variants fall back to
        // unknown_error.
        if (isVisible()) {
            String errorMess;
            if (!Utils.isEmpty(message)) {
                errorMess = message.getMessage();
            } else {
                errorMess = getString(R.string.noConnection);
            }
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    errorMess,
                    getActivity());
        }
    }

    /**
     * Shows a dialog without title with a custom message, or an unknown-error message if it is empty.
     *
     * @param message Error message to shows user.
     */
    public void showSimpleAlertDialog(final String message) {
        // isVisible guard, so nothing is shown while the fragment is hidden or detached.
        if (isVisible()) {
            String errorMessage;
            if (Utils.isEmpty(message)) {
                errorMessage = getString(R.string.unknown_error);
            } else {
                errorMessage = message;
            }
            PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE,
                    errorMessage,
                    getActivity());
        }
    }

    /**
     * Shows the progress dialog.
     */
    public void showProgressDialog() {
        // Each later call first dismisses the reused instance and then shows it again under the
        // "progress_dialog" tag, which keeps a single progress dialog on screen.
        if (getActivity() != null) {
            if (dialogFragment == null) {
                dialogFragment = ProgressDialogFragment.newInstance();
            } else {
                hideProgressDialog();
            }
            dialogFragment.show(getActivity().getSupportFragmentManager(), "progress_dialog");
        }
    }


    /**
     * Hides progress dialog if it's present.
     */
    public void hideProgressDialog() {
        // The held instance is dismissed while it is attached. Otherwise a dialog left under the
        // "progress_dialog" tag is looked up and dismissed, for example one shown by an earlier
        // instance of this fragment. dismissAllowingStateLoss lets this run even after the
        // activity has saved its state.
        if (dialogFragment != null && dialogFragment.getFragmentManager() != null) {
            dialogFragment.dismissAllowingStateLoss();
        } else if (getActivity() != null) {
            Fragment fragment =
                    getActivity().getSupportFragmentManager().findFragmentByTag("progress_dialog");
            if (fragment != null) {
                DialogFragment dFragment = (DialogFragment) fragment;
                dFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Shows the image gallery with a single image.
     *
     * @param url of image to zoom.
     */
    protected void showImageFragment(String url) {
        // Only HomeActivity hosts the gallery, and an empty URL is ignored. The single image
        // becomes a one-element list opened at position 0.
        if (parentActivity instanceof HomeActivity) {
            if (!Utils.isEmpty(url)) {
                ((HomeActivity) parentActivity).showGalleryActivity(
                        new ArrayList<>(Arrays.asList(new Image(url))),
                        0);
            }
        }
    }

    /**
     * Shows the image gallery.
     *
     * @param urls     List of image URL's to show.
     * @param position start position of view pager.
     */
    protected void showImageFragment(List<String> urls, int position) {
        // Every URL is wrapped as given, with no empty check as in the single-URL version.
        // position is passed through unchanged.
        if (parentActivity instanceof HomeActivity) {
            List<Image> images = new ArrayList<>();
            for (String url : urls) {
                images.add(new Image(url));
            }
            ((HomeActivity) parentActivity).showGalleryActivity(
                    new ArrayList<>(images),
                    position);
        }
    }

    /**
     * A null id is ignored. The profile is pushed onto the nearest ancestor NavigationFragment,
     * not only the direct parent.
     */
    protected void showProfileFragment(String userId) {
        if (userId != null) {
            pushDummyFragment(ProfileFragment.newInstance(userId));
        }
    }

    /**
     * @return The layout resource id we need to inflate.
     */
    protected int inflateLayoutResourceId() {
        // Returns 0 in this class.
        return 0;
    }

    /**
     * Actions on User coins updated.
     */
    public void onUpdateCoins() {}

    /**
     * Actions on New Post have been added.
     */
    public void onNewPost() {}

    /**
     * Actions on new Post has been deleted.
     */
    public void onDeletePost() {}

    /**
     * Empty hook for avatar updates.
     */
    public void onUpdateAvatar(Bitmap croppedBitmap) {}

    public void setActionBarOverlay(boolean isOverlay) {
        isOverlayActionBar = isOverlay;
    }

    public ViewGroup getContentView() {
        // Casts the root view to ViewGroup.
        return (fragmentView != null) ? (ViewGroup) fragmentView : null;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each axis is compared with the previous event. The stored values are updated after the
        // check, so a slow drift below 0.04 per event never fires the hook.
        float x = Math.abs(xVal - sensorEvent.values[0]);
        float y = Math.abs(yVal - sensorEvent.values[1]);
        float z = Math.abs(zVal - sensorEvent.values[2]);
        if (x > SENSOR_ERR || y > SENSOR_ERR || z > SENSOR_ERR) {
            onGiroscopeChanged();
        }
        xVal = sensorEvent.values[0];
        yVal = sensorEvent.values[1];
        zVal = sensorEvent.values[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Do something here if sensor accuracy changes.
    }

    /**
     * Called from onSensorChanged whenever any axis moves more than SENSOR_ERR; empty here.
     */
    protected void onGiroscopeChanged() {
        // action for overriding child class
    }

    /**
     * Start giroscope listener.
     */
    public void startSensor() {
        // Registers only if the device has a gyroscope; otherwise nothing happens.
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Stop giroscope listener.
     */
    public void stopSensor() {
        if (sensorManager != null) {
            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    public String getTitle() {
        // Always returns "BaseFragment", whatever the subclass, because it uses BaseFragment.class
        // rather than getClass.
        return BaseFragment.class.getSimpleName();
    }

    protected String getTitle(int stringId) {
        // Returns an empty string while detached, because getString needs a context.
        if (isAdded()) {
            return getString(stringId);
        } else {
            return "";
        }
    }

    public int getActionbarHeight() {
        int h = 0;
        // Reads the framework action bar, not the support one, and returns 0 when there is no
        // activity or action bar.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            h = getActivity().getActionBar().getHeight();
        }
        return h;
    }

    /**
     * Looks only at the direct parent. If that parent is not a NavigationFragment, nothing is
     * pushed, unlike pushDummyFragment, which climbs the hierarchy.
     */
    public void pushFragment(Fragment fragment) {
        Fragment currentParent = getParentFragment();
        if (currentParent instanceof NavigationFragment) {
            ((NavigationFragment) currentParent).pushFragment(fragment);
        }
    }

    public void pushModalFragment(Fragment fragment) {
        Fragment currentParent = getParentFragment();
        if (currentParent instanceof NavigationFragment) {
            ((NavigationFragment) currentParent).pushModalFragment(fragment);
        }
    }

    /**
     * Uses the nearest ancestor NavigationFragment and pushes nothing when there is none.
     */
    public void pushDummyFragment(Fragment fragment) {
        NavigationFragment navigationFragment =
                (NavigationFragment) getDummyParentFragment();
        if (navigationFragment != null) {
            navigationFragment.pushFragment(fragment);
        }
    }

    public void pushDummyModalFragment(Fragment fragment) {
        NavigationFragment navigationFragment =
                (NavigationFragment) getDummyParentFragment();
        if (navigationFragment != null) {
            navigationFragment.pushModalFragment(fragment);
        }
    }

    /**
     * @return the nearest ancestor {@link NavigationFragment}, or null if there is none.
     */
    protected Fragment getDummyParentFragment() {
        // Climbs parent by parent. For example, a fragment inside a container inside a
        // NavigationFragment returns that NavigationFragment, while a top-level fragment returns
        // null.
        Fragment currentParentFragment = getParentFragment();
        while (currentParentFragment != null && !(currentParentFragment instanceof NavigationFragment)) {
            currentParentFragment = currentParentFragment.getParentFragment();
        }
        NavigationFragment navigationFragment = (NavigationFragment) currentParentFragment;
        return navigationFragment;
    }

    /**
     * Tries the direct parent NavigationFragment first, then a NavigationFragmentActivity host,
     * and finally the nearest ancestor NavigationFragment.
     */
    public void popFragment() {
        Fragment currentParent = getParentFragment();
        if (currentParent instanceof NavigationFragment) {
            ((NavigationFragment) currentParent).popFragment();
        } else if (getActivity() instanceof NavigationFragmentActivity) {
            ((NavigationFragmentActivity) getActivity()).popFragment();
        } else {
            popDummyFragment();
        }
    }

    public void popDummyFragment() {
        Fragment currentParent = getDummyParentFragment();
        if (currentParent instanceof NavigationFragment) {
            ((NavigationFragment) currentParent).popFragment();
        }
    }

    public NavigationFragment getNavigationFragment() {
        // Returns the same fragment as getDummyParentFragment, typed as NavigationFragment, or
        // null.
        Fragment currentParent = getDummyParentFragment();
        NavigationFragment navigationFragment = null;
        if (currentParent instanceof NavigationFragment) {
            navigationFragment = (NavigationFragment) currentParent;
        }
        return navigationFragment;
    }

    protected View findViewById(int id) {
        // Searches inside fragmentView only, returning null while no view is set.
        return (fragmentView != null) ? fragmentView.findViewById(id) : null;
    }

    protected boolean isCommunityPage() {
        // onResume passes this value to trackCommunity, so the default false reports a
        // non-community page.
        return false;
    }

    public void showNoInternetConnectionWindow() {
        Activity activity = getActivity();
        // Only HomeActivity and LoginActivity hosts get the window; any other host shows nothing.
        if (activity instanceof HomeActivity) {
            ((HomeActivity)activity).showNoInternetConnectionWindow();
        } else if (activity instanceof LoginActivity) {
            ((LoginActivity)activity).showNoInternetConnectionWindow();
        }
    }

    public void showNoInternetConnectionPopup() {
        // isVisible guard; the popup uses the critical-warning style.
        if (isVisible()) {
            PopupAlertDialogBuilder.show(PopupAlertDialog.CRITICAL_WARNING_TYPE,
                    getString(R.string.popup_text_header_oops),
                    getString(R.string.no_internet_connection_error_msg),
                    getActivity());
        }
    }

}
