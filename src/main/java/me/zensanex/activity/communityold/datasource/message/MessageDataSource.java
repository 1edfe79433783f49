/*
 * Loads a topic's messages page by page and feeds them to a MessageAdapter that it creates and
 * exposes. The data source owns the first-level pagination state and its request handle, while
 * child replies and their requests live in the adapter. The first-level list is shared, because
 * the adapter keeps a reference to paginationResponse.items rather than a copy. Each network call
 * goes through ZensanexThreadCommunity and reports through a DataSourceCallback, with null on
 * success and the ZensanexErrors result on failure. It also marks topics read, deletes and reports
 * messages, and fetches a topic's category; cancelAll shuts everything down.
 */
package me.zensanex.activity.communityold.datasource.message;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import java.util.HashMap;

import me.zensanex.activity.community.datasource.DataSource;
import me.zensanex.activity.communityold.datasource.DataSourceCallback;
import me.zensanex.activity.communityold.datasource.topic.TopicDataSource;
import me.zensanex.activity.communityold.message.fragment.MessageFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.api.pagination.MessageResponse;
import me.zensanex.api.pagination.PaginationResponse;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadCommunity;
import me.zensanex.core.utils.IThreadCallback;

public class MessageDataSource extends DataSource {
    private static final String TAG = MessageDataSource.class.getSimpleName();
    private ZensanexCommunityTopic topic;
    /**
     * Handle of the latest first-level request; null, finished or cancelled means no first-level
     * load is running.
     */
    private RequestHandle paginationRequestHandle;
    /**
     * Gathers every first-level page loaded; items is the list the adapter shows, and count is the
     * total for the topic, which drives canLoadMore.
     */
    public PaginationResponse paginationResponse;
    public MessageAdapter adapter;

    public MessageDataSource(BaseFragment fragment, Context context, ZensanexCommunityTopic topic,
                                 MessageFragment.OnLinkListener onLinkListener) {
        adapter = new MessageAdapter(context, fragment, onLinkListener);
        this.topic = topic;
        paginationResponse = new MessageResponse();
    }

    public MessageDataSource(BaseFragment fragment, Context context, ZensanexCommunityTopic topic) {
        adapter = new MessageAdapter(fragment, context);
        this.topic = topic;
        paginationResponse = new MessageResponse();
    }

    public void load(final DataSourceCallback callback) {
        // Starts over: the held pages are cleared before the request, which then uses whatever
        // cursor clear leaves in last. Unlike loadMore it does not check isLoading, and its handle
        // replaces any earlier one.
        paginationResponse.clear();
        paginationRequestHandle =
                ZensanexThreadCommunity.getMessages(ApplicationLoader.getInstance().getHubId(),
                        topic.getGuid(),
                        paginationResponse.last,
                        COUNT, new IThreadCallback() {
                            @Override
                            public void onFinish(Object object, ZensanexResponseType response) {
                                switch (response) {
                                    case SUCCESS:
                                        paginationResponse.appendResponse((MessageResponse) object);
                                        // Hands the accumulated list to the adapter by reference,
                                        // so the headers reflect every page loaded so far.
                                        adapter.addFirstLevelItems(paginationResponse.items);

                                        if (callback != null) {
                                            callback.onLoadFinish(null);
                                        }
                                        break;
                                    case FAIL:
                                    case NO_CONNECTION:
                                        if (callback != null) {
                                            // The failure result is cast to ZensanexErrors for the
                                            // callback; any other response type leaves the
                                            // callback uncalled.
                                            callback.onLoadFinish((ZensanexErrors) object);
                                        }
                                        break;
                                }
                            }
                        });
    }

    public void loadMore(final DataSourceCallback callback) {
        // Runs only when fewer items are held than count and no first-level request is in flight,
        // so a repeated trigger during a load is ignored.
        if (canLoadMore() && !isLoading()) {
            // Fetches the next COUNT messages after the cursor of the last page held.
            paginationRequestHandle =
                    ZensanexThreadCommunity.getMessages(ApplicationLoader.getInstance().getHubId(),
                            topic.getGuid(),
                            paginationResponse.last,
                            COUNT, new IThreadCallback() {
                                @Override
                                public void onFinish(Object object, ZensanexResponseType response) {
                                    switch (response) {
                                        case SUCCESS:
                                            paginationResponse.appendResponse((MessageResponse) object);
                                            adapter.addFirstLevelItems(paginationResponse.items);

                                            if (callback != null) {
                                                callback.onLoadFinish(null);
                                            }
                                            break;
                                        case FAIL:
                                        case NO_CONNECTION:
                                            if (callback != null) {
                                                callback.onLoadFinish((ZensanexErrors) object);
                                            }
                                            break;
                                    }
                                }
                            });
        }
    }

    public void loadChildComments(ZensanexCommunityPostReplies zensanexMessage,
                                  final DataSourceCallback callback) {
        // Child loading and its state belong to the adapter; this only forwards.
        adapter.loadChildComments(zensanexMessage, callback);
    }

