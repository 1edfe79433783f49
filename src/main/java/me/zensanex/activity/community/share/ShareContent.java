/*
 * Builds share links for the current hub, for a user invite and for a single post. The static
 * methods read the current hub from ApplicationLoader. getLinkToPost also reads the signed-in
 * profile from ProfileController and the server choice in ZensanexProductionApi.CONNECTION. An
 * instance wraps what is being shared, and only the post form yields a link here: instances built
 * from a topic leave post null, so getLinkToPost returns null for them.
 */
package me.zensanex.activity.community.share;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class ShareContent {

    public final static String BASE_URL = "http://social-app.example/";
    public final static String BASE_URL_HTTPS = "https://social-app.example/";
    public final static String BASE_URL_WITHOUT_HTTP = "social-app.example/";
    public final static String BASE_URL_DEV = "http://dev.manage.social-app.example/website/";
    public final static String BASE_URL_STAGING = "https://manage-staging.social-app.example/website/";

    public ZensanexCommunityTopic topic;
    public ZensanexCommunityPostReplies message;
    public ZensanexStreamPost post;

    /**
     * Fallback id for a post whose info has no id yet; set it through setFuturePostId before
     * asking for the link.
     */
    public String futurePostId = null;

    public ShareContent(ZensanexCommunityTopic topic, ZensanexCommunityPostReplies message) {
        this.topic = topic;
        this.message = message;
    }

    public ShareContent(ZensanexStreamPost post) {
        this.post = post;
    }

    public ShareContent(ZensanexCommunityTopic topic) {
        this.topic = topic;
    }

    public static String getShareUrl() {
        // The hub name loses its spaces and is lower-cased, so a hub named "My Hub" gives the path
        // "myhub".
        return BASE_URL_HTTPS + ApplicationLoader.getInstance().getHub().getName().replace(" ", "").toLowerCase();
    }

    /**
     * Asks for the user profile asynchronously and, on success, hands the callback a link without
     * a scheme, ending in a user_id query with the profile id. The callback is not called for
     * other statuses, or when the cast or building the link throws.
     */
    public static void getInviteUrl(final IThreadCallback callback) {
        ZensanexThreadManager.getUserProfile(new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                if(message == ZensanexResponseType.SUCCESS) {
                    try {
                        ZensanexUserProfile profile = (ZensanexUserProfile) result;
                        String url = BASE_URL_WITHOUT_HTTP + ApplicationLoader.getInstance().getHub().getName().replace(" ", "").toLowerCase() + "?user_id=" + profile.getId();

                        callback.onFinish(url, ZensanexResponseType.SUCCESS);
                    } catch(Exception e) {

                    }
                }
            }
        });
    }

    public String getLinkToPost() {
        if(post != null) {
            String base_url;

            switch (ZensanexProductionApi.CONNECTION) {
                case PRODUCTION:
                    base_url = BASE_URL_HTTPS;
                    break;
                case STAGING:
                    base_url = BASE_URL_STAGING;
                    break;
                case DEV:
                    base_url = BASE_URL_DEV;
                    break;
                default:
                    base_url = BASE_URL_HTTPS;
                    break;
            }

            String postId;
            // A null or empty id falls back to futurePostId, which may itself be null.
            if(post.getInfo().getId() != null && !post.getInfo().getId().isEmpty()) {
                postId = post.getInfo().getId();
            } else {
                postId = futurePostId;
            }


            // Both the hub and the signed-in profile are needed for the query, and without either
            // the result is null. Community posts use the community/post/ path and others use
            // post/, both carrying hub_id, post_id and user_id.
            if(post.getInfo().getZensanexHub() != null && ProfileController.sharedInstance().getProfile() != null) {
                return post.isCommunityPost() ?
                          base_url + "community/post/?hub_id="+post.getInfo().getZensanexHub().getId()+"&post_id="+postId+"&user_id="+ProfileController.sharedInstance().getProfile().getId()
                        : base_url + "post/?hub_id="+post.getInfo().getZensanexHub().getId()+"&post_id="+postId+"&user_id="+ProfileController.sharedInstance().getProfile().getId();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void setFuturePostId(String id) {
        this.futurePostId = id;
    }

}
