package me.zensanex.activity.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Colors;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class ImagePickerView extends RelativeLayout {

    private ImageView imageCamera;
    private ProgressWebImageView image;
    private ImageView imageCheck;
    private TextView selectIndex;
    private RelativeLayout itemIndicator;

    private ImageView videoIndicator;
    private boolean isVideo = false;

    private int size;

    public ImagePickerView(Context c) {
        super(c);

        LayoutInflater inflater = LayoutInflater.from(c);

        // If the inflater is null, no child views are looked up and every view field stays null.
        if(inflater != null) {
            inflater.inflate(R.layout.admin_item_photo, this);
            image = (ProgressWebImageView) findViewById(R.id.itemImage);
            imageCamera = (ImageView) findViewById(R.id.imageCamera);
            videoIndicator = (ImageView) findViewById(R.id.video_indicator);
            imageCheck = (ImageView) findViewById(R.id.imageCheck);
            selectIndex = (TextView) findViewById(R.id.selectIndex);
            itemIndicator = (RelativeLayout) findViewById(R.id.itemIndicator);
            imageCamera.setVisibility(View.GONE);

            // The edge is (screen width - 20 dp) / 3, e.g. 340 px for a 1080 px screen at density
            // 3.
            size = (ScreenUtils.getScreenWidth() - ScreenUtils.dp(20)) / 3;

            AbsListView.LayoutParams p = new AbsListView.LayoutParams(size, size);
            this.setLayoutParams(p);

            // Tints the index badge's background with the app colour filter.
            selectIndex.getBackground().setColorFilter(Colors.getColorFilter());
        }
    }

    /**
     * selectIndex is the item's zero-based position in the selection, negative when the item is
     * unselected; maxSelect is the selection limit.
     */
    public void bindData(String filePath, int selectIndex, int maxSelect) {

        imageCamera.setVisibility(View.GONE);
        itemIndicator.setVisibility(View.VISIBLE);

        // Single-select shows the filled check. Multi-select shows a circle with the 1-based
        // index, e.g. selectIndex 2 shows "3". Anything else, including maxSelect of 0 or below,
        // shows the empty check.
        if (maxSelect == 1 && selectIndex >= 0) {
            imageCheck.setVisibility(View.VISIBLE);
            imageCheck.setImageResource(R.drawable.ico_admin_media_checked);

            this.selectIndex.setVisibility(View.GONE);
            itemIndicator.setBackgroundColor(0);
        } else if (maxSelect > 1 && selectIndex >= 0) {
            imageCheck.setVisibility(View.GONE);
            itemIndicator.setBackgroundResource(R.drawable.circle_bg);

            this.selectIndex.setVisibility(View.VISIBLE);
            this.selectIndex.setText(String.valueOf(selectIndex + 1));
        } else {
            imageCheck.setImageResource(R.drawable.ico_admin_media_check);
            imageCheck.setVisibility(View.VISIBLE);

            this.selectIndex.setVisibility(View.GONE);
            itemIndicator.setBackgroundColor(0);
        }

        // Once bindAsVideo has run on this view, the file URL is not loaded and the placeholder is
        // not reset here.
        if (!isVideo) {
            image.setImageResource(R.color.admin_image_bg);
            image.setUrl("file://" + filePath);
        }
    }

    public void setImageCamera() {
        // Clearing the image and hiding the indicator leaves a plain camera tile; a later bindData
        // makes the indicator visible again.
        image.setImageResource(0);
        image.invalidate();

        image.setBackgroundResource(R.color.admin_camera_bg);

        imageCamera.setVisibility(View.VISIBLE);
        itemIndicator.setVisibility(View.GONE);
    }


    public void bindAsVideo(String filePath, int selectIndex, int maxSelect) {

        // The flag must be set before bindData so the video path is not loaded as an image URL.
        isVideo = true;
        bindData(filePath, selectIndex, maxSelect);

        ZensanexThreadManager.getVideoThumbnail(filePath, 3, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                // On any other response the image keeps whatever bindData or earlier binds left in
                // it.
                if (message == ZensanexResponseType.SUCCESS) {
                    image.setImageBitmap((Bitmap) result);
                }
            }
        });

        videoIndicator.setVisibility(View.VISIBLE);
    }
}
