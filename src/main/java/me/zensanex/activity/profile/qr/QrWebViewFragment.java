/*
 * Shows the URL from its arguments in a JavaScript-enabled WebView under a custom action bar with
 * a title and back button. WebC drives the flow: each page start shows the spinner, and a URL
 * containing "completed" also opens a success dialog whose button hides the page, calls the
 * listener and closes the screen. Page finish or error shows the page again. The arguments are
 * read in onCreate, before onCreateView loads the URL, and completion reaches QrCodeFragment only
 * if setListener was called first.
 */
package me.zensanex.activity.profile.qr;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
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
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.Utils;
import me.zensanex.core.util.AppUtil;
import me.zensanex.core.utils.Logger;

public class QrWebViewFragment extends BaseFragment {
    private static final String TAG = QrWebViewFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private WebView webView;
    private TextView titleView;

    private String url;
    private String title;

    private QrActivationListener listener;

    /**
     * Stores title and url as arguments under the keys onCreate reads back, so they are kept if
     * the system recreates the fragment.
     */
    public static QrWebViewFragment newInstance(String title, String url) {
        QrWebViewFragment webFragment = new QrWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);

        webFragment.setArguments(bundle);

        return webFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
        }

        // Built in onCreate, which runs with the fragment attached, as prepareActionbar needs
        // getActivity().
        prepareActionbar(LayoutInflater.from(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View webView_layout = inflater.inflate(R.layout.web_view_layout, container, false);

        progressBar = (ProgressBar) webView_layout.findViewById(R.id.progressBar);
        // Tints the spinner with the app's colour filter.
        progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

        webView = (WebView) webView_layout.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebC());

        webView.loadUrl(url);

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back steps through the WebView's own history first; on the first page false is
                // returned so back is handled as usual.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        return webView_layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideTabHost();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showTabHost();
        }
    }

    private void prepareActionbar(LayoutInflater inflater) {
        // Asks the activity to rebuild its options menu before the custom view takes over the bar.
        getActivity().invalidateOptionsMenu();

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View customActionBar = inflater.inflate(R.layout.web_view_actionbar_layout, null);
            if (!AppUtil.hasJellyBean()) {
                // The bar background is a diagonal gradient from the app colour to its end
                // gradient colour.
                customActionBar.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            } else {
                customActionBar.setBackgroundDrawable(Colors.getDiagonalGradient(Colors.RGB_to_ARGB(Colors.getColor(), 229), Colors.RGB_to_ARGB(Colors.getEndGradientColor(), 229), 0));
            }

            titleView = (TextView) customActionBar.findViewById(R.id.webTitle);
            // A null title leaves this empty until onPageFinished fills in the page's own title.
            titleView.setText(title);
            titleView.setTypeface(Fonts.helveticaNeueLight);

            ImageButton webBack = (ImageButton) customActionBar.findViewById(R.id.webBack);
            webBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the keyboard first so it is not left open once this screen closes.
                    Utils.hideKeyboard(getActivity());
                    popFragment();
                }
            });

            actionBar.setCustomView(customActionBar);
        }
    }

    /**
     * The page and spinner never show together: true gives an invisible page and a visible
     * spinner, false the reverse, and INVISIBLE keeps both in the layout.
     */
    private void setProgressVisibility(boolean progressVisibility) {
        webView.setVisibility((progressVisibility) ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility((progressVisibility) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called by QrCodeFragment before pushing; the listener is not part of the arguments, and a
     * null listener is skipped on completion.
     */
    public void setListener(QrActivationListener qrActivationListener) {
        this.listener = qrActivationListener;
    }

    public class WebC extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressVisibility(true);
            Logger.i(TAG, "onPageStarted URL: " + url);
            // Checked by plain substring on every page start, redirects included: a path ending in
            // /activation/completed matches, and each match opens a new dialog.
            if (url.contains("completed")) {
                PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, getString(R.string.qr_title_success_dialog), getString(R.string.qr_success_dialog), getActivity(), new PopupAlertDialog.PopupAlertDialogListener() {
                    @Override
                    public void onListen(int button) {
                        // On the dialog button, the page is hidden, the listener reacts first, and
                        // only then is this fragment popped.
                        if (webView != null)
                            webView.setVisibility(View.GONE);

                        if (listener != null)
                            listener.onComplete();


                        popFragment();
                    }
                }, getString(R.string.qr_button_success_dialog));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressVisibility(false);

            // Without a title argument the loaded page's own title is shown, refreshed after every
            // finished page.
            if (title == null) {
                titleView.setText(webView.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the spinner so it does not stay up after a failed load.
            setProgressVisibility(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Making sure the whole redirect sequence happens in app.
            return false;
        }
    }
}
