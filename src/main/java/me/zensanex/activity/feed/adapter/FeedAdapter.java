/*
 * Backs a list of feed rows from one ZensanexStream it owns, merging pages and binding each post
 * to a view type chosen by FeedViewFactory. updateStream merges a fresh page: for news it counts
 * posts not already shown, drops pinned and duplicate old entries, may discard all old posts when
 * the server sends a complete stream, and records the gap marker's index in
 * cachedStartAfterPostIndex. appendStream prepends or appends further pages and shifts that index
 * to match. getView later trims everything from the marker on once the user scrolls well above it.
 * The listener setters only store callbacks, which are applied to every row each time it is bound.
 */
package me.zensanex.activity.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.zensanex.activity.community.datasource.DataSourceMoreDataListener;
import me.zensanex.activity.feed.FeedFragment;
import me.zensanex.activity.feed.listener.FeedPostImageClickListener;
import me.zensanex.activity.feed.view.FeedPostZensanexUpdate;
import me.zensanex.activity.feed.view.FeedPostGalleryView;
import me.zensanex.activity.feed.view.FeedPostQuestionView;
import me.zensanex.activity.feed.view.FeedPostTextView;
import me.zensanex.activity.feed.view.FeedViewFactory;
import me.zensanex.activity.feed.view.bar.FeedChallengeView;
import me.zensanex.activity.feed.view.bar.FeedSocialView;
import me.zensanex.activity.views.GestureListener;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.stream.ZensanexStream;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.util.AppUtil;

/**
 * Adapter over the post list of one ZensanexStream. Besides real posts, the list can hold synthetic
 * entries: a trailing "progress_bar" while more can load, and a "center_load_more" marker where
 * new and old posts do not join. Every mutation checks the main thread and calls
 * notifyDataSetChanged.
 */
public class FeedAdapter extends BaseAdapter
{
    private final static String TAG = FeedAdapter.class.getSimpleName();

    private ZensanexStream stream;

    /**
     * Number of posts in the last news update whose id matched no old entry. It is reset on each
     * updateStream call and read through getNewPostsCountFromServer.
     */
    private int newPostsCountFromServer;

    private FeedChallengeView.OnChallengeButtonClickListener onChallengeButtonClickListener;
    private FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener;
    private FeedSocialView.OnSocialButtonClickListener onCommunitySocialButtonClickListener;

    private Context context;

    private int topPadding;

    private FeedPostQuestionView.FeedPostQuestionViewListener onQuestionAnswerListener;

    private FeedPostImageClickListener onImageClickListener;

    private FeedPostTextView.OnLinkClickListener onLinkClickListener;

    private GestureListener gestureListener;

    private View.OnClickListener onGetItTooClickListener;

    private DataSourceMoreDataListener moreDataListener;

    private boolean scrolling;

    private FeedFragment.OnTryUnlockPostListener onTryUnlockPostListener;

    private FeedPostTextView.OnMoreLikeReactionClick onMoreLikeReactionClick;

    private FeedPostTextView.OnDeleteButtonClick onDeleteButtonClickListener;

    private FeedPostTextView.OnMenuButtonClick onMenuButtonClickListener;

    private View.OnClickListener onItemClickListener;

    /**
     * Index of the center_load_more marker in the post list, or 0 when there is none. It is at
     * least 1 when set, because the marker follows at least one new post.
     */
    private int cachedStartAfterPostIndex;

    private boolean isForPreview = false;


    public FeedAdapter(Context context)
    {
        this.context = context;

        // Starts with an empty stream so getCount is 0 before any update.
        stream = new ZensanexStream();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The type comes from the post being shown, so the convertView the list hands back for
        // this position was built for the same type, which getView relies on when it reuses it
        // unchecked.
        return FeedViewFactory.getFeedViewType(getItem(position));
    }

    @Override
    public int getViewTypeCount()
    {
        return FeedViewFactory.getFeedViewCount();
    }

    @Override
    public int getCount()
    {
        return stream.getPosts().size();
    }

