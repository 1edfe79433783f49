/*
 * Gives the stream, community, challenge and reaction screens their data calls, each ending in an
 * IThreadCallback. Most methods wrap the callback in a ZensanexResponseHandler and pass it to
 * ZensanexProductionApi, ZensanexBackendApi or ZensanexThreadCommunityNew. The reaction-user and
 * location-suggestion lookups instead build RequestParams themselves and parse the JSON into
 * ReactionResponse or a list of ZensanexPostLocationSuggested. ReactionResponse holds one page of
 * users plus a total and a "last" cursor, and it can merge later pages into itself.
 */
package me.zensanex.core.thread;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zensanex.api.ZensanexBackendApi;
import me.zensanex.api.ZensanexJsonHttpResponseHandler;
import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.UserInterface;
import me.zensanex.api.post.filters.ZensanexPostLocationSuggested;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponse;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexThreadStream {

    /**
     * Tag for the Logger calls that mark when each server request starts.
     */
    private static String TAG =  ZensanexThreadStream.class.getSimpleName();

    /**
     * Community stream, search, topic and hashtag calls all go through ZensanexThreadCommunityNew.
     * Each result reaches the caller through a ZensanexResponseHandler wrapping the callback.
     */
    public static RequestHandle getServerCommunityStream(final String url, final String id, final int numOfRecs,
                                         IThreadCallback threadCallback) {
        return ZensanexThreadCommunityNew.getCommunityStream(url, id, numOfRecs, new ZensanexResponseHandler(threadCallback));
    }

    public static RequestHandle getServerCommunitySearch(final String url, final String id, final int limit,
                                            final String searchQuery, IThreadCallback threadCallback) {
        return ZensanexThreadCommunityNew.getSearchResult(url, id, limit, searchQuery, new ZensanexResponseHandler(threadCallback));
    }

    public static RequestHandle getServerCommunityTopic(final String url, final String id, IThreadCallback threadCallback) {
        return ZensanexThreadCommunityNew.getCommunityPost(url, id, new ZensanexResponseHandler(threadCallback));
    }

    public static RequestHandle getSuggestedHashtags(String url, String query, int limit, IThreadCallback threadCallback) {
        return ZensanexThreadCommunityNew.searchSuggestedHashtags(url, query, limit, new ZensanexResponseHandler(threadCallback));
    }

    /**
     * Package-private, like several wrappers below, so it is only reachable from classes in this
     * package.
     */
    static RequestHandle getServerStream(IThreadCallback threadCallback, String startId, Date startDate, int numOfRecs) {
        Logger.e(TAG,"Server getStream start");
        return ZensanexProductionApi.getStream(startId, startDate, numOfRecs, new ZensanexResponseHandler(threadCallback));
    }

    /**
     * ZensanexProductionApi.getPost takes startId before serverId, which is the reverse of this
     * method's parameter order.
     */
    static RequestHandle getServerPost(IThreadCallback threadCallback, String serverId, String startId) {
        Logger.e(TAG,"Server getPost start");
        return ZensanexProductionApi.getPost(startId, serverId, new ZensanexResponseHandler(threadCallback));
    }

    /**
     * Post creation and deletion go to ZensanexBackendApi, not ZensanexProductionApi, so they use
     * that API's endpoints.
     */
    static RequestHandle createBackEndPosts(IThreadCallback threadCallback, String url, ZensanexStream content) {
        Logger.e(TAG,"Server create posts start");
        return ZensanexBackendApi.createPosts(content, url, new ZensanexResponseHandler(threadCallback));
    }

    static RequestHandle deleteBackendPosts(IThreadCallback threadCallback, List<String> posts) {
        Logger.e(TAG,"Server deleteBackendPosts start");
        return ZensanexBackendApi.deletePosts(posts, new ZensanexResponseHandler(threadCallback));
    }

    static RequestHandle getServerChallengeList(IThreadCallback threadCallback, String url, Boolean returnJoined) {
        Logger.e(TAG,"Server getServerChallengeList start");
        return ZensanexProductionApi.getChallenges(new ZensanexResponseHandler(threadCallback), url, returnJoined);
    }

    public static RequestHandle getChallengeUsers(IThreadCallback threadCallback, String challengeId, Boolean returnJoined, int limit, int offset) {
        Logger.e(TAG,"Server getChallengeUsers start");
        return ZensanexProductionApi.getChallengeUsers(new ZensanexResponseHandler(threadCallback), challengeId, returnJoined, limit, offset);
    }

    static RequestHandle joinChallenge(IThreadCallback threadCallback, String postId, String serverId) {
        Logger.e(TAG,"Server joinChallenge start");
        return ZensanexProductionApi.joinChallenge(postId, serverId, new ZensanexResponseHandler(threadCallback));
    }

    static RequestHandle checkInChallenge(IThreadCallback threadCallback, String serverId) {
        Logger.e(TAG,"Server joinChallenge start");
        return ZensanexProductionApi.checkInChallenge(serverId, new ZensanexResponseHandler(threadCallback));
    }

    static RequestHandle readChallenge(IThreadCallback threadCallback, String postId, List<String> readableEntries) {
        Logger.e(TAG,"Server joinChallenge start");
        return ZensanexProductionApi.readChallenge(postId, readableEntries, new ZensanexResponseHandler(threadCallback));
    }

    /**
     * Purely local: the post's row is deleted synchronously on the calling thread and the callback
     * then gets the post with whatever responseType the caller chose; no server request is made.
     */
    public static void deletePost(IThreadCallback threadCallback, ZensanexStreamPost post, ZensanexResponseType responseType) {
        DBFetcher.deleteByIdSync(ZensanexStreamPost.class, post.getInfo().getId());
        ZensanexThreadManager.performCallback(threadCallback, post, responseType);
    }

    /**
     * Fetches one page of users who rated a post, sending hub_id, post_id, an optional last and
     * limit=count to getRatedUsers, and delivers a ReactionResponse.
     */
    public static RequestHandle getRatedUserList(String server_id, String post_id, int startUserImageRate, int count, IThreadCallback threadCallback) {
        final ZensanexResponse response = new ZensanexResponseHandler(threadCallback);
        final JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                // Parsing runs on the thread that delivers onSuccess; a missing "users" array
                // surfaces as a NullPointerException here and is reported through onFail using
                // parseError on the same JSON.
                try {
                    ReactionResponse reactionResponse = new ReactionResponse(jsonObject);
                    response.onSuccess(reactionResponse);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };
        final RequestParams params = new RequestParams();
        params.put("hub_id", server_id);
        params.put("post_id", post_id);
        // The start value is sent as last only when Utils.isEmpty reports it as non-empty, so the
        // first page can be requested without a cursor.
        if (!Utils.isEmpty(startUserImageRate)) {
            params.put("last", startUserImageRate);
        }
        params.put("limit", count);
        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.BASE_URL() + "getRatedUsers", params, responseHandler);
    }

    public static RequestHandle getCommunityUsers(final String hubId, final String id, int limit, final String last,
                                                  final boolean isLikersList,
                                                  final IThreadCallback threadCallback) {
        // Same page format as getRatedUserList, but isLikersList chooses between the reaction list
        // and the repost list, and limit and last are both optional.
        final ZensanexResponse response = new ZensanexResponseHandler(threadCallback);
        final JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                // Parsing is moved onto ZensanexThreadPoolExecutor, so onSuccess and onFail on the
                // response fire from a pool thread.
                ZensanexThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReactionResponse reactionResponse = new ReactionResponse(jsonObject);
                            response.onSuccess(reactionResponse);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            response.onFail(ZensanexErrors.parseError(jsonObject));
                        }
                    }
                });
            }
        };
        final RequestParams params = new RequestParams();
        params.put("hub_id", hubId);
        params.put("post_id", id);
        // A limit of zero or below leaves the parameter out of the request entirely.
        if (limit > 0) {
            params.put("limit", limit);
        }
        // last is the cursor taken from a previous ReactionResponse.getLast; passing it asks for
        // the page after that one.
        if (!Utils.isEmpty(last)) {
            params.put("last", last);
        }
        // With isLikersList true the request goes to community/reaction; otherwise it goes to
        // community/repost_users under the same base URL.
        String url = ZensanexProductionApi.BASE_URL() + (isLikersList ? "community/reaction" : "community/repost_users");
        return ZensanexProductionApi.getClient().get(url, params, responseHandler);
    }


    public static RequestHandle getFiltersForCreatePost(IThreadCallback threadCallback) {
        final ZensanexResponse response = new ZensanexResponseHandler(threadCallback);
        // The response wrapper is handed straight to the API method, which does its own parsing
        // before calling back.
        return ZensanexProductionApi.getFiltersForCreatePost(response);
    }


    /*
    * get suggest locations by current text for autocomplete
    * */
    public static RequestHandle getLocationsByQuery(String locationQuery, String urlAdditional, String paramName, IThreadCallback threadCallback) {
        // Builds autocomplete suggestions: the query is sent under the caller-chosen parameter
        // name to the backend URL plus urlAdditional, and each entry of the "cities" array becomes
        // a ZensanexPostLocationSuggested.
        final ZensanexResponse response = new ZensanexResponseHandler(threadCallback);
        JsonHttpResponseHandler responseHandler = new ZensanexJsonHttpResponseHandler(response) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject jsonObject) {
                try {
                    List<ZensanexPostLocationSuggested> suggestedLocations = new ArrayList<>();
                    // When "cities" is missing the result is still a success with an empty list,
                    // so the caller can clear its suggestions instead of showing an error.
                    if (jsonObject.has("cities")) {
                        JSONArray locations = jsonObject.optJSONArray("cities");
                        for (int i = 0; i < locations.length(); i++) {
                            suggestedLocations.add(new ZensanexPostLocationSuggested(locations.optJSONObject(i)));
                        }
                    }
                    response.onSuccess(suggestedLocations);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    response.onFail(ZensanexErrors.parseError(jsonObject));
                }
            }
        };

        RequestParams params = new RequestParams();
        params.put(paramName, locationQuery);

        // Unlike the reaction calls, this uses CONNECTION.getBackendUrl() as its base, so
        // urlAdditional must be a path relative to the backend.
        return ZensanexProductionApi.getClient().get(ZensanexProductionApi.CONNECTION.getBackendUrl() + urlAdditional, params, responseHandler);
    }


    /**
     * One page, or several merged pages, of reacting users: the users themselves, the server's
     * total count and the cursor for the next page.
     */
    public static class ReactionResponse {
        /**
         * Declared as UserInterface while the constructors add ZensanexPostUser, so
         * ZensanexPostUser must implement UserInterface for these addAll calls to compile.
         */
        List<UserInterface> list = new ArrayList<>();
        int totalCount;
        /**
         * Cursor that getCommunityUsers sends back as "last" to fetch the following page.
         */
        String last;

        /**
         * Empty result: no users, totalCount 0 and a null cursor, ready to be filled with
         * appendReactionResponse.
         */
        public ReactionResponse() {
        }

        /**
         * A null list is treated as empty; the entries are copied into this object's own list, so
         * later appends do not change the caller's list.
         */
        public ReactionResponse(List<ZensanexPostUser> list, int totalCount) {
            if (list != null) {
                this.list.addAll(list);
            }
            this.totalCount = totalCount;
        }

        public ReactionResponse(List<ZensanexPostUser> list, int totalCount, String last) {
            if (list != null) {
                this.list.addAll(list);
            }
            this.totalCount = totalCount;
            this.last = last;
        }

        /**
         * A null object leaves the defaults (empty list, total 0, null cursor); otherwise "users"
         * must be present, because a missing array makes the length call throw.
         */
        public ReactionResponse(JSONObject jsonObject) {
            if (jsonObject != null) {
                totalCount = jsonObject.optInt("total");
                // optString yields an empty string when the key is absent, so after parsing, last
                // is never null.
                last = jsonObject.optString("last");
                JSONArray usersArray = jsonObject.optJSONArray("users");
                for (int i=0; i<usersArray.length(); i++) {
                    list.add(new ZensanexPostUser(usersArray.optJSONObject(i)));
                }
            }
        }

        /**
         * Pages accumulate: users are appended while total and cursor are replaced by the newer
         * page's values, so two pages of 20 with total 50 give 40 users, total 50 and the second
         * page's cursor.
         */
        public void appendReactionResponse(ReactionResponse value) {
            if (value != null) {
                this.totalCount = value.totalCount;
                this.last = value.last;
                list.addAll(value.list);
            }
        }

        /**
         * Only the user list is emptied; totalCount and last keep their values until the next
         * append replaces them.
         */
        public void clear() {
            list.clear();
        }

        public int getTotalCount() {
            return totalCount;
        }

        public String getLast() {
            return last;
        }

        public List<UserInterface> getList() {
            return list;
        }
    }
}
