/*
 * Binds one community reply into a section header row. The constructor inflates the row layout,
 * looks up its child views and wires click listeners. It also works out the attachment width once:
 * the screen width minus the image view's margins. bindData then fills in the author name, time,
 * avatar and the first attached picture, and it stores the message in a field that the click
 * listeners read. Those listeners post through NotificationCenter, so they post nothing until
 * bindData has run.
 */
package me.zensanex.activity.communityold.message.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListHeaderView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

/**
 * <p>View for PhotoMessage class.</p>
 */
public class PhotoMessageView extends SectionListHeaderView {

    /**
     * Pointer to ZensanexMessage object for message to show.
     */
    private ZensanexCommunityPostReplies zensanexMessage;

    /**
     * Pointer to view for show username of message author.
     */
    private TextView usernameView;

    /**
     * Pointer to view for show time interval.
     */
    private TextView timeView;

    /**
     * Pointer to view for show text of messages .
     */
    private TextView descriptionView;

    /**
     * Pointer to view for show avatar of message author.
     */
    private ImageView userView;

    /**
     * Width for view for showing attached image.
     */
    int attachWidth = 0;

    /**
     * Pointer to view for show attached image to message.
     */
    private RoundedProgressWebImageView attachImageView;

    /**
     * Progress bar for download image.
     */
    private ProgressBar progressBar;

    /**
     * Listener for username view. Posting notification with user id when user click on username.
     */
    private View.OnClickListener usernameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is posted until a message with an author is bound. The name label and the
            // avatar share this one listener.
            if (zensanexMessage != null && zensanexMessage.getAuthor() != null) {
                Bundle data = new Bundle();
                data.putString("profile_id", zensanexMessage.getAuthor().getId());
                // Notification id 2 carries the author's id under the "profile_id" key.
                NotificationCenter.defaultCenter.postNotification(2, data);
            }
        }
    };

    /**
     * Design constructor.
     *
     * @param context
     * @param indexPath
     */
    public PhotoMessageView(Context context, IndexPath indexPath) {
        super(context, indexPath);

        LayoutInflater inflater = LayoutInflater.from(context);
        // If no inflater is returned, every view field stays null, and bindData dereferences them
        // without checking.
        if (inflater != null) {
            // Inflating with this view as the root is what lets the findViewById calls below find
            // the children.
            inflater.inflate(R.layout.community_message_photo_list_item_layout, this);
            usernameView = (TextView) findViewById(R.id.usernameView);
            timeView = (TextView) findViewById(R.id.timeView);
            descriptionView = (TextView) findViewById(R.id.descriptionView);
            userView = (ImageView) findViewById(R.id.userImageView);
            attachImageView = (RoundedProgressWebImageView) findViewById(R.id.attachImageView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            attachImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first picture is opened. An empty list posts nothing.
                    if (zensanexMessage != null && !zensanexMessage.getPictureList().isEmpty()) {
                        Bundle args = new Bundle();
                        args.putString("image_url", zensanexMessage.getPictureList().get(0).getUrl());
                        NotificationCenter.defaultCenter.postNotification(1, args);
                    }
                }
            });
            usernameView.setOnClickListener(usernameClickListener);
            userView.setOnClickListener(usernameClickListener);

            usernameView.setTypeface(Fonts.helveticaNeueBold);
            timeView.setTypeface(Fonts.helveticaNeueLight);


            // The cast requires the image view's parent in the layout to be a RelativeLayout;
            // otherwise a ClassCastException is thrown.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachImageView.getLayoutParams();
            attachWidth = ScreenUtils.getScreenWidth() ;
            // For example, a 1080 px screen with 16 px left and right margins gives attachWidth =
            // 1080 - 32 = 1048.
            attachWidth -= layoutParams.leftMargin + layoutParams.rightMargin;
            // The radius is two dp, for example 6 px where one dp is 3 px.
            attachImageView.setCornerRadius(ScreenUtils.getOneDP() * 2);
        }
    }

    public void bindData(ZensanexCommunityPostReplies message) {
        zensanexMessage = message;
        // For an author who is not active, the description is replaced by the banned-message
        // string and the name is struck through.
        if (!zensanexMessage.getAuthor().isActive()) {
            descriptionView.setText(getContext().getString(R.string.banned_message));
            usernameView.setText(message.getAuthor().getFullName());
            // The OR sets only the strike-through bit and keeps the other paint flags.
            usernameView.setPaintFlags(usernameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            usernameView.setText(message.getAuthor().getFullName());
            // The AND with the inverted flag clears a strike-through left by an earlier bind of
            // this view.
            usernameView.setPaintFlags(usernameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        timeView.setText(Utils.getPromoDate(message.getPublishDate()));

        // The avatar is requested only when a profile image value exists; otherwise userView keeps
        // whatever image it already showed.
        if (!Utils.isEmpty(message.getAuthor().getProfileImage())) {
            ZensanexThreadMedia.downloadResizedAvatarImage(ApplicationLoader.getInstance().getImageLoader(),
                    message.getAuthor().getProfileImage(), userView, false, null);
        }

        // The attachment is shown only for an active author with at least one picture. In every
        // other case it is hidden.
        if (message.getAuthor().isActive() && !message.getPictureList().isEmpty()) {
            ZensanexUploadedImage attachImage = message.getPictureList().get(0);
            attachImageView.setVisibility(View.VISIBLE);

            if (attachImage != null && attachImage.getUrl() != null && !attachImage.getUrl().isEmpty()) {
                // The spinner is shown before the download starts. The callback hides it once the
                // download finishes, without looking at the result.
                progressBar.setVisibility(View.VISIBLE);
                ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
                        attachImage.getUrl(), attachImageView, false, new IThreadCallback() {
                            @Override
                            public void onFinish(Object oResult, ZensanexResponseType oMessage) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachImageView.getLayoutParams();
            // The width comes from the constructor. The height is the image's own reported height,
            // not scaled to that width.
            layoutParams.width = attachWidth;
            layoutParams.height = attachImage.getHeight();
        } else {
            attachImageView.setVisibility(View.GONE);
        }
    }
}
