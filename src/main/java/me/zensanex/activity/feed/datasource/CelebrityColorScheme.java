/*
 * Supplies feed post colours for the celebrity-styled feed, mixing colour resources and plain
 * white with colours read from the current hub. Nothing is cached: each getter looks up the
 * resource or hub value again, so a hub colour change shows on the next call.
 */
package me.zensanex.activity.feed.datasource;

import android.content.Context;
import android.graphics.Color;

import me.zensanex.R;
import me.zensanex.core.ApplicationLoader;
import me.zensanex.core.Colors;

public class CelebrityColorScheme implements PostColorScheme {
    private Context context;

    public CelebrityColorScheme(Context context){
        this.context = context;
    }

    @Override
    public int getTextColor() {
        return context.getResources().getColor(R.color.feed_celebrity_text_color);
    }

    @Override
    public int getTimeColor() {
        return context.getResources().getColor(R.color.feed_celebrity_text_color);
    }

    @Override
    public int getBackgroundColor() {
        // The hub colour string must be in a form Color.parseColor accepts; otherwise parseColor
        // throws IllegalArgumentException.
        return Color.parseColor(ApplicationLoader.getInstance().getHub().getColor());
    }

    @Override
    public int getActionColor() {
        return context.getResources().getColor(R.color.feed_celebrity_text_color);
    }

    @Override
    public int getChallengeButtonColor() {
        return context.getResources().getColor(R.color.feed_celebrity_text_color);
    }

    @Override
    public int getChallengeButtonTextColor() {
        // A null or empty second hub colour falls back to a colour that
        // Colors.calculateEndGradientColor derives from the main hub colour.
        if(ApplicationLoader.getInstance().getHub().getSecondColor()!=null && ApplicationLoader.getInstance().getHub().getSecondColor().length()!=0) {
            return Color.parseColor(ApplicationLoader.getInstance().getHub().getSecondColor());
        }else{
            return Colors.calculateEndGradientColor(Color.parseColor(ApplicationLoader.getInstance().getHub().getColor()));
        }
    }

    @Override
    public int getHyperlinkTextColor() {
        // Link and challenge texts are plain white here, where the default scheme reads them from
        // resources or Colors.
        return Color.WHITE;
    }

    @Override
    public int getChallengeTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getChallengesTextColor() {
        return Color.WHITE;
    }

    @Override
    public int getReactionsTextColor() {
        return context.getResources().getColor(R.color.feed_comment_text);
    }
}
