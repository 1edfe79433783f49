/*
 * Orders topics with pinned ones first. Among unpinned topics that both have dates, it sorts by
 * ascending last message date. An unpinned topic with a date sorts before one without, and any two
 * pinned topics compare equal.
 */
package me.zensanex.activity.communityold.datasource.topic;

import java.util.Comparator;

import me.zensanex.api.community.ZensanexCommunityTopic;

public class TopicComparator implements Comparator<ZensanexCommunityTopic> {

    @Override
    public int compare(ZensanexCommunityTopic lhs, ZensanexCommunityTopic rhs) {
        int res = 0;
        if (lhs.isPinned() || rhs.isPinned()) {
            // Reached only when at least one side is pinned. If exactly one is pinned, it goes
            // first (rhs pinned gives 1); if both are pinned, the result stays 0.
            if (lhs.isPinned() ^ rhs.isPinned()) {
                if (rhs.isPinned()) {
                    res = 1;
                } else {
                    res = -1;
                }
            }
        } else if (lhs != null && lhs.getLastMessageDate() != null && rhs != null && rhs.getLastMessageDate() != null) {
            res = lhs.getLastMessageDate().compareTo(rhs.getLastMessageDate());
        } else if (lhs.getLastMessageDate() != null) {
            res = -1;
        } else if (rhs.getLastMessageDate() != null) {
            res = 1;
        }
        return res;
    }
}
