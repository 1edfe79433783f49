/*
 * Gives the standard feed post colours, taking most of them from colour resources through the
 * given Context and two from Colors.getColor(), which is read again on every call.
 */
package me.zensanex.activity.feed.datasource;

import android.content.Context;

import me.zensanex.R;
import me.zensanex.core.Colors;

public class DefaultColorScheme implements PostColorScheme {
    private Context context;

    public DefaultColorScheme(Context context){
        // The Context is kept for the object's lifetime and used for every resource lookup.
        this.context = context;
    }
    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.feed_text_color);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.feed_time_text_color);
    }

    @Override
    public int getBackgroundColor() {
        // Reuses the resource that the celebrity scheme uses for its text colour, so changing that
        // resource changes both.
        return context.getResources().getColor(R.color.feed_celebrity_text_color);
    }

    @Override
    public int getActionColor() {
        return context.getResources().getColor(R.color.feed_challenge_action_text_color);
    }

    @Override
    public int getChallengeButtonColor() {
        // The button and hyperlink colours come from the same Colors.getColor() call, so the two
        // stay the same colour.
        return Colors.getColor();
    }

    @Override
    public int getChallengeButtonTextColor() {
        return context.getResources().getColor(R.color.feed_celebrity_text_color);
    }

    @Override
    public int getHyperlinkTextColor() {
        return Colors.getColor();
    }

    @Override
    public int getChallengeTextColor() {
        return context.getResources().getColor(R.color.feed_challenge_text_color);
    }

    @Override
    public int getChallengesTextColor() {
        return context.getResources().getColor(R.color.challenges_color);
    }

    @Override
    public int getReactionsTextColor() {
        return context.getResources().getColor(R.color.feed_comment_text);
    }
}
