/*
 * Lists named analytics events. Each constant holds the label that toString returns, and
 * MixpanelTracker sends that label as the event name; for example, trackCommunity sends
 * CommunityTime as "Community Time".
 */
package me.zensanex.core.mixpanel;

public enum MixPanelAction {

    ApplicationStarted("Application Started"),

    Session("Session"),

    SignIn("$signin"),

    FacebookSign("Facebook sign in"),

    FacebookLogin("Facebook log in"),

    OpenHub("Open hub"),

    //feed
    CommentInFeed("Comment in Feed"),

    WatchVideo("Watch video"),

    PlayMusic("Play music"),

    AnswerPoll("Answer poll"),

    LikeInFeed("Like in Feed"),
    //feed end


    //groupchat
    StartGroupChat("Start group chat"),

    PostGroupChatMessage("Post group chat message"),
    //groupchat end


    //chat
    StartChat("Start chat"),

    PostChatMessage("Post chat message"),
    //chat end


    OpenStarPopup("Open Star popup"),

    ReportInappropriate("report inappropriate"),

    replyCommunityThread("Reply community thread"),

    PostCommunityThread("Post community thread"),

    JoinChallenge("Join challenge"),

    DeleteFriendFromZensanex("Delete friend from Zensanex"),

    ClickPushMessage("Push Message Clicked"),


    PlaceOrder("Place product order"),

    PlaceVirtualOrder("Place virtual product order"),

    CommentOnCommunityPost("Comment on Community Post"),

    CreateNewCommunityPost("Create new Community Post"),

    SelectHashtagUsername("Select Hashtag Username"),

    CommunityTime("Community Time"),

    SelectTab("Select Tab");

    /**
     * Set once by the constructor. Because toString returns this label and not the constant name,
     * ReportInappropriate turns into "report inappropriate" and SignIn turns into "$signin".
     */
    private String name;

    MixPanelAction(String n) {
        name = n;
    }

    /**
     * Callers pass the result to MixpanelTracker.track, so changing a label changes the event name
     * that gets recorded.
     */
    @Override
    public String toString() {
        return name;
    }

}
