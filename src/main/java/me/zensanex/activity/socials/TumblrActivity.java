package me.zensanex.activity.socials;

import android.app.Activity;
import android.os.Bundle;

/**
 * Tumblr sign-in for posting (started with the "post_title" and "post_url" extras). No Tumblr
 * sign-in service is available to the app, so the screen ends at once as if the user had
 * cancelled.
 */
public class TumblrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
