/*
 * An emoji-capable TextView that scans its text for @names, #tags and an optional custom regex and
 * turns each match into a clickable span. setText rebuilds the span list on every call for the
 * types enabled by setLinkifyTypes, and it installs LinkMovementMethod so that taps reach the
 * spans. A tap goes to the listener given to setLinkClickListener if there is one. Otherwise the
 * default listener sets clickedSpan and opens a user profile or hub, a hashtag search, or the
 * overridable reactOnCustomString. The default handlers cast the view's context to HomeActivity.
 */
package me.zensanex.activity.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zensanex.R;
import me.zensanex.activity.dialog.ProgressDialogFragment;
import me.zensanex.activity.feed.search.SearchFragment;
import me.zensanex.activity.fragment.BaseFragment;
import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.popup.PopupAlertDialog;
import me.zensanex.activity.popup.PopupAlertDialogBuilder;
import me.zensanex.activity.profile.ProfileFragment;
import me.zensanex.api.response.ZensanexErrors;
import me.zensanex.api.response.ZensanexResponseType;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.NotificationCenter;
import me.zensanex.core.Utils;
import me.zensanex.core.thread.ZensanexThreadManager;
import me.zensanex.core.utils.IThreadCallback;

public class LinkifyTextView extends EmojiconTextView {
	public enum LinkifyType {
		USERNAME, HASH, CUSTOM_STRING
	}

	public interface OnLinkClickListener {
		public void onLinkClick(View textView, String clickedString, LinkifyType clickedSpan);
	}

	/**
	 * One regex match: the matched text, its span, and its start and end offsets in linkableText.
	 */
	class Hyperlink {
		CharSequence textSpan;
		InternalURLSpan span;
		int start;
		int end;
	}

	class InternalURLSpan extends ClickableSpan {
		private String clickedSpan;
		private LinkifyType type;

		public InternalURLSpan(String string, LinkifyType linkifyType) {
			clickedSpan = string;
			type = linkifyType;
		}

		@Override
		public void onClick(View widget) {
			// A listener set through setLinkClickListener replaces the default handling entirely,
			// so in that case clickedSpan is not set.
			if (linkClickListener != null) {
				linkClickListener.onLinkClick(widget, clickedSpan, type);
			} else {
				defaultLinkClickListener.onLinkClick(widget, clickedSpan, type);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The link color comes from super; underlines are removed, and username links are also
			// drawn in fake bold.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			if (type.equals(LinkifyType.USERNAME)) {
				ds.setFakeBoldText(true);
			}
		}
	}

	private SpannableString linkableText;
	private OnLinkClickListener linkClickListener;
	private OnLinkClickListener defaultLinkClickListener;
	private List<Hyperlink> listOfLinks;
	Pattern screenNamePattern = Pattern.compile("(@[\\p{L}\\S]{5,}+)");
	/**
	 * The pattern needs at least three characters after #, so "#go" is not linked and "#fun!" is
	 * linked including the "!".
	 */
	Pattern hashTagsPattern = Pattern.compile("(#[\\p{L}\\S]{3,}+)");
	protected Pattern customStringPattern;
	private EnumSet<LinkifyType> linkifyTypes;

	/**
	 * This class only ever sets this to true, from the default listener on any link tap; callers
	 * read it with isClickedSpan and clear it with setClickedSpan.
	 */
	private boolean clickedSpan = false;



	public LinkifyTextView(Context context) {
		super(context);
		init();
	}

	public LinkifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LinkifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		if (listOfLinks != null) {
			listOfLinks.clear();
		} else {
			listOfLinks = new ArrayList<Hyperlink>();
		}

		// A null text becomes an empty string, so that building the SpannableString does not
		// throw.
		if (text == null) {
			text = "";
		}
		linkableText = new SpannableString(text);

		// Until setLinkifyTypes is called, no spans are added; a later call takes effect only at
		// the next setText.
		if (linkifyTypes != null) {
			if (linkifyTypes.contains(LinkifyType.USERNAME)) {
				gatherLinks(listOfLinks, linkableText, screenNamePattern, LinkifyType.USERNAME);
			}
			if (linkifyTypes.contains(LinkifyType.HASH)) {
				gatherLinks(listOfLinks, linkableText, hashTagsPattern, LinkifyType.HASH);
			}
			if (linkifyTypes.contains(LinkifyType.CUSTOM_STRING) && customStringPattern != null) {
				gatherLinks(listOfLinks, linkableText, customStringPattern, LinkifyType.CUSTOM_STRING);
			}

		}

