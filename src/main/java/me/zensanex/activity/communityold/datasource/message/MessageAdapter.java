/*
 * Adapts a topic's replies to a sectioned list. Each first-level reply in listDataHeader is a
 * section header, and the replies under it are that section's rows. Child replies are kept per
 * parent id in childPaginationResponse. loadChildComments fetches them a page at a time, and
 * addSecondLevelItems merges each page in, dropping replies already held. While a parent has more
 * replies than are held, its section gets an extra load-more row at row 0 and the replies shift
 * down one row. Request handles in childRequestHandle drive that row's spinner, and clear tears
 * all this state down.
 */
package me.zensanex.activity.communityold.datasource.message;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.zensanex.R;
import me.zensanex.activity.community.view.MessageLoadMoreView;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.message.fragment.MessageFragment;
import me.zensanex.activity.feed.detail.view.FirstLevelCommentView;
import me.zensanex.activity.feed.detail.view.SecondLevelCommentView;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.model.SectionListViewAdapter;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.pagination.MessageResponse;
import me.zensanex.api.pagination.PaginationResponse;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.utils.IThreadCallback;

@Deprecated
public class MessageAdapter extends SectionListViewAdapter {
    private Context context;
    protected List<ZensanexCommunityPostReplies> listDataHeader;
    /**
     * Child pages keyed by parent reply id; each value gathers every page loaded so far, and its
     * items are the rows of that parent's section.
     */
    private HashMap<String, PaginationResponse> childPaginationResponse;
    /**
     * In-flight child requests keyed by parent reply id; an entry is removed when its request
     * finishes, so a present, unfinished handle means that parent is loading.
     */
    private HashMap<String, RequestHandle> childRequestHandle;
    protected BaseFragment fragment;
    private MessageFragment.OnLinkListener onLinkListener;

    public MessageAdapter(Context context, BaseFragment fragment,MessageFragment.OnLinkListener onLinkListener) {
        this.context = context;
        this.fragment = fragment;
        this.onLinkListener = onLinkListener;
        listDataHeader = new ArrayList<>();
        childPaginationResponse = new HashMap<>();
        childRequestHandle = new HashMap<>();
    }

    public MessageAdapter(BaseFragment fragment, Context context) {
        this.context = context;
        this.fragment = fragment;
        listDataHeader = new ArrayList<>();
        childPaginationResponse = new HashMap<>();
        childRequestHandle = new HashMap<>();
    }

    @Override
    public int numberOfSections() {
        return !listDataHeader.isEmpty() ? listDataHeader.size() : 0;
    }

    @Override
    public int numberOfRows(int section) {
        // Rows are the held children plus one load-more row while more remain; e.g. 3 of 5 replies
        // held gives 3 + 1 = 4 rows, 5 of 5 gives 5.
        int count = childList(section).size();

        if (canLoadMoreChild(listDataHeader.get(section))) {
            count++;
        }

        return count;
    }

    @Override
    public SectionListHeaderView viewForHeader(Context context, SectionListHeaderView convertView, IndexPath indexPath) {
        FirstLevelCommentView itemView = (FirstLevelCommentView) convertView;

        // A recycled header is reused when given, otherwise a new one is built; either way it is
        // rebound to this section's reply.
        if (itemView == null) {
            itemView = new FirstLevelCommentView(context, indexPath);
        }
        itemView.bind(listDataHeader.get(indexPath.getSection()), fragment);

        return itemView;
    }

    @Override
    public SectionListCellView viewForCell(Context context, SectionListCellView convertView, IndexPath indexPath) {
        ZensanexCommunityPostReplies zensanexMessage = listDataHeader.get(indexPath.getSection());

        // The load-more row exists only at row 0 and only while canLoadMoreChild holds, matching
        // the extra row counted in numberOfRows.
        if (canLoadMoreChild(zensanexMessage) &&
                indexPath.getRow() == 0) {
            // Recycled cells may be of either kind, so the convert view is reused only when it is
            // already a load-more view.
            MessageLoadMoreView loadMoreView = convertView instanceof MessageLoadMoreView ? (MessageLoadMoreView) convertView : null;

            if (loadMoreView == null) {
                loadMoreView = new MessageLoadMoreView(context, indexPath);
            }

            loadMoreView.setText(context.getString(R.string.load_more_replies));
            // The spinner runs while this parent's child request is still in flight.
            loadMoreView.startProgressBar(isLoadingMoreChild(zensanexMessage));
            return loadMoreView;
        } else {
            SecondLevelCommentView itemView;

            // A recycled load-more view fails this cast, so the code falls back to building a
            // fresh reply view.
            try {
                itemView = (SecondLevelCommentView) convertView;
            } catch (ClassCastException e) {
                itemView = null;
            }

            if (itemView == null) {
                itemView = new SecondLevelCommentView(context, indexPath);
            }
            // Below a load-more row (row 0) the replies start at row 1.
            itemView.bind(childMessage(indexPath.getSection(), canLoadMoreChild(zensanexMessage) ? indexPath.getRow() - 1 : indexPath.getRow()), fragment);


            return itemView;
        }
    }

