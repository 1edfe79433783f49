/*
 * Opens a Facebook session for publishing. Once the session is open, it carries out the one action
 * chosen by the ACTION intent extra: posting a feed story, loading the user's friend list, or
 * posting an invite to a friend's feed. onCreate reads the action and registers a status callback,
 * connectToFB opens the session, and onActivityResult forwards login results back to the session.
 * onSessionStateChange runs the action when the session opens and finishes the activity when it
 * closes. The dialog and request callbacks then finish the activity when their flow completes.
 */
package me.zensanex.activity.socials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.R;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.utils.Logger;

public class FacebookLoginActivity extends Activity {

    public static final int OK = 5;

    private Session currentSession;

    private Session.StatusCallback sessionStatusCallback;

    /**
     * One of PUBLISH, MY_FRIENDS or PUBLISH_MY_FRIEND. It defaults to PUBLISH when the intent has
     * no ACTION extra, and any other value makes an opened session do nothing.
     */
    private int action;
    
    /**
     * Filled only by getInfo's asynchronous callback.
     */
    private GraphUser user;

    public static final int PUBLISH = 0;
    public static final int MY_FRIENDS = 1;
    public static final int PUBLISH_MY_FRIEND = 2;
    public static final String ACTION = "action";
    public static final String FRIEND_ID = "friend_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.none);
        setContentView(R.layout.facebook_login);

        // Must be read before connectToFB, because the status callback dispatches on it once the
        // session opens.
        action = getIntent().getIntExtra(ACTION, PUBLISH);

        // Created before connectToFB because the session needs the callback attached before it is
        // opened.
        sessionStatusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        };
        connectToFB();
    }

    public void connectToFB() {
        List<String> permissions = new ArrayList<String>();
        permissions.add("publish_stream");
        permissions.add("email");
        currentSession = new Session.Builder(this).build();
        currentSession.addCallback(sessionStatusCallback);
        Session.OpenRequest openRequest = new Session.OpenRequest(this);
        // SUPPRESS_SSO stops the SDK from handing login to the installed Facebook app, so the
        // SDK's own login dialog is used.
        openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        // Login results come back to onActivityResult with this request code, and are handed on to
        // the session there.
        openRequest.setRequestCode(0xface);
        openRequest.setPermissions(permissions);
        currentSession.openForPublish(openRequest);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentSession != null) {
            // Without this forwarding the session never learns the login outcome, so the status
            // callback would not report an opened state.
            currentSession.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    public void logOut() {
        if (currentSession != null)
            currentSession.closeAndClearTokenInformation();
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // Ignores callbacks from any session other than the one connectToFB created.
        if (session != currentSession) {
            return;
        }

        if (state.isOpened()) {
            switch (action) {
            case PUBLISH:
                publishStory();
                break;
            case MY_FRIENDS:
                getMyFriends();
                break;
            case PUBLISH_MY_FRIEND:
                    publishFeedDialog(getIntent().getStringExtra(FRIEND_ID));
                break;
            default:
                break;
            }
        } else if (state.isClosed()) {
            // A closed session, for example after a failed or cancelled login, ends the activity
            // without setting a result.
            finish();
        }
    }

    public void publishStory() {
        Intent intent = getIntent();

        // These keys match PostSocialsDialog.POST_TITLE and POST_URL, which supply the values.
        String title = intent.getStringExtra("post_title");
        String url = intent.getStringExtra("post_url");

        Bundle params = new Bundle();
        params.putString("name", title);
        params.putString("caption", title);
        params.putString("description", url);
        params.putString("link", url);
        params.putString("picture", "http://www.dothetest.co.uk/images/do-test.gif");

        WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this, currentSession, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {

                // A null error with no post_id means the dialog was closed without posting. Every
                // branch then finishes the activity.
                if (error == null) {
                    final String postId = values.getString("post_id");
                    if (postId == null)
                        Toast.makeText(getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                } else if (error instanceof FacebookOperationCanceledException) {
                    Toast.makeText(getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        }).setFrom("").build();
        feedDialog.show();
    }

    public void getInfo() {
        if (currentSession.isOpened()) {
            Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    FacebookLoginActivity.this.user = user;
                    if (user != null) {
                        Logger.e("user", " " + FacebookLoginActivity.this.user.getName() + " | " +FacebookLoginActivity.this.user.getProperty("email"));
                    }
                    
                }
            });
            // Runs asynchronously; the result is only stored in the user field and written to the
            // log.
            Request.executeBatchAsync(request);
        }
    }

    public void getMyFriends() {
        if (currentSession.isOpened()) {
            Request request = Request.newMyFriendsRequest(currentSession, new Request.GraphUserListCallback() {
                @Override
                public void onCompleted(List<GraphUser> user, Response response) {
                    // Hands the friend list to other screens through the static Shared field, then
                    // closes this activity.
                    Shared.facebookUsers = user;
                    finish();
                }
            });
            Request.executeBatchAsync(request);
        }
    }

    private void publishFeedDialog(String friend_uid) {
        // Requires ProfileController to hold a loaded profile, since both its name and its
        // referral link are read here.
        String userName = ProfileController.sharedInstance().getProfile().getName();
        String link = ProfileController.sharedInstance().getProfile().getRefLink();
        // Replaces the literal word userName in the template; for example, "userName invites you"
        // with name Player1 becomes "Player1 invites you".
        String description = getString(R.string.find_friends_invite_description).replace("userName", userName);
        String title = getString(R.string.find_friends_invite_title);

        // Without a FRIEND_ID extra no dialog is shown, and nothing here finishes the activity.
        if (friend_uid != null) {
            Bundle params = new Bundle();
            params.putString("to", friend_uid);
            params.putString("name", title);
            params.putString("caption", getString(R.string.app_name));
            params.putString("description", description);
            params.putString("link", link);
            final Activity activity = this;
            WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this, currentSession, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    // On success the result PUBLISH_MY_FRIEND is set even when post_id is missing;
                    // cancellation and errors finish without setting it.
                    if (error == null) {
                        final String postId = values.getString("post_id");
                        if (postId == null) {
                        	Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();
                        }
                        setResult(PUBLISH_MY_FRIEND);
                        finish();
                    } else if (error instanceof FacebookOperationCanceledException) {
                    	Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();
                    } else {
                    	Toast.makeText(activity, "Error posting story", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }).build();
            feedDialog.show();
        }
    }
}
