/*
 * Lists reasons a balance can change. Each constant carries a readable label that toString returns
 * in place of the constant name.
 */
package me.zensanex.core.mixpanel;

public enum MixPanelBalanceChangesAction {

    PostLiked("Post liked"),

    ProfileFilled("Profile filled"),

    FriendInvited("Friend Invited"),

    FriendDeleted("Friend Deleted"),

    PostedToForum("Posted to Forum"),

    PostedComment("Posted Comment"),

    PostedImageToForum("Posted Image to Forum"),

    PostedImageComment("Posted Image Comment"),

    TimeSpended("time spended"),

    ViewedTextPost("Viewed text post"),

    ViewedImagepost("Viewed image post"),

    ViewedVideoPost("Viewed video post"),

    ViewedMusicPost("Viewed music post"),

    AnsweredTrivia("Answered trivia"),

    AnsweredPoll("Answered poll"),

    ViewedTriviaPost("Viewed Trivia post"),

    ViwedPredictionPost("Viewed Prediction post"),

    ViewedPollPost("Viewed Poll post"),

    JoinedActivity("Joined Activity"),

    SharedPost("Shared Post"),

    BoughtTextPost("Bought text post"),

    BoughtImagePost("Bought image post"),

    BoughtMusicPost("Bought music post"),

    BoughtVideoPost("Bought video post"),

    BoughtGalleryPost("Bought gallery post"),

    InveitedFriend("Invited friend");

    /**
     * Set once by the constructor. The label can differ from the constant's spelling:
     * ViwedPredictionPost gives "Viewed Prediction post" and InveitedFriend gives "Invited
     * friend".
     */
    private String name;

    MixPanelBalanceChangesAction(String n) {
        name = n;
    }

    /**
     * Returns the stored label, not name(), so string comparisons must use the label.
     */
    @Override
    public String toString() {
        return name;
    }

}
