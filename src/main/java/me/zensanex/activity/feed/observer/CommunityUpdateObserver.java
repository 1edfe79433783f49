/*
 * Turns taps on community-update items in the feed into navigation, acting on notifications from
 * NotificationCenter. The FeedFragment is held weakly, and once it is gone, notifications are
 * ignored. A topic tap opens the message screen for that topic at once. A message tap first loads
 * the message's topic through the fragment's data source while a progress dialog shows. An action
 * tap tries the message, then the topic. A "more" tap pushes a CommunityFragment.
 */
package me.zensanex.activity.feed.observer;

import android.os.Bundle;

import java.lang.ref.WeakReference;

import me.zensanex.activity.community.CommunityFragment;
import me.zensanex.activity.communityold.message.MessageFragmentFactory;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.feed.datasource.FeedDataSource;
import me.zensanex.activity.feed.view.FeedPostCommunityUpdate;
import me.zensanex.activity.navigation.NavigationFragment;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.core.NotificationCenter;

public class CommunityUpdateObserver implements NotificationCenter.Observer {

    /**
     * Weak so that a registered observer does not keep a destroyed feed fragment alive; any use
     * must check get() for null.
     */
    public WeakReference<FeedFragment> reference;

    public CommunityUpdateObserver(FeedFragment fragment) {
        reference = new WeakReference<>(fragment);
    }

    @Override
    public void didReceiveNotification(int id, Bundle data) {
        // Covers both a null reference and a fragment that has been collected; either way the
        // notification is dropped.
        if (reference == null || reference.get() == null) {
            return;
        }
        final FeedFragment fragment = reference.get();
        switch (id) {
            // topic update
            case FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_TOPIC_CLICK: {
                if (data != null) {
                    ZensanexCommunityTopic topic = data.getParcelable("topic");
                    if (topic != null) {
                        showTopic(topic);
                    }
                }
                break;
            }
            // new message
            case FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_MESSAGE_CLICK: {
                if (data != null) {
                    ZensanexCommunityPostReplies message = data.getParcelable("message");
                    if (message != null) {
                        showMessage(message);
                    }
                }
                break;
            }
            // new message or topic update
            case FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_ACTION_CLICK: {
                // The message takes priority: with both a "message" and a "topic" in the bundle,
                // only the message path runs.
                if (data != null) {
                    ZensanexCommunityPostReplies message = data.getParcelable("message");
                    ZensanexCommunityTopic topic = data.getParcelable("topic");
                    if (message != null) {
                        showMessage(message);
                    } else if (topic != null) {
                        showTopic(topic);
                    }
                }
                break;
            }
            // category update
            case FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_MORE_CLICK: {
                if (data != null) {
                    // The category is read only to check that one is present; a CommunityFragment
                    // is pushed whatever its contents.
                    ZensanexCommunityCategory category = data.getParcelable("category_update");
                    if (category != null) {
                        if (fragment.getNavigationFragment() != null) {
                            fragment.getNavigationFragment().pushFragment(CommunityFragment.newInstance());
                        }
                    }
                }
                break;
            }
        }
    }


    private void showTopic(ZensanexCommunityTopic topic) {
        if (reference != null && reference.get() != null) {
            // Assumes the feed fragment's parent is a NavigationFragment; any other parent makes
            // this cast throw.
            NavigationFragment navigationFragment = (NavigationFragment) reference.get().getParentFragment();
            navigationFragment.pushFragment(MessageFragmentFactory.create(topic));
        }
    }

    private void showMessage(ZensanexCommunityPostReplies message) {
        // This is reached only after didReceiveNotification has checked the reference, so get() is
        // non-null here.
        reference.get().showProgressDialog();
        reference.get().getDataSource().getTopic(message.getTopicGuid(), new FeedDataSource.TopicLoadCallback() {
            @Override
            public void onLoadFinish(ZensanexCommunityTopic topic, ZensanexErrors error) {
                // The load may end after the fragment is gone, so the reference is read again
                // rather than captured.
                FeedFragment feedFragment = reference.get();
                if (feedFragment == null) {
                    return;
                }
                feedFragment.hideProgressDialog();
                // A null topic, for example after an error, only hides the progress dialog;
                // nothing is pushed and the error is not shown.
                if (topic != null) {
                    NavigationFragment navigationFragment = (NavigationFragment) feedFragment.getParentFragment();
                    navigationFragment.pushFragment(MessageFragmentFactory.create(topic));
                }
            }
        });
    }
}