    @Override
    public boolean canLoadMore() {
        // E.g. 20 held of a count of 45 gives true; once 45 are held it gives false.
        return paginationResponse.items.size() < paginationResponse.count;
    }

    @Override
    public boolean isLoading() {
        return !(paginationRequestHandle == null ||
                paginationRequestHandle.isFinished() ||
                paginationRequestHandle.isCancelled());
    }

    @Override
    public void cancelAll() {
        // The handle is taken and the field nulled first, so isLoading reads false at once while
        // the cancel itself runs on a new thread.
        if (paginationRequestHandle != null) {
            final RequestHandle handle = paginationRequestHandle;
            paginationRequestHandle = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handle.cancel(true);
                }
            }).start();
        }

        // Also cancels child requests and empties the adapter, which is unusable afterwards.
        adapter.clear();
    }

    public boolean canLoadMoreChild(ZensanexCommunityPostReplies zensanexMessage) {
        return adapter.canLoadMoreChild(zensanexMessage);
    }

    public boolean isLoadingMoreChild(ZensanexCommunityPostReplies zensanexMessage) {
        return adapter.isLoadingMoreChild(zensanexMessage);
    }

    /**
     * On success the topic object passed in is marked read before the callback runs, so the caller
     * already sees the flag set.
     */
    public void readMessage(final ZensanexCommunityTopic zensanexMessage, final DataSourceCallback callback) {
        ZensanexThreadCommunity.readTopic(zensanexMessage, new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType response) {
                switch (response) {
                    case SUCCESS:
                        zensanexMessage.setRead(true);
                        if (callback != null) {
                            callback.onLoadFinish(null);
                        }
                        break;
                    case FAIL:
                    case NO_CONNECTION:
                        if (callback != null) {
                            callback.onLoadFinish((ZensanexErrors) object);
                        }
                        break;
                }
            }
        });
    }

    public void deleteMessage(final ZensanexCommunityPostReplies zensanexMessage, final DataSourceCallback callback) {
        ZensanexThreadCommunity.deleteMessage(ApplicationLoader.getInstance().getHubId(),
                zensanexMessage,
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object object, ZensanexResponseType response) {
                        switch (response) {
                            case SUCCESS:
                                // When Utils.isEmpty holds for the parent id the message is
                                // first-level; it is removed from the shared first-level list and
                                // count drops by one, keeping canLoadMore in step.
                                if (Utils.isEmpty(zensanexMessage.getParentId())) {
                                    paginationResponse.items.remove(zensanexMessage);
                                    paginationResponse.count--;
                                } else {
                                    // A reply is removed from its parent's child response in the
                                    // adapter's map, edited in place; if that parent has no
                                    // children loaded, nothing changes. The local
                                    // paginationResponse here shadows the field.
                                    HashMap<String, PaginationResponse> paginationResponses =
                                            adapter.getChildPaginationResponse();

                                    MessageResponse paginationResponse =
                                            (MessageResponse) paginationResponses.get(zensanexMessage.getParentId());

                                    if (paginationResponse != null) {
                                        paginationResponse.items.remove(zensanexMessage);
                                        paginationResponse.count--;
                                    }
                                }

                                if (callback != null) {
                                    callback.onLoadFinish(null);
                                }
                                break;
                            case FAIL:
                            case NO_CONNECTION:
                                if (callback != null) {
                                    callback.onLoadFinish((ZensanexErrors) object);
                                }
                                break;
                        }
                    }
                });
    }

    public void getTopicCategory(ZensanexCommunityTopic zensanexMessage,
                                 final TopicDataSource.CategoryLoadCallback callback) {
        // Looks up the category by the id of the topic's category object, which must be non-null.
        ZensanexThreadCommunity.getTopicCategory(ApplicationLoader.getInstance().getHubId(),
                zensanexMessage.getCategory().getId(),
                new IThreadCallback() {
                    @Override
                    public void onFinish(Object object, ZensanexResponseType response) {
                        switch (response) {
                            case SUCCESS:
                                if (callback != null) {
                                    callback.onLoadFinish((ZensanexCommunityCategory) object, null);
                                }
                                break;
                            case FAIL:
                            case NO_CONNECTION:
                                if (callback != null) {
                                    // On failure both the category and the error are null, so a
                                    // null category is the only failure signal.
                                    callback.onLoadFinish(null, null);
                                }
                        }
                    }
                });
    }

    public void reportInaproppriate(ZensanexCommunityPostReplies zensanexMessage, final DataSourceCallback  callback) {
        ZensanexThreadCommunity.reportInapropriate(zensanexMessage.getId(), new IThreadCallback() {
            @Override
            public void onFinish(Object object, ZensanexResponseType response) {
                // Only SUCCESS, FAIL and NO_CONNECTION reach the callback; any other response type
                // is ignored.
                if (response == ZensanexResponseType.SUCCESS) {
                    if (callback != null) {
                        callback.onLoadFinish(null);
                    }
                } else if (response == ZensanexResponseType.FAIL || response == ZensanexResponseType.NO_CONNECTION) {
                    if (callback != null) {
                        callback.onLoadFinish((ZensanexErrors) object);
                    }
                }
            }
        });
    }
}
