/*
 * Presents a post's comments as a two-level section list: each first-level comment is a section
 * header, and its held replies are the rows. When a comment's reply count exceeds the replies it
 * holds, an extra "load more replies" row sits at row 0 and shifts the replies down by one.
 * First-level pages and reply pages are sorted oldest first by publish date and inserted at the
 * front of their lists, and the first element of each list is the cursor for the next page. Reply
 * fetches are tracked per parent id, so a second fetch for the same parent is refused while one
 * runs. Local deletes adjust the post's comment total, and new comments are checked for duplicates
 * on a background queue and then added on the main thread.
 */
package me.zensanex.activity.feed.detail.datasource;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.view.MessageLoadMoreView;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.feed.detail.FeedDetailFragment;
import me.zensanex.activity.feed.detail.view.FirstLevelCommentView;
import me.zensanex.activity.feed.detail.view.SecondLevelCommentView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.model.SectionListViewAdapter;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.Utils;
import me.zensanex.core.dispatch.Dispatch;
import me.zensanex.core.dispatch.DispatchQueue;
import me.zensanex.core.thread.ZensanexThreadComment;
import me.zensanex.core.utils.IThreadCallback;

public class FeedPostCommentAdapter extends SectionListViewAdapter {

    private ZensanexStreamPost        post;
    private boolean loading;
    private boolean           canLoadMore;
    /**
     * Section order for the list view. Each new page is prepended, so index 0 holds the
     * earliest-published comment of the most recently added page.
     */
    private List<ZensanexPostComment>      firstLevelList         = new ArrayList<>();
    /**
     * Keyed by parent comment id. An entry is added when a reply fetch starts and removed in that
     * fetch's callback.
     */
    private HashMap<String, RequestHandle> childRequestHandle     = new HashMap<>();
    private BaseFragment              fragment;
    private FeedDetailFragment.OnCommentLinkListener onCommentLinkListener;
    /**
     * Sorts oldest first by publish date; both first-level and reply pages are sorted with it
     * before insertion.
     */
    private Comparator<ZensanexPostComment> commentComparator = new Comparator<ZensanexPostComment>() {
        @Override
        public int compare(ZensanexPostComment lhs, ZensanexPostComment rhs) {
            return lhs.getPublishDate().compareTo(rhs.getPublishDate());
        }
    };

    public FeedPostCommentAdapter(ZensanexStreamPost post) {
        this.post = post;
        recountCanLoadMoreValue();
    }

    public FeedPostCommentAdapter(ZensanexStreamPost post, BaseFragment fragment, FeedDetailFragment.OnCommentLinkListener onCommentLinkListener) {
        this.post = post;
        this.fragment = fragment;
        this.onCommentLinkListener = onCommentLinkListener;
        recountCanLoadMoreValue();
    }

    @Override
    public int numberOfSections() {
        return firstLevelList.size();
    }

    @Override
    public int numberOfRows(int section) {
        // One row per held reply, plus one for the load-more row. For example, a comment with a
        // reply count of 5 and 2 held replies gives 3 rows: row 0 is load-more and rows 1 and 2
        // are replies.
        return childList(section).size() + (canLoadMoreChild(firstLevelList.get(section)) ? 1 : 0);
    }

    @Override
    public SectionListHeaderView viewForHeader(Context context, SectionListHeaderView convertView, IndexPath indexPath) {
        FirstLevelCommentView firstLevelCommentView = (FirstLevelCommentView) convertView;

        // Reuses the recycled header when one is passed in; otherwise builds a new one for this
        // index path.
        if (firstLevelCommentView == null)
            firstLevelCommentView = new FirstLevelCommentView(context, indexPath);

        firstLevelCommentView.bind(firstLevelList.get(indexPath.getSection()), fragment , onCommentLinkListener);

        return firstLevelCommentView;
    }

