/*
 * Builds a feed card that shows either a community topic or a reply message. It has a reply count,
 * a caption, a CommunityItemView preview and a full-width action button, all added to the
 * inherited contentView in commonInit. bindTopic and bindMessage fill the same four views, and
 * each one clears the other model field, so at most one of topic and message is set at a time. The
 * two click listeners read whichever field is set and post it in a Bundle through
 * NotificationCenter.defaultCenter. Navigation is left to whoever observes those notification
 * names.
 */
package me.zensanex.activity.feed.view.update.community;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zensanex.R;
import me.zensanex.activity.feed.view.FeedPostCommunityUpdate;
import me.zensanex.api.community.ZensanexCommunityPostReplies;
import me.zensanex.api.community.ZensanexCommunityTopic;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.ScreenUtils;
import me.zensanex.core.util.AppUtil;

public class CommunityUpdateReplyView extends BaseCommunityUpdateView {

	private CommunityItemView messageView;
	
	private Button actionButton;
	
	private TextView textView;
	
	private TextView replyCountView;
	
	/**
	 * Set by bindTopic and nulled by bindMessage; the click listeners test it to pick the Bundle
	 * key and the notification name.
	 */
	private ZensanexCommunityTopic topic;
	
	/**
	 * Set by bindMessage and nulled by bindTopic, so it and topic are not both non-null after a
	 * bind.
	 */
	private ZensanexCommunityPostReplies message;
	
	public CommunityUpdateReplyView(Context context) {
		super(context);
	}
	
