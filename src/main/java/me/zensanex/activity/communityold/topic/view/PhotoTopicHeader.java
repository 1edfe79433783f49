/*
 * A header that shows the number of topics, with a singular or plural word taken from string
 * resources.
 */
package me.zensanex.activity.communityold.topic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconTextView;

import me.zensanex.R;
import me.zensanex.core.Fonts;

public class PhotoTopicHeader extends RelativeLayout
{
    protected int inflateLayoutId()
    {
        return R.layout.community_photo_topic_header;
    }

    private EmojiconTextView description;

    public PhotoTopicHeader(Context context)
    {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        if (mInflater != null)
        {
            mInflater.inflate(inflateLayoutId(), this);

            this.description = (EmojiconTextView) findViewById(R.id.description);
            this.description.setTypeface(Fonts.helveticaNeue);
        }
    }

    /**
     * Only topicCount changes the text. For example, 1 uses community_topic, giving "1 " plus that
     * word, while 0 or 5 use community_topics.
     */
    public void bindData(int topicCount, int stickyCount)
    {
        String topics = topicCount == 1 ? getContext().getString(R.string.community_topic) :
                getContext().getString(R.string.community_topics);

        description.setText(topicCount + " " + topics);
    }
}
