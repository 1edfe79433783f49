/*
 * Holds a challenge's participants together with their total count. The JSON constructor wraps
 * each "users" entry as a ZensanexPostUser and takes the count from "total", so the count need not
 * equal the list size. A missing array gives an empty list.
 */
package me.zensanex.api.challenge;

import java.util.ArrayList;
import java.util.List;

import me.zensanex.api.UserInterface;
import me.zensanex.api.stream.ZensanexPostUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexChallengeUsers {

    private List<UserInterface> users;
    private int usersCount;

    public ZensanexChallengeUsers(int usersCount) {
        this.users = new ArrayList<UserInterface>();
        this.usersCount = usersCount;
    }

    public ZensanexChallengeUsers(JSONObject object) {
        this.users = new ArrayList<UserInterface>();
        this.usersCount = object.optInt("total");

        JSONArray ar = object.optJSONArray("users");

        for (int i = 0; ar != null && i < ar.length(); i++) {
            users.add(new ZensanexPostUser(ar.optJSONObject(i)));
        }
    }

    /**
     * Empties the list but leaves usersCount unchanged.
     */
    public void clear() {
        users.clear();
    }

    public List<UserInterface> getUsers() {
        return users;
    }

    public int getUsersCount() {
        return usersCount;
    }
}
