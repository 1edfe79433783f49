/*
 * Picks the CreateTopicFragment subclass matching a category's content type and returns null for a
 * null category or any other type.
 */
package me.zensanex.activity.communityold.topic.create;

import me.zensanex.api.community.ContentType;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityTopic;

public class CreateTopicFragmentFactory {

    /**
     * GENERAL categories get the general form and PHOTO categories the photo form; editTopic is
     * passed through unchanged.
     */
    public static CreateTopicFragment create(ZensanexCommunityCategory category, ZensanexCommunityTopic editTopic) {
        CreateTopicFragment fragment = null;

        if (category != null) {
            if (category.getType() == ContentType.GENERAL) {
                fragment = CreateGeneralTopicFragment.newInstance(category, editTopic);
            } else if (category.getType() == ContentType.PHOTO) {
                fragment = CreatePhotoTopicFragment.newInstance(category, editTopic);
            }
        }

        return fragment;
    }
}
