/*
 * Holds process-wide state that screens share through one lazily created instance: identifiers
 * taken from a launch push notification and the currently active hub. Setters record each launch
 * identifier, and clearLaunchData resets them all together. Setting the active hub also pushes it
 * into ApplicationLoader and ConfigService. Reads of the active hub come back from
 * ApplicationLoader rather than from the field here.
 */
package me.zensanex.core.controller;

import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.service.ConfigService;

public class ContentController {

    private static ContentController sharedInstance = null;
    /**
     * Monitor guarding first creation in sharedInstance, so concurrent first calls still build a
     * single instance.
     */
    private static Integer lock = new Integer(1);

    // PUSH NOTIFICATIONS DATA

    private String userId;
    private String launchPostId;
    private String launchCommentId;
    private String launchTopicId;
    private String launchMessageId;
    private String inAppNotificationId;

    private ZensanexHub mActiveHub;

    /**
     * Every call takes the lock, even after the instance exists.
     */
    public static ContentController sharedInstance() {
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new ContentController();
            }
            return sharedInstance;
        }
    }

    private ContentController() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new CloneNotSupportedException(
                ContentController.class.getSimpleName()
                        + " doesn't support clone() method.");
    }

    public String getLaunchPostId() {
        return launchPostId;
    }

    public void setLaunchPostId(String launchPostId) {
        this.launchPostId = launchPostId;
    }

    public String getLaunchCommentId() {
        return launchCommentId;
    }

    public void setLaunchCommentId(String launchCommentId) {
        this.launchCommentId = launchCommentId;
    }

    public String getLaunchTopicId() {
        return launchTopicId;
    }

    public void setLaunchTopicId(String launchTopicId) {
        this.launchTopicId = launchTopicId;
    }

    public String getLaunchMessageId() {
        return launchMessageId;
    }

    public void setLaunchMessageId(String launchMessageId) {
        this.launchMessageId = launchMessageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A null hub only clears the local field; ApplicationLoader and the stored hub id keep the
     * previous hub, so getActiveHub still returns it.
     */
    public void setActiveHub(ZensanexHub hub) {
        if (hub != null) {
            ApplicationLoader.getInstance().updateHub(hub);
            ConfigService.updateHubId(hub.getId());
        }
        mActiveHub = hub;
    }

    public ZensanexHub getActiveHub() {
        return ApplicationLoader.getInstance().getHub();
    }

    /**
     * Resets every launch identifier and the user id in one step, so a later read sees none of the
     * earlier notification's values.
     */
    public void clearLaunchData() {
        launchCommentId = null;
        launchPostId = null;
        launchTopicId = null;
        launchMessageId = null;
        inAppNotificationId = null;
        userId = null;
    }

    public String getInAppNotificationId() {
        return inAppNotificationId;
    }

    public void setInAppNotificationId(String inAppNotificationId) {
        this.inAppNotificationId = inAppNotificationId;
    }

}
