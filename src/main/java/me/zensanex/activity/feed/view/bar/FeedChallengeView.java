/*
 * Renders the challenge section of a feed post and switches it between three states: not joined,
 * joined and completed. bind hides the whole view for posts that are not challenges. For
 * challenges it picks a color scheme, fills in the description and end date, then calls one state
 * method, which sets up the join button, progress view, joined-users line and status label. The
 * stream flag separates the compact stream layout from the detailed layout with progress and
 * joined counts. Clicks on join, rules and the joined list all go to one
 * OnChallengeButtonClickListener, which acts on the post stored by the latest bind.
 */
package me.zensanex.activity.feed.view.bar;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.EnumSet;

import me.zensanex.R;
import me.zensanex.activity.challenges.ProgressCheckinView;
import me.zensanex.activity.feed.datasource.CelebrityColorScheme;
import me.zensanex.activity.feed.datasource.DefaultColorScheme;
import me.zensanex.activity.feed.datasource.PostColorScheme;
import me.zensanex.activity.views.LinkifyTextView;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.ButtonSelectorHelper;
import me.zensanex.core.Colors;
import me.zensanex.core.Fonts;
import me.zensanex.core.TimeUtil;
import me.zensanex.core.Utils;

public class FeedChallengeView extends RelativeLayout {

    /**
     * Static, so every instance shares these two schemes, and each init replaces them with schemes
     * built from that instance's context.
     */
    private static DefaultColorScheme defaultColorScheme;
    private static CelebrityColorScheme celebrityColorScheme;
    /**
     * Every click handler checks this for null and does nothing while it is unset.
     */
    protected OnChallengeButtonClickListener onChallengeButtonClickListener;
    private LinkifyTextView termsRequirement;
    private Button rulesButton;
    private Button joinButton;
    private TextView dateTextView;
    private TextView joinedListTextView;
    private ProgressCheckinView progressCheckInView;
    /**
     * Post from the latest bind; the click listeners read it at click time, so they always act on
     * whatever was bound last.
     */
    private ZensanexPost post;
    private TextView actionTextView;
    private TextView entryRequirements;
    private ImageView requirementsCoinIcon;

    public FeedChallengeView(Context context) {
        super(context);
        init(context);
    }

    public FeedChallengeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedChallengeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view, looks up the children, and sets fonts, link styling and
     * the two fixed click listeners; the join button's listener is not set here but per state
     * during bind.
     */
    private void init(Context context) {
        defaultColorScheme = new DefaultColorScheme(context);
        celebrityColorScheme = new CelebrityColorScheme(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (context != null) {
            inflater.inflate(R.layout.feed_challenge_layout_new, this, true);
            termsRequirement = (LinkifyTextView) findViewById(R.id.termsRequirement);
            dateTextView = (TextView) findViewById(R.id.dateTextView);
            joinButton = (Button) findViewById(R.id.joinButton);
            progressCheckInView = (ProgressCheckinView) findViewById(R.id.progressBar);
            rulesButton = (Button) findViewById(R.id.rules);
            joinedListTextView = (TextView) findViewById(R.id.joinedListTextView);
            actionTextView = (TextView) findViewById(R.id.actionTextView);
            entryRequirements = (TextView) findViewById(R.id.entryRequirements);
            requirementsCoinIcon = (ImageView) findViewById(R.id.coin_icon);

            termsRequirement.setTypeface(Fonts.helveticaNeueLight);
            dateTextView.setTypeface(Fonts.helveticaNeueLight);
            joinButton.setTypeface(Fonts.helveticaNeue);
            rulesButton.setTypeface(Fonts.helveticaNeueLight);
            joinedListTextView.setTypeface(Fonts.helveticaNeue);
            actionTextView.setTypeface(Fonts.helveticaNeue);
            entryRequirements.setTypeface(Fonts.helveticaNeueLight);


            termsRequirement.setLineSpacing(0, 1.3f);
            // Only hashtags in the description are turned into links.
            termsRequirement.setLinkifyTypes(EnumSet.of(LinkifyTextView.LinkifyType.HASH));
            termsRequirement.setLinkTextColor(Colors.getColor());
            // Field initializers run after super() and before the constructor body, so
            // onRulesClickListener and onJoinedListClickListener already exist when init wires
            // them here.
            rulesButton.setOnClickListener(onRulesClickListener);
            joinedListTextView.setOnClickListener(onJoinedListClickListener);
        }
    }

    /**
     * A null post is stored but no view changes. A challenge post always shows the description
     * area, then exactly one of the three state methods adjusts the remaining children.
     */
    public void bind(ZensanexPost post, boolean stream) {
        this.post = post;
        if (post != null) {
            if (post.isChallenge()) {
                postIsChallenge();
                if (stream) {
                    // In the stream, posts whose author has the CELEBRITY role get the celebrity
                    // scheme and others the default one; the detailed layout always uses the
                    // default scheme and hides the rules button.
                    applyColorScheme(post.getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY) ? celebrityColorScheme : defaultColorScheme);
                    rulesButton.setVisibility(View.VISIBLE);
                } else {
                    applyColorScheme(defaultColorScheme);
                    rulesButton.setVisibility(View.GONE);
                }
                termsRequirement.setVisibility(View.VISIBLE);
                // The description and end date are only written when a description exists.
                // Otherwise both are cleared.
                if (post.getChallenge() != null && post.getChallenge().getChallengeDescription() != null) {
                    termsRequirement.setText(post.getChallenge().getChallengeDescription());
                    // The date line is the challenge_ends string, a space, and the finish date
                    // formatted with CHALLENGES_DATE_FORMAT.
                    dateTextView.setText(getContext().getString(R.string.challenge_ends) + " " + Utils.CHALLENGES_DATE_FORMAT.format(post.getChallenge().getFinish_date()));
                } else {
                    termsRequirement.setText("");
                    dateTextView.setText("");
                }

                // Completion is checked before membership, so a challenge the user joined that has
                // finished shows the completed state.
                if (post.isChallengeComplete()) {
                    onChallengeComplete(stream);
                } else if (post.isJoined()) {
                    onJoinedChallenge(stream);
                } else {
                    onNewChallenge(stream);
                }
            } else {
                postNotChallenge();
            }
        }
    }