    @Override
    public SectionListCellView viewForCell(Context context, SectionListCellView convertView, IndexPath indexPath) {

        ZensanexPostComment commentModel = firstLevelList.get(indexPath.getSection());
        boolean canLoadMoreChild = canLoadMoreChild(commentModel);

        // The load-more row exists only at row 0 and only while more replies remain; otherwise
        // every row is a reply.
        if (canLoadMoreChild && indexPath.getRow() == 0) {
            MessageLoadMoreView messageLoadMoreView = (MessageLoadMoreView) convertView;

            if (messageLoadMoreView == null)
                messageLoadMoreView = new MessageLoadMoreView(context, indexPath);

            messageLoadMoreView.setText(context.getString(R.string.load_more_replies));
            messageLoadMoreView.startProgressBar(isLoadingMoreChild(commentModel));
            return messageLoadMoreView;
        } else {
            SecondLevelCommentView secondLevelCommentView = null;
            // A recycled cell may be a MessageLoadMoreView. The failed cast is swallowed, which
            // leaves null so a fresh reply view is built below.
            try {
                secondLevelCommentView = (SecondLevelCommentView) convertView;
            } catch (ClassCastException ignored) {
            }

            if (secondLevelCommentView == null)
                secondLevelCommentView = new SecondLevelCommentView(context, indexPath);

            // Subtracts one from the row when the load-more row occupies row 0. childMessage
            // yields null for a row past the held replies.
            secondLevelCommentView.bind(childMessage(indexPath.getSection(), canLoadMoreChild ? indexPath.getRow() - 1 : indexPath.getRow()), fragment, onCommentLinkListener);

            return secondLevelCommentView;
        }
    }

