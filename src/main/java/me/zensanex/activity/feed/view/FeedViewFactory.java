/*
 * Picks which feed row view to build for a post. getFeedViewType maps the post's type string in
 * two steps: first to an internal code, then to one of the eleven view constants. create builds
 * the matching FeedPostTextView subclass. getFeedViewCount reports how many constants exist, and
 * getFeedViewType returns the value that create branches on.
 */
package me.zensanex.activity.feed.view;

import android.content.Context;

import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.core.utils.Logger;

public class FeedViewFactory
{
    /**
     * The constants take the eleven values 0 through 10, one per view kind, not in declaration
     * order.
     */
    public static final int FEED_TEXT_VIEW = 0;
    public static final int FEED_VIDEO_VIEW = 1;
    public static final int FEED_QUESTION_VIEW = 3;
    public static final int FEED_MUSIC_VIEW = 4;
    public static final int FEED_COMMUNITY_UPDATE_VIEW = 5;
    public static final int FEED_ZENSANEX_UPDATE_VIEW = 6;
    public static final int FEED_STORE_UPDATE_VIEW = 7;
    public static final int FEED_GALLERY_VIEW = 2;

    public static final int FEED_PROGRESS_BAR = 8;
    public static final int CENTER_LOAD_MORE = 9;
    public static final int FEED_LIVE_VIEW = 10;

    /**
     * Equal to the number of distinct view constants, 0 through 10.
     */
    private static final int FEED_VIEW_COUNT = 11;

    private static final String TAG = FeedViewFactory.class.getSimpleName();

    /**
     * Returns null when getFeedViewType gives -1 for a null post, since no branch matches that
     * value.
     */
    public static FeedPostTextView create(final Context context,
            final ZensanexStreamPost post)
    {
        FeedPostTextView streamView = null;

        // Every value getFeedViewType can return other than -1 has a branch below.
        int feedViewType = getFeedViewType(post);

        if (feedViewType == FEED_TEXT_VIEW)
        {
            streamView = new FeedPostTextView(context);
        }
        else if (feedViewType == FEED_VIDEO_VIEW)
        {
            streamView = new FeedPostVideoView(context);
        }
        else if (feedViewType == FEED_LIVE_VIEW)
        {
            streamView = new FeedPostLiveView(context);
        }
        else if (feedViewType == FEED_MUSIC_VIEW)
        {
            streamView = new FeedPostMusicView(context);
        }
        else if (feedViewType == FEED_GALLERY_VIEW)
        {
            streamView = new FeedPostGalleryView(context);
        }
        else if (feedViewType == FEED_QUESTION_VIEW)
        {
            streamView = new FeedPostQuestionView(context);
        }
        else if (feedViewType == FEED_COMMUNITY_UPDATE_VIEW)
        {
            streamView = new FeedPostCommunityUpdate(context);
        }
        else if (feedViewType == FEED_ZENSANEX_UPDATE_VIEW)
        {
            streamView = new FeedPostZensanexUpdate(context);
        }
        else if (feedViewType == FEED_STORE_UPDATE_VIEW)
        {
            streamView = new FeedPostStoreUpdate(context);
        }
        else if (feedViewType == FEED_PROGRESS_BAR)
        {
            streamView = new FeedProgressBar(context);
        }
        else if (feedViewType == CENTER_LOAD_MORE)
        {
            streamView = new FeedPostCenterLoadMore(context);
        }

        return streamView;
    }

    public static int getFeedViewCount()
    {
        return FEED_VIEW_COUNT;
    }

    /**
     * Maps the post type of the given post to one of the feed view type constants.
     * Returns -1 for a null post and FEED_TEXT_VIEW for unknown types.
     */
    public static int getFeedViewType(final ZensanexStreamPost post)
    {
        // Stays -1 only for a null post; every non-null post starts at FEED_TEXT_VIEW below.
        int viewType = -1;

        if (post == null)
        {
            Logger.e(TAG, "POST IS NULL");
        }
        else
        {
            // Also the result when the post has no info or its type is unknown.
            viewType = FEED_TEXT_VIEW;

            if (post.getInfo() != null)
            {
                String stringType = post.getInfo().getPostType();

                int type = -1;

                // A null type becomes the empty string so the switch does not throw and falls to
                // default; matching is exact and case-sensitive.
                switch (stringType == null ? "" : stringType)
                {
                    case "community_stat":
                        // These intermediate codes are not the view constants; for example
                        // community_stat gives 8 here but FEED_COMMUNITY_UPDATE_VIEW, which is 5.
                        type = 8;
                        break;
                    case "zensanex_stat":
                        type = 9;
                        break;
                    case "poll":
                        type = 6;
                        break;

                    case "prediction":
                        type = 7;
                        break;

                    case "trivia":
                        type = 5;
                        break;

                    case "live":
                        type = 1;
                        break;

                    case "video":
                        type = 0;
                        break;

                    case "music":
                        type = 2;
                        break;

                    case"gallery":
                        type = 3;
                        break;

                    case "photo":
                        type = 4;
                        break;

                    case "progress_bar":
                        type = 11;
                        break;

                    case "center_load_more":
                        type = 12;
                        break;

                    case "store_updates":
                        type = 10;
                        break;

                    default:
                        break;
                }

                // Translates the intermediate code; for example "poll" gives 6 above and
                // FEED_QUESTION_VIEW here, and -1 from an unknown string leaves FEED_TEXT_VIEW.
                switch (type)
                {
                    case 0:
                        viewType = FEED_VIDEO_VIEW;
                        break;

                    case 11:
                        viewType = FEED_PROGRESS_BAR;
                        break;

                    case 12:
                        viewType = CENTER_LOAD_MORE;
                        break;

                    case 2:
                        viewType = FEED_MUSIC_VIEW;
                        break;

                    case 9:
                        viewType = FEED_ZENSANEX_UPDATE_VIEW;
                        break;

                    case 8:
                        viewType = FEED_COMMUNITY_UPDATE_VIEW;
                        break;

                    // trivia, poll and prediction all share the question view.
                    case 5:
                    case 6:
                    case 7:
                        viewType = FEED_QUESTION_VIEW;
                        break;

                    // gallery and photo posts share the gallery view.
                    case 3:
                    case 4:
                        viewType = FEED_GALLERY_VIEW;
                        break;

                    case 1:
                        viewType = FEED_LIVE_VIEW;
                        break;

                    case 10:
                        viewType = FEED_STORE_UPDATE_VIEW;
                        break;

                    default:
                        break;
                }
            }
        }

        return viewType;
    }

}
