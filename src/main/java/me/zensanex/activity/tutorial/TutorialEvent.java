/*
 * Builds the display settings for one tutorial popup from an action index. create looks up the
 * TutorialAction at that ordinal, fills the public fields of a new TutorialEvent, and returns it.
 * The values come from strings in the given Context, drawable ids, placement constants and
 * ScreenUtils.getDP sizes. getDescriptionWithImage later turns description into a SpannableString,
 * drawing the descriptionIconId drawable at the first "@" in the text. Fields a case does not set
 * keep Java defaults (0 or null) or their NONE initialisers.
 */
package me.zensanex.activity.tutorial;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import me.zensanex.R;
import me.zensanex.core.ScreenUtils;

public class TutorialEvent {

    /**
     * Shared marker for "not set". It is used for triangleLocation when no pointer is drawn and as
     * the start value of both icon ids, which getDescriptionWithImage tests with >= 0.
     */
    public static final int NONE = -1;

    /**
     * Values for dialogLocation. A case that left dialogLocation unset would get 0, which is
     * CENTER_DIALOG.
     */
    public static final int CENTER_DIALOG = 0;
    public static final int TOP_DIALOG = 1;

    /**
     * Values for triangleLocation, reusing 0 and 1 from the dialog constants, so each field must
     * be read only with its own set. An unset triangleLocation is 0, meaning TOP_TRIANGLE, so a
     * popup without a pointer must set NONE explicitly, as the centred popups do.
     */
    public static final int TOP_TRIANGLE = 0;
    public static final int TOP_LEFT_TRIANGLE = 1;
    public static final int TOP_RIGHT_TRIANGLE = 2;
    public static final int BOTTOM_TRIANGLE = 3;

    public int dialogLocation;
    public int triangleLocation;
    /**
     * Filled from ScreenUtils.getDP only in the cases that set them; otherwise 0.
     */
    public int dialogMarginTop;
    public int triangleMarginTop;
    /**
     * The bar button fields are filled only for NewTopic (right side) and HubSwitcher (left side);
     * everywhere else they stay 0.
     */
    public int leftBarButtonDrawableId;
    public int leftBarButtonPadding;
    public int rightBarButtonDrawableId;
    public int rightBarButtonPadding;
    /**
     * Set only for CommunitySearch, CommunityHashtags, AdminNew, AdminOptions and AdminPrewiew,
     * from TutorialAction.getAction(); every other event carries 0.
     */
    public int tutorialActionCode;
    public String title;
    public String description;
    /**
     * Starts at NONE rather than 0 so that getDescriptionWithImage can tell an absent inline icon
     * from a set one.
     */
    public int descriptionIconId = NONE;
    public int iconId = NONE;
    /**
     * Literal amount such as "+100" used by the coin popups; it does not come from string
     * resources.
     */
    public String textIcon;
    public String buttonText;

