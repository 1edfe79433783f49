/*
 * Drives an autocomplete popup for @mentions and #hashtags while the user types in an EditText.
 * The owner attaches getTextWatcher to the edit text and getKeyBoardlistener to a
 * SizeNotifierRelativeLayout, then calls showPopup to create the popup. The watcher tracks the
 * marker index (startPosition), the search mode flags and the query, and fetches suggestions on
 * each keystroke. The click listeners replace the partial word with the chosen suggestion. The
 * keyboard height and additionalHeight size the popup, the edit text gets bottom padding equal to
 * the popup height while it is shown, and every change recolours all mentions and hashtags.
 */
package me.zensanex.activity.popup;

import android.app.Activity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestHandle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zensanex.R;
import me.zensanex.activity.views.SizeNotifierRelativeLayout;
import me.zensanex.activity.views.suggestion.SuggestionsPopup;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.thread.ZensanexThreadStream;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class SuggestedPopupController {


    public static final String TAG = SuggestedPopupController.class.getSimpleName();
    /**
     * Only COMMUNITY_SUGGESTED_CODE is checked; it makes the watcher enable or disable the
     * R.id.postTopic view as the text fills or empties.
     */
    public static final int ADMIN_SUGGESTED_CODE = 1;
    public static final int COMMUNITY_SUGGESTED_CODE = 2;

    private View fragmentView;
    private Activity parentActivity;

    /**
     * Initial height in dp, converted in showPopup; onPopupShown replaces it with a computed pixel
     * height.
     */
    int popupHeight = 150;
    int availableHeight;

    /**
     * Index of the '@' or '#' that started the current search, or -1 when there is none; the query
     * is the text from startPosition + 1 up to the cursor.
     */
    private int startPosition = -1;
    private int additionalHeight;
    private int anchorViewResid;
    String query = "";
    /**
     * Both patterns allow zero characters after the marker, so a lone "@" or "#" is also coloured.
     */
    Pattern screenNamePattern = Pattern.compile("(@[\\p{L}\\p{Nd}_-]{0,}+)");
    Pattern hashTagsPattern = Pattern.compile("(#[\\p{L}\\p{Nd}_-]{0,}+)");
    private boolean isSearchingUsers = false;
    private boolean isSearchingHashtags = false;
    protected boolean keyboardVisible = false;
    private boolean isPopupShown = false;
    protected int keyboardHeight = 0;

    private EditText postContainer;
    SuggestionsPopup popup;
    RequestHandle requestHandle;
    private int suggestedCode;

    public SuggestedPopupController(Activity parentActivity, View fragmentView, EditText postContainer, int anchorViewResId, int suggestedCode) {
        this.parentActivity = parentActivity;
        this.fragmentView = fragmentView;
        this.postContainer = postContainer;
        this.anchorViewResid = anchorViewResId;
        this.suggestedCode = suggestedCode;
    }

    public void setAdditionalHeight(int height){
        this.additionalHeight = height;
    }

    /**
     * Each call creates a new popup and dismisses it straight away so it starts hidden. The
     * watcher only sets item click listeners while popup is non-null, and suggestion results are
     * dropped while it is null.
     */
    public void showPopup() {
        popup = new SuggestionsPopup(parentActivity);
        popup.setAnchorView(fragmentView.findViewById(anchorViewResid));
        popup.setHeight(ScreenUtils.getDP(parentActivity, popupHeight));
        popup.setAnimationStyle(R.style.SuggestionAnimationStyleUp);
        popup.setListener(listener);
        popup.dismiss();
        // The padding reset is posted, so it runs on a later UI-thread turn rather than inside the
        // dismiss callback.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                postContainer.post(new Runnable() {
                    public void run() {
                        if (postContainer != null && popup != null) {
                            postContainer.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clearing the animation style makes this dismiss happen without the exit animation. popup
     * becomes null, so showPopup must run again before suggestions can appear.
     */
    public void hidePopup(){
        if(popup != null && popup.isShowing()) {
            popup.setAnimationStyle(0);
            popup.dismiss();
            popup = null;
            isPopupShown = false;
        }
    }

    public SizeNotifierRelativeLayout.OnSoftKeyboardListener getKeyBoardlistener() {
        return this.keyBoardlistener;
    }
    private SizeNotifierRelativeLayout.OnSoftKeyboardListener keyBoardlistener = new SizeNotifierRelativeLayout.OnSoftKeyboardListener() {
        @Override
        public void onSizeChanged(int height) {
            keyboardHeight = height;
            if (popup != null) {
                popup.setAnchorView(fragmentView.findViewById(anchorViewResid));
                if (height == 0) {
                    if (popup != null) {
                        isPopupShown = false;
                        popup.dismiss();
                    }
                } else {
                    availableHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight() - height - additionalHeight;
                }
            }
        }
    };

    public TextWatcher getTextWatcher(){
        return this.postTextWatcher;
    }

    private TextWatcher postTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length() > 0){
                if(suggestedCode == COMMUNITY_SUGGESTED_CODE){
                    fragmentView.findViewById(R.id.postTopic).setEnabled(true);
                }
                // Reads the character just before the cursor, or index 0 when the cursor is at the
                // start; for "hi @" with the cursor at 4, this is '@'.
                char lastInputChar = s.charAt((postContainer.getSelectionEnd() > 0 ? postContainer.getSelectionEnd()-1:postContainer.getSelectionEnd()));
                Logger.e(TAG,"last char = "+lastInputChar);
                switch (lastInputChar) {
                    // A space or newline ends any search and clears the marker and query.
                    case ' ':
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();

                        }
                        startPosition = -1;
                        isSearchingUsers = false;
                        isSearchingHashtags = false;
                        isPopupShown = false;
                        query = "";
                        break;
                    case '@':
                        // '@' is ignored during a hashtag search. A second '@' keeps the first
                        // marker, and nothing is fetched until a character follows.
                        if(!isSearchingHashtags) {
                            isSearchingUsers = true;
                            if (startPosition == -1) {
                                startPosition = postContainer.getSelectionEnd() - 1;
                                query = "";
                            }
                            if (popup != null) {
                                popup.setOnItemClickListener(usernameClickListener);
                            }
                        }
                        break;
                    case '#':
                        if(!isSearchingUsers) {
                            isSearchingHashtags = true;
                            // When '#' is not the only character, hashtag mode is set without
                            // recording a marker here. Only a lone "#" records startPosition 0 and
                            // fetches with an empty query.
                            if (s.length() > 1) {
                                break;
                            } else if (startPosition == -1) {
                                startPosition = postContainer.getSelectionEnd() - 1;
                                query = "";
                                getSuggestions(query, SuggestionsPopup.SUGGEST_HASHTAGS);
                            }
                            if (popup != null) {
                                popup.setOnItemClickListener(hastagClickListener);
                            }
                        }
                        break;
                    case '\n':
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                        startPosition = -1;
                        isSearchingUsers = false;
                        isSearchingHashtags = false;
                        isPopupShown = false;
                        query = "";
                        break;
                    default:
                        // For "hi @jo" with startPosition 3 and the cursor at 6, the query becomes
                        // "jo". While the cursor sits right after the marker, the previous query
                        // is kept.
                        if (isSearchingUsers) {
                            //we are already searching but we need to get the query
                            if (startPosition + 1 < postContainer.getSelectionEnd()) {
                                query = s.toString().substring(startPosition + 1, postContainer.getSelectionEnd());
                            }
                            if (popup != null) {
                                popup.setOnItemClickListener(usernameClickListener);
                            }
                            getSuggestions(query,SuggestionsPopup.SUGGEST_USERNAMES);
                        } else if(isSearchingHashtags){
                            //we are already searching but we need to get the query
                            if (startPosition + 1 < postContainer.getSelectionEnd()) {
                                query = s.toString().substring(startPosition + 1, postContainer.getSelectionEnd());
                            }
                            if (popup != null) {
                                popup.setOnItemClickListener(hastagClickListener);
                            }
                            getSuggestions(query,SuggestionsPopup.SUGGEST_HASHTAGS);
                        }
                        break;
                }
            }else{
                // Emptied text resets all search state. In community mode, postTopic is disabled
                // unless attachView is visible.
                if(popup != null && popup.isShowing()) {
                    popup.dismiss();
                    isPopupShown = false;
                }
                query = "";
                isSearchingUsers = false;
                isSearchingHashtags = false;
                startPosition = -1;
                if(suggestedCode == COMMUNITY_SUGGESTED_CODE){
                    if(fragmentView.findViewById(R.id.attachView).getVisibility() == View.GONE){
                        fragmentView.findViewById(R.id.postTopic).setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // This runs on the text before the edit, so evalLastWord re-derives the mode and
            // marker from the word before the cursor, for example after backspacing into an
            // existing mention.
            if (s.length() > 1) {
                if (postContainer.getSelectionEnd() != 0) {
                    evalLastWord(s, postContainer.getSelectionEnd());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Colour spans are rebuilt on every change.
            setTextStyles(s);
        }
    };

    private SuggestionsPopup.OnPopupShownListener listener = new SuggestionsPopup.OnPopupShownListener() {
        @Override
        public void onPopupShown() {
            isPopupShown = true;
            // Fits the popup above the keyboard with a 15dp margin. The posted padding matches the
            // popup height, so the text is not left behind the popup.
            availableHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight() - keyboardHeight - additionalHeight- ScreenUtils.dp(15);
            popup.setHeight(availableHeight);
            postContainer.post(new Runnable() {

                @Override
                public void run() {
                    if (postContainer != null && popup != null) {
                        postContainer.setPadding(0, 0, 0, popup.getHeight());
                    }
                }
            });
        }
    };

    private AdapterView.OnItemClickListener usernameClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The name comes from the clicked row's R.id.username view, and an empty string is
            // used when that view is absent.
            TextView suggestedNameView = ((TextView) view.findViewById(R.id.username));
            String suggestedName = "";
            if (suggestedNameView != null) {
                suggestedName = suggestedNameView.getText().toString();
            }
            isPopupShown = false;
            popup.dismiss();
            // The handle is cleared before the cancel thread starts, so a later cancel() does not
            // cancel the same request again.
            if(requestHandle != null){
                final RequestHandle pendingHandle = requestHandle;
                requestHandle = null;
                new Thread(new Runnable() {
                    public void run() {
                        pendingHandle.cancel(true);
                    }
                }).start();
            }
            // The partial query after the marker is replaced by the chosen name, followed by a
            // space.
            if (startPosition +1 < postContainer.getSelectionEnd()) {
                // For "hi @jo" with startPosition 3, picking "john" deletes 4..6 and inserts "john
                // " at 4, giving "hi @john ". The marker stays, and the trailing space makes the
                // watcher's space branch reset the state.
                postContainer.getText().delete(startPosition +1, postContainer.getSelectionEnd());
            }
            isSearchingUsers = false;
            postContainer.getText().insert( startPosition +1, suggestedName + " ");
            startPosition = -1;
            query = "";
        }
    };

    private AdapterView.OnItemClickListener hastagClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The leading '#' is stripped because the marker is already in the text. Unlike the
            // username listener, no pending request is cancelled, and the popup is dismissed after
            // the insertion.
            TextView suggestedHashtagView = ((TextView) view.findViewById(R.id.suggestion));
            String suggestedHashtag = "";
            if (suggestedHashtagView != null) {
                suggestedHashtag = suggestedHashtagView.getText().toString();
                if (suggestedHashtag.startsWith("#"))
                    suggestedHashtag = suggestedHashtag.substring(1, suggestedHashtag.length());
            }
            if (startPosition +1 < postContainer.getSelectionEnd()) {
                postContainer.getText().delete(startPosition +1, postContainer.getSelectionEnd());
            }
            isSearchingHashtags = false;
            postContainer.getText().insert(startPosition +1, suggestedHashtag + " ");
            popup.dismiss();
            query = "";
            startPosition = -1;
            isPopupShown = false;
        }
    };

    public void evalLastWord(CharSequence s, int end) {
        int startLook = -1;
        isSearchingHashtags = false;
        isSearchingUsers = false;
        if (end > 0 && (s.charAt(end - 1) != ' ' && s.charAt(end - 1) != '\n')) {
            for (int i = end - 2; i >= 0; i--) {
                if (s.charAt(i) == ' ' || s.charAt(i) == '\n' || i == 0 || s.charAt(i) == '@' || s.charAt(i) == '#') {
                    startLook = i;
                    break;
                }
            }
            if (startLook != -1) {
                if (s.charAt(startLook) == ' ' || s.charAt(startLook) == '\n')
                    startLook++;
                if (startLook < s.length()) {
                    if (s.charAt(startLook) == '#') {
                        isSearchingHashtags = true;
                        startPosition = startLook;
                    } else if (s.charAt(startLook) == '@') {
                        isSearchingUsers = true;
                        startPosition = startLook;
                    }
                    if (!isSearchingHashtags && !isSearchingUsers && popup != null) {
                        popup.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Each call fetches up to 10 results and overwrites requestHandle, so only the latest request
     * can be cancelled. A response is applied only if the same search mode is still active, its
     * query is still the current one and a popup exists, so answers arriving after a space,
     * newline, cancel or newer keystroke are dropped.
     */
    private void getSuggestions(String query, int suggestionType){
        // A suggestionType other than the two constants starts no request. The callback compares
        // its own query parameter with the field, which later keystrokes may have changed.
        if (suggestionType == SuggestionsPopup.SUGGEST_USERNAMES) {
            requestHandle = ZensanexThreadManager.searchSuggestedUser(query, 10, new IThreadCallback() {

                @Override
                public void onFinish(Object obj, ZensanexResponseType message) {
                    if(message == ZensanexResponseType.SUCCESS) {
                        if (isSearchingUsers && popup != null && query.equals(SuggestedPopupController.this.query)) {
                            popup.setData(obj, suggestionType);
                        }
                    }
                }
            });
        }else if(suggestionType == SuggestionsPopup.SUGGEST_HASHTAGS){
            requestHandle = ZensanexThreadStream.getSuggestedHashtags(query, ApplicationLoader.getInstance().getHubId(), 10,new IThreadCallback() {

                @Override
                public void onFinish(Object obj, ZensanexResponseType message) {
                    if(message == ZensanexResponseType.SUCCESS) {
                        if (isSearchingHashtags && popup != null && query.equals(SuggestedPopupController.this.query)) {
                            popup.setData(obj, suggestionType);
                        }
                    }
                }
            });
        }
    }

    // Colors mentions and hashtags in the post text
    private void setTextStyles(Editable s) {
        // Every ForegroundColorSpan is removed, including ones not set here, before mentions and
        // then hashtags are recoloured.
        for (ForegroundColorSpan oldSpan : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            s.removeSpan(oldSpan);
        }
        Matcher matcher = screenNamePattern.matcher(s);

        while (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();

            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Colors.getColor());
            s.setSpan(foregroundSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        matcher = hashTagsPattern.matcher(s);
        while (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();

            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Colors.getColor());
            s.setSpan(foregroundSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Only the flags and the pending request are reset; the popup, startPosition and query are
     * left as they are.
     */
    public void cancel(){
        isSearchingUsers = false;
        isSearchingHashtags = false;
        isPopupShown = false;
        if(requestHandle != null){
            final RequestHandle pendingHandle = requestHandle;
            requestHandle = null;
            new Thread(new Runnable() {
                public void run() {
                    pendingHandle.cancel(true);
                }
            }).start();
        }
    }

}
