/*
 * Chooses between two paths at start. If both tokens are saved in private preferences, it runs the
 * requested action at once. Otherwise it fetches an OAuth request token on a worker thread, shows
 * the authorization page, catches the callback redirect, exchanges the verifier for an access
 * token on another worker thread, saves the tokens and then runs the action. The twitter and
 * requestToken fields carry state from signIn into fetchAccessToken, so the exchange needs a
 * sign-in started in this same instance.
 */
package me.zensanex.activity.socials;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.zensanex.R;
import me.zensanex.core.utils.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in to Twitter (OAuth through twitter4j, the authorization page shown in a web view) unless
 * a token is already stored, then runs the task chosen by the ACTION extra with
 * T4JTwitterFunctions. A failed or refused sign-in ends the activity with RESULT_CANCELED.
 */
public class T4JTwitterLoginActivity extends Activity {

    /**
     * Values of the ACTION extra; any other value is handled like PUBLISH.
     */
    public static final int PUBLISH = 0;
    public static final int MY_FRIENDS = 1;
    public static final int PUBLISH_MY_FRIEND = 2;
    public static final String ACTION = "action";
    /**
     * Extra holding the long id of the friend for PUBLISH_MY_FRIEND.
     */
    public static final String FRIEND_ID = "friend_id";

    private static final String TAG = T4JTwitterLoginActivity.class.getSimpleName();
    private static final String PREFERENCES = "twitter_login";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_ACCESS_TOKEN_SECRET = "access_token_secret";
    // Same consumer credentials as the requests in T4JTwitterFunctions.
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /**
     * Twitter redirects here after the user answers; the web view catches it, so it is never opened.
     */
    private static final String CALLBACK_URL = "zensanex-twitter://callback";

    private int action;
    private Twitter twitter;
    private RequestToken requestToken;
    private WebView webView;
    private View progressBar;

    public static boolean isConnected(Context context) {
        // Both the token and its secret must be saved; either one alone counts as not connected.
        return getAccessToken(context) != null && getAccessTokenSecret(context) != null;
    }

    public static String getAccessToken(Context context) {
        return preferences(context).getString(PREF_ACCESS_TOKEN, null);
    }

    public static String getAccessTokenSecret(Context context) {
        return preferences(context).getString(PREF_ACCESS_TOKEN_SECRET, null);
    }

    private static SharedPreferences preferences(Context context) {
        // One private preferences file, read by the static getters and written by
        // fetchAccessToken.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.none);
        setContentView(R.layout.twitter_login);
        progressBar = findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.twitterWebView);
        webView.setWebViewClient(webViewClient);

        // A missing extra gives 0, which is PUBLISH.
        action = getIntent().getIntExtra(ACTION, PUBLISH);

        // With saved tokens the web view never loads a page.
        if (isConnected(this)) {
            runAction();
        } else {
            signIn();
        }
    }

    private void signIn() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(CONSUMER_KEY);
        builder.setOAuthConsumerSecret(CONSUMER_SECRET);
        // Kept in a field because fetchAccessToken needs the same instance that issued the request
        // token.
        twitter = new TwitterFactory(builder.build()).getInstance();

        // Network calls run off the main thread; their outcome is handled back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page has to be loaded on the main thread, hence the hop back
                            // once the token arrives.
                            webView.loadUrl(requestToken.getAuthenticationURL());
                        }
                    });
                } catch (TwitterException e) {
                    Logger.e(TAG, "Request token failed: " + e.getMessage());
                    cancelOnUiThread();
                }
            }
        }).start();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the callback redirect is handled; every other URL, including Twitter's own
            // pages, loads normally in the web view.
            if (url != null && url.startsWith(CALLBACK_URL)) {
                // A refused authorization comes back without a verifier.
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    cancel();
                } else {
                    fetchAccessToken(verifier);
                }
                // Returning true stops the web view from trying to load the custom scheme.
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner after each page load; fetchAccessToken shows it again while the
            // token exchange runs.
            progressBar.setVisibility(View.GONE);
        }
    };

    private void fetchAccessToken(final String verifier) {
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    // commit writes synchronously on this worker thread, so the tokens are stored
                    // before runAction starts and a later launch finds isConnected true.
                    preferences(T4JTwitterLoginActivity.this).edit()
                            .putString(PREF_ACCESS_TOKEN, accessToken.getToken())
                            .putString(PREF_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret())
                            .commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runAction();
                        }
                    });
                } catch (TwitterException e) {
                    Logger.e(TAG, "Access token failed: " + e.getMessage());
                    cancelOnUiThread();
                }
            }
        }).start();
    }

    private void runAction() {
        progressBar.setVisibility(View.VISIBLE);
        switch (action) {
            case MY_FRIENDS:
                T4JTwitterFunctions.getFriends(this, resultResponse);
                break;
            case PUBLISH_MY_FRIEND:
                // A missing FRIEND_ID extra is passed as 0, and a missing post title as null.
                T4JTwitterFunctions.directMessage(this, getIntent().getLongExtra(FRIEND_ID, 0),
                        getIntent().getStringExtra(PostSocialsDialog.POST_TITLE), resultResponse);
                break;
            default:
                T4JTwitterFunctions.postToTwitter(this, resultResponse);
                break;
        }
    }

    /**
     * Ends the activity in every outcome. A sent direct message has already set its own result
     * (code 7 with the friend id).
     */
    private T4JTwitterFunctions.TwitterPostResponse resultResponse = new T4JTwitterFunctions.TwitterPostResponse() {
        @Override
        public void OnResult(Boolean result, Activity activity) {
            if (!result) {
                setResult(RESULT_CANCELED);
            } else if (action != PUBLISH_MY_FRIEND) {
                // So a successful PUBLISH or MY_FRIENDS ends with RESULT_OK.
                setResult(RESULT_OK);
            }
            finish();
        }
    };

    /**
     * Called from the worker threads so that the activity is finished on the main thread.
     */
    private void cancelOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
    }

    /**
     * A refused authorization and any token failure both end here.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
