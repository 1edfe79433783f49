/*
 * Chooses the push notification text for a post. The public method builds every default message
 * for the current profile name and hub. It keeps the post's own notify message only if that
 * message differs from all of them. Otherwise it formats the template that matches the post's
 * type, post type and premium flag.
 */
package me.zensanex.activity.admin.messages;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.post.ZensanexPost;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.controller.ProfileController;

public class PushMessageBuilder {

    private static String getPushMessage(String infoType, String infoPostType, boolean isPremium) {
        String message;
        String personalizationName = ProfileController.sharedInstance().getProfile().getFullName();
        // Premium is tested first, so the nulls passed in for the premium default are never
        // compared. When isPremium is false, infoType must be non-null because equals is called on
        // it. Pairs that match no branch fall back to the TEXT template.
        if (isPremium) {
            message = String.format(PushMessages.PREMIUM.toString(), personalizationName);
        } else if (infoType.equals("media") && infoPostType.equals("video")) {
            message = String.format(PushMessages.VIDEO.toString(), personalizationName);
        } else if (infoType.equals("media") && infoPostType.equals("gallery")) {
            message = String.format(PushMessages.IMAGES.toString(), personalizationName);
        } else if (infoType.equals("poll") && infoPostType.equals("poll")) {
            message = String.format(PushMessages.POLL.toString(), personalizationName);
        } else if (infoType.equals("trivia") && infoPostType.equals("trivia")) {
            // Trivia is the only template filled with the hub name instead of the profile's full
            // name.
            message = String.format(PushMessages.TRIVIA.toString(), ApplicationLoader.getInstance().getHub().getName());
        } else {
            message = String.format(PushMessages.TEXT.toString(), personalizationName);
        }
        return message;
    }

    public static String getPushMessage(ZensanexPost post) {
        // The defaults are rebuilt with the current name on every call. A stored message equal to
        // one of them, such as "There is a new post from X" when X is the current name, is
        // therefore replaced by a freshly chosen default.
        List<String> defaultMessages = new ArrayList<>();
        defaultMessages.add(PushMessageBuilder.getPushMessage(null, null, true));
        defaultMessages.add(PushMessageBuilder.getPushMessage("media", "video", false));
        defaultMessages.add(PushMessageBuilder.getPushMessage("media", "gallery", false));
        defaultMessages.add(PushMessageBuilder.getPushMessage("media", "gallery", false));
        defaultMessages.add(PushMessageBuilder.getPushMessage("poll", "poll", false));
        defaultMessages.add(PushMessageBuilder.getPushMessage("trivia", "trivia", false));
        defaultMessages.add(PushMessageBuilder.getPushMessage("text", "text", false));
        // A custom message is kept only if it is not one of the generated defaults
        if (!defaultMessages.contains(post.getNotifyMessage()) && post.getNotifyMessage() != null) {
            return post.getNotifyMessage();
        } else {
            return PushMessageBuilder.getPushMessage(post.getType(), post.getPostType(), post.isPremium());
        }
    }
}
