/*
 * Shows one web page inside a fragment, with a custom action bar holding a title and a back
 * button. newInstance packs the title and URL into arguments, onCreate reads them and builds the
 * action bar, and onCreateView creates the WebView and loads the URL. The inner WebC client swaps
 * between the spinner and the page as loading starts, finishes or fails. When no title was passed,
 * it fills in the page's own title.
 */
package me.zensanex.activity.web;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.login.LoginActivity;
import me.zensanex.activity.navigation.NavigationFragmentActivity;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.util.AppUtil;

public class WebFragment extends BaseFragment {

    private static final String TAG = WebFragment.class.getSimpleName();

    private WebView webView;
    private String url;
    private String title;

    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * The keys "title" and "url" must match the ones read back in onCreate. Passing them as
     * fragment arguments lets the values survive fragment re-creation.
     */
    public static WebFragment newInstance(String buttonTitle, String url) {
        WebFragment webFragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("title", buttonTitle);
        args.putString("url", url);
        webFragment.setArguments(args);
        return webFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, and onPageFinished then falls back to the
        // loaded page's title.
        if (args != null) {
            url = args.getString("url");
            title = args.getString("title");
        }
        // Runs before onCreateView, so titleView is already set when the WebC callbacks later
        // write the title.
        prepareActionbar(LayoutInflater.from(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_layout, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Tints the loading spinner with the app's shared color filter.
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        webView = (WebView) view.findViewById(R.id.webView);
        // JavaScript is enabled so scripted pages work. WebC is attached before loadUrl so the
        // first page's start and finish events reach it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebC());
        webView.loadUrl(url);

        return view;
    }

    private void prepareActionbar(LayoutInflater inflater) {
        // Asks the activity to rebuild its options menu for this screen before the bar is
        // replaced.
        getActivity().invalidateOptionsMenu();
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            // Hides the home icon and turns on a custom view, which the inflated layout fills once
            // setCustomView runs at the end.
            actionBar.setDisplayShowCustomEnabled(true);
            View actionBarView = inflater.inflate(R.layout.web_view_actionbar_layout, null);
            // Login screens get a flat green bar. Elsewhere the bar gets a diagonal gradient
            // between the theme color and its end color, each passed through RGB_to_ARGB with the
            // same value 229.
            if (getActivity() instanceof LoginActivity) {
                actionBarView.setBackgroundColor(getResources().getColor(R.color.splash_green_color));
            } else {
                // noinspection deprecation
                if(!AppUtil.hasJellyBean()){
                    actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(),
                                    229),
                            Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                } else {
                    actionBarView.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(),
                                    229),
                            Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
                }
            }
            titleView = (TextView) actionBarView.findViewById(R.id.webTitle);
            titleView.setText(title);
            titleView.setTypeface(Fonts.helveticaNeueLight);
            ImageButton backButton = (ImageButton) actionBarView.findViewById(R.id.webBack);
            // Back hides the soft keyboard first, then removes this screen from the fragment
            // stack.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(getActivity());
                    if (getActivity() instanceof LoginActivity) {
                        ((NavigationFragmentActivity) getActivity()).popFragment();
                    } else {
                        popFragment();
                    }
                }
            });
            actionBar.setCustomView(actionBarView);
        }
    }

    /**
     * Passing true shows the spinner and hides the page, and false does the reverse. INVISIBLE
     * rather than GONE keeps both views' layout space while they swap.
     */
    private void setProgressVisibility(boolean show) {
        webView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public class WebC extends WebViewClient {

        /**
         * Returning false lets this WebView load tapped links itself instead of handing them to
         * another app, so navigation stays inside the fragment.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            setProgressVisibility(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressVisibility(false);
            // The bar shows the loaded page's title only when no title argument was given.
            if (title == null) {
                titleView.setText(webView.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the spinner on a load error so the loading indicator does not stay up.
            setProgressVisibility(false);
        }

    }

}
