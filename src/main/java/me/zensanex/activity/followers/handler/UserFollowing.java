/*
 * Toggles whether the current user follows another user, while a static list tracks user IDs whose
 * follow or unfollow request is still running. switchFollowingState registers the ID and picks the
 * request from the profile's current follow flag. The shared callback clears the ID and, on
 * success, updates the own follow count, flips the flag, broadcasts the change and notifies the
 * caller. isAddingFriend lets views query the pending list.
 */
package me.zensanex.activity.followers.handler;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.api.UserInterface;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.thread.ZensanexThreadFriends;
import me.zensanex.core.utils.IThreadCallback;

public class UserFollowing {
    /**
     * IDs with a request in flight; an ID is added just before the request starts and removed
     * first thing in the callback, whatever the outcome.
     */
    private static List<String> requestHandle = new ArrayList<>();

    public static void switchFollowingState(final UserInterface profile, final DataSourceCallback callback) {
        IThreadCallback followCallBack = new IThreadCallback() {

            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                requestHandle.remove(profile.getId());
                ZensanexUserProfile myProfile = ProfileController.sharedInstance().getProfile();
                switch (message) {
                    case SUCCESS:
                        // The flag still holds the state from before the toggle, so true means
                        // this was an unfollow: a follow count of 10 becomes 9, otherwise it
                        // becomes 11.
                        if (profile.isFollow()) {
                            myProfile.setFollowCount(myProfile.getFollowCount() - 1);
                        } else {
                            myProfile.setFollowCount(myProfile.getFollowCount() + 1);
                        }
                        profile.setFollow(!profile.isFollow());

                        Bundle bundle = new Bundle();
                        bundle.putString("userId", profile.getId());
                        bundle.putBoolean("isFollow", profile.isFollow());
                        // Listeners get the user ID and the new follow state under notification id
                        // 5.
                        NotificationCenter.defaultCenter.postNotification(5, bundle);

                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;
                    // Both failure types pass the result, cast to ZensanexErrors, to the caller;
                    // any other response type ends without a callback.
                    case NO_CONNECTION:
                    case FAIL:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) result);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // A second toggle for an ID that is still pending is dropped, and its callback is not
        // invoked.
        if (!isAddingFriend(profile.getId())) {
            requestHandle.add(profile.getId());

            if (profile.isFollow()) {
                ZensanexThreadFriends.unFollowUser(profile.getId(), followCallBack);
            } else {
                ZensanexThreadFriends.followUser(ApplicationLoader.getInstance().getHubId(), profile.getId(), followCallBack);
            }
        }
    }

    public static boolean isAddingFriend(String userId) {
        // A null ID counts as not pending.
        return (userId != null && requestHandle.contains(userId));
    }

}