		// Matches from different patterns are all applied, even when they overlap.
		for (Hyperlink linkSpec : listOfLinks) {
			Log.v(LinkifyTextView.class.getSimpleName(), "linkSpec:  " + linkSpec.textSpan);
			linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (getLinksClickable()) {
			MovementMethod m = getMovementMethod();
			if (m == null || !(m instanceof LinkMovementMethod)) {
				setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		// The base TextView receives the spanned copy, not the caller's text.
		super.setText(linkableText, type);
	}

	private void init() {
		listOfLinks = new ArrayList<LinkifyTextView.Hyperlink>();

		defaultLinkClickListener = new OnLinkClickListener() {
			@Override
			public void onLinkClick(View widget, String clickedString, LinkifyType clickedSpan) {
				setClickedSpan(true);
				switch (clickedSpan) {
					case USERNAME:
						reactOnUsername(clickedString);
						break;
					case HASH:
						reactOnHashTags(clickedString);
						break;
					case CUSTOM_STRING:
						reactOnCustomString(clickedString);
						break;
				}
			}
		};
	}

	/**
	 * Does nothing here; a subclass overrides it to handle CUSTOM_STRING taps that come through
	 * the default listener.
	 */
	public void reactOnCustomString(String string) {
	}

	private void reactOnUsername(final String username) {
		final Context context = getContext();
		if(context != null) {
			final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
			// A progress dialog stays up while the lookup runs; the context must be a
			// HomeActivity.
			progressDialogFragment.show(((HomeActivity) context).getSupportFragmentManager(), "progress_dialog");
			// The lookup receives the name with every "@" removed, so "@alice" becomes "alice".
			ZensanexThreadManager.getServerUserProfileByUserName(new IThreadCallback() {
				@Override
				public void onFinish(Object result, ZensanexResponseType message) {
					if(progressDialogFragment != null) {
						progressDialogFragment.dismissAllowingStateLoss();
					}

					// On success, a profile with the celebrity role posts notification 2 with its
					// id and SHOW_HUB, and any other profile is pushed as a ProfileFragment. A
					// null result only dismisses the dialog.
					if(message == ZensanexResponseType.SUCCESS) {
						if(null != result) {
							ZensanexUserProfile profile = (ZensanexUserProfile)result;
							if(profile.getRoles() != null && profile.getRoles().contains(UserRole.ERoleType.CELEBRITY)) {
								Bundle bundle = new Bundle();
								bundle.putString("profile_id", profile.getId());
								bundle.putInt("open_option", BaseFragment.SHOW_HUB);
								NotificationCenter.defaultCenter.postNotification(2, bundle);
							} else {
								((HomeActivity)context).pushFragment(ProfileFragment.newInstance(profile), null);
							}
						}

					} else if (result instanceof ZensanexErrors) {
						// If the error carries an empty message, the generic unknown-error text is
						// shown instead.
						String errorString = ((ZensanexErrors) result).getMessage();
						String title = getContext().getString(R.string.error_title);
						if(Utils.isEmpty(errorString)) {
							errorString = getContext().getString(R.string.unknown_error);
						}

						PopupAlertDialogBuilder.show(PopupAlertDialog.SIMPLE_DIALOG_TYPE, title, errorString, getContext());
					}
				}
			}, username.replace("@", ""));
		}
	}

	/**
	 * The hashtag is passed to the search with its "#" kept, together with the current hub id.
	 */
	private void reactOnHashTags(String hashtag) {
		Context context = getContext();
		if(context != null) {
			((HomeActivity)context).pushFragment(SearchFragment.newInstance(hashtag, null, ApplicationLoader.getInstance().getHubId()), null);
		}
	}

	/**
	 * Adds one Hyperlink per non-overlapping match, in text order, with offsets taken from the
	 * matcher.
	 */
	private final void gatherLinks(List<Hyperlink> links, Spannable s, Pattern pattern, LinkifyType linkifyType) {
		Matcher m = pattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();

			Hyperlink spec = new Hyperlink();
			spec.textSpan = s.subSequence(start, end);
			spec.span = new InternalURLSpan(spec.textSpan.toString(), linkifyType);

			spec.start = start;
			spec.end = end;

			links.add(spec);
		}
	}

	public void setLinkClickListener(OnLinkClickListener linkClickListener) {
		this.linkClickListener = linkClickListener;
	}

	public void setLinkifyTypes(EnumSet<LinkifyType> types) {
		linkifyTypes = types;
	}

	public boolean isClickedSpan() {
		return clickedSpan;
	}

	public void setClickedSpan(boolean clickedSpan) {
		this.clickedSpan = clickedSpan;
	}
}