    /**
     * action is an ordinal into TutorialAction.values(), so it must lie between 0 and the constant
     * count minus one, or the array access throws ArrayIndexOutOfBoundsException. Context must be
     * non-null for every case, since each one reads strings from it.
     */
    public static TutorialEvent create(int action, Context context) {
        TutorialAction tutorialAction = TutorialAction.values()[action];
        TutorialEvent event = new TutorialEvent();

        // Each case writes only the fields its popup uses. The default branch leaves description
        // null, so its event cannot be passed to getDescriptionWithImage.
        switch (tutorialAction) {
            // Popup coin notifications
            case PopupCoinComment:
                // The five coin popups share layout, coin icon and button text; they differ only
                // in title, description and the textIcon amount (+100, +50, +150, +100, +150).
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_coin_comment_title);
                event.iconId = R.drawable.tutorial_coin;
                event.textIcon = "+100";
                event.description = context.getString(R.string.tutorial_popup_coin_comment_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_gotit);
                break;
            case PopupCoinFriend:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_coin_friend_title);
                event.iconId = R.drawable.tutorial_coin;
                event.textIcon = "+50";
                event.description = context.getString(R.string.tutorial_popup_coin_friend_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_gotit);
                break;
            case PopupCoinShare:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_coin_share_title);
                event.iconId = R.drawable.tutorial_coin;
                event.textIcon = "+150";
                event.description = context.getString(R.string.tutorial_popup_coin_share_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_gotit);
                break;
            case PopupCoinReaction:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_coin_reaction_title);
                event.iconId = R.drawable.tutorial_coin;
                event.textIcon = "+100";
                event.description = context.getString(R.string.tutorial_popup_coin_reaction_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_gotit);
                break;
            case PopupCoinCommunityPost:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_coin_community_post_title);
                event.iconId = R.drawable.tutorial_coin;
                event.textIcon = "+150";
                event.description = context.getString(R.string.tutorial_popup_coin_community_post_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_gotit);
                break;

            // Popup not enough coins notification
            case PopupNotEnoughCoins:
                // Neither not-enough-coins popup sets textIcon, so it stays null. The second one
                // swaps in the status icon and a get-started button.
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_not_enough_coins_title);
                event.iconId = R.drawable.tutorial_coin;
                event.description = context.getString(R.string.tutorial_popup_not_enough_coins_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_ok);
                break;
            case PopupNotEnoughCoins2:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_not_enough_coins2_title);
                event.iconId = R.drawable.tutorial_status;
                event.description = context.getString(R.string.tutorial_popup_not_enough_coins2_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_get_started);
                break;

            // SlideTopic and Reply show the hand icon beside their pointer; Status sets no icon,
            // so its iconId stays NONE.
            case SlideTopic:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = TOP_TRIANGLE;
                event.iconId = R.drawable.tutorial_hand;
                event.description = context.getString(R.string.tutorial_popup_slide_topic_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_ok);
                break;
            case Status:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = BOTTOM_TRIANGLE;
                event.description = context.getString(R.string.tutorial_popup_status_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_ok);
                break;
            case Reply:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = BOTTOM_TRIANGLE;
                event.iconId = R.drawable.tutorial_hand;
                event.description = context.getString(R.string.tutorial_popup_reply_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_ok);
                break;
            // NewTopic, HubSwitcher and CommunityRepost set descriptionIconId, so their
            // description strings must contain the "@" placeholder that getDescriptionWithImage
            // replaces.
            case NewTopic:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_RIGHT_TRIANGLE;
                event.description = context.getString(R.string.tutorial_new_topic_description);
                event.descriptionIconId = R.drawable.tutorial_inside_text_topic;
                event.buttonText = context.getString(R.string.tutorial_popup_button_ok);

                event.rightBarButtonDrawableId = R.drawable.community_create_topic_button_bg;
                event.rightBarButtonPadding = ScreenUtils.getDP(context, 2);
                break;
            case HubSwitcher:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_LEFT_TRIANGLE;
                event.description = context.getString(R.string.tutorial_hub_switcher_description);
                event.descriptionIconId = R.drawable.tutorial_inside_text_crown;
                event.buttonText = context.getString(R.string.tutorial_popup_button_ok);

                // Mirrors NewTopic on the left side, with getDP values of 10 for padding and 15
                // for the dialog top margin.
                event.leftBarButtonDrawableId = R.drawable.ic_explore_hub_button;
                event.leftBarButtonPadding = ScreenUtils.getDP(context, 10);
                event.dialogMarginTop = ScreenUtils.getDP(context, 15);
                break;

            case CommunityWelcome:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = context.getString(R.string.tutorial_popup_welcome_to_community_title);
                event.description = context.getString(R.string.tutorial_popup_welcome_to_community_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_next);
                event.dialogMarginTop = ScreenUtils.getDP(context, 9);
                event.triangleMarginTop = 0;
                break;
            // CommunitySearch and CommunityHashtags share margins, getDP 18 for the triangle and
            // 33 for the dialog, and differ in pointer side and text. The explicit null titles
            // only repeat the default.
            case CommunitySearch:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_TRIANGLE;
                event.title = null;
                event.description = context.getString(R.string.tutorial_popup_community_search_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_next);
                event.tutorialActionCode = tutorialAction.getAction();
                event.triangleMarginTop = ScreenUtils.getDP(context, 18);
                event.dialogMarginTop = ScreenUtils.getDP(context, 33);
                break;
            case CommunityHashtags:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_RIGHT_TRIANGLE;
                event.title = null;
                event.description = context.getString(R.string.tutorial_popup_community_hashtag_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_next);
                event.tutorialActionCode = tutorialAction.getAction();
                event.triangleMarginTop = ScreenUtils.getDP(context, 18);
                event.dialogMarginTop = ScreenUtils.getDP(context, 33);
                break;
            case CommunityRepost:
                event.dialogLocation = CENTER_DIALOG;
                event.triangleLocation = NONE;
                event.title = null;
                event.descriptionIconId = R.drawable.ic_social_repost;
                event.description = context.getString(R.string.tutorial_popup_community_repost_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_next);
                event.triangleMarginTop = 0;
                event.dialogMarginTop = 0;
                break;
            case CommunityStarted:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_RIGHT_TRIANGLE;
                event.title = null;
                event.description = context.getString(R.string.tutorial_popup_community_started_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_get_started);
                event.dialogMarginTop = ScreenUtils.getDP(context, 15);
                break;
            // AdminNew and AdminOptions share margins of getDP 3 for the triangle and 18 for the
            // dialog; only AdminNew has a title.
            case AdminNew:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_TRIANGLE;
                event.title = context.getString(R.string.tutorial_popup_admin_new_title);
                event.description = context.getString(R.string.tutorial_popup_admin_new_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_next);
                event.tutorialActionCode = tutorialAction.getAction();
                event.triangleMarginTop = ScreenUtils.getDP(context, 3);
                event.dialogMarginTop = ScreenUtils.getDP(context, 18);
                break;
            case AdminOptions:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_TRIANGLE;
                event.title = null;
                event.description = context.getString(R.string.tutorial_popup_admin_options_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_next);
                event.tutorialActionCode = tutorialAction.getAction();
                event.triangleMarginTop = ScreenUtils.getDP(context, 3);
                event.dialogMarginTop = ScreenUtils.getDP(context, 18);
                break;
            case AdminPrewiew:
                event.dialogLocation = TOP_DIALOG;
                event.triangleLocation = TOP_RIGHT_TRIANGLE;
                event.title = null;
                event.description = context.getString(R.string.tutorial_popup_admin_preview_description);
                event.buttonText = context.getString(R.string.tutorial_popup_button_finish);
                event.tutorialActionCode = tutorialAction.getAction();
                event.dialogMarginTop = ScreenUtils.getDP(context, 15);
                break;
            default:
                break;
        }

        return event;
    }

    /**
     * Replaces every "@" with a space, which keeps the length, so pos (the first "@") still marks
     * the placeholder in text. When descriptionIconId is set, an ImageSpan over [pos, pos + 1)
     * draws the drawable there. Example: "Tap @ to add" gives pos 4 and "Tap   to add", with the
     * icon at index 4. description must be non-null.
     */
    public SpannableString getDescriptionWithImage(Context context){
        int pos = description.indexOf("@");
        String text = description.replace("@", " ");
        SpannableString spannableString = new SpannableString(text);
        if(descriptionIconId>=0){
            ImageSpan imageSpan = new ImageSpan(context, descriptionIconId);
            spannableString.setSpan(imageSpan, pos, pos + 1, 0);
        }
        return spannableString;
    }
}
