/*
 * Turns a tap on a user name into a NotificationCenter post with id 2 carrying the user's id and
 * an open option: the hub for celebrity roles, the profile otherwise.
 */
package me.zensanex.activity.fragment.listeners;

import android.os.Bundle;
import android.view.View;

import java.util.EnumSet;

import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.NotificationCenter;

public class UserNameClickListener implements View.OnClickListener {
    private String userId;
    private EnumSet<UserRole.ERoleType> userRole = EnumSet.noneOf(UserRole.ERoleType.class);

    public UserNameClickListener(String id, EnumSet<UserRole.ERoleType> role) {
        userId = id;
        // Replaces the empty default set; a null role makes onClick fail at contains.
        userRole = role;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("profile_id", userId);
        if (userRole.contains(UserRole.ERoleType.CELEBRITY)) {
            bundle.putInt("open_option", BaseFragment.SHOW_HUB);
        } else {
            bundle.putInt("open_option", BaseFragment.SHOW_PROFILE);
        }
        NotificationCenter.defaultCenter.postNotification(2, bundle);
    }


}
