package me.zensanex.activity.socials;

import android.app.Activity;
import android.os.Bundle;

/**
 * Google+ sign-in used to list the user's Google friends. No Google+ sign-in service is available
 * to the app, so the screen ends at once as if the user had cancelled.
 */
public class GooglePlusLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
