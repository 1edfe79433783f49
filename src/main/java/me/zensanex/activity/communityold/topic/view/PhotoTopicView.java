/*
 * Card view for a photo topic. It shows the cover image loaded from its URL, the title, a reply
 * count with a singular or plural word, and a pin marker for pinned topics.
 */
package me.zensanex.activity.communityold.topic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.Fonts;
import me.zensanex.core.utils.Utils;

public class PhotoTopicView extends RelativeLayout
{
    private TextView description;
    private URLImageView background;
    private TextView messageCount;
    private ImageView thumbnack;

    public PhotoTopicView(Context context)
    {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        if (mInflater != null)
        {
            mInflater.inflate(R.layout.community_photo_topic_item, this);

            messageCount = (TextView) findViewById(R.id.messagesCount);
            description = (TextView) findViewById(R.id.description);
            thumbnack = (ImageView) findViewById(R.id.thumbnack);
            background = (URLImageView) findViewById(R.id.bgImage);

            description.setTypeface(Fonts.helveticaNeueMedium);
            messageCount.setTypeface(Fonts.helveticaNeueMedium);
        }
    }

    public void bindData(ZensanexCommunityTopic topic)
    {
        // A null topic, or a layout that failed to inflate (background left null), leaves the view
        // unchanged.
        if(topic == null || background == null)
        {
            return;
        }

        // The image is reset to a transparent drawable first. Without this, a reused view whose
        // new topic has no cover URL would keep showing the previous topic's image.
        background.setImageDrawable(getResources().getDrawable(R.drawable.transparent_bg));

        if(topic.getCover() != null && !Utils.isEmpty(topic.getCover().getUrl()))
        {
            background.loadBitmapFromURL(topic.getCover().getUrl(), false);
        }

        messageCount.setText(getMessageCount(topic));
        description.setText(topic.getTitle());

        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between pinned and unpinned topics.
        thumbnack.setVisibility(topic.isPinned() ? VISIBLE : INVISIBLE);
    }

    /**
     * Returns an empty string for a null topic. A reply count of exactly 1 uses photo_topic, and
     * every other count, including 0, uses photo_topics, for example "3 " followed by the plural
     * word.
     */
    private String getMessageCount(ZensanexCommunityTopic topic)
    {
        String result = "";

        if(topic != null)
        {
            if(topic.getReplyCount() == 1)
            {
                result = String.format("%d %s", topic.getReplyCount(), getContext().getString(R.string.photo_topic));
            }
            else
            {
                result = String.format("%d %s", topic.getReplyCount(), getContext().getString(R.string.photo_topics));
            }
        }

        return result;
    }
}