    @Override
    public ZensanexStreamPost getItem(int position)
    {
        return stream.getPosts().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever posts are inserted at the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast relies on every view from FeedViewFactory being a FeedPostTextView.
        FeedPostTextView view = (FeedPostTextView) convertView;
        ZensanexStreamPost post = getItem(position);

        // Once a row more than two above the marker is bound (position < index - 2), the older
        // block from the marker on is dropped. Example: with the marker at 10, binding position 7
        // cuts the list to entries 0–9 and resets the index to 0, while binding 8 does not. The
        // post was read before the cut and lies below the cut, so it stays valid.
        if(cachedStartAfterPostIndex > 0 && position < cachedStartAfterPostIndex - 2)
        {
            // subList().clear() removes the range in place from the stream's own list.
            stream.getPosts().subList(cachedStartAfterPostIndex, stream.getPosts().size()).clear();
            cachedStartAfterPostIndex = 0;

            AppUtil.crashOnNotMainThread();
            notifyDataSetChanged();
        }

        if (view == null)
        {
            view = FeedViewFactory.create(context, post);
        }

        view.setOnDeleteButtonClick(onDeleteButtonClickListener);
        view.setOnMenuButtonClick(onMenuButtonClickListener);

        view.bindData(post);
        // Only row 0 gets the top padding; the others are reset to 0 because a recycled view may
        // have been row 0 before.
        view.setPadding(0, position == 0 ? topPadding : 0, 0, 0);
        view.setPosition(position);

        // Runs on every bind, so a listener set on the adapter after a row was created still
        // reaches its recycled views.
        setListeners(view);

        if(isForPreview)
            view.disableLinkifyTransitions();

        return view;
    }

    private void setListeners(FeedPostTextView view)
    {
        if(view != null)
        {
            // The type is re-read from the bound post; the casts below rely on FeedViewFactory
            // having created that subclass for that type.
            int viewType = FeedViewFactory.getFeedViewType(view.getPost());

            if (viewType == FeedViewFactory.FEED_GALLERY_VIEW)
            {
                ((FeedPostGalleryView) view).setOnFeedPostGalleryViewListener(onImageClickListener);
            }
            else if (viewType == FeedViewFactory.FEED_QUESTION_VIEW)
            {
                ((FeedPostQuestionView) view).setOnFeedPostQuestionViewListener(onQuestionAnswerListener);
                ((FeedPostQuestionView) view).setOnImageViewListener(onImageClickListener);
            }
            else if (viewType == FeedViewFactory.FEED_ZENSANEX_UPDATE_VIEW)
            {
                ((FeedPostZensanexUpdate) view).setOnGetItTooClickListener(onGetItTooClickListener);
            }

            view.setOnSocialButtonClickListener(onSocialButtonClickListener);
            view.setOnLinkClickListener(onLinkClickListener);
            view.setOnTryUnlockPostListener(onTryUnlockPostListener);
            view.setOnMoreLikeReactionClick(onMoreLikeReactionClick);
            // Some rows have no challenge view, so the challenge listener is applied only where
            // one exists.
            if (view.getChallengeView() != null)
                view.getChallengeView().setOnChallengeButtonClickListener(onChallengeButtonClickListener);

            view.setGestureListener(gestureListener);
        }
    }

    public void setOnSocialButtonClickListener(FeedSocialView.OnSocialButtonClickListener onSocialButtonClickListener)
    {
        this.onSocialButtonClickListener = onSocialButtonClickListener;
    }

    public void setOnChallengeButtonClickListener(FeedChallengeView.OnChallengeButtonClickListener onChallengeButtonClickListener)
    {
        this.onChallengeButtonClickListener = onChallengeButtonClickListener;
    }

    public void setOnLinkClickListener(FeedPostTextView.OnLinkClickListener onLinkClickListener)
    {
        this.onLinkClickListener = onLinkClickListener;
    }

    public void setOnImageClickListener(FeedPostImageClickListener onImageClickListener)
    {
        this.onImageClickListener = onImageClickListener;
    }

    public void setOnQuestionAnswerListener(FeedPostQuestionView.FeedPostQuestionViewListener listener)
    {
        onQuestionAnswerListener = listener;
    }

    public void setOnZensanexUpdateGetItTooListener(View.OnClickListener listener)
    {
        onGetItTooClickListener = listener;
    }

    public void setOnGestureListener(GestureListener gestureListener)
    {
        this.gestureListener = gestureListener;
    }

    public void setOnMoreLikeReactionClick(FeedPostTextView.OnMoreLikeReactionClick onMoreLikeReactionClick)
    {
        this.onMoreLikeReactionClick = onMoreLikeReactionClick;
    }

    public void setOnDeleteButtonClickListener(FeedPostTextView.OnDeleteButtonClick onDeleteButtonClickListener)
    {
        this.onDeleteButtonClickListener = onDeleteButtonClickListener;
    }

    public void setOnMenuButtonClickListener(FeedPostTextView.OnMenuButtonClick onMenuButtonClickListener)
    {
        this.onMenuButtonClickListener = onMenuButtonClickListener;
    }

