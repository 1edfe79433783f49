/*
 * Adapter that backs the community feed list with stream posts. It builds each row through
 * CommunityViewFactory and hands on the click, link, gesture and menu listeners set on it.
 * uppendStream loads pages of posts. It hides an original post once a repost of it has been seen,
 * and keeps a "progress_bar" placeholder post at the end while the stream reports more data. The
 * other public methods change the in-memory list or its posts in place. The reposted-id list is
 * shared by uppendStream and undoRepost.
 */
package me.zensanex.activity.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.view.CommunityImageView;
import me.zensanex.activity.community.view.CommunityRepostedTextView;
import me.zensanex.activity.community.view.CommunityTextView;
import me.zensanex.activity.community.view.CommunityVideoView;
import me.zensanex.activity.community.view.CommunityViewFactory;
import me.zensanex.activity.feed.listener.PostMenuListener;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.activity.views.GestureListener;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostAuthor;
import me.zensanex.api.stream.ZensanexCommunityStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.Utils;

public class CommunityAdapter extends BaseAdapter {

    /**
     * Rows in display order, possibly ending in the progress_bar placeholder.
     */
    List<ZensanexStreamPost> list = new ArrayList<ZensanexStreamPost>();
    /**
     * Info ids of posts that arrived as reposts. It grows with every page and is not reset when
     * uppendStream clears the list; only undoRepost removes ids from it.
     */
    List<String> repostedIdsList = new ArrayList<String>();
    private Context context;
    private FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener;
    private CommunityImageView.OnImageClickListener onImageClickListener;
    private FeedPostTextView.OnLinkClickListener onLinkClickListener;
    private GestureListener gestureListener;
    private FeedPostTextView.OnMoreLikeReactionClick onMoreLikeReactionClick;
    private CommunityTextView.OnRepliedClickListener onRepliedClickListener;
    private PostMenuListener onMenuButtonClickListener;
    private CommunityRepostedTextView.OnOtherRepostsClickListener onRepostedClickListener;

    public CommunityAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexStreamPost getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZensanexStreamPost post = getItem(position);
        // convertView is not reused: every call builds a fresh view of the type the factory picks
        // for this post.
        FeedPostTextView view = CommunityViewFactory.create(context, post);
        // Only some view types accept image or reply listeners, so those are set after a type
        // check. The remaining listeners apply to any FeedPostTextView.
        if (view instanceof CommunityImageView) {
            ((CommunityImageView) view).setOnImageClickListener(onImageClickListener);
        }
        if (view instanceof CommunityTextView) {
            ((CommunityTextView) view).setRepliedClickListener(onRepliedClickListener);
        } else if (view instanceof CommunityVideoView) {
            ((CommunityVideoView) view).setRepliedClickListener(onRepliedClickListener);
        }
        view.setOnMenuButtonClick(onMenuButtonClickListener);
        view.setOnSocialButtonClickListener(onSocialButtonClickListener);
        view.setOnLinkClickListener(onLinkClickListener);
        view.setOnMoreLikeReactionClick(onMoreLikeReactionClick);
        view.setGestureListener(gestureListener);
        view.setOnOtherRepostsClickListener(onRepostedClickListener);
        view.bindData(post);
        view.setPosition(position);