    @Override
    public boolean isEmpty() {
        return firstLevelList.size() == 0;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Cursor for the next first-level page, read from the front element: the created-comment id
     * for community posts, the plain id otherwise. It is null when no comments are held.
     */
    public String getLastId(boolean isCommunity) {
        return firstLevelList.size() > 0 ? (isCommunity ? firstLevelList.get(0).getCreatedCommentId() : firstLevelList.get(0).getId()) : null;
    }

    /**
     * Empties the sections, then cancels each running reply request on its own thread. The map is
     * cleared at once, so isLoadingMoreChild reports false for every parent immediately.
     */
    public void clear() {
        firstLevelList.clear();

        for (final RequestHandle requestHandle : childRequestHandle.values()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestHandle.cancel(true);
                }
            }).start();
        }

        childRequestHandle.clear();
    }

    /**
     * Sorts the caller's list in place, then inserts it ahead of what is held. For example, held
     * [C, D] plus a page [B at 10:05, A at 10:00] becomes [A, B, C, D]. A null page is ignored.
     */
    public void appendFirstLevel(List<ZensanexPostComment> array) {
        if (array != null) {
            Collections.sort(array, commentComparator);
            firstLevelList.addAll(0, array);
            recountCanLoadMoreValue();
        }
    }

    public List<ZensanexPostComment> getFirstLevelList() {
        return firstLevelList;
    }

    public List<ZensanexPostComment> childList(ZensanexPostComment parentComment) {
        return parentComment.getChilds();
    }

    public List<ZensanexPostComment> childList(int position) {
        return firstLevelList.get(position).getChilds();
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    /**
     * Compares the server-side reply count with the number of held replies. For example, a count
     * of 3 with 3 held gives false; a null parent also gives false.
     */
    public boolean canLoadMoreChild(ZensanexPostComment parentComment) {
        return parentComment != null && parentComment.getCommentCount() > parentComment.getChilds().size();
    }

    /**
     * A handle still in the map counts as not loading once it has finished or been cancelled.
     */
    public boolean isLoadingMoreChild(ZensanexPostComment parentComment) {
        boolean loadingMore = false;

        if (parentComment != null) {
            RequestHandle requestHandle = childRequestHandle.get(parentComment.getId());
            loadingMore = requestHandle != null && !requestHandle.isFinished() && !requestHandle.isCancelled();
        }

        return loadingMore;
    }

    private ZensanexPostComment childMessage(int section, int row) {
        List<ZensanexPostComment> child = childList(section);
        return row < child.size() ? child.get(row) : null;
    }

    /**
     * Returns null for a position past the end rather than throwing.
     */
    public ZensanexPostComment getFirstLevelMessage(int position) {
        return position < firstLevelList.size() ? firstLevelList.get(position) : null;
    }

    /**
     * Fetches nothing when the parent is null, a fetch for it is already running, or no more
     * replies remain. Each page asks for 20 replies. With clearAll the cursor is null, and the
     * held replies are emptied only after a successful response, so they stay visible while
     * loading. Otherwise the cursor is the first held reply's id.
     */
    public void loadChildComments(final ZensanexPostComment parentComment, final boolean clearAll, boolean isCommunityPost, final DataSourceCallback callback) {
        if (parentComment != null && !isLoadingMoreChild(parentComment) && canLoadMoreChild(parentComment)) {
            RequestHandle requestHandle = ZensanexThreadComment.getSecondLevelCommentList(parentComment.getId(), clearAll ? null : getChildPaginationLast(parentComment), 20, isCommunityPost, new IThreadCallback() {
                @Override
                public void onFinish(Object obj, ZensanexResponseType response) {
                    // Removed before handling the response, so the load-more spinner stops on
                    // failure as well.
                    childRequestHandle.remove(parentComment.getId());

                    switch (response) {
                        case SUCCESS:
                            if (clearAll)
                                parentComment.getChilds().clear();
                            // The callback fires on success only when the result is a List; other
                            // response types do not reach it.
                            if (obj instanceof List) {
                                List<ZensanexPostComment> result = (List<ZensanexPostComment>) obj;

                                for (ZensanexPostComment mentionInfo : result) {
                                    // Replies without a reply-to name get "@" plus the parent
                                    // author's user name.
                                    if (Utils.isEmpty(mentionInfo.getReplyToUser())) {
                                        mentionInfo.setReplyToUser("@" + parentComment.getAuthor().getUserName());
                                    }
                                }

                                addSecondLevelItems(parentComment, result);

                                if (callback != null)
                                    callback.onLoadFinish(null);
                            }
                            break;
                        case FAIL:
                        case NO_CONNECTION:
                            if (callback != null)
                                callback.onLoadFinish((ZensanexErrors) obj);
                            break;
                    }
                }
            });

            // The handle is stored after the request call returns; isLoadingMoreChild and clear
            // read it from here.
            childRequestHandle.put(parentComment.getId(), requestHandle);
        }
    }

    public String getChildPaginationLast(ZensanexPostComment parentComment) {
        // Uses the id of the front reply, which is the earliest-published reply of the most
        // recently added page. It is null when there is no parent or no held replies.
        return parentComment != null && parentComment.getChilds().size() > 0 ? parentComment.getChilds().get(0).getId() : null;
    }

    /**
     * Sorts the result in place and inserts it in order at the front, skipping replies whose
     * author is null or inactive. For example, held [R3] plus [R2, R1] gives [R1, R2, R3]; if R1's
     * author is inactive the result is [R2, R3].
     */
    public void addSecondLevelItems(ZensanexPostComment parentComment, List<ZensanexPostComment> result) {
        if (parentComment != null) {
            List<ZensanexPostComment> childs = parentComment.getChilds();

            Collections.sort(result, commentComparator);

            int insertAt = 0;
            for (ZensanexPostComment comment : result) {
                if (comment.getAuthor() != null && comment.getAuthor().isActive())
                    childs.add(insertAt++, comment);
            }
            recountCanLoadMoreValue();
        }
    }

    /**
     * A negative row addresses the section header, so the first-level comment is returned.
     * Otherwise the row is shifted exactly as in viewForCell. For example, with a reply count of
     * 4, 2 held replies and row 1, the reply at index 0 is returned.
     */
    public ZensanexPostComment getMessage(IndexPath indexPath) {
        ZensanexPostComment post = null;

        if (indexPath != null) {
            if (indexPath.getRow() >= 0) {
                List<ZensanexPostComment> child = childList(indexPath.getSection());
                int row = indexPath.getRow();
                if (firstLevelList.get(indexPath.getSection()).getCommentCount() > child.size()) {
                    row--;
                }
                post = row < child.size() ? child.get(row) : null;
            } else {
                post = firstLevelList.get(indexPath.getSection());
            }
        }

        return post;
    }

    /**
     * Matches comments with the comment type's equals. For a first-level comment, the number of
     * held replies is subtracted from the post total and the replies are cleared. A successful
     * removal then subtracts one more. For example, with a total of 10 and 3 held replies the
     * total becomes 6. For a reply, only the first parent holding it is changed, and that parent's
     * reply count drops by one.
     */
    public void deleteComment(ZensanexPostComment post) {
        if (post != null) {
            boolean deleted = false;

            if (post.getParent() == null) {
                deleted = firstLevelList.remove(post);
                List<ZensanexPostComment> listChildComments = post.getChilds();

                if (listChildComments != null && !listChildComments.isEmpty()) {
                    this.post.getInfo().setCommentCount(this.post.getInfo().getCommentCount() - listChildComments.size());
                    post.getChilds().clear();
                }
            } else {
                for (ZensanexPostComment comment : firstLevelList) {
                    if (comment.getChilds().contains(post)) {
                        deleted = comment.getChilds().remove(post);
                        comment.setCommentCount(comment.getCommentCount() - 1);
                        break;
                    }
                }
            }

            if(deleted) {
                this.post.getInfo().setCommentCount(this.post.getInfo().getCommentCount() - 1);
                recountCanLoadMoreValue();
            }
        }
    }

    /**
     * Replaces the element equal to the given comment with the given instance, so later reads see
     * the new object. For replies, every parent holding an equal comment is updated, not just the
     * first.
     */
    public void updateComment(ZensanexPostComment post) {
        if (post != null) {

            if (post.getParent() == null) {
                if (firstLevelList.contains(post)) {
                    int index = firstLevelList.indexOf(post);
                    firstLevelList.set(index, post);
                }
            } else {
                for (ZensanexPostComment comment : firstLevelList) {
                    if (comment.getChilds().contains(post)) {
                        int index = comment.getChilds().indexOf(post);
                        comment.getChilds().set(index, post);
                    }
                }
            }
        }
    }

    private void recountCanLoadMoreValue() {
    }

    /**
     * The duplicate check runs on the dispatch queue over copies of the lists taken on the calling
     * main thread, while the list changes are posted to the main thread. A comment whose id
     * already appears is not added; ids are compared without regard to case. The parent is
     * matched by exact id among first-level comments and their replies.
     */
    public void canAddComment(final ZensanexPostComment comment, final Runnable completeRunnable) {
        // Copied on the calling thread so the background loop does not read lists that the main
        // thread changes.
        final List<ZensanexPostComment> firstLevelCopy = new ArrayList<>(firstLevelList);
        // Keyed by identity, so two comments that are equal by equals still keep separate reply
        // copies.
        final IdentityHashMap<ZensanexPostComment, List<ZensanexPostComment>> childsCopy = new IdentityHashMap<>();
        for (ZensanexPostComment tempComment : firstLevelCopy)
            if (tempComment.getChilds() != null)
                childsCopy.put(tempComment, new ArrayList<>(tempComment.getChilds()));
        DispatchQueue.execute(new Dispatch() {
            @Override
            public void process() {

                boolean canAddToFirstLevel = comment.getParent() == null;
                boolean canAddToSecondLevel = comment.getParent() != null;
                ZensanexPostComment finalParentComment = null;
                String parentId = comment.getParent() != null ? comment.getParent().getId() : null;

                for (ZensanexPostComment tempComment : firstLevelCopy) {
                    // The parent can match at either level. A reply to a reply is therefore
                    // appended to that reply's own child list.
                    if (!canAddToFirstLevel && tempComment.getId().equals(parentId)) {
                        finalParentComment = tempComment;
                    }
                    // A first-level duplicate ends the whole scan. A reply duplicate found below
                    // ends only that section's inner loop.
                    if (canAddToFirstLevel && tempComment.getId().equalsIgnoreCase(comment.getId())) {
                        canAddToFirstLevel = false;
                        break;
                    }

                    if (childsCopy.get(tempComment) != null)
                        for (ZensanexPostComment temp2Comment : childsCopy.get(tempComment)) {
                            if (!canAddToFirstLevel && temp2Comment.getId().equals(parentId))
                                finalParentComment = temp2Comment;

                            if (temp2Comment.getId().equalsIgnoreCase(comment.getId())) {
                                canAddToSecondLevel = false;
                                break;
                            }
                        }
                }

                final ZensanexPostComment finalParentComment2 = finalParentComment;
                final boolean finalCanAddToSecondLevel = canAddToSecondLevel;
                final boolean finalCanAddToFirstLevel = canAddToFirstLevel;
                DispatchQueue.executeInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // New first-level comments are appended at the end, unlike paged comments,
                        // which are prepended.
                        if (finalCanAddToFirstLevel) {
                            firstLevelList.add(comment);
                        } else if (finalCanAddToSecondLevel && finalParentComment2 != null) {
                            List<ZensanexPostComment> temp = finalParentComment2.getChilds();
                            if (temp != null)
                                temp.add(comment);
                            else {
                                temp = new ArrayList<>();
                                temp.add(comment);
                                finalParentComment2.setChilds(temp);
                            }
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                completeRunnable.run();
            }
        });
    }

    /**
     * Counts held entries whose parent is null; entries added by appendFirstLevel are not filtered
     * by parent.
     */
    public int getFirstLevelCommentsCount() {
        int count = 0;

        for (ZensanexPostComment comment : getFirstLevelList()) {
            if (comment.getParent() == null)
                count++;
        }
        return count;
    }
}
