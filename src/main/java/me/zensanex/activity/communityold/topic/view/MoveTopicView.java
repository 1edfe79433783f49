/*
 * One row of the move-topic category list. It inflates its layout into itself and shows a
 * category's title and description. It shows a label when the row is the topic's current category,
 * and a tick with a highlight colour when the row is selected.
 */
package me.zensanex.activity.communityold.topic.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import me.zensanex.R;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.core.Fonts;

public class MoveTopicView extends RelativeLayout
{
    /**
     * The constructor calls this method, so an override runs before the subclass's own fields are
     * initialised. Any layout it returns must contain every id looked up in the constructor.
     */
    protected int inflateLayoutId()
    {
        return R.layout.community_move_topic_list_item_layout;
    }

    private EmojiconTextView header;
    private EmojiconTextView description;
    private TextView currentCategory;
    private ImageView isCheckedView;
    private RelativeLayout background;

    public MoveTopicView(Context context)
    {
        super(context);

        LayoutInflater mInflater = LayoutInflater.from(context);
        if (mInflater != null)
        {
            mInflater.inflate(inflateLayoutId(), this);

            header = (EmojiconTextView) findViewById(R.id.moveTopicHeader);
            description = (EmojiconTextView) findViewById(R.id.moveTopicDescription);
            currentCategory = (TextView) findViewById(R.id.moveTopicCurrentCategory);
            isCheckedView = (ImageView) findViewById(R.id.moveTopicChecked);
            background = (RelativeLayout) findViewById(R.id.background);

            currentCategory.setTypeface(Fonts.helveticaNeue);
            header.setTypeface(Fonts.helveticaNeueMedium);
            description.setTypeface(Fonts.helveticaNeue);
        }
    }

    /**
     * Every call sets both the label and the checked state explicitly, so nothing from an earlier
     * bind carries over. zensanexCategory.getId() must not be null.
     */
    public void bindData(ZensanexCommunityCategory zensanexCategory, String currentCategoryId, boolean isChecked)
    {
        header.setText(zensanexCategory.getTitle());
        description.setText(zensanexCategory.getDescription());

        // The label is shown only when this category's id matches the id passed in. Passing a null
        // currentCategoryId therefore always hides it.
        if (zensanexCategory.getId().equals(currentCategoryId))
        {
            currentCategory.setVisibility(VISIBLE);
        } else
        {
            currentCategory.setVisibility(GONE);
        }

        if(isChecked)
        {
            isCheckedView.setVisibility(VISIBLE);
            // A selected row gets the community_move_topic_selected colour, and an unselected row
            // is set back to white.
            background.setBackgroundColor(getResources().getColor(R.color.community_move_topic_selected));
        } else
        {
            isCheckedView.setVisibility(GONE);
            background.setBackgroundColor(Color.WHITE);
        }
    }
}