    /**
     * Merges another page; a null stream is ignored. Without needEmpty, all posts are prepended
     * and the marker index grows by their count. With needEmpty and isNews, the current first
     * entry can be dropped before prepending, and the index grows by the net change: marker at 10,
     * 5 posts prepended with the pinned skip gives 10 + 5 - 1 = 14. With needEmpty and not isNews,
     * the trailing progress_bar is removed, the posts are appended, and a fresh progress_bar
     * follows when canLoadMore is set.
     */
    public void appendStream(ZensanexStream stream, boolean needEmpty, boolean needToSkipPinnedPost, boolean isNews, boolean canLoadMore)
    {
        if(stream == null)
            return;

        if(needEmpty) {

            if(isNews) {
                // remove(0) needs a non-empty list whenever needToSkipPinnedPost is set.
                if(needToSkipPinnedPost)
                    this.stream.getPosts().remove(0);

                this.stream.getPosts().addAll(0, stream.getPosts());
                if(cachedStartAfterPostIndex > 0)
                    cachedStartAfterPostIndex += stream.getPosts().size() - (needToSkipPinnedPost ? 1 : 0);
            }
            else
            {
                int feedSize = this.stream.getPosts().size();
                // Only the last entry is checked, since a progress_bar row is only ever added at
                // the end.
                if(feedSize > 0 && "progress_bar".equals(this.stream.getPosts().get(feedSize - 1).getInfo().getPostType()))
                    this.stream.getPosts().remove(feedSize - 1); // remove progress_bar

                this.stream.getPosts().addAll(stream.getPosts());

                if(canLoadMore)
                {
                    ZensanexPost progressBarPost = new ZensanexPost();
                    progressBarPost.setType("progress_bar");
                    progressBarPost.setPostType("progress_bar");
                    this.stream.getPosts().add(new ZensanexStreamPost(progressBarPost));
                }
            }
        }
        else
        {
            this.stream.getPosts().addAll(0, stream.getPosts());
            if(cachedStartAfterPostIndex > 0)
                cachedStartAfterPostIndex += stream.getPosts().size();
        }

        AppUtil.crashOnNotMainThread();
        this.notifyDataSetChanged();
    }

    public void updateStream(ZensanexStream stream, boolean isNews, boolean fromCache, boolean needToSkipPinnedPost, boolean canLoadMore)
    {
        // Cached pages are applied only to an empty list, so a cache result never overwrites posts
        // already shown.
        if(stream == null || (fromCache && this.stream.getPosts().size() > 0))
            return;

        List<ZensanexStreamPost> postsNew = stream.getPosts();
        List<ZensanexStreamPost> postsOld = this.stream.getPosts();

        newPostsCountFromServer= 0;

        // Remove items with 'progress_bar' view type
        {
            int feedSize = this.stream.getPosts().size();

            if (feedSize > 0)
            {
                ZensanexStreamPost lastPost = this.stream.getPosts().get(feedSize - 1);

                if(lastPost.getInfo().getPostType().equals("progress_bar"))
                    this.stream.getPosts().remove(feedSize - 1); // remove progress_bar
            }
        }

        if(isNews)
        {
            // Calculate new posts
            {
                // postsOld is the adapter's own list, so removals here change what is displayed.
                // Example: old [A,B,C], new [D,A]: D matches nothing and counts 1, and A removes
                // the old A, leaving old [B,C] with a count of 1. Pinned old entries are dropped
                // during the scan, so they stay when postsNew is empty.
                for (ZensanexStreamPost postNew : postsNew)
                {
                    boolean postFinded = false;

                    for(int j = 0; j < postsOld.size(); j++)
                    {
                        // Old entries without info are neither matched nor removed.
                        if(postsOld.get(j).getInfo() == null)
                            continue;

                        if(postsOld.get(j).getInfo().isPinned())
                        {
                            postsOld.remove(j);
                            // Decrementing j keeps the index on the element that shifted into the
                            // removed slot.
                            j--;
                        }
                        else if((postNew != null) && (postNew.getInfo() != null) && (postNew.getInfo().getId() != null) &&
                                (postNew.getInfo().getId().equals(postsOld.get(j).getInfo().getId())))
                        {
                            postsOld.remove(j);
                            j--;
                            postFinded = true;
                        }
                    }

                    if(!postFinded)
                        ++newPostsCountFromServer;
                }
            }

            // Remove old posts, if full news not loaded
            {
                if(!fromCache)
                {
                    if(postsNew.size() > 0)
                    {
                        // An empty previousPostId on the oldest new post means the page reaches
                        // the start of the stream, so no older block needs keeping. This relies on
                        // that post having non-null info.
                        String previousPostId = postsNew.get(postsNew.size() - 1).getInfo().getPreviousPostId();

                        if(Utils.isEmpty(previousPostId)) // if received full stream then remove all posts
                        {
                            // Each discarded old post is also passed to deletePost with a null
                            // second argument.
                            for (ZensanexStreamPost post : postsOld)
                                ZensanexThreadManager.deletePost(post, null);

                            postsOld.clear();
                        }
                    }
                }
            }

            // Mark center line
            {
                // A gap exists when the oldest new post does not point to the first remaining old
                // post; the marker is then appended to postsNew, at index postsNew.size() taken
                // before the append. Example: new [D,E] where E's previous id is X, and old starts
                // at B, gives [D,E,marker,B,...] with the index at 2. The previous id must be
                // non-null here.
                if(postsOld.size() > 0 && postsNew.size() > 0)
                {
                    String previousPostInStreamId = postsNew.get(postsNew.size() - 1).getInfo().getPreviousPostId();
                    String firstIdInOldPosts = postsOld.get(0).getInfo().getId();

                    if (!previousPostInStreamId.equals(firstIdInOldPosts)) // show center line
                    {
                        cachedStartAfterPostIndex = postsNew.size();

                        ZensanexPost dataObject = new ZensanexPost();
                        dataObject.setType("center_load_more");
                        dataObject.setPostType("center_load_more");

                        postsNew.add(new ZensanexStreamPost(dataObject));
                    }
                }
            }
        }

        // Drops the current first entry before the merge, whatever it is; this cannot move the
        // marker, which sits inside postsNew.
        if(needToSkipPinnedPost)
        {
            if(this.stream.getPosts().size() > 0)
                this.stream.getPosts().remove(0);
        }

        // News pages go in front; other pages go after the existing entries.
        if(isNews)
            this.stream.getPosts().addAll(0, postsNew);
        else
            this.stream.getPosts().addAll(postsNew);

        // This replaces the progress_bar removed at the start, keeping it as the last entry.
        if(canLoadMore)
        {
            ZensanexPost progressBarPost = new ZensanexPost();
            progressBarPost.setType("progress_bar");
            progressBarPost.setPostType("progress_bar");
            this.stream.getPosts().add(new ZensanexStreamPost(progressBarPost));
        }

        AppUtil.crashOnNotMainThread();
        this.notifyDataSetChanged();
    }

