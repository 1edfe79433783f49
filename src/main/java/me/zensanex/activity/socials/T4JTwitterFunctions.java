/*
 * Posts tweets, tweets with an attached image and direct messages, and fetches followers, through
 * Twitter4J for the user whose access token and secret T4JTwitterLoginActivity holds. Each public
 * Twitter action first checks isConnected; when not connected it calls the callback with false at
 * once on the caller's thread. Otherwise it builds a Configuration from consumer credentials plus
 * the stored tokens, runs the network call on a new background thread, and hands the outcome to
 * the UI thread with runOnUiThread. TwitterPostResponse is the one callback type these actions
 * share, and getFile with its helpers copies an asset into a temporary file.
 */
package me.zensanex.activity.socials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.zensanex.core.utils.Logger;

import twitter4j.DirectMessage;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class T4JTwitterFunctions {

    /**
     * Callback through which each action reports success or failure along with the activity it was
     * started from. OnResult runs on the UI thread after a background call, or directly on the
     * caller's thread when the user is not connected.
     */
    public static abstract class TwitterPostResponse {

        public abstract void OnResult(Boolean result, Activity activity);

    }

    /**
     * Default callback that finishes the activity after a successful call and leaves it open on
     * failure.
     */
    public static final TwitterPostResponse postResponse = new TwitterPostResponse() {
        @Override
        public void OnResult(Boolean result, Activity activity) {
            // Every caller in this class passes an autoboxed primitive boolean, so this unboxing
            // never sees null.
            if (result) {
                activity.finish();
            }

        }

    };

    /**
     * Posts msgText as a plain status using consumer credentials supplied by the caller. The
     * Context is used only to read the connection state and tokens, while callingActivity receives
     * the result on its UI thread.
     */
    public static void postToTwitter(final Context context, final Activity callingActivity, String consumer_key,
                                     String consumer_secret, final String msgText,
                                     final TwitterPostResponse postResponse) {
        if (!T4JTwitterLoginActivity.isConnected(context)) {
            postResponse.OnResult(false, callingActivity);
            return;
        }

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(consumer_key);
        builder.setOAuthConsumerSecret(consumer_secret);
        // The stored access token pair, together with the consumer key and secret, is used to
        // OAuth-sign every request this Twitter instance makes.
        builder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(context));
        builder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(context));
        Configuration configuration = builder.build();

        final Twitter twitter = new TwitterFactory(configuration).getInstance();
        // The network call runs off the main thread because Android rejects network I/O on the UI
        // thread. A fresh thread is started for each call.
        new Thread(new Runnable() {
            public void run() {
                boolean success = true;
                try {
                    twitter.updateStatus(msgText);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    success = false;
                }
                // Copied into a final local so the inner Runnable can capture it. The callback
                // then runs on the UI thread, so it may touch views or finish the activity.
                final boolean finalSuccess = success;
                callingActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        postResponse.OnResult(finalSuccess, callingActivity);
                    }
                });
            }
        }).start();

    }

    /**
     * Tweets the post_title and post_url extras of the activity's launching Intent, using fixed
     * consumer key and secret literals instead of parameters.
     */
    public static void postToTwitter(final Activity callingActivity, final TwitterPostResponse postResponse) {
        if (!T4JTwitterLoginActivity.isConnected(callingActivity)) {
            postResponse.OnResult(false, callingActivity);
            return;
        }

        Intent i = callingActivity.getIntent();
        final String title = i.getStringExtra("post_title");
        final String url = i.getStringExtra("post_url");

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        builder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(callingActivity));
        builder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(callingActivity));
        Configuration configuration = builder.build();

        final Twitter twitter = new TwitterFactory(configuration).getInstance();

        new Thread(new Runnable() {
            public void run() {
                boolean success = true;
                try {
                    // Title and URL are joined by a no-break space (U+00A0). A missing extra is
                    // null, which concatenation renders as the text "null"; for example, title
                    // "Hi" with no url gives "Hi" + U+00A0 + "null".
                    twitter.updateStatus(title + "\u00a0" + url);
                } catch (TwitterException e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean finalSuccess = success;
                callingActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        postResponse.OnResult(finalSuccess, callingActivity);
                    }
                });
            }
        }).start();

    }

    /**
     * Fetches the logged-in user's followers into Shared.twitterUsers. The callback receives only
     * whether the fetch succeeded, not the list itself.
     */
    public static void getFriends(final Activity callingActivity, final TwitterPostResponse postResponse) {
        if (!T4JTwitterLoginActivity.isConnected(callingActivity)) {
            postResponse.OnResult(false, callingActivity);
            return;
        }

        Intent i = callingActivity.getIntent();
        final String title = i.getStringExtra("post_title");
        final String url = i.getStringExtra("post_url");

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        builder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(callingActivity));
        builder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(callingActivity));
        Configuration configuration = builder.build();

        final Twitter twitter = new TwitterFactory(configuration).getInstance();

        new Thread(new Runnable() {
            public void run() {
                boolean success = true;
                try {

                    // getId() looks up the token owner's id, and cursor -1 requests the first
                    // page, so only that page is stored. The assignment happens on the background
                    // thread before the callback is posted to the UI thread, so OnResult runs
                    // after the field is set.
                    Shared.twitterUsers = twitter.getFollowersList(twitter.getId(), -1);


                } catch (TwitterException e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean finalSuccess = success;
                callingActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        postResponse.OnResult(finalSuccess, callingActivity);
                    }
                });
            }
        }).start();

    }

    /**
     * Sends the title parameter as a direct message to userId, with Twitter4J debug output enabled
     * in this configuration. On success it records the friend id as the activity result before
     * calling the callback.
     */
    public static void directMessage(final Activity callingActivity, final long userId, final String title, final TwitterPostResponse postResponse) {
        if (!T4JTwitterLoginActivity.isConnected(callingActivity)) {
            postResponse.OnResult(false, callingActivity);
            return;
        }

        Intent i = callingActivity.getIntent();
        final String title1 = i.getStringExtra("post_title");
        final String url = i.getStringExtra("post_url");

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        builder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(callingActivity));
        builder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(callingActivity));
        builder.setDebugEnabled(true);
        Configuration configuration = builder.build();

        final Twitter twitter = new TwitterFactory(configuration).getInstance();

        new Thread(new Runnable() {
            public void run() {
                boolean success = true;
                try {
                    Logger.e("twitter", "message = " + title + " id=" + userId);
                    // sendDirectMessage throws TwitterException on failure, so reaching the next
                    // log line means the message was sent and mes is non-null.
                    DirectMessage mes = twitter.sendDirectMessage(userId, title);
                    Logger.e("twitter", "message = " + mes.getRecipientScreenName());
                } catch (TwitterException e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean finalSuccess = success;
                callingActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (finalSuccess) {
                            // Hand the messaged friend's id back to the caller
                            Intent intent = new Intent();
                            intent.putExtra("friend_id", userId);
                            // Result code 7 with the friend_id extra reaches the activity that
                            // started this one for a result only when this activity finishes, for
                            // example through the default postResponse. That is why setResult must
                            // come before OnResult.
                            callingActivity.setResult(7, intent);
                        }

                        postResponse.OnResult(finalSuccess, callingActivity);
                    }
                });
            }
        }).start();

    }

    /**
     * The callback reports false when the file cannot be read or Twitter throws a TwitterException.
     */
    public static void postToTwitter(final Activity callingActivity, String consumer_key,
                                     String consumer_secret, final String file, final String msgText,
                                     final TwitterPostResponse postResponse) {

        // As in the other actions, the not-connected case answers synchronously and never starts a
        // thread.
        if (!T4JTwitterLoginActivity.isConnected(callingActivity)) {
            postResponse.OnResult(false, callingActivity);
            return;
        }

        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(consumer_key);
        builder.setOAuthConsumerSecret(consumer_secret);
        builder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(callingActivity));
        builder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(callingActivity));
        Configuration configuration = builder.build();

        final Twitter twitter = new TwitterFactory(configuration).getInstance();
        new Thread(new Runnable() {
            public void run() {
                boolean success = true;
                try {


                    // Text and media travel in one StatusUpdate, so the image is attached to the
                    // same tweet as the text.
                    StatusUpdate statusUpdate = new StatusUpdate(msgText);

                    // A missing or unreadable path throws FileNotFoundException here, which the
                    // IOException catch turns into a false result.
                    InputStream is = new FileInputStream(file);
                    try {

                        // The media name is the last path segment of file; for example,
                        // "/tmp/1.png" gives "1.png".
                        statusUpdate.setMedia(new File(file).getName(), is);

                        twitter.updateStatus(statusUpdate);
                    } finally {
                        // The stream must stay open until updateStatus has read it. Closing it in
                        // finally releases the file handle whether or not the upload throws.
                        is.close();
                    }

                } catch (TwitterException e) {
                    e.printStackTrace();
                    success = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean finalSuccess = success;
                callingActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        postResponse.OnResult(finalSuccess, callingActivity);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the button_ok.png asset and copies it into a temporary file through
     * createFileFromInputStream. It returns that file, or null when the asset cannot be opened or
     * copied.
     */
    public static File getFile(String name, Context context) {

        File file = null;

        try {
            InputStream inputStream = context.getAssets().open("button_ok.png");
            file = createFileFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;

    }


    /**
     * Copies the stream into a file and returns it, or returns null on any IOException, which is
     * swallowed.
     */
    private static File createFileFromInputStream(InputStream inputStream) {

        OutputStream outputStream = null;
        try {
            // The file is placed in the temporary directory, and each call overwrites the same
            // file.
            File f = new File(System.getProperty("java.io.tmpdir"), "1.png");
            outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            // Reads up to 1024 bytes at a time and writes exactly the count read; for example, a
            // 2500-byte asset is copied as chunks of 1024, 1024 and 452 before read returns -1.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            outputStream.close();
            inputStream.close();

            return f;
        } catch (IOException e) {
        } finally {
            // The finally also closes both streams on the failure path, where the exception is
            // swallowed and null is returned.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }

        return null;
    }

    /**
     * Closes c, doing nothing for null and discarding any IOException, so cleanup inside a finally
     * block cannot throw and replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }
}
