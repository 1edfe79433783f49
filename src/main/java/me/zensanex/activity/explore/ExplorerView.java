/*
 * Displays one hub as a list row: a rounded thumbnail, the hub name and a join button inflated
 * from explore_list_item. bindData fills the row and copies the row's tag onto its children, so
 * shared click listeners can identify the row.
 */
package me.zensanex.activity.explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.views.urlimageview.RoundedProgressWebImageView;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.core.Fonts;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.Utils;

public class ExplorerView extends RelativeLayout {

	private RoundedProgressWebImageView hubImage;
	private TextView hubName;
	private Button joinButton;

	private ZensanexHub hub;

	public ExplorerView(final Context context) {
		super(context);

		final LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater != null) {
			inflater.inflate(R.layout.explore_list_item, this);
			hubImage = (RoundedProgressWebImageView) this.findViewById(R.id.exploreHubImage);
			hubName = (TextView) this.findViewById(R.id.exploreHubName);
			joinButton = (Button) this.findViewById(R.id.join_btn);

			hubName.setTypeface(Fonts.helveticaNeue);
			joinButton.setTypeface(Fonts.helveticaNeue);
		}
	}

	/**
	 * Resets the image to the grey placeholder before any URL load, so a reused row never shows
	 * the previous hub's picture. The join button is hidden when state is MY_COMMUNITIES. The
	 * row's tag is copied to the children, so it must be set before this call.
	 */
	public void bindData(final ZensanexHub zensanexHub, final int state, final View.OnClickListener onClickListener,
						 final View.OnClickListener onJoinClickListener) {

		hub = zensanexHub;

		hubImage.setVisibility(View.VISIBLE);
		hubImage.setBorderWidth(Utils.convertDpToPixel(0.0f));
		hubImage.setCornerRadius(ScreenUtils.getDP(this.getContext(), 31));
		hubImage.setImageResource(R.drawable.avatar_default_grey);

		// A URL is set only for a non-empty thumbnail; otherwise the placeholder stays.
		if (!hub.getThumbnailUrl().isEmpty()) {
			hubImage.setUrl(hub.getThumbnailUrl());
		}

		hubName.setTextColor(this.getContext().getResources().getColor(R.color.communities_manage_hub_name_color));
		hubName.setText(hub.getName());

		if (state == ExploreListAdapter.MY_COMMUNITIES) {
			joinButton.setVisibility(View.GONE);
		} else {
			joinButton.setVisibility(View.VISIBLE);
		}

		hubImage.setTag(this.getTag());
		hubName.setTag(this.getTag());

		hubImage.setOnClickListener(onClickListener);
		hubName.setOnClickListener(onClickListener);

		joinButton.setTag(this.getTag());
		joinButton.setOnClickListener(onJoinClickListener);
	}
}
