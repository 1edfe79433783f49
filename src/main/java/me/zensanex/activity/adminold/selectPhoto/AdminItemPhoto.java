/*
 * A square grid cell that shows one media file with a selection mark, either a file image loaded
 * through the app's image loader or a video thumbnail fetched in the background. Its sides are one
 * third of the screen width less 20dp. Both bind methods first reset the shared cell state through
 * bindData and then start loading the picture, while setImageCamera turns the same cell into the
 * camera tile. A list may reuse one cell in either role, so each of these paths sets the camera
 * icon and indicator visibility itself.
 */
package me.zensanex.activity.adminold.selectPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class AdminItemPhoto extends RelativeLayout {

    private URLImageView image;
    private ImageView imageCamera;
    private ImageView imageCheck;
    private TextView selectIndex;
    private RelativeLayout itemIndicator;
    private int size;

    public AdminItemPhoto(Context c) {
        super(c);

        LayoutInflater inflater = LayoutInflater.from(c);
        if (inflater != null) {
            inflater.inflate(R.layout.admin_item_photo, this);
            image = (URLImageView) this.findViewById(R.id.itemImage);
            imageCamera = (ImageView) this.findViewById(R.id.imageCamera);
            imageCheck = (ImageView) this.findViewById(R.id.imageCheck);
            selectIndex = (TextView) this.findViewById(R.id.selectIndex);
            itemIndicator = (RelativeLayout)this.findViewById(R.id.itemIndicator);

            imageCamera.setVisibility(RelativeLayout.GONE);

            // Example: a 720px-wide screen at density 2 gives (720 - 40) / 3 = 226px after integer
            // division. The same value is used for width and height, so the cell is square.
            size = (ScreenUtils.getScreenWidth() - ScreenUtils.dp(20)) / 3;
            AbsListView.LayoutParams p = new AbsListView.LayoutParams(size, size);
            setLayoutParams(p);

            // Tints the background of the number badge with the filter from Colors.
            selectIndex.getBackground().setColorFilter(Colors.getColorFilter());
        }
    }

    public void bindAsVideo(String filePath, int selectIndex, int selectCount) {
        bindData(filePath, selectIndex, selectCount);

        // The thumbnail arrives through a callback. The bitmap is set only when the result is
        // SUCCESS, and only on that path is data cast to Bitmap.
        ZensanexThreadManager.getVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND, new IThreadCallback() {
            @Override
            public void onFinish(Object data, ZensanexResponseType message) {
                if (message == ZensanexResponseType.SUCCESS) {
                    image.setImageBitmap((Bitmap) data);
                }
            }
        });
    }

    public void bindAsImage(String filePath, int selectIndex, int selectCount) {
        bindData(filePath, selectIndex, selectCount);

        ApplicationLoader.getInstance().getImageLoader().displayImage(Uri.fromFile(new File(filePath)).toString(), image);
    }

    private void bindData(String filePath, int selectIndex, int selectCount) {
        // Undoes anything setImageCamera may have left on a reused cell before the selection state
        // is applied.
        imageCamera.setVisibility(RelativeLayout.GONE);
        itemIndicator.setVisibility(VISIBLE);

        // selectIndex is this item's place in the selection order, or negative when it is not
        // selected. With exactly one selection, the chosen cell shows the checked icon. With
        // several, it shows a numbered badge, so selectIndex 0 displays "1". Every unselected cell
        // shows the empty check icon.
        if (selectCount == 1 && selectIndex >= 0) {
            imageCheck.setVisibility(RelativeLayout.VISIBLE);
            imageCheck.setImageResource(R.drawable.ico_admin_media_checked);
            this.selectIndex.setVisibility(RelativeLayout.GONE);
            itemIndicator.setBackgroundColor(0);
            image.setBackgroundResource(R.color.admin_image_bg);
        }
        else if (selectCount > 1 && selectIndex >= 0) {
            imageCheck.setVisibility(RelativeLayout.GONE);
            itemIndicator.setBackgroundResource(R.drawable.circle_bg);
            this.selectIndex.setVisibility(RelativeLayout.VISIBLE);
            this.selectIndex.setText(String.valueOf(selectIndex + 1));
        }
        else {
            imageCheck.setImageResource(R.drawable.ico_admin_media_check);
            imageCheck.setVisibility(RelativeLayout.VISIBLE);
            this.selectIndex.setVisibility(RelativeLayout.GONE);
            itemIndicator.setBackgroundColor(0);
            image.setBackgroundResource(R.color.admin_image_bg);
        }
    }

    /**
     * Clears the picture by setting resource 0 and hides the selection indicator, so the cell
     * shows only the camera icon on its own background.
     */
    public void setImageCamera() {
        image.setImageResource(0);
        image.invalidate();
        image.setBackgroundResource(R.color.admin_camera_bg);
        imageCamera.setVisibility(RelativeLayout.VISIBLE);
        itemIndicator.setVisibility(GONE);
    }
}
