/*
 * Sends a post's rating, repost, or poll or trivia answer to the server for the current hub, and
 * on success updates the local post so the feed reflects the change. Each request reports through
 * a callback, and failures pass the server result as ZensanexErrors. The helper holds no state of
 * its own, so one instance can serve any number of posts.
 */
package me.zensanex.activity.feed.datasource;

import java.util.Date;

import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.stream.ZensanexStreamPostBites;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadCommunityNew;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class FeedPostDataSourceHelper {

    private static final String TAG = FeedPostDataSourceHelper.class.getSimpleName();

    public void rateStreamPostView(final ZensanexStreamPost post, final int rateIndex, final boolean isCommunityPost, final DataSourceCallback callback, final boolean isPreview) {
        // A null post or null info returns at once, and the callback is never called.
        if (post == null || post.getInfo() == null) {
            return;
        }
        ZensanexProductionApi.rate(ApplicationLoader.getInstance().getHubId(), post.getInfo().getId(), rateIndex, isCommunityPost, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                switch (message) {
                    case SUCCESS:
                        // The current user's entry in the post's user list is updated in place. If
                        // there is none, a new entry built from the current profile is appended
                        // with this rate.
                        ZensanexPostUser user = getMyUserRate(post.getInfo());
                        if(user != null) {
                            user.setRate(rateIndex);
                        }
                        else {
                            user = new ZensanexPostUser(ProfileController.sharedInstance().getProfile(), rateIndex);
                            post.getInfo().getUserList().add(user);
                        }
                        // The stored post keeps the like too: a detail screen reloads it from there.
                        post.getInfo().update();

                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;
                    case NO_CONNECTION:
                    // A failure result is cast to ZensanexErrors before it reaches the callback.
                    case FAIL:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                }
            }
        });
    }

    public void repostStreamPostView(final ZensanexStreamPost post, final IThreadCallback callback, final boolean isPreview) {
        if (post == null || post.getInfo() == null) {
            return;
        }
        // The callback is handed straight to the repost call, so all result handling happens
        // there.
        ZensanexThreadCommunityNew.repost(ApplicationLoader.getInstance().getHubId(), post.getInfo().getId(), callback);
    }

    /**
     * Scans the user list for the first entry whose id equals the current profile id, and returns
     * null when none matches or the list is empty.
     */
    private ZensanexPostUser getMyUserRate(ZensanexPost post){
        ZensanexPostUser user=null;
        for(ZensanexPostUser u : post.getUserList()){
            if(ProfileController.sharedInstance().getProfile().getId().equals(u.getId())){
                user = u;
                break;
            }
        }

        return user;
    }

    public void makeAnswer(final ZensanexStreamPost post, final int answer, final DataSourceCallback callback) {
        // A negative answer sends nothing and never calls the callback.
        if(answer >= 0) {
            // the answer outcome is evaluated but not acted upon here
            if (post.getTrivia().isPoll() || !post.getTrivia().isCorrectAnswer(answer)
                    || !post.getInfo().getPostType().equals("trivia")) {
            }

            // The vote carries the current device time as its date.
            ZensanexThreadManager.onPostVote(ApplicationLoader.getInstance().getHubId(), post.getInfo().getId(), answer, new Date(), new IThreadCallback() {
                        @Override
                        public void onFinish(final Object object, ZensanexResponseType message) {
                            switch (message) {
                                case SUCCESS:
                                    Logger.e(TAG, "Result: " + object.toString());
                                    // The success result is taken as the updated bites and stored
                                    // on the post's trivia before the callback runs, so the
                                    // callback already sees the new values.
                                    post.getTrivia().setBites((ZensanexStreamPostBites) object);

                                    if (callback != null) {
                                        callback.onLoadFinish(null);
                                    }
                                    break;
                                case NO_CONNECTION:
                                case FAIL:
                                    if (callback != null) {
                                        callback.onLoadFinish((ZensanexErrors) object);
                                    }
                                    break;
                            }
                        }
                    }
            );

        }
    }
}
