/*
 * Shows one challenge post as a list row: its title, description, and either its end date and
 * length or a check-in progress bar. Below that is a mosaic of up to ten of the post's images. The
 * constructor inflates the row layout into this view and sets up fonts, the striped background and
 * a square mosaic. bindData then fills the row from one post each time the row is shown or reused.
 * The view is also the mosaic's data source, so mosaicView.reloadData calls back into
 * getSectionCount, getItemCountInSection and getView. Those methods read the configure layout and
 * the bound mPost that bindData sets.
 */
package me.zensanex.activity.challenges;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import me.zensanex.R;
import me.zensanex.activity.feed.datasource.CelebrityColorScheme;
import me.zensanex.activity.feed.datasource.DefaultColorScheme;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.feed.view.mosaic.MosaicView;
import me.zensanex.activity.feed.view.mosaic.MosaicViewDataSource;
import me.zensanex.activity.feed.view.mosaic.MosaicViewFlowLayout;
import me.zensanex.activity.views.urlimageview.ProgressWebImageView;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.Utils;
import me.zensanex.core.util.AppUtil;

public class ChallengeView extends RelativeLayout implements
		MosaicViewDataSource {

	private ShapeDrawable shape;
	private RelativeLayout completeBgState;

	/**
	 * Starts as the empty layout, so the mosaic has no sections until bindData has seen a post
	 * with images.
	 */
	private MosaicViewFlowLayout.MosaicViewConfigure configure = MosaicViewFlowLayout.EMPTY_CONGIFURE;
	private MosaicView mosaicView;
	private TextView title;
	private TextView description;
	private TextView durationTextView;
	private Button viewDetails;
	private RelativeLayout newChallengeLayout;
	private TextView textViewNew;
	private TextView dateTextView;
	private ProgressCheckinView progressCheckinView;

	private ZensanexStreamPost mPost;

	/**
	 * These schemes are static, so they are shared by every row; each new ChallengeView replaces
	 * them with fresh instances built from its own context.
	 */
	private static DefaultColorScheme defaultColorScheme;
	private static CelebrityColorScheme celebrityColorScheme;

	public ChallengeView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null) {
			inflater.inflate(R.layout.challenges_list_item, this);
			mosaicView = (MosaicView) findViewById(R.id.mosaicView);
			title = (TextView) findViewById(R.id.title);
			description = (TextView) findViewById(R.id.description);
			durationTextView = (TextView)findViewById(R.id.duration);
			viewDetails = (Button) findViewById(R.id.viewDetails);
			newChallengeLayout = (RelativeLayout) findViewById(R.id.newChallengeLayout);
			textViewNew = (TextView)findViewById(R.id.textNew);
			dateTextView = (TextView)findViewById(R.id.date);
			
			description.setTypeface(Fonts.helveticaNeueMedium);
			textViewNew.setTypeface(Fonts.helveticaNeueMedium);
			durationTextView.setTypeface(Fonts.helveticaNeueLight);
			viewDetails.setTypeface(Fonts.helveticaNeueMedium);
			dateTextView.setTypeface(Fonts.helveticaNeue);

			progressCheckinView = (ProgressCheckinView) findViewById(R.id.checkInProgressView);
			completeBgState = (RelativeLayout) findViewById(R.id.completeBgState);

			shape = new ShapeDrawable(new RectShape());
			final Paint paint = shape.getPaint();
			paint.setAntiAlias(true);
			paint.setColor(Colors.getColor());

			paint.setStyle(Paint.Style.FILL);

			// The paint gets a line-pattern shader, which is what fills the rectangle; the solid
			// color set above is covered by it.
			paint.setShader(Colors.getLinesBg(getContext().getResources().getColor(R.color.challenges_progress_finish_line_color), 1, 45, 5));
			completeBgState.setBackgroundDrawable(shape);

			// The mosaic is square: its width is the screen width minus this view's horizontal
			// padding, and its height is the same number. For example, a 1080 px screen with 16 px
			// padding on each side gives 1048 × 1048.
			int screenWidth = ScreenUtils.getScreenWidth();
			screenWidth -= getPaddingLeft() + getPaddingRight();
			mosaicView.setContentWidth(screenWidth);
			mosaicView.setContentHeight(screenWidth);
			mosaicView.setDataSource(this);
			
			defaultColorScheme = new DefaultColorScheme(context);
			celebrityColorScheme = new CelebrityColorScheme(context);
			
		}
	}

	/**
	 * Does nothing unless the post, its info and its challenge are all present. dateUtc is
	 * accepted but not read here.
	 */
	public void bindData(ZensanexStreamPost post, int type, Date dateUtc) {
		this.mPost = post;
		if (mPost != null && mPost.getInfo() != null
				&& mPost.getInfo().getChallenge() != null) {
			
			// Rows by celebrity authors get the celebrity color scheme; every other row gets the
			// default one.
			if (mPost.getInfo().getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY)){
				applyColorScheme(celebrityColorScheme, true);
			} else {
				applyColorScheme(defaultColorScheme, false);
			}
			
			if (!Utils.isEmpty(mPost.getInfo().getDescription())) {
				title.setText(mPost.getInfo().getDescription());
				title.setVisibility(VISIBLE);
			} else {
				title.setVisibility(GONE);
			}

			if (!Utils.isEmpty(mPost.getInfo().getChallenge()
					.getChallengeDescription())) {
				description.setText(mPost.getInfo().getChallenge()
						.getChallengeDescription());
				description.setVisibility(VISIBLE);
			} else {
				description.setVisibility(GONE);
			}

			// The MORE tab shows the end date, the challenge length and a "new" badge for unread
			// challenges. Any other type shows the check-in progress bar with the current time
			// instead.
			if (type == ChallengesFragment.MORE) {
				dateTextView.setText(getContext().getString(R.string.challenge_ends)+" "+Utils.CHALLENGES_DATE_FORMAT.format(mPost.getInfo().getChallenge().getFinish_date()));
                dateTextView.setVisibility(VISIBLE);
                
				// The length is the finish date minus the publish date, turned into whole days by
				// TimeUtil. One day reads "1 Day Challenge:", and seven read "7 Days Challenge:".
				long timeResult = mPost.getInfo().getChallenge().getFinish_date().getTime() - mPost.getInfo().getPublishDate().getTime();
                int days = TimeUtil.getDayFromDate(timeResult);
                durationTextView.setText(String.valueOf(days)+(days != 1 ?" Days":" Day")+" Challenge:");
                
                durationTextView.setVisibility(VISIBLE);
                progressCheckinView.hide();
                if (!this.mPost.getInfo().getChallenge().isRead()) {
                	newChallengeLayout.setVisibility(VISIBLE);
                } else {
                	newChallengeLayout.setVisibility(GONE);
                }
                
                setVisibilityBg(false);
                
			} else {
				dateTextView.setVisibility(GONE);
				durationTextView.setVisibility(GONE);
                progressCheckinView.show();
                progressCheckinView.updateDates(mPost.getInfo().getChallenge(),TimeUtil.convertToTimeStampDate(new Date()),false);
                newChallengeLayout.setVisibility(GONE);
				setVisibilityBg(true);
			}

			// The mosaic is capped at ten cells: a post with 14 images gets a 10-cell layout, and
			// the extra images are never requested. When the list is empty, configure keeps its
			// previous value and only the mosaic is hidden.
			if (!mPost.getImageList().isEmpty()) {
				int size = mPost.getImageList().size();
				configure = MosaicViewFlowLayout.create(size > 10 ? 10 : size);
				mosaicView.setVisibility(View.VISIBLE);
			} else {
				mosaicView.setVisibility(View.GONE);
			}
			mosaicView.reloadData();
			// This removes the background drawable of completeBgState, including the striped shape
			// the constructor set.
			fillBgIfFinish();
		}
	}

	/**
	 * Sets this row's background and text colors from the scheme and passes the scheme on to the
	 * progress view; isCelebrity is not read.
	 */
	public void applyColorScheme(PostColorScheme colorScheme, boolean isCelebrity) {
		setBackgroundColor(colorScheme.getBackgroundColor());
		
		title.setTextColor(colorScheme.getChallengesTextColor());
		description.setTextColor(colorScheme.getChallengesTextColor());
        dateTextView.setTextColor(colorScheme.getChallengesTextColor());
        durationTextView.setTextColor(colorScheme.getChallengeButtonColor());
        
        progressCheckinView.applyColorScheme(colorScheme);
	}

	private ShapeDrawable borderDrawable;

	public void setGreyImageIfChallengeFinish(ImageView targetImageView) {
		if (targetImageView != null)
			targetImageView.clearColorFilter();
	}

	public void fillBgIfFinish() {
		completeBgState.setBackgroundDrawable(null);
	}

	public void setVisibilityBg(boolean visibility) {
		completeBgState.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getSectionCount() {
		return configure.getNumberOfSections();
	}

	@Override
	public int getItemCountInSection(int section) {
		// section must be less than getSectionCount, because it indexes the layout's row-count
		// array directly.
		return configure.getNumberOfRowsInSections()[section];
	}

	@Override
	public int getHorizontalPadding() {
		// Gaps between mosaic cells are given in dp and turned into pixels for the current screen.
		return ScreenUtils.getDP(this.getContext(), 2.5f);
	}

	@Override
	public int getVerticalPadding() {
		return ScreenUtils.getDP(this.getContext(), 3.5f);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(MosaicView mosaicView, int position) {
		ProgressWebImageView imageView = new ProgressWebImageView(
				this.getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Each cell is limited to a third of the mosaic width, for example 349 px when the content
		// width is 1048.
		imageView.setMaxWidth(mosaicView.getContentWidth() / 3);
		imageView.setMaxHeight(mosaicView.getContentWidth() / 3);
		imageView.setFocusable(false);
		imageView.setFocusableInTouchMode(false);
		// setBackground exists only from Jelly Bean on, so older versions use the older
		// setBackgroundDrawable.
		if (!AppUtil.hasJellyBean()) {
		    imageView.setBackgroundDrawable(borderDrawable);
		} else {
		    imageView.setBackground(borderDrawable);
		}
		// position indexes the bound post's image list, and entries must be ZensanexPostPhoto.
		String url = mPost.getImageList().get(position).getUrl();
		imageView.setUrl(url);
		return imageView;
	}

}