        // When the list holds a single post, that row also gets the footer divider drawable.
        if (getCount() == 1) {
            view.updateFooter(R.drawable.feed_list_view_divider_footer);
        }
        return view;
    }

    /**
     * Appends one page of posts, or replaces the list when clear is true. Any trailing placeholder
     * is removed first, even if the new stream is null or empty, and notifyDataSetChanged runs in
     * every case.
     */
    public void uppendStream(ZensanexCommunityStream stream, boolean clear) {
        if (clear) {
            list.clear();
        }
        int feedSize = list.size();
        if (feedSize > 0 && list.get(feedSize - 1).getInfo().getPostType().equals("progress_bar")) {
            list.remove(feedSize - 1);
        }
        if (stream != null && stream.getPosts().size() > 0) {
            // Reposted ids are gathered from the whole page before any post is added. An original
            // is therefore skipped even when its repost comes later in the same page.
            for (ZensanexStreamPost streamPost : stream.getPosts()) {
                if (streamPost.getRepostedBy() != null) {
                    repostedIdsList.add(streamPost.getInfo().getId());
                }
            }
            for (ZensanexStreamPost streamPost : stream.getPosts()) {
                // A page holding original X and a repost of X keeps only the repost. A page
                // holding just original X adds nothing if X was reposted in an earlier page.
                // Originals already in the list are not removed.
                if (!repostedIdsList.contains(streamPost.getInfo().getId()) || streamPost.getRepostedBy() != null) {
                    list.add(streamPost);
                }
            }
            // A non-empty getLastData means more pages exist, so a placeholder post typed
            // progress_bar is appended. The next call removes it again.
            if (!Utils.isEmpty(stream.getLastData())) {
                ZensanexPost progressBarPost = new ZensanexPost();
                progressBarPost.setType("progress_bar");
                progressBarPost.setPostType("progress_bar");
                list.add(new ZensanexStreamPost(progressBarPost));
            }
        }
        notifyDataSetChanged();
    }

    public void setOnSocialButtonClickListener(FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener) {
        this.onSocialButtonClickListener = onSocialButtonClickListener;
    }

    public void setOnImageClickListener(CommunityImageView.OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setOnLinkClickListener(FeedPostTextView.OnLinkClickListener onLinkClickListener) {
        this.onLinkClickListener = onLinkClickListener;
    }

    public void setOnGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnMoreLikeReactionClick(FeedPostTextView.OnMoreLikeReactionClick onMoreLikeReactionClick) {
        this.onMoreLikeReactionClick = onMoreLikeReactionClick;
    }

    public void setOnMenuButtonClickListener(PostMenuListener onMenuButtonClickListener) {
        this.onMenuButtonClickListener = onMenuButtonClickListener;
    }

    /**
     * New posts go to the top of the list.
     */
    public void addPost(ZensanexStreamPost post) {
        this.list.add(0, post);
        notifyDataSetChanged();
    }

    public void setOnRepliedClickListener(CommunityTextView.OnRepliedClickListener onRepliedClickListener) {
        this.onRepliedClickListener = onRepliedClickListener;
    }

    /**
     * Replaces the first entry whose info id matches the given post, at the same index so the row
     * keeps its place. If none matches, the list is unchanged but still refreshed. Removing inside
     * the for-each works only because the loop breaks right after.
     */
    public void editPost(ZensanexStreamPost post) {
        if (list != null && post != null && post.getInfo().getId() != null) {
            for (ZensanexStreamPost p : list) {
                if (p != null && p.getInfo() != null && p.getInfo().getId() != null && p.getInfo().getId().equals(post.getInfo().getId())) {
                    int insertIndex = list.indexOf(p);
                    list.remove(p);
                    list.add(insertIndex, post);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first entry whose info id equals the post's id; later duplicates stay.
     */
    public void deletePost(ZensanexPost post) {
        if (list != null && post != null && post.getId() != null) {
            for (ZensanexStreamPost p : list) {
                if (p != null && p.getInfo() != null && p.getInfo().getId() != null && p.getInfo().getId().equals(post.getId())) {
                    list.remove(p);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the first repost entry with the given id. If its repost count is exactly 1, every copy
     * of the id is dropped from repostedIdsList so later pages show the original again. The given
     * post is then written back through editPost. If no repost entry matches, nothing happens, not
     * even a refresh.
     */
    public void undoRepost(String id, ZensanexStreamPost post) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getRepostedBy() != null && list.get(i).getInfo().getId().equals(id)) {
                if (list.get(i).getRepostCounts() == 1) {
                    Iterator<String> repostedIdsIterator = repostedIdsList.iterator();
                    while (repostedIdsIterator.hasNext()) {
                        if (repostedIdsIterator.next().equals(id)) {
                            repostedIdsIterator.remove();
                        }
                    }
                }
                editPost(post);
                break;
            }
        }
    }

    public void likeRepost(String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getRepostedBy() != null && list.get(i).getInfo().getId().equals(id)) {
                // Toggles the like on the first repost entry with this id: rate 0 becomes 1 and
                // any other rate becomes 0. For example, rate 0 with 4 likes gives rate 1 and 5
                // likes, while rate 1 with 0 likes gives rate 0 and the count stays 0.
                int newRate = list.get(i).getInfo().getRate() == 0 ? 1 : 0;
                list.get(i).getInfo().setRate(newRate);
                if (newRate == 0 && list.get(i).getInfo().getLikeCount() > 0) {
                    list.get(i).getInfo().setLikeCount(list.get(i).getInfo().getLikeCount() - 1);
                } else if (newRate == 1) {
                    list.get(i).getInfo().setLikeCount(list.get(i).getInfo().getLikeCount() + 1);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sets the follow flag on every post author and reposter whose id equals userId, so all rows
     * by that user change together.
     */
    public void updateFollowingUser(String userId, boolean value) {
        for (ZensanexStreamPost post : list) {
            ZensanexPostAuthor author = post.getInfo().getAuthor();
            ZensanexUserProfile repostedBy = post.getRepostedBy();
            if (author != null && author.getId().equals(userId)) {
                author.setFollow(value);
            }
            if (repostedBy != null && repostedBy.getId().equals(userId)) {
                repostedBy.setFollow(value);
            }
        }
        notifyDataSetChanged();
    }

    public void setOtherRepostsClickListener(CommunityRepostedTextView.OnOtherRepostsClickListener listener) {
        onRepostedClickListener = listener;
    }
}
