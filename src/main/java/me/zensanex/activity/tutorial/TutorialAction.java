/*
 * Tutorial steps with fixed integer codes, 0 to 19 in declaration order, which getAction returns
 * for storing in fragment arguments and comparing in the tutorial dialogs.
 */
package me.zensanex.activity.tutorial;

public enum TutorialAction {
    HubSwitcher(0), NewTopic(1), PopupCoinComment(2), PopupCoinCommunityPost(3), PopupCoinFriend(4),
    PopupCoinReaction(5), PopupCoinShare(6), PopupNotEnoughCoins2(7), PopupNotEnoughCoins(8), Reply(9),
    SlideTopic(10), Status(11), CommunityWelcome(12), CommunitySearch(13), CommunityRepost(14), CommunityStarted(15),
    CommunityHashtags(16), AdminNew(17), AdminOptions(18), AdminPrewiew(19);

    private int code;

    TutorialAction(int s) {
        code = s;
    }

    public int getAction() {
        return code;
    }
}
