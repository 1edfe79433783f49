package me.zensanex.activity.feed.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URISyntaxException;

import me.zensanex.R;
import me.zensanex.api.post.ZensanexPostMusic;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Colors;
import me.zensanex.core.Utils;
import me.zensanex.core.controller.ProfileController;

/**
 * see layout/feed_post_music_layout.xml
 *
 */
public class FeedPostMusicView extends FeedPostTextView {
    private WebView      webView;
    private String      url;
    /**
     * Music type from the bound post; it picks the player and the default embed height.
     */
    private String      type;
    private FeedMusicPlayer musicPlayer;
    private ProgressBar progressBar;
    private FeedNoConnectionPlaceholderView noConnectionPlaceholderView;

    public FeedPostMusicView(Context context) {
        super(context);
        this.webView = (WebView) this.findViewById(R.id.feedPostWebView);
        this.musicPlayer = (FeedMusicPlayer) this.findViewById(R.id.feedPostMusicView);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.noConnectionPlaceholderView = (FeedNoConnectionPlaceholderView) this.findViewById(R.id.no_connection_placeholder);
        this.progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());
        this.webView.setFocusable(false);
        this.webView.setFocusableInTouchMode(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner shows only for real pages of bought posts, and it reads the bound
                // post, so a page must not start before bindData has run.
                if (!url.equalsIgnoreCase("about:blank") && FeedPostMusicView.this.post.getInfo().isBought()) {
                    FeedPostMusicView.this.progressBar.setVisibility(View.VISIBLE);
                    FeedPostMusicView.this.webView.setVisibility(View.INVISIBLE);
                }

            }

            public void onPageFinished(WebView view, String url) {
                // The spinner is dropped when any real page finishes, including one reached
                // after a redirect. Finishing about:blank leaves the views as they are.
                if (url != null && !url.equalsIgnoreCase("about:blank")) {
                    FeedPostMusicView.this.progressBar.setVisibility(View.INVISIBLE);
                    FeedPostMusicView.this.webView.setVisibility(View.VISIBLE);
                }

            }

