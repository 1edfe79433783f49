/*
 * Stand-in for the Facebook Android SDK 3.x Request: the /me and my-friends requests answer on the
 * main thread from the user file the open Session read (see Session, facebook.stub.user). A
 * session that is not open answers with no user.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback userListCallback;

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback userListCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.userListCallback = userListCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    /**
     * Unlike the Facebook SDK 3.x, which sends the batch to the Graph API in the background and
     * returns a RequestAsyncTask, this stub returns nothing and makes no network call. It posts
     * one task to the main looper that answers each request from the session's stored user JSON
     * with a new Response.
     */
    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    request.answer();
                }
            }
        });
    }

    private void answer() {
        JSONObject me = session != null && session.isOpened() ? session.user : null;
        if (userCallback != null) {
            userCallback.onCompleted(me != null ? new JsonGraphUser(me) : null, new Response());
        }
        if (userListCallback != null) {
            List<GraphUser> friends = null;
            if (me != null) {
                friends = new ArrayList<GraphUser>();
                JSONArray list = me.optJSONArray("friends");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject friend = list.optJSONObject(i);
                    if (friend != null) {
                        friends.add(new JsonGraphUser(friend));
                    }
                }
            }
            userListCallback.onCompleted(friends, new Response());
        }
    }

    /** A Graph user read from its JSON fields. */
    private static class JsonGraphUser implements GraphUser {
        private final JSONObject json;

        JsonGraphUser(JSONObject json) {
            this.json = json;
        }

        @Override
        public Object getProperty(String propertyName) {
            Object value = json.opt(propertyName);
            return value == JSONObject.NULL ? null : value;
        }

        private String text(String propertyName) {
            Object value = getProperty(propertyName);
            return value != null ? value.toString() : null;
        }

        @Override
        public String getId() {
            return text("id");
        }

        @Override
        public String getName() {
            return text("name");
        }

        @Override
        public String getFirstName() {
            return text("first_name");
        }

        @Override
        public String getLastName() {
            return text("last_name");
        }

        @Override
        public String getBirthday() {
            return text("birthday");
        }
    }
}
