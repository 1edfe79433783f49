/*
 * Extends the uploaded-image record with a video's thumbnail URL, duration and item type, stored
 * as ORMLite columns and carried through a Parcel. It is built from an upload reply's JSON and
 * turned into a ZensanexPostVideo for a post.
 */
package me.zensanex.api.response;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import me.zensanex.api.post.ZensanexPostVideo;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexUploadedVideo extends ZensanexUploadedImage {
	@DatabaseField
	protected String thumbUrl;
	@DatabaseField
	protected long duration;
	@DatabaseField
	protected String itemType;
	
	public ZensanexUploadedVideo(JSONObject jsonObject) {
		super(jsonObject);
		thumbUrl= jsonObject.optString("thumb_url");
		duration = jsonObject.optLong("duration");
		itemType = jsonObject.optString("item_type");
	}

	/**
	 * ORMLite creates rows through a no-argument constructor, so this one must stay even though it
	 * is private.
	 */
	private ZensanexUploadedVideo() {
	}
	
	/**
	 * Must read in the same order writeToParcel writes: superclass fields first, then thumbUrl,
	 * duration and itemType.
	 */
	public ZensanexUploadedVideo(Parcel in) {
		super(in);
		thumbUrl= in.readString();
		duration = in.readLong();
		itemType = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(thumbUrl);
		dest.writeLong(duration);
		dest.writeString(itemType);
	}
	
	/**
	 * Copies the inherited guid, url, width and height plus this class's thumbnail and duration,
	 * and always sets the type to video/mp4; itemType is not carried over.
	 */
	public ZensanexPostVideo createPostMP4() {
		ZensanexPostVideo video = new ZensanexPostVideo();
		video.setGuid(this.guid);
		video.setStreamUrl(this.url);
		video.setThumbnailUrl(this.thumbUrl);
		video.setDuration(this.duration);
		video.setType("video/mp4");
		video.setWidth(this.width);
		video.setHeight(this.height);
		return video;
	}
	
	public ZensanexPostVideo createPostMP4(String thumbUrl, String thumbId) {
		ZensanexPostVideo video = createPostMP4();
		video.addVideoThumbnail(thumbUrl, thumbId);
		return video;
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}
}