            // On a load error both the spinner and the web view are hidden, leaving the area
            // blank.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                FeedPostMusicView.this.progressBar.setVisibility(View.INVISIBLE);
                FeedPostMusicView.this.webView.setVisibility(View.INVISIBLE);
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These links never load in the web view; true is returned even if parsing failed,
                // so a malformed link is just dropped.
                if(url != null && ( url.startsWith("intent://") || url.startsWith("market://"))){
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector, with the browsable category, lets the
                        // intent resolve only through its action, data and browsable activities.
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    if(intent != null){
                        if(intent.resolveActivity(view.getContext().getPackageManager()) != null){
                            view.getContext().startActivity(intent);
                        }else{
                            try {
                                view.getContext().startActivity(new Intent(android.content.Intent.ACTION_VIEW, intent.getData()));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return true;
                }
                // Any other URL keeps loading inside the web view.
                return false;
            }
        });
    }

    public void bindData(final ZensanexStreamPost post) {
        super.bindData(post);

        ZensanexPostMusic music = post.getMusic();
        // The music data is used without a null check, so a post bound here must carry music.
        this.type = music.getType();
        this.url = music.getUrl();
        if ("soundcloud".equals(this.type) || "spotify".equals(this.type)) {
            if (Utils.isConnected(getContext())) {
                this.webView.setVisibility(VISIBLE);
                this.musicPlayer.setVisibility(GONE);
                this.noConnectionPlaceholderView.setVisibility(GONE);
                // The server height is in dp and is converted to pixels; without one the per-type
                // default applies.
                if(music.getHeight() > 0){
                    this.webView.getLayoutParams().height = Utils.convertDpToPixel(music.getHeight());
                }else {
                    this.webView.getLayoutParams().height = getHeightWebView(this.type);
                }
                this.webView.loadUrl(this.url);
            } else {
                this.musicPlayer.setVisibility(GONE);
                this.webView.setVisibility(GONE);
                this.progressBar.setVisibility(GONE);
                this.noConnectionPlaceholderView.setVisibility(VISIBLE);
                // The tap rebinds only if the device is now connected; otherwise it does nothing.
                this.noConnectionPlaceholderView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Utils.isConnected(getContext())){
                            FeedPostMusicView.this.bindData(post);
                        }
                    }
                });
            }

        } else {
            this.webView.setVisibility(GONE);
            // Loading about:blank clears any previous embed when the view is reused; the client
            // ignores that page, so the spinner is not touched.
            this.webView.loadUrl("about:blank");
            if(this.noConnectionPlaceholderView != null){
                this.noConnectionPlaceholderView.setVisibility(View.INVISIBLE);
            }
            this.progressBar.setVisibility(View.INVISIBLE);
            this.musicPlayer.setVisibility(View.VISIBLE);
            this.musicPlayer.bindData(music);
        }

        // A true result means the post is locked, so the players and text are made unclickable
        // until unlocked.
        if(this.bindOverlayIfNeed(post, new UnlockSeekBar.OnSwipeEndedListener(){
            @Override
            public void onSwipeEnded() {
                if (FeedPostMusicView.this.onTryUnlockPostListener != null) {
                    // The post's coin cost may be stored signed; e.g. -50 becomes 50 and is
                    // compared with the profile balance.
                    int coins = Math.abs(post.getInfo().getCoins());

                    //reset seekBar if user has insufficient funds
                    if (ProfileController.sharedInstance().getProfile().getCoins() < coins &&
                            FeedPostMusicView.this.unlockSeekBar != null) {
                        // On too low a balance the seek bar snaps back, yet tryToUnlock is still
                        // asked.
                        FeedPostMusicView.this.unlockSeekBar.setProgress(0);
                    }

                    if(FeedPostMusicView.this.onTryUnlockPostListener.tryToUnlock(post)){
                        FeedPostMusicView.this.hideUnlockSeekBarWithAnimation();
                        FeedPostMusicView.this.webView.setClickable(true);
                        // Reloading after unlock restarts the embed, now with the spinner, since
                        // the post counts as bought.
                        FeedPostMusicView.this.webView.reload();
                        FeedPostMusicView.this.musicPlayer.setClickable(true);
                        FeedPostMusicView.this.textView.setClickable(true);
                    }

                }
            }
        })){
            this.webView.setClickable(false);
            this.musicPlayer.setClickable(false);
            this.textView.setClickable(false);
            // The overlay uses the same height rule as the web view, so it covers the embed
            // exactly.
            if(music.getHeight() > 0){
                this.premiumOverlayView.getLayoutParams().height = Utils.convertDpToPixel(music.getHeight());
            }else {
                this.premiumOverlayView.getLayoutParams().height = getHeightWebView(this.type);
            }
        }else {
            if(this.unlockSeekBar != null){
                this.unlockSeekBar.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        this.stop();
    }

    @Override
    public void stop() {
        super.stop();
        if (this.webView != null) {
            // Reloading the page discards the embedded player's state, which ends any playback in
            // it.
            this.webView.reload();
        }
        if(this.musicPlayer != null){
            this.musicPlayer.stopPlayer();
        }
    }

    @Override
    public void showBlink() {
        super.showBlink();
        if(this.musicPlayer != null){
            this.musicPlayer.showBlink();
        }
    }

    public int layoutId() {
        return R.layout.feed_post_music_layout;
    }
    public View getUnderlayView(){
        // Returns whichever player is active: the native player if visible, otherwise the web
        // view.
        return this.musicPlayer.getVisibility() == VISIBLE ? this.musicPlayer : this.webView;
    }

    private int getHeightWebView(String type) {
        // Default heights are 100 dp for soundcloud, 80 dp for spotify and 200 dp for any other
        // type.
        return "soundcloud".equals(type) ? Utils.convertDpToPixel(100.0F) : ("spotify".equals(type) ? Utils.convertDpToPixel(80.0F) : Utils.convertDpToPixel(200.0F));
    }
}
