/*
 * Chooses the topic fragment for a category from its content type: GENERAL gives
 * GeneralTopicFragment and PHOTO gives PhotoTopicFragment.
 */
package me.zensanex.activity.communityold.topic;

import me.zensanex.activity.communityold.topic.fragment.GeneralTopicFragment;
import me.zensanex.activity.communityold.topic.fragment.PhotoTopicFragment;
import me.zensanex.activity.communityold.topic.fragment.TopicFragment;
import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityCategory;

public class TopicFragmentFactory {
    private final static String TAG = TopicFragmentFactory.class.getSimpleName();

    /**
     * Returns null for a null category and for any type other than GENERAL or PHOTO, so callers
     * must check the result.
     */
    public static TopicFragment create(ZensanexCommunityCategory category) {
        if (category == null)
            return null;

        TopicFragment fragment = null;

        if (category.getType() == ContentType.GENERAL) {
            fragment = GeneralTopicFragment.newInstance(category);
        } else if (category.getType() == ContentType.PHOTO) {
            fragment = PhotoTopicFragment.newInstance(category);
        }

        return fragment;
    }
}
