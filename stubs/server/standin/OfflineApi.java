package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server for issue 21 (offline work and reported actions): the one endpoint its jobs
 * need that no other area of this branch serves yet, a like of a feed post (post/rate {post_id, rate, hub_id}):
 * rate 1 adds the account to the post's "liked_by" and counts it, any other rate takes it back.
 * The body's "actions" are credited by the server as on every request.
 */
final class OfflineApi {

    OfflineApi(final StandInServer server) {
        server.route("POST", "front/post/rate", new StandInServer.Handler() {
            public Object handle(Call call) throws Exception {
                String userId = call.user().optString("id");
                JSONObject post = server.store.posts.get(call.param("post_id"));
                if (post == null) {
                    throw Reply.fail(404, 404, "This post is no longer available.");
                }
                synchronized (post) {
                    JSONArray likedBy = post.optJSONArray("liked_by") != null ? post.optJSONArray("liked_by") : new JSONArray();
                    JSONArray kept = new JSONArray();
                    for (int i = 0; i < likedBy.length(); i++) {
                        if (!userId.equals(likedBy.optString(i))) {
                            kept.put(likedBy.optString(i));
                        }
                    }
                    if (call.intParam("rate", 0) == 1) {
                        kept.put(userId);
                    }
                    post.put("liked_by", kept).put("like_count", kept.length());
                }
                return Reply.success();
            }
        });
    }
}
