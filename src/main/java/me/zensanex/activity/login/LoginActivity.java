/*
 * Hosts the login and signup screens as a stack of fragments with the action bar hidden. At
 * creation it either follows a redirect target from the intent, which names a hub whose signup
 * choice screen should open, or builds the root screen from a "screen" bundle extra, which
 * defaults to SignupChoiceFragment. The hub is first requested by id, then searched for in the
 * server hub list, and the normal start screen is the last fallback. The app is marked active and
 * inactive along with this activity's resume and pause, and activity results are passed on to its
 * fragments.
 */
package me.zensanex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.zensanex.activity.explore.ExploreLoginFragment;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.connection.NoConnectionNewView;
import me.zensanex.core.StringUtils;
import me.zensanex.core.controller.ContentController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Utils;

public class LoginActivity extends NavigationFragmentActivity {
    @SuppressWarnings("unused")
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Return the bundle which is used to show the login activity on logout.
     */
    public static Bundle logoutBundle() {
        Bundle bundle = new Bundle();
        // initTopFragment maps ExploreLoginFragment to SignupChoiceFragment, so this bundle opens
        // the signup choice screen rather than ExploreLoginFragment itself.
        bundle.putSerializable("screen_class", ExploreLoginFragment.class);

        return bundle;
    }

    /**
     * Create login screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarHidden(true);

        // Any "target" extra, even an empty one, takes the redirect path; goToWelcome falls back
        // to initTopFragment when no usable hub id is found.
        if (getIntent().hasExtra("target")) {
            goToWelcome();
        } else {
            initTopFragment();
        }
    }

    private void goToWelcome() {
        String target = getIntent().getStringExtra("target");
        // The target string is split into named tokens; only hubId, postId and target are read
        // below.
        final Map<String, String> tokens = StringUtils.getRedirectTokens(target);

        // A missing or empty hubId gives the normal start screen, and no extras are added.
        if (!tokens.containsKey("hubId") || Utils.isEmpty(tokens.get("hubId"))) {
            initTopFragment();
        } else {
            if (tokens.containsKey("postId")) {
                // The post id and the community flag are stored as extras on this activity's own
                // intent.
                getIntent().putExtra("targetPost", tokens.get("postId"));
            }

            if (tokens.containsKey("target")) {
                getIntent().putExtra("isCommunityTarget", true);
            }

            ZensanexThreadManager.getZensanexHub(tokens.get("hubId"), new IThreadCallback() {
                @Override
                public void onFinish(Object object, ZensanexResponseType status) {
                    // Anything other than SUCCESS with a ZensanexHub, failures included, goes on
                    // to the full hub list.
                    if (status == ZensanexResponseType.SUCCESS && object instanceof ZensanexHub) {
                        ContentController.sharedInstance().setActiveHub(((ZensanexHub) object));

                        setRootFragment(SignupChoiceFragment.newInstance());
                    } else {
                        ZensanexThreadManager.getServerHubList(new IThreadCallback() {
                            @Override
                            public void onFinish(Object result, ZensanexResponseType message) {
                                boolean hubFound = false;
                                if (message == ZensanexResponseType.SUCCESS && result instanceof ArrayList) {
                                    ArrayList<ZensanexHub> zensanexHubs = (ArrayList<ZensanexHub>) result;
                                    // Every hub whose id matches becomes active and sets the root
                                    // fragment. If none matches, the normal start screen is shown.
                                    for(ZensanexHub hubInfo : zensanexHubs) {
                                        if (hubInfo.getId().equals(tokens.get("hubId"))) {
                                            ContentController.sharedInstance().setActiveHub(hubInfo);

                                            setRootFragment(SignupChoiceFragment.newInstance());
                                            hubFound = true;
                                        }
                                    }
                                }
                                // hubFound also stays false when the list request fails or does
                                // not return an ArrayList.
                                if (!hubFound) {
                                    initTopFragment();
                                }
                            }
                        }, getApplicationContext(), true);
                    }
                }
            });
        }
    }

    private void initTopFragment() {
        // The same kind of bundle that logoutBundle builds, holding the fragment class under
        // "screen_class".
        Bundle args = getIntent().getBundleExtra("screen");

        // Stays null when the bundle has no "screen_class" or when creating the fragment throws;
        // in those cases null is passed to setRootFragment.
        Fragment rootFragment = null;
        try {
            if (args != null) {
                if (args.getSerializable("screen_class") != null) {
                    if (args.getSerializable("screen_class") == ExploreLoginFragment.class) {
                        rootFragment = SignupChoiceFragment.newInstance();
                    } else {
                        // Any other class is created through its no-argument constructor. An
                        // abstract class, or one without that constructor, throws
                        // InstantiationException; an inaccessible constructor throws
                        // IllegalAccessException. Both are only printed.
                        rootFragment = ((Class<? extends Fragment>) args.getSerializable("screen_class")).newInstance();
                    }
                }
            } else {
                rootFragment = SignupChoiceFragment.newInstance();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        setRootFragment(rootFragment);

        // After email confirmation the action bar is shown and the confirmation screen is pushed
        // on top of the root fragment.
        if (getIntent().hasExtra("isEmailValidated")) {
            setActionBarHidden(false);
            pushFragment(new EmailConfirmedFragment());

            // Removing the extra keeps a later initTopFragment call on this same intent from
            // pushing the confirmation screen again.
            getIntent().removeExtra("isEmailValidated");
        }
    }

    /**
     * ApplicationActive by on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with setApplicationInactive in onPause, so the app counts as active only while
        // this activity is in the foreground.
        AppUtil.setApplicationActive(this);
    }

    /**
     * ApplicationInactive by on pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppUtil.setApplicationInactive(this);
    }

    /**
     * Forward the activity result to all attached fragments
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The support FragmentManager's list can hold null slots for removed fragments, hence the
        // null check.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                // The list holds added fragments only; a form behind the picker is its target.
                if (fragment.getTargetFragment() != null) {
                    fragment.getTargetFragment().onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void showNoInternetConnectionWindow() {
        // The no-connection view is attached to the window's root view, so it sits over the whole
        // activity.
        ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView().getRootView();
        NoConnectionNewView noConnectionViewLogin = new NoConnectionNewView(this);
        noConnectionViewLogin.show(viewGroup);
    }
}