    /**
     * Takes the list by reference rather than copying it, so additions made later through
     * insertMessage land in the caller's list too; a null list keeps the current headers.
     */
    public void addFirstLevelItems(List<ZensanexCommunityPostReplies> items) {
        if (items != null)
        listDataHeader = items;
    }

    /**
     * The first page for a parent is stored as is and becomes that parent's accumulator; later
     * pages are stripped of replies already held and appended to it. A null parent is ignored.
     */
    public void addSecondLevelItems(ZensanexCommunityPostReplies zensanexMessage,
                                    PaginationResponse response) {
        if (zensanexMessage != null) {
            PaginationResponse oldResponse =
                    childPaginationResponse.get(zensanexMessage.getId());

            if (oldResponse == null) {
                childPaginationResponse.put(zensanexMessage.getId(), response);
            } else {
                response = removeContainsObject(response, oldResponse);
                oldResponse.appendResponse(response);
            }
        }
    }

    // Remove all duplicate object
    private PaginationResponse removeContainsObject(PaginationResponse addedResponse, PaginationResponse oldResponse) {
        // For each held reply, the first reply in the new page with the same id is removed. The
        // break is needed because removing from the list being iterated and then continuing would
        // throw ConcurrentModificationException. Example: held ids a, b and a new page b, c leaves
        // only c.
        for (Object object1 : oldResponse.items) {
            ZensanexCommunityPostReplies zensanexMessage1 = (ZensanexCommunityPostReplies) object1;

            for (Object object2 : addedResponse.items) {
                ZensanexCommunityPostReplies zensanexMessage2 = (ZensanexCommunityPostReplies) object2;
                if (zensanexMessage2.getId().equals(zensanexMessage1.getId())) {
                    addedResponse.items.remove(object2);
                    break;
                }
            }
        }

        return addedResponse;
    }

