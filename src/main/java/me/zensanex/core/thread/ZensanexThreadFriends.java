package me.zensanex.core.thread;

import com.loopj.android.http.RequestHandle;

import java.util.List;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.social.ZensanexSocialInviteType;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class ZensanexThreadFriends {

    private static String TAG = ZensanexThreadFriends.class.getSimpleName();

    /**
     * Public and non-final, so any caller can change the shared default.
     */
    public static int DEFAULT_FRIENDS_LIMIT = 5;

    /**
     * Request to server for receive users friends.
     *
     * @param id       id of user
     * @param callback callback which will be called after finish
     */
    static RequestHandle getServerMyFriends(String id, int offset, IThreadCallback callback) {
        Logger.e(TAG, "Server getMyFriends start");
        return ZensanexProductionApi.getMyFriends(id, offset, new ZensanexResponseHandler(callback));
    }

    /**
     * Request to server for receive users followers.
     */

    static RequestHandle getServerFollowers(String id, int offset, int type, IThreadCallback callback) {
        Logger.e(TAG, "Server getMyFriends start");
        return ZensanexProductionApi.getFollowers(id, offset, type, new ZensanexResponseHandler(callback));
    }

    /**
     * Request to server for receive users form the Hub.
     *
     * @param callback callback which will be called after finish
     */
    static RequestHandle getServerFriendsForHub(IThreadCallback callback) {
        Logger.e(TAG, "Server getServerFriendsForHub start");
        return ZensanexProductionApi.getFriendsForHub(new ZensanexResponseHandler(callback));
    }

    /**
     * Request to server for accepting friends in the Hub.
     *
     * @param callback callback which will be called after finish
     */
    static RequestHandle acceptFriendServer(IThreadCallback callback, String hubId, List<String> ids) {
        Logger.e(TAG, "Server acceptFriend start");
        return ZensanexProductionApi.acceptFriend(hubId, ids, new ZensanexResponseHandler(callback));
    }


    // removes friends in the hub
    static RequestHandle deleteFriendServer(IThreadCallback callback, String hubId, List<String> ids) {
        Logger.e(TAG, "Server deleteFriend start");
        return ZensanexProductionApi.deleteFriend(hubId, ids, new ZensanexResponseHandler(callback));
    }

    /**
     * Request to internal server to invite friends by their ids
     */
    static RequestHandle inviteServerFriend(IThreadCallback callback, List<String> ids, String hubId) {
        Logger.e(TAG, "Server inviteServerFriend start");
        return ZensanexProductionApi.inviteFriend(ids, hubId, new ZensanexResponseHandler(callback));
    }


    /**
     * Public, unlike most methods here, which are package-private.
     */
    public static RequestHandle followUser(String hubId, String userId, IThreadCallback callback) {
        Logger.e(TAG, "Server inviteServerFriend start");
        return ZensanexProductionApi.followUser(hubId, userId, new ZensanexResponseHandler(callback));
    }

    /**
     * Needs no hub id, unlike followUser.
     */
    public static RequestHandle unFollowUser(String userId, IThreadCallback callback) {
        Logger.e(TAG, "Server inviteServerFriend start");
        return ZensanexProductionApi.unFollowUser(userId, new ZensanexResponseHandler(callback));
    }


    static RequestHandle externalInvite(IThreadCallback callback, List<String> ids, String hubId, ZensanexSocialInviteType socialInviteType) {
        Logger.e(TAG, "Server inviteServerFriend start");
        return ZensanexProductionApi.externalInvite(ids, hubId, socialInviteType, new ZensanexResponseHandler(callback));
    }


    /**
     * "last" is the paging cursor handed straight to ZensanexProductionApi.searchUsers.
     */
    static RequestHandle searchUsers(IThreadCallback callback, String query, String last) {
        Logger.e(TAG, "Server searchUsers start");
        return ZensanexProductionApi.searchUsers(query, last, new ZensanexResponseHandler(callback));
    }

    static RequestHandle searchSuggestedUsers(IThreadCallback callback, String nameQuery, int limit) {
        Logger.e(TAG, "Server searchSuggestedUsers start");
        return ZensanexProductionApi.searchSuggestedUsers(nameQuery, limit, new ZensanexResponseHandler(callback));
    }

    /**
     * Requests suggested friend list
     */
    static RequestHandle suggestedFriends(int limit, int offset, IThreadCallback callback) {
        Logger.e(TAG, "Server suggestedFriends start");

        return ZensanexProductionApi.suggestedFriends(limit, offset, new ZensanexResponseHandler(callback));
    }

    /**
     * Sends no log line, unlike the other methods in this class.
     */
    static RequestHandle congratulateFriend(IThreadCallback callback, List<String> ids) {
        return ZensanexProductionApi.congratulateUser(ids, new ZensanexResponseHandler(callback));
    }

    static RequestHandle getBadgeInfo(IThreadCallback callback, String challengeID, int badgeLevel) {
        return ZensanexProductionApi.getBadgeInfo(challengeID, badgeLevel, new ZensanexResponseHandler(callback));
    }
}
