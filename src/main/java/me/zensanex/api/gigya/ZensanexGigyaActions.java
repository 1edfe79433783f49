/*
 * Fixed set of action names. getValue() gives the string passed to the manager's addAction, which
 * keys and counts actions by it, as the timer does with TIME_SPENT.
 */
package me.zensanex.api.gigya;

public enum ZensanexGigyaActions
{
	ADD_FRIEND("add_Friend"),
	TIME_SPENT("time_spent"),
	VIEW_TEXT_POST("view_TextPost"),
	VIEW_IMAGE_POST("view_ImagePost"),
	VIEW_GALLERY_POST("view_GalleryPost"),
	VIEW_MUSIC_POST("view_MusicPost"),
	VIEW_VIDEO_POST("view_VideoPost"),
	VIEW_POLL_POST("view_PollPost"),
	VIEW_PREDICTION_POST("view_PredictionPost"),
	VIEW_TRIVIA_POST("view_TriviaPost");

	private String value;

	private ZensanexGigyaActions(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
