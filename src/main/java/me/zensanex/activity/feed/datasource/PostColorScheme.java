/*
 * Lets feed views fetch every colour a post needs from one object so that a scheme can be swapped;
 * each getter returns an Android colour int.
 */
package me.zensanex.activity.feed.datasource;

public interface PostColorScheme {
    public int getTextColor();

    public int getTimeColor();

    public int getBackgroundColor();

    public int getActionColor();

    public int getChallengeButtonColor();

    public int getChallengeButtonTextColor();

    public int getHyperlinkTextColor();

    public int getChallengeTextColor();

    public int getChallengesTextColor();

    public int getReactionsTextColor();
}
