/*
 * Builds the screen that shows a community topic's messages, picking the fragment class from the
 * topic's content type. Each branch ends with the class's newInstance, so the topic travels in the
 * fragment arguments.
 */
package me.zensanex.activity.communityold.message;

import me.zensanex.activity.communityold.message.fragment.MessageFragment;
import me.zensanex.activity.communityold.message.fragment.PhotoMessageFragment;
import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityTopic;

public class MessageFragmentFactory {

    @SuppressWarnings("unused")
    private static final String TAG = MessageFragmentFactory.class.getSimpleName();

    /**
     * Returns null when the topic is null or its type is neither GENERAL nor PHOTO, so callers
     * must check the result before showing it.
     */
    public static MessageFragment create(ZensanexCommunityTopic topic) {
        MessageFragment messageFragment;

        if (topic == null) {
            messageFragment = null;
        } else {
            if (topic.getType() == ContentType.GENERAL) {
                messageFragment = new MessageFragment();
                messageFragment = MessageFragment.newInstance(topic);
            } else if (topic.getType() == ContentType.PHOTO) {
                messageFragment = new PhotoMessageFragment();
                messageFragment = PhotoMessageFragment.newInstance(topic);
            } else {
                messageFragment = null;
            }
        }

        return messageFragment;
    }

}
