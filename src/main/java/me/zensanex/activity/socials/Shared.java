/*
 * Static fields holding social friend lists shared between screens; FacebookLoginActivity fills
 * facebookUsers.
 */
package me.zensanex.activity.socials;

import com.facebook.model.GraphUser;

import java.util.List;

import twitter4j.User;

public class Shared {
    public static List<User> twitterUsers;

    public static List<GraphUser> facebookUsers;
}
