/*
 * Notification templates, each with one %s placeholder that PushMessageBuilder fills through
 * String.format. toString returns the raw template instead of the constant's name.
 */
package me.zensanex.activity.admin.messages;

public enum PushMessages {

    IMAGES("%s has a new photo for you!")
    , VIDEO("%s has a video for you to watch.")
    , TEXT("There is a new post from %s")
    , POLL("%s wants to know what you think.")
    , TRIVIA("Think you know %s the best?")
    , PREMIUM("Shhh! %s has an exclusive for you");

    private String message;

    private PushMessages(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return this.message;
    }
}