    public void clear()
    {
        this.stream.clean();
        // Resetting the marker index stops getView from trimming the next stream at a stale
        // position.
        cachedStartAfterPostIndex = 0;

        AppUtil.crashOnNotMainThread();
        this.notifyDataSetChanged();
    }

    public ZensanexStream getStream()
    {
        return stream;
    }

    public void setMoreDataListener(DataSourceMoreDataListener moreDataListener)
    {
        this.moreDataListener = moreDataListener;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public boolean isEmpty()
    {
        // Synthetic rows count, so a list holding only a progress_bar is not empty.
        return stream.getPosts().size() > 0 ? false : true;
    }

    public void setTopPadding(int topPadding)
    {
        this.topPadding = topPadding;
    }

    public int getNewPostsCountFromServer()
    {
        return newPostsCountFromServer;
    }

    public void setOnTryUnlockPostListener(FeedFragment.OnTryUnlockPostListener onTryUnlockPostListener)
    {
        this.onTryUnlockPostListener = onTryUnlockPostListener;
    }

    public void removePost(ZensanexPost post)
    {
        // The post and its id must be non-null.
        removePost(post.getId());
    }

    /**
     * Removes only the first entry with this id and also passes it to
     * ZensanexThreadManager.deletePost. The id must not be null.
     */
    public void removePost(String id)
    {
        List<ZensanexStreamPost> postList = stream.getPosts();

        for(int i = 0; i < postList.size(); i++)
        {
            if(id.equals(postList.get(i).getInfo().getId()))
            {
                ZensanexThreadManager.deletePost(postList.get(i), null);

                postList.remove(i);
                notifyDataSetChanged();

                AppUtil.crashOnNotMainThread();

                break;
            }
        }
    }

    /**
     * Updates the first entry whose id matches, in place. A challenge is marked entered and its
     * user count is incremented. Otherwise, a post with coins > 0 that is not yet bought becomes
     * bought and free. The flags are read from the passed post, but the changes go to the
     * adapter's own entry.
     */
    public void unlockPost(ZensanexStreamPost post)
    {
        for(ZensanexStreamPost streamPost : stream.getPosts())
        {
            // Entries without info or id, such as ones that cannot be matched, are skipped.
            if(streamPost.getInfo() == null || streamPost.getInfo().getId() == null)
                continue;

            if(streamPost.getInfo().getId().equals(post.getInfo().getId()))
            {
                if(post.getInfo().isChallenge())
                {
                    streamPost.getInfo().getChallenge().setEntered(true);
                    streamPost.getInfo().getChallenge().incUserCount();
                }
                else
                {
                    if(post.getInfo().getCoins() > 0 && !post.getInfo().isBought())
                    {
                        streamPost.getInfo().setAsBought();
                        streamPost.getInfo().setAsFree();
                    }
                }

                notifyDataSetChanged();

                break;
            }
        }
    }

    public void setForPreview(boolean isForPreview)
    {
        this.isForPreview = isForPreview;
    }
}
