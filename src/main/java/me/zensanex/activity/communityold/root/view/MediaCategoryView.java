/*
 * A category row that uses the media layout and adds a cover image to the shared title, count and
 * icon binding. initView runs the parent setup first, so topicCountView exists before its font is
 * swapped for the regular weight. bindData lets the parent fill the common views, then starts the
 * cover download.
 */
package me.zensanex.activity.communityold.root.view;

import android.content.Context;
import android.widget.ImageView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.community.ZensanexCommunityCategory;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

public class MediaCategoryView extends CategoryView {
    URLImageView coverImageView;
    ImageView iconView;

    public MediaCategoryView(Context context) {
        super(context);
    }

    /**
     * This runs from the parent constructor. coverImageView and iconView have no initializers, so
     * the values assigned here are kept.
     */
    @Override
    protected void initView() {
        super.initView();

        coverImageView = (URLImageView) findViewById(R.id.coverImageView);
        // CENTER_CROP fills the cover area and crops the overflow, so images of any aspect ratio
        // cover the whole area.
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView = (ImageView) findViewById(R.id.iconView);

        topicCountView.setTypeface(Fonts.helveticaNeue);
    }

    @Override
    public void bindData(ZensanexCommunityCategory category) {
        super.bindData(category);

        // With no cover, coverImageView is hidden so a recycled row shows no earlier image.
        if (category.getCover() != null)
            ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
                    category.getCover().getUrl(), coverImageView, false, new IThreadCallback() {
                @Override
                public void onFinish(Object o, ZensanexResponseType zensanexResponseType) {
                    // The cover is shown only when the download reports SUCCESS; any other result
                    // hides it and keeps its space.
                    if (zensanexResponseType == ZensanexResponseType.SUCCESS)
                        coverImageView.setVisibility(VISIBLE);
                    else
                        coverImageView.setVisibility(INVISIBLE);
                }
            });
        else
            coverImageView.setVisibility(INVISIBLE);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.community_media_category_list_item_layout;
    }
}
