/*
 * Lets the user pick a social service to share a post. The constructor inflates the dialog layout
 * and gives the three service buttons, and the first three children of the layout, the ids 0, 1
 * and 2. It attaches one shared listener that maps each id to T4JTwitterLoginActivity,
 * TumblrActivity or FacebookLoginActivity. setPost should be called before a button is pressed,
 * because the listener copies the stored title and encoded URL into the launched intent. Every
 * service press, and the OK button, dismisses the dialog.
 */
package me.zensanex.activity.socials;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.net.URLEncoder;
import java.util.ArrayList;

import me.zensanex.R;

import twitter4j.conf.ConfigurationBuilder;

/**
 * Dialog - allow user to choose of service to post
 */
public class PostSocialsDialog extends Dialog {

    private final int REQUEST_LOGIN = 1;

    private static final int TWITTER = 0;

    private static final int TUMBLER = 1;

    private static final int FACEBOOK = 2;

    private ConfigurationBuilder builder;

    private Activity activity;

    private LinearLayout linear;

    /**
     * Order matters: indexes 0, 1 and 2 become the view ids TWITTER, TUMBLER and FACEBOOK that
     * buttonsClickListener switches on.
     */
    private ArrayList<ImageButton> socials;


    public static final String POST_TITLE = "post_title";

    public static final String POST_URL = "post_url";

    /**
     * The default title used when setPost is never called; postUrl then stays empty.
     */
    private String postTitle = "share from you";

    private String postUrl = "";

    public PostSocialsDialog(Activity _activity) {
        super(_activity);
        activity = _activity;
        linear = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.socials_post_dialog, null);
        socials = new ArrayList<ImageButton>();
        socials.add((ImageButton) linear.findViewById(R.id.socials_twitter_but));
        socials.add((ImageButton) linear.findViewById(R.id.socials_vk_but));
        socials.add((ImageButton) linear.findViewById(R.id.socials_facebook_but));

        for (int i = 0; i < socials.size(); i++) {
            // Overwrites the layout ids with the list index so that the switch can match them.
            // After this, findViewById with the original ids no longer finds these buttons.
            socials.get(i).setId(i);
            socials.get(i).setOnClickListener(buttonsClickListener);

            // The first three direct children of the inflated layout get the same ids and
            // listener, so tapping anywhere on a child picks that service. The layout must have at
            // least three children.
            linear.getChildAt(i).setOnClickListener(buttonsClickListener);
            linear.getChildAt(i).setId(i);
        }

        Button ok = (Button) linear.findViewById(R.id.socials_dialog_ok_but);
        ok.setOnClickListener(okClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView for the title removal to take
        // effect.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(linear);
    }

    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
            case TWITTER:
                intent = new Intent(activity, T4JTwitterLoginActivity.class);
                break;

            case TUMBLER:
                intent = new Intent(activity, TumblrActivity.class);
                break;

            case FACEBOOK:
                intent = new Intent(activity, FacebookLoginActivity.class);
                // Uses the same key as FacebookLoginActivity.ACTION and selects its PUBLISH flow.
                intent.putExtra("action", FacebookLoginActivity.PUBLISH);
                break;

            default:
                break;
            }
            if (intent != null) {
                intent.putExtra(POST_URL, postUrl);
                intent.putExtra(POST_TITLE, postTitle);
                activity.startActivity(intent);
            }
            // Dismisses even when the id matched no service.
            dismiss();
        }
    };

    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public void setPost(String title, String id) {
        postTitle = title;
        postUrl = getPostUrl(id);
    }

    private String getPostUrl(String id) {
        String postUrl = "zensanex://postid/" + id;
        try {
            // For example, id "42" gives "zensanex%3A%2F%2Fpostid%2F42".
            postUrl = URLEncoder.encode(postUrl, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the unencoded zensanex URL is returned unchanged.
            e.printStackTrace();
        }

        return postUrl;
    }
}
