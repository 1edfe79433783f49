/*
 * Square grid cell for a video file. bindData reads the file's duration synchronously with
 * MediaMetadataRetriever and shows it as minutes and seconds. It then requests a thumbnail from
 * ZensanexThreadManager and sets it on the image view when the callback fires.
 */
package me.zensanex.activity.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.URLImageView;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class ImagePickerVideoView extends RelativeLayout {

    private URLImageView thumbnail;
    private TextView durationLabel;
    private ImageView cameraIndicator;


    private int size;

    public ImagePickerVideoView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.picker_video_view, this);
        thumbnail = (URLImageView) findViewById(R.id.video_thumbnail);
        durationLabel = (TextView) findViewById(R.id.video_duration);
        durationLabel.setTypeface(Fonts.helveticaNeueBold);
        cameraIndicator = (ImageView) findViewById(R.id.camera_indicator);

        // The cell edge is a third of the screen width less 20 dp, e.g. (1080 - 60) / 3 = 340 px
        // at density 3, the same size ImagePickerView uses.
        size = (ScreenUtils.getScreenWidth() - ScreenUtils.dp(20)) / 3;

        AbsListView.LayoutParams p = new AbsListView.LayoutParams(size, size);
        this.setLayoutParams(p);
    }

    public void bindData(String filePath) {


// Get duration
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String durationText;
        // The finally block releases the retriever even if setDataSource fails; errors from
        // release itself are ignored.
        try {
            mmr.setDataSource(filePath);
            durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                // The retriever is no longer needed.
            }
        }
        // METADATA_KEY_DURATION is reported in milliseconds, as a string.
        long duration = Long.parseLong(durationText);

        // There is no zero padding: 125000 ms gives toMinutes 2 and 125 % 60 = 5 seconds, shown as
        // "2 : 5".
        String timeString = String.format("%d : %d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % 60
        );

        durationLabel.setText(timeString);


        // The thumbnail is set from the callback rather than here, so the duration label is filled
        // first.
        ZensanexThreadManager.getVideoThumbnail(filePath, 3, new IThreadCallback() {
            @Override
            public void onFinish(Object result, ZensanexResponseType message) {
                thumbnail.setImageBitmap((Bitmap) result);
            }
        });
    }
}