    /**
     * Shows the join button wired to the join listener, hides progress, joined list and status
     * label, and builds the entry requirements line.
     */
    private void onNewChallenge(boolean stream) {
        joinButton.setVisibility(View.VISIBLE);
        joinButton.setText(getResources().getString(R.string.challenge_join));
        joinButton.setOnClickListener(onJoinButtonClickListener);
        progressCheckInView.hide();
        joinedListTextView.setVisibility(View.GONE);
        actionTextView.setVisibility(View.GONE);
        updateRequiredText();
    }

    /**
     * Clears the join listener so a reused view cannot fire a join for a post already joined. In
     * the stream the button goes INVISIBLE, keeping its space, and an "entered" label shows
     * instead; in the detailed layout the button is removed and the progress view is dated to the
     * current time.
     */
    private void onJoinedChallenge(boolean stream) {
        joinButton.setOnClickListener(null);
        entryRequirements.setVisibility(View.GONE);
        requirementsCoinIcon.setVisibility(View.GONE);
        if (stream) {
            joinButton.setVisibility(View.INVISIBLE);
            joinedListTextView.setVisibility(View.GONE);
            progressCheckInView.hide();
            actionTextView.setText(getResources().getString(R.string.feed_challenge_entered));
            actionTextView.setVisibility(View.VISIBLE);
        } else {
            joinButton.setVisibility(View.GONE);
            progressCheckInView.updateDates(post.getChallenge(), TimeUtil.convertToTimeStampDate(new java.util.Date()), true);
            progressCheckInView.show();
            joinedListTextView.setVisibility(View.VISIBLE);
            actionTextView.setVisibility(View.GONE);
            if (joinedListTextView != null) {
                SpannableStringBuilder builder = updateJoinedUsersText(true);
                // A null builder means no other user has joined, so the line is hidden instead of
                // showing an empty sentence.
                if (builder != null) {
                    joinedListTextView.setText(builder);
                } else {
                    joinedListTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the joined-users sentence with bold counts, or returns null when the count to show is
     * zero or less. With showProgressBarText the current user is taken out of the count and named
     * "You": usersCount 5 gives "You and 4 others joined this challenge.", bolding "You " (0 to 4)
     * and " 4 others " (7 to 17). Without it, usersCount 1 gives "1 user joined this challenge."
     * with "1 user " bold. With the flag and usersCount 1 the result is null.
     */
    public SpannableStringBuilder updateJoinedUsersText(boolean showProgressBarText) {
        int userCount;
        if (showProgressBarText) {
            userCount = post.getChallenge().getUsersCount() - 1;
        } else {
            userCount = post.getChallenge().getUsersCount();
        }
        SpannableStringBuilder builder = null;
        if (userCount > 0) {
            StringBuilder sb = new StringBuilder();
            String first = "and";
            String second = "joined";
            if (showProgressBarText) {
                sb.append("You").append(" ").append(first)
                        .append(" ").append(userCount).append(" ")
                        .append("others joined this challenge.");
            } else {
                sb.append(userCount).append(userCount == 1 ? " user" : " users")
                        .append(" ").append(second)
                        .append(" ").append("this challenge.");
            }

            // The span bounds come from where "and" and "joined" sit in the finished text, so
            // those two words stay regular weight.
            int firstBoldUserIndexStart = sb.indexOf(first);
            int firstBoldUserIndexEnd = sb.indexOf(second);

            builder = new SpannableStringBuilder(sb);
            StyleSpan firstBoldUserSpan = new StyleSpan(Typeface.BOLD);
            StyleSpan secondBoldUserSpan = new StyleSpan(Typeface.BOLD);
            if (showProgressBarText) {
                builder.setSpan(firstBoldUserSpan, 0, firstBoldUserIndexStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(secondBoldUserSpan, firstBoldUserIndexStart + first.length(), firstBoldUserIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(secondBoldUserSpan, 0, firstBoldUserIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Builds the cost-and-badges requirement line, or hides it and the coin when the cost is below
     * 1 and no badge is listed. Cost 50 with badge text "Gold" gives "50 and Gold " followed by
     * the are_required string; "50 " and "Gold " are colored gold, while " and " and the closing
     * phrase are not. With only one kind of requirement, the singular is_required string is used
     * and a single span runs from the start up to it.
     */
    private void updateRequiredText() {
        if (entryRequirements != null) {
            String and = " and ";
            StringBuilder badgesBuilder = post.getChallenge().getBadgesNameString().append(" ");
            if ((post.getChallenge().getChallengeCost() < 1) && post.getChallenge().getBadgesNamesList().size() == 0) {
                entryRequirements.setVisibility(GONE);
                requirementsCoinIcon.setVisibility(GONE);
            } else {
                if (post.getChallenge().getChallengeCost() > 0) {
                    // The coin icon appears only with a positive cost, next to the number.
                    requirementsCoinIcon.setVisibility(VISIBLE);
                } else {
                    requirementsCoinIcon.setVisibility(GONE);
                }
                String is_are;
                if ((post.getChallenge().getChallengeCost() < 1) || (post.getChallenge().getBadgesNamesList().size() == 0)) {
                    is_are = getResources().getString(R.string.is_required);
                } else {
                    is_are = getResources().getString(R.string.are_required);
                }

                StringBuilder sb = new StringBuilder();
                sb.append(post.getChallenge().getChallengeCost() > 0 ? post.getChallenge().getChallengeCost() + " " : "");
                sb.append((post.getChallenge().getChallengeCost() > 0)
                        && (post.getChallenge().getBadgesNamesList().size() != 0) ? and : "");
                sb.append(badgesBuilder).append(is_are);

                // indexOf returns -1 when no " and " was appended, which selects the single-span
                // branch below.
                int firstAndColorIndexStart = sb.indexOf(and);
                int firstAndColorIndexEnd = sb.indexOf(is_are);
                SpannableStringBuilder builder = new SpannableStringBuilder(sb);
                ForegroundColorSpan firstGoldColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.feed_challenge_gold_color));
                ForegroundColorSpan secondGoldColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.feed_challenge_gold_color));
                if (firstAndColorIndexStart != -1) {
                    builder.setSpan(firstGoldColorSpan, 0, firstAndColorIndexStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(secondGoldColorSpan, firstAndColorIndexStart + and.length(), firstAndColorIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(secondGoldColorSpan, 0, firstAndColorIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                entryRequirements.setText(builder);
                entryRequirements.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Completed state. In the stream it mirrors the joined state with a "complete" label. In the
     * detailed layout, users who entered see the progress view and "You and N others", and the
     * rest get the "complete" label and a plain "N users joined" count. The joined line ends up
     * visible only if updateJoinedUsersText returns text.
     */
    private void onChallengeComplete(boolean stream) {
        joinButton.setOnClickListener(null);
        entryRequirements.setVisibility(View.GONE);
        requirementsCoinIcon.setVisibility(View.GONE);
        if (stream) {
            joinButton.setVisibility(View.INVISIBLE);
            joinedListTextView.setVisibility(View.GONE);
            actionTextView.setText(getResources().getString(R.string.feed_challenge_complete));
            actionTextView.setVisibility(View.VISIBLE);
            progressCheckInView.hide();
        } else {
            joinButton.setVisibility(View.GONE);
            actionTextView.setVisibility(View.GONE);
            if (post.getChallenge().isEntered()) {
                progressCheckInView.updateDates(post.getChallenge(), TimeUtil.convertToTimeStampDate(new java.util.Date()), true);
                progressCheckInView.show();
            } else {
                progressCheckInView.hide();
                joinedListTextView.setVisibility(View.GONE);
                actionTextView.setText(getResources().getString(R.string.feed_challenge_complete));
                actionTextView.setVisibility(View.VISIBLE);
            }
            if (joinedListTextView != null) {
                SpannableStringBuilder builder = updateJoinedUsersText(post.getChallenge().isEntered());
                if (builder != null) {
                    joinedListTextView.setText(builder);
                    joinedListTextView.setVisibility(View.VISIBLE);
                } else {
                    joinedListTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The button color drives the description, status label, rules text and tint, and the join
     * button background. The background color becomes the join button's text color, and the
     * progress view applies the same scheme itself.
     */
    public void applyColorScheme(PostColorScheme postColorScheme) {
        termsRequirement.setTextColor(postColorScheme.getChallengeButtonColor());
        dateTextView.setTextColor(postColorScheme.getChallengesTextColor());
        rulesButton.setTextColor(Colors.textSelector(postColorScheme.getChallengeButtonColor()));
        actionTextView.setTextColor(postColorScheme.getChallengeButtonColor());
        rulesButton.getBackground().setColorFilter(Colors.getColorFilter(postColorScheme.getChallengeButtonColor()));
        joinButton.setTextColor(Colors.textSelector(postColorScheme.getBackgroundColor()));
        joinButton.setBackgroundDrawable(ButtonSelectorHelper.getStateListDrawableForColor(postColorScheme.getChallengeButtonColor(), getContext()));
        entryRequirements.setTextColor(postColorScheme.getChallengesTextColor());
        progressCheckInView.applyColorScheme(postColorScheme);
    }

    private void postNotChallenge() {
        setVisibility(View.GONE);
    }

    private void postIsChallenge() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Passes the given post to the listener when one is set; the join button calls this with the
     * bound post.
     */
    public void joinChallenge(ZensanexPost post) {
        if (onChallengeButtonClickListener != null) {
            onChallengeButtonClickListener.onJoinChallengeButtonClick(post);
        }
    }

    public void setOnChallengeButtonClickListener(OnChallengeButtonClickListener onChallengeButtonClickListener) {
        this.onChallengeButtonClickListener = onChallengeButtonClickListener;
    }

    private View.OnClickListener onRulesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onChallengeButtonClickListener != null) {
                // The bound challenge's rule URL is appended to a fixed document-viewer address,
                // and the listener receives the combined string.
                onChallengeButtonClickListener.onChallengeRulesButtonClick("http://docs.google.com/gview?embedded=true&url=" + post.getChallenge().getRuleUrl());
            }
        }
    };

    private View.OnClickListener onJoinButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            joinChallenge(post);
        }
    };

    private View.OnClickListener onJoinedListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onChallengeButtonClickListener != null) {
                // Sends the post id and the total users count, not the reduced count shown in the
                // "You and N others" sentence.
                onChallengeButtonClickListener.onJoinedListClick(post.getId(), post.getChallenge().getUsersCount());
            }
        }
    };

    /**
     * Callbacks for the three interactive parts; the host decides what joining, opening the rules
     * or listing participants does.
     */
    public interface OnChallengeButtonClickListener {
        void onJoinChallengeButtonClick(ZensanexPost post);
        void onChallengeRulesButtonClick(String url);
        void onJoinedListClick(String objectId, int usersCount);
    }
}
