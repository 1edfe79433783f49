package me.zensanex.activity.communityold.message.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import me.zensanex.R;
import me.zensanex.activity.communityold.message.fragment.MessageFragment;
import me.zensanex.activity.views.sectionlistview.model.IndexPath;
import me.zensanex.activity.views.sectionlistview.view.SectionListCellView;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.response.ZensanexUploadedImage;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadMedia;
import me.zensanex.core.utils.IThreadCallback;

/**
 * <p>View for message cell layout.</p>
 */
public class ReplyMessageView extends SectionListCellView {

    /**
     * Context for retrieve resource's things like strings, colors etc...
     */
    protected Context context;

    /**
     * Pointer to ZensanexMessage object for message to show.
     */
    private ZensanexCommunityPostReplies zensanexMessage;

    /**
     * Pointer to view for show username of message author.
     */
    public TextView usernameView;

    /**
     * Pointer to view for show username of the user being replied to.
     */
    public TextView replyUsernameView;

    /**
     * Pointer to view for show time interval.
     */
    public TextView timeView;

    /**
     * Pointer to view for show text of messages.
     */
    public EmojiconTextView textView;

    /**
     * Pointer to view for show avatar of message author.
     */
    public ImageView userImageView;

    /**
     * Pointer to view for show attached image to message.
     */
    public RoundedProgressWebImageView attachImageView;

    /**
     * Progress bar for download image.
     */
    private ProgressBar progressBar;

    /**
     * Pointer to view for separate messages from each other.
     */
    public View separatorView;

    /**
     * Value for 1 dp measured in pixels.
     */
    protected int oneDP = 0;

    /**
     * Width for view for showing attached image.
     */
    protected int attachWidth = 0;

