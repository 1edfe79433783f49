/*
 * Runs the server-side page that links a social network account inside a WebView and closes when
 * that page redirects to a success URL. newInstance builds the register URL from the user id and
 * stores it with the lowercased network type. initViews puts the API session cookie into the
 * WebView's cookie store and loads the URL with the network type as the sn parameter. The
 * WebViewClient watches each redirect, posts a notification for Facebook, and pops the fragment
 * when the flow ends.
 */
package me.zensanex.activity.admin;

import me.zensanex.core.OfflineHttpClient;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.admin.view.SocialSettingsView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.core.Colors;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.Utils;
import me.zensanex.core.util.AppUtil;

import org.apache.commons.lang3.text.WordUtils;

public class WebViewFragment extends BaseFragment {
    private static final String ARGS_URL = "args_url";
    private static final String ARGS_TYPE = "args_type";
    /**
     * Base register address built from the backend URL; the user id is added to it in newInstance.
     */
    private static final String URL_BASE = OfflineHttpClient.pointed(ZensanexProductionApi.CONNECTION.getBackendUrl()) + "social_network/register/";

    private String url;
    private WebView mWebView;
    private String type;

    /**
     * Arguments are set only for a non-empty user id; otherwise url and type stay null in
     * onCreate. The type is lowercased, so the title and the Facebook check both work on lowercase
     * text.
     */
    public static WebViewFragment newInstance(String user_id, SocialSettingsView.SocialViewType type) {
        WebViewFragment instance = new WebViewFragment();

        if (user_id != null && !user_id.isEmpty()) {
            Bundle args = new Bundle();
            args.putString(ARGS_URL, URL_BASE + user_id);
            args.putString(ARGS_TYPE, type.toString().toLowerCase());
            instance.setArguments(args);
        }

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(ARGS_URL);
            type = getArguments().getString(ARGS_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.web_view_layout, container, false);
        // initViews runs before initActionBar; both read the fields that onCreate restored.
        initViews();
        initActionBar(inflater);
        return fragmentView;
    }

    /**
     * Custom action bar with a back arrow and the network name as title.
     */
    private void initActionBar(final LayoutInflater inflater) {
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(null);

            final View actionBarView = inflater.inflate(R.layout.admin_share_settings_action_bar_layout, null);

            if (!AppUtil.hasJellyBean()) {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            ImageView back = (ImageView) actionBarView.findViewById(R.id.backButton);
            TextView title = (TextView) actionBarView.findViewById(R.id.title);
            // The lowercased type becomes the title, so "facebook" is shown as "Facebook".
            title.setText(WordUtils.capitalizeFully(type));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard before popping so it does not stay open after a form on
                    // the page was edited.
                    Utils.hideKeyboard(getActivity());
                    popFragment();
                }
            });

            actionBar.setCustomView(actionBarView);
        }
    }

    private void initViews() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Clears every stored WebView cookie first, so the only cookie left is the current API
        // session cookie set on the next line.
        cookieManager.removeAllCookie();
        cookieManager.setCookie(ZensanexProductionApi.getCookie().getDomain(), ZensanexProductionApi.getCookie().toString());

        mWebView = (WebView) fragmentView.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(redirectWebViewClient);
        // For a user id of 42 and type "facebook", the page loaded is the base URL followed by
        // 42?sn=facebook.
        mWebView.loadUrl(url + "?sn=" + type);
    }

    /**
     * Returning true stops the WebView from loading the URL; returning false lets it load the page
     * in place.
     */
    private WebViewClient redirectWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A redirect to a success page ends the linking flow
            if (url.contains("success")) {
                // Only the Facebook flow posts notification 12 before closing.
                if (type.equalsIgnoreCase("facebook")) {
                    NotificationCenter.defaultCenter.postNotification(12, null);
                }
                popFragment();
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses, not just on Back.
        hideKeyboard();
    }
}