	public CommunityUpdateReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void commonInit(Context context) {
		// The superclass call must run first because contentView, which receives every child
		// below, is not declared here and comes from it.
		super.commonInit(context);
		
		replyCountView = new TextView(context);
		replyCountView.setSingleLine(true);
		replyCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.feed_update_message_reply_count_text_size));
		replyCountView.setTextColor(Colors.getColor());
		replyCountView.setTypeface(Fonts.helveticaNeue);
		// The ids 1 to 4 are what the RelativeLayout rules below point at: textView sits BELOW id
		// 1 and messageView BELOW id 2. Changing an id without updating those rules breaks the
		// stacking.
		replyCountView.setId(1);
		
		textView = new TextView(context);
		textView.setText(getResources().getString(R.string.feed_update_message_reply_text));
		textView.setId(2);
		textView.setTextColor(getResources().getColor(R.color.feed_update_message_reply_text_color));
		textView.setTypeface(Fonts.helveticaNeue);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.feed_title_view_text_size));
		textView.setGravity(Gravity.CENTER);
		
		messageView = new CommunityItemView(context);
		messageView.setId(3);
		messageView.setMinimumHeight((int) getResources().getDimension(R.dimen.feed_update_community_view_min_height));
		messageView.setTopSeparatorBottomMargin((int) getResources().getDimension(R.dimen.feed_update_message_userview_top_margin));
		messageView.setBottomSeparatorTopMargin((int) getResources().getDimension(R.dimen.feed_update_message_userview_bottom_margin));
		messageView.setClickable(true);
		// Posts the topic-click notification when a topic is bound, otherwise the message-click
		// one. With neither bound, for example after bindTopic(null), nothing is posted.
		messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				if (topic != null) {
					bundle.putParcelable("topic", topic);
					NotificationCenter.defaultCenter.postNotification(FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_TOPIC_CLICK, bundle);
				} else if (message != null) {
					bundle.putParcelable("message", message);
					NotificationCenter.defaultCenter.postNotification(FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_MESSAGE_CLICK, bundle);
				}
			}
		});
		
		actionButton = new Button(context);
		actionButton.setId(4);
		actionButton.setSingleLine(true);
		actionButton.setTypeface(Fonts.helveticaNeueMedium);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.feed_update_action_button_text_size));
		actionButton.setTextColor(getResources().getColor(R.color.feed_update_button_text_color));
		// This listener checks message before topic and always posts the action notification. If
		// nothing is bound the Bundle is empty, so observers get one with neither key.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				if (message != null) {
					bundle.putParcelable("message", message);
				} else if (topic != null) {
					bundle.putParcelable("topic", topic);
				}
				NotificationCenter.defaultCenter.postNotification(FeedPostCommunityUpdate.FEED_COMMUNITY_UPDATE_ACTION_CLICK, bundle);
			}
		});
		
		// Combines two rounded rectangles whose first argument is ScreenUtils.getDP(context, 4).
		// The second is built from Colors.darkening of the theme color, so the two states differ
		// only in that shade.
		Drawable actionButtonDrawable = Colors.getStateDrawable(Colors.getRounRect(ScreenUtils.getDP(getContext(), 4),
				Colors.getColor(), Colors.getColor(), 0),
				
				Colors.getRounRect(ScreenUtils.getDP(getContext(), 4),
						Colors.darkening(Colors.getColor()), Colors.getColor(), 0));
		
		// View.setBackground exists only from API 16 (Jelly Bean), so older devices use
		// setBackgroundDrawable; the TargetApi annotation on commonInit silences lint for the
		// newer call.
		if(AppUtil.hasJellyBean()) {
			actionButton.setBackground(actionButtonDrawable);
		} else {
			actionButton.setBackgroundDrawable(actionButtonDrawable);
		}
		
		RelativeLayout.LayoutParams replyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		replyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		replyParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_HORIZONTAL);
		
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.BELOW, replyCountView.getId());
		textParams.leftMargin = (int) getResources().getDimension(R.dimen.feed_update_message_reply_text_left_margin);
		textParams.rightMargin = (int) getResources().getDimension(R.dimen.feed_update_message_reply_text_right_margin);
		textParams.bottomMargin = (int) getResources().getDimension(R.dimen.feed_update_message_reply_text_bottom_margin);
		
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The button is anchored to the parent's bottom on its own. The other views chain from the
		// top: replyCountView, then textView below it, then messageView below textView.
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		actionParams.leftMargin = (int) getResources().getDimension(R.dimen.feed_update_action_button_left_margin);
		actionParams.rightMargin = (int) getResources().getDimension(R.dimen.feed_update_action_button_right_margin);
		actionParams.bottomMargin = (int) getResources().getDimension(R.dimen.feed_update_action_button_bottom_margin);
		actionParams.topMargin = (int) getResources().getDimension(R.dimen.feed_update_action_button_top_margin);
		
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageParams.addRule(RelativeLayout.BELOW, textView.getId());
		// The preview copies the button's side margins so both line up horizontally.
		messageParams.leftMargin = actionParams.leftMargin;
		messageParams.rightMargin = actionParams.rightMargin;
		
		replyCountView.setLayoutParams(replyParams);
		textView.setLayoutParams(textParams);
		messageView.setLayoutParams(messageParams);
		actionButton.setLayoutParams(actionParams);
		
		// addView order only sets drawing order; positions come from the layout rules, so adding
		// messageView first does not move it to the top.
		contentView.addView(messageView);
		contentView.addView(replyCountView);
		contentView.addView(textView);
		contentView.addView(actionButton);
	}
	
	public void bindTopic(ZensanexCommunityTopic topic) {
		this.topic = topic;
		this.message = null;
		// A null topic still clears both fields but leaves the previous texts and preview on
		// screen.
		if (topic != null) {
			// Integer.toString matters here, because setText(int) would treat the number as a
			// string resource id.
			replyCountView.setText(Integer.toString(topic.getReplyCountNewInCommunityUpdate()));
			// The category name is wrapped in <b> and run through Html.fromHtml, so it renders
			// bold after the localized prefix.
			textView.setText(Html.fromHtml(String.format("%s <b>%s</b>",getResources().getString(R.string.feed_update_reply_to_topic_text), topic.getCategoryName())));
			messageView.bind(topic);
			actionButton.setText(R.string.feed_update_go_to_post);
		}
	}
	
	public void bindMessage(ZensanexCommunityPostReplies message) {
		this.message = message;
		this.topic = null;
		if (message != null) {
			// Messages show getCommentCount instead of a new-reply count, and their caption is
			// plain text without HTML.
			replyCountView.setText(Integer.toString(message.getCommentCount()));
			textView.setText(getResources().getString(R.string.feed_update_reply_to_message_text));
			messageView.bind(message);
			actionButton.setText(R.string.feed_update_go_to_post);
		}
	}
	
}