    /**
     * Listener for username view. Posting notification with user id when user click on username.
     */
    private View.OnClickListener usernameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (zensanexMessage != null && zensanexMessage.getAuthor() != null) {
                Bundle data = new Bundle();
                data.putString("profile_id", zensanexMessage.getAuthor().getId());
                NotificationCenter.defaultCenter.postNotification(2, data);
            }
        }
    };

    /**
     * IDE constructor.
     *
     * @param context
     */
    public ReplyMessageView(Context context) {
        // This constructor inflates nothing, so every view field stays null and bindData would
        // throw on an instance built this way.
        super(context, null);
    }

    /**
     * Constructor.
     *
     * @param context
     * @param indexPath
     */
    public ReplyMessageView(Context context, IndexPath indexPath) {
        super(context, indexPath);

        // Kept so bindData can resolve the banned-message string.
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater != null) {

            // A layout returned by an override must still contain every id looked up below. The
            // casts and listener calls have no null checks.
            inflater.inflate(inflateLayoutId(), this);
            // The cast truncates. At density 1.5 this gives 1, not 1.5, so every dp-based offset
            // below is slightly smaller than its nominal size.
            oneDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            // Reply cells are indented 50dp from the left, for example 100px at density 2.
            setPadding(oneDP * 50, 0, 0, 0);
            usernameView = (TextView) findViewById(R.id.usernameView);
            replyUsernameView = (TextView) findViewById(R.id.replyUsernameView);
            timeView = (TextView) findViewById(R.id.timeView);
            textView = (EmojiconTextView) findViewById(R.id.textView);
            userImageView = (ImageView) findViewById(R.id.userImageView);
            attachImageView = (RoundedProgressWebImageView) findViewById(R.id.attachImageView);
            attachImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The spinner is tinted with the shared colour filter from Colors.
            progressBar.getIndeterminateDrawable().setColorFilter(Colors.getColorFilter());

            separatorView = findViewById(R.id.separator);

            attachImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (zensanexMessage != null && !zensanexMessage.getPictureList().isEmpty()) {
                        Bundle args = new Bundle();
                        args.putString("image_url", zensanexMessage.getPictureList().get(0).getUrl());
                        NotificationCenter.defaultCenter.postNotification(1, args);
                    }
                }
            });
            usernameView.setOnClickListener(usernameClickListener);
            userImageView.setOnClickListener(usernameClickListener);

            usernameView.setTypeface(Fonts.helveticaNeueBold);
            timeView.setTypeface(Fonts.helveticaNeueLight);
            textView.setTypeface(Fonts.helveticaNeue);
            replyUsernameView.setTypeface(Fonts.helveticaNeueBold);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachImageView.getLayoutParams();

            // For example, a 1080px screen with 30px margins on each side gives 1020px for the
            // attachment.
            attachWidth = ScreenUtils.getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin;
        }
    }

    /**
     * Protected method, for override when need inflate another layout.
     *
     * @return layout resource identifier.
     */
    protected int inflateLayoutId() {
        // The default cell layout. Subclasses return their own id here.
        return R.layout.community_message_list_item_layout;
    }


    /**
     * Bind data method for binding info from real message. If message has an attached image then it is shown.
     *
     * @param message         Pointer to real message API object.
     * @param onLinkListener
     */
    public void bindData(ZensanexCommunityPostReplies message, MessageFragment.OnLinkListener onLinkListener) {
        // The message and its author must be non-null, since both are dereferenced without checks.
        zensanexMessage = message;
        String description;
        if (!zensanexMessage.getAuthor().isActive()) {
            description = context.getString(R.string.banned_message);
            usernameView.setText(message.getAuthor().getFullName());
            usernameView.setPaintFlags(usernameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // For a banned author the reply-to name is stored but hidden.
            replyUsernameView.setText(message.getReplyToUser());
            replyUsernameView.setVisibility(View.GONE);
        } else {
            description = message.getText();
            usernameView.setText(message.getAuthor().getFullName());
            usernameView.setPaintFlags(usernameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (!Utils.isEmpty(message.getReplyToUser())) {
                replyUsernameView.setText(message.getReplyToUser());
                replyUsernameView.setVisibility(View.VISIBLE);
            } else {
                replyUsernameView.setVisibility(View.GONE);
            }
        }

        timeView.setText(Utils.getPromoDate(message.getPublishDate()));
        textView.setText(description);
        // setOnTouchListener replaces the listener from any earlier bind, so link handling follows
        // the current message.
        textView.setOnTouchListener(new MessageView.LinkMovementMethodOverride(onLinkListener, message));


        if (!Utils.isEmpty(message.getAuthor().getProfileImage())) {
            ZensanexThreadMedia.downloadResizedAvatarImage(ApplicationLoader.getInstance().getImageLoader(),
                    message.getAuthor().getProfileImage(), userImageView, false, null);
        }

        // Layout positions are recomputed only for active authors. For banned ones, the
        // attachment is hidden and the params from earlier binds stay as they were.
        if (zensanexMessage.getAuthor().isActive()) {
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            RelativeLayout.LayoutParams separatorParams = (RelativeLayout.LayoutParams) separatorView.getLayoutParams();

            if (!zensanexMessage.getPictureList().isEmpty()) {

                ZensanexUploadedImage attachImage = zensanexMessage.getPictureList().get(0);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) attachImageView.getLayoutParams();

                attachImageView.setVisibility(VISIBLE);
                layoutParams.width = attachWidth;
                // For example, text height 120, text y 40 and oneDP 2 give a top margin of 170px.
                layoutParams.topMargin = (int) (textLayoutParams.height + textView.getY() + 5 * oneDP);

                // The height keeps the image's aspect ratio at the forced width.
                layoutParams.height = getAttachHeight(attachImage, layoutParams.width);

                // For example, image y 200, height 765 and oneDP 2 give a separator margin of
                // 995px.
                separatorParams.topMargin = (int) (attachImageView.getY() + layoutParams.height + 15 * oneDP);

                if (attachImage != null && attachImage.getUrl() != null && !attachImage.getUrl().isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    ZensanexThreadMedia.downloadResizedImage(ApplicationLoader.getInstance().getImageLoader(),
                            attachImage.getUrl(), attachImageView, false, new IThreadCallback() {
                                @Override
                                public void onFinish(Object oResult, ZensanexResponseType oMessage) {
                                    // INVISIBLE keeps the spinner's space in the layout, unlike
                                    // GONE.
                                    progressBar.setVisibility(INVISIBLE);
                                }
                            });
                }
            } else {
                // Without a picture, the separator sits 10dp below the text.
                separatorParams.topMargin = (int) (textView.getY() + textLayoutParams.height + 10 * oneDP);
                attachImageView.setVisibility(GONE);
            }
        } else {
            attachImageView.setVisibility(GONE);
        }
    }

    /**
     * Protected method, for override when need change attach image view height.
     *
     * @param attachImage
     * @param width
     * @return
     */
    protected int getAttachHeight(ZensanexUploadedImage attachImage, int width) {
        // attachImage must be non-null. When the stored width is 0, the ratio becomes 1 and the
        // stored height is returned unchanged.
        float ratiow = (attachImage.getWidth() != 0) ? (float) attachImage.getWidth() : width;
        ratiow = ratiow / width;
        // For example, an 800x600 image at width 1020 gives a ratio of about 0.784 and a height of
        // 765.
        return (int) ((float) attachImage.getHeight() / ratiow);
    }
}
