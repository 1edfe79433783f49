/*
 * Feeds a gallery widget with one photo view per post photo. The constructor starts downloading
 * every photo's bitmap at once and stores each result in a map under the photo's original URL.
 * When the count of finished downloads reaches the list size, it hands itself to the
 * IImageCallback. getView creates or reuses a fixed-height URLImageView and shows whatever bitmap
 * is cached for that URL at that moment.
 */
package me.zensanex.activity.stream.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zensanex.activity.views.EcoGallery;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.IImageCallback;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;
import me.zensanex.core.utils.Logger;

public class GalleryAdapter extends BaseAdapter {

    private static final String TAG = GalleryAdapter.class.getSimpleName();

    private Context context;
    private List<ZensanexPostPhoto> list;
    /**
     * Keyed by the photo's original URL, not by the resized URL used to download it, so the lookup
     * in getView matches.
     */
    private Map<String, Bitmap> map = new HashMap<String, Bitmap>();
    /**
     * Counts completed download callbacks whatever their outcome, so failed downloads still count
     * toward completion.
     */
    private int finished;

    public GalleryAdapter(Context context, List<ZensanexPostPhoto> list, IImageCallback callback) {
        this.context = context;
        this.list = list;
        // Downloads start before the size is logged; the list must be non-null, or the download
        // loop throws.
        downloabBitmaps(callback);
        Logger.e(TAG, "list " + list.size());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ZensanexPostPhoto getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.e(TAG, "getView:" + position + " " + convertView);
        URLImageView imageView;
        if (convertView == null) {
            imageView = new URLImageView(context);
            // Width fills the gallery and height is fixed at 310 dp; CENTER_CROP fills that box
            // and crops the overflow.
            EcoGallery.LayoutParams params = new EcoGallery.LayoutParams(EcoGallery.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(310));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = imageView;
        } else {
            imageView = (URLImageView) convertView;
        }

        final String url = getItem(position).getUrl();
        Logger.e(TAG, position + ", " + url);

        // If the download has not finished yet, or produced no bitmap, this sets null and the cell
        // stays empty. The adapter never refreshes itself when a download arrives, so redrawing is
        // left to the owner of the callback.
        imageView.setImageBitmap(map.get(url));
        return convertView;
    }

    private void downloabBitmaps(final IImageCallback callback) {
        // Requests images 1.5 times the screen width. For example, a 720 px wide screen gives 720
        // * 3 / 2 = 1080. Multiplying before dividing keeps the integer result exact, whereas 3 /
        // 2 alone would truncate to 1.
        int size = ScreenUtils.getScreenWidth() * 3 / 2;
        for (final ZensanexPostPhoto photo : list) {
            ZensanexThreadManager.getBitmapImage(Utils.getUrlResized(photo.getUrl(), size), new IThreadCallback() {
                @Override
                public void onFinish(Object result, ZensanexResponseType message) {
                    // The bitmap is stored whatever the message says. With an empty list no
                    // download starts, so the completion callback never fires.
                    map.put(photo.getUrl(), (Bitmap) result);
                    // notify once every photo has been downloaded
                    if (++finished == getCount()) {
                        callback.onComplete(GalleryAdapter.this);
                    }
                }
            });
        }
    }
}