    /**
     * A reply with a non-empty parent id joins that parent's children; one without a parent id
     * becomes a new section at the end.
     */
    public void insertMessage(ZensanexCommunityPostReplies floMessage) {
        if (floMessage != null) {
            if (floMessage.getParentId() != null &&
                    !floMessage.getParentId().isEmpty()) {
                MessageResponse response = (MessageResponse) childPaginationResponse.get(floMessage.getParentId());

                if (response == null) {
                    response = new MessageResponse();
                    response.items.add(floMessage);
                    // With no children loaded yet, the count is seeded from the inserted reply:
                    // items.size() is 1, so a reply with commentCount 2 gives count 3.
                    response.count = response.items.size() + floMessage.getCommentCount();
                    childPaginationResponse.put(floMessage.getParentId(), response);
                } else  {
                    // With a page already held, the reply is appended and count is left as it was.
                    response.items.add(floMessage);
                }

            } else {
                listDataHeader.add(floMessage);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return !(listDataHeader.size() > 0);
    }

    /**
     * Returns the live items list of the parent's child response, or an empty list when the
     * section's reply is null or has no children loaded; an out-of-range section throws from
     * listDataHeader.get.
     */
    public List<ZensanexCommunityPostReplies> childList(int section) {
        ZensanexCommunityPostReplies zensanexMessage = listDataHeader.get(section);

        if (zensanexMessage == null) {
            return Collections.emptyList();
        } else {
            PaginationResponse paginationResponse = childPaginationResponse.get(zensanexMessage.getId());

            if (paginationResponse != null) {
                return paginationResponse.items;
            } else {
                return Collections.emptyList();
            }
        }
    }

    private ZensanexCommunityPostReplies childMessage(int section, int row) {
        List<ZensanexCommunityPostReplies> paginationResponse = childList(section);
        // Rows past the end give null rather than throwing.
        return row < paginationResponse.size() ? paginationResponse.get(row) : null;
    }

    public ZensanexCommunityPostReplies getFirstLevelMessage(int position) {
        return position < listDataHeader.size() ? listDataHeader.get(position) : null;
    }

    /**
     * Returns the cursor of the last child page held for this parent, or null when the parent is
     * null or nothing is loaded; loadChildComments passes it as the start of the next request.
     */
    public String getChildPaginationLast(ZensanexCommunityPostReplies zensanexMessage) {
        if (zensanexMessage != null) {
            PaginationResponse response = childPaginationResponse.get(zensanexMessage.getId());

            if (response != null) {
                return response.last;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * True only while a handle is recorded for this parent and is neither finished nor cancelled.
     */
    public boolean isLoadingMoreChild(ZensanexCommunityPostReplies zensanexMessage) {
        if (zensanexMessage != null) {
            RequestHandle requestHandle = childRequestHandle.get(zensanexMessage.getId());

            return !(requestHandle == null ||
                    requestHandle.isFinished() ||
                    requestHandle.isCancelled());
        } else {
            return false;
        }
    }

    /**
     * With children held, more remain while fewer than commentCount are held; with none held, any
     * positive commentCount means there is something to load. E.g. commentCount 4 with 4 held
     * gives false; 0 held and no response gives true.
     */
    public boolean canLoadMoreChild(ZensanexCommunityPostReplies zensanexMessage) {
        if (zensanexMessage != null) {
            PaginationResponse paginationResponse = childPaginationResponse.get(zensanexMessage.getId());

            if (paginationResponse != null) {
                return !(paginationResponse.items.size() >= zensanexMessage.getCommentCount());
            } else {
                return zensanexMessage.getCommentCount() > 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Cancels every in-flight child request and drops the maps and header list; the fields are
     * left null, so the adapter must not be used again afterwards.
     */
    public void clear() {
        if (childRequestHandle != null &&
                !childRequestHandle.isEmpty()) {

            for (final RequestHandle handle : childRequestHandle.values()) {
                // Each cancel runs on its own new thread, off the caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle.cancel(true);
                    }
                }).start();
            }

            childRequestHandle.clear();
            childRequestHandle = null;

            childPaginationResponse.clear();
            childPaginationResponse = null;

            listDataHeader.clear();
            listDataHeader = null;
        }
    }

    public void loadChildComments(final ZensanexCommunityPostReplies zensanexMessage,
                                  final DataSourceCallback callback) {
        // Skips a null parent, a parent already loading and a parent with nothing left to fetch,
        // so at most one child request per parent runs at a time.
        if (zensanexMessage != null &&
                !isLoadingMoreChild(zensanexMessage) &&
                canLoadMoreChild(zensanexMessage)) {
            RequestHandle requestHandle;
            // Asks for up to 20 replies under this parent, starting after the cursor of the last
            // page held (null on the first load).
            requestHandle =
                    ZensanexThreadCommunity.getMessages(ApplicationLoader.getInstance().getHubId(),
                            null,
                            zensanexMessage.getId(),
                            getChildPaginationLast(zensanexMessage),
                            20,
                            new IThreadCallback() {
                                @Override
                                public void onFinish(Object object, ZensanexResponseType response) {
                                    // The adapter may have been cleared while the request was in
                                    // flight; the null map marks that, and the result is dropped.
                                    if (childRequestHandle == null) {
                                        return;
                                    }
                                    // The handle is removed before the result is handled, so
                                    // isLoadingMoreChild turns false on success and failure alike.
                                    childRequestHandle.remove(zensanexMessage.getId());

                                    switch (response) {
                                        case SUCCESS:
                                            // A success whose result is not a MessageResponse
                                            // neither stores anything nor calls the callback.
                                            if (object instanceof MessageResponse) {
                                                addSecondLevelItems(zensanexMessage, (MessageResponse) object);

                                                if (callback != null) {
                                                    callback.onLoadFinish(null);
                                                }
                                            }
                                            break;
                                        case FAIL:
                                        case NO_CONNECTION:
                                            if (callback != null) {
                                                // On failure the result object is cast to
                                                // ZensanexErrors for the callback.
                                                callback.onLoadFinish((ZensanexErrors) object);
                                            }
                                            break;
                                    }
                                }
                            });

            // Recording the handle makes isLoadingMoreChild report this parent as loading until
            // onFinish removes it.
            childRequestHandle.put(zensanexMessage.getId(), requestHandle);
        }
    }

    /**
     * A negative row addresses the section's header reply; a non-negative row indexes the child
     * list directly, with no load-more offset, and gives null past its end. A null index path
     * gives null.
     */
    public ZensanexCommunityPostReplies getMessage(IndexPath indexPath) {
        ZensanexCommunityPostReplies zensanexMessage = null;

        if (indexPath != null) {
            if (indexPath.getRow() >= 0) {
                List<ZensanexCommunityPostReplies> zensanexMessageList = childList(indexPath.getSection());

                if (indexPath.getRow() < zensanexMessageList.size()) {
                    zensanexMessage = zensanexMessageList.get(indexPath.getRow());
                }
            } else {
                zensanexMessage = listDataHeader.get(indexPath.getSection());
            }
        }

        return zensanexMessage;
    }

    /**
     * Returns the live header list, not a copy.
     */
    public List<ZensanexCommunityPostReplies> getFirstLevelMessages() {
        return listDataHeader;
    }

    /**
     * Returns the live map, which MessageDataSource.deleteMessage edits in place.
     */
    public HashMap<String, PaginationResponse> getChildPaginationResponse() {
        return childPaginationResponse;
    }
}
