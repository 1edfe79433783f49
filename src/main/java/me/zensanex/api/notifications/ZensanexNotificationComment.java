/*
 * Holds one comment record from a notification payload, stored through ORMLite as a table row
 * keyed by id and passed between Android components as a Parcelable. The JSON constructor fills
 * every field and then calls the inherited createOrUpdate, so building an instance from JSON also
 * saves the row. The Parcel constructor only restores fields, in the order writeToParcel wrote
 * them. The no-argument constructor leaves every field at its default for the ORM to fill.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.Date;

import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexNotificationComment extends DBTable implements Parcelable {

	/**
	 * JSON keys read by the JSON constructor; some differ from the field names, for example
	 * topic_guid fills topicId and comment_count fills count.
	 */
	private static final String GUID          = "guid";
	private static final String COMMENT_COUNT = "comment_count";
	private static final String TEXT          = "text";
	private static final String PUBLISH_DATE  = "publish_date";
	private static final String MODIFIED_DATE = "modified_date";
	private static final String HUB_ID        = "hub_id";
	private static final String IS_REMOVED    = "is_removed";
	private static final String POST_ID       = "post_id";
	private static final String TOPIC_GUID    = "topic_guid";
	private static final String LIKES         = "likes";
	private static final String PARENT_ID     = "parent_id";

	/**
	 * Primary key column of the table, filled from the guid key.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private int count;
	@DatabaseField
	private String text;
	@DatabaseField
	private Date publishDate;
	@DatabaseField
	private Date modifiedDate;
	@DatabaseField
	private String hubId;
	@DatabaseField
	private boolean removed;
	@DatabaseField
	private String postId;
	@DatabaseField
	private String topicId;
	@DatabaseField
	private int likes;
	@DatabaseField
	private String parentId;

	/**
	 * ORMLite needs a no-argument constructor, because it creates empty instances and then sets
	 * the annotated fields when it reads rows.
	 */
	public ZensanexNotificationComment() {

	}

	public ZensanexNotificationComment(JSONObject json) {
		id = Utils.optString(json, GUID);
		count = json.optInt(COMMENT_COUNT);
		text = Utils.optString(json, TEXT);
		// A missing date key yields an empty string, which the parser rejects, so a missing or
		// malformed date becomes the current time instead of null.
		try {
			publishDate = Utils.DATE_FORMAT.parse(json.optString(PUBLISH_DATE));
		} catch (ParseException e) {
			publishDate = new Date();
			e.printStackTrace();
		}
		try {
			modifiedDate = Utils.DATE_FORMAT.parse(json.optString(MODIFIED_DATE));
		} catch (ParseException e) {
			modifiedDate = new Date();
			e.printStackTrace();
		}
		hubId = Utils.optString(json, HUB_ID);
		removed = json.optBoolean(IS_REMOVED);
		postId = Utils.optString(json, POST_ID);
		topicId = Utils.optString(json, TOPIC_GUID);
		likes = json.optInt(LIKES);
		parentId = Utils.optString(json, PARENT_ID);

		// Runs only after every field is set, so the stored row holds the full parsed state.
		createOrUpdate();
	}

	public static final Creator<ZensanexNotificationComment> CREATOR = new
			Creator<ZensanexNotificationComment>() {
				@Override
				public ZensanexNotificationComment createFromParcel(Parcel in) {
					return new ZensanexNotificationComment(in);
				}

				@Override
				public ZensanexNotificationComment[] newArray(int size) {
					return new ZensanexNotificationComment[size];
				}
			};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly; removed travels as one byte, 1
	 * for true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(count);
		dest.writeString(text);
		dest.writeLong(publishDate.getTime());
		dest.writeLong(modifiedDate.getTime());
		dest.writeString(hubId);
		dest.writeByte((byte) (removed ? 0x01 : 0x00));
		dest.writeString(postId);
		dest.writeString(topicId);
		dest.writeInt(likes);
		dest.writeString(parentId);
	}

	public ZensanexNotificationComment(Parcel in) {
		id = in.readString();
		count = in.readInt();
		text = in.readString();
		publishDate = new Date(in.readLong());
		modifiedDate = new Date(in.readLong());
		hubId = in.readString();
		// Any nonzero byte reads as true, so the 1 written for removed comes back as true.
		removed = in.readByte() != 0x00;
		postId = in.readString();
		topicId = in.readString();
		likes = in.readInt();
		parentId = in.readString();
	}

	public String getId() {
		return id;
	}

	public long getCount() {
		return count;
	}

	public String getText() {
		return text;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public String getHubId() {
		return hubId;
	}

	public boolean isRemoved() {
		return removed;
	}

	public String getPostId() {
		return postId;
	}

	public String getTopicId() {
		return topicId;
	}

	public int getLikes() {
		return likes;
	}

	public String getParentId() {
		return parentId;
	}
}
