/*
 * Feeds a ViewPager from a list of image URLs. It creates a new image view for each page the pager
 * requests and removes it when the page is dropped. The view itself serves as the page key.
 */
package me.zensanex.activity.shop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import me.zensanex.activity.views.urlimageview.ProgressWebImageView;

/**
 * Product page gallery: one page per image URL, each built fresh when the pager asks for it.
 */
public class ProductPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> images;

    public ProductPagerAdapter(Context context, List<String> images) {
        this.context = context;
        // The list is kept by reference, so getCount follows later changes to it.
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ProgressWebImageView imageView = new ProgressWebImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The download starts once the page has its size.
        imageView.setUrl(images.get(position));
        collection.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Pages are not reused: a page scrolled back into range is built and given its URL again.
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as its key, so identity comparison is enough.
        return view == object;
    }
}
