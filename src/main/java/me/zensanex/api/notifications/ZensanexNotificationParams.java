/*
 * Carries the parameters of one notification: display text and image, points and level, action
 * buttons, focus ranges, and optional linked objects such as a post comment, a hub and a Gigya
 * callback. An instance is built from a JSON payload, from a Parcel, or through the no-argument
 * constructor followed by setters. It travels between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package me.zensanex.api.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.zensanex.api.gigya.ZensanexGigyaCallback;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZensanexNotificationParams implements Parcelable {

	public static final String NEW_POST            = "new_post";
	public static final String FRIENDSHIP          = "friendship_request";
	public static final String DELETE_POST         = "delete_post";
	public static final String HUB_WAS_DISABLED    = "hub_was_disabled";
	public static final String ADD_MSG             = "add_msg";
	public static final String FRIEND_FOLLOW_HUB   = "my_friend_starting_following_new_hub";
	public static final String NEW_COMMENT         = "new_post_comment";
	public static final String GIGYA_CALLBACK      = "gigya callback";
	public static final String BAN_NOTIFICATION    = "ban_user_notification";

	private String                        text;
	private String                        img;
	private int                           points;
	private int                           level;
	private List<ZensanexNotificationButton> buttons;
	private List<ZensanexFocusRange>         focusRangeList;
	private ZensanexPostComment              comment;
	private boolean                       forMe;
	private Date                          date;
	private boolean                       isPrivate;
	private String                        type;
	private String                        localId;
	private String                        room;
	private ZensanexHub                      hub;
	private ZensanexGigyaCallback            gigyaCallback;
	private String                        hubId;
	private String                        postId;

	/**
	 * The JSON constructor leaves gigyaCallback null when the payload has no gigya_callback key;
	 * this one starts with an empty callback object instead.
	 */
	public ZensanexNotificationParams() {
		this.gigyaCallback = new ZensanexGigyaCallback();
	}

	public ZensanexNotificationParams(JSONObject json) {
		// optString and optInt return an empty string and zero for missing keys, so absent text,
		// type or ids become "" rather than null, and absent points or level become 0.
		this.text         = json.optString("text");
		this.img          = json.optString("image");
		this.points       = json.optInt("points");
		this.level        = json.optInt("level");
		this.forMe        = json.optBoolean("for_me");
		this.type         = json.optString("type");
		this.localId      = json.optString("local_id");
		this.room         = json.optString("room");
		this.hubId        = json.optString("hub_id");
		this.postId       = json.optString("post_id");
		this.isPrivate    = json.optBoolean("is_private", false);

		// An empty or missing date and a date the parser rejects both fall back to the current
		// time, so date is never null after this constructor.
		String sDate      = json.optString("date");
		if (!Utils.isEmpty(sDate)) {
			try {
				this.date = Utils.DATE_FORMAT.parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
				this.date = new Date();
			}
		} else {
			this.date = new Date();
		}

		// hub, comment and gigyaCallback are built only when their key is present; otherwise they
		// stay null and are later written as null parcelables.
		if (json.has("hub")) {
			hub           = new ZensanexHub(json.optJSONObject("hub"));
		}
		if (json.has("comment")) {
			comment       = new ZensanexPostComment(json.optJSONObject("comment"));
		}
		if (json.has("gigya_callback")) {
			gigyaCallback = new ZensanexGigyaCallback(json.optJSONObject("gigya_callback"));
		}

		// Both lists are created even when their key is absent, so getButtons and
		// getFocusRangeList return an empty list, not null, for payloads without them. Items keep
		// the order of the JSON array.
		buttons = new ArrayList<>();
		if (json.has("buttons")) {
			JSONArray ar = json.optJSONArray("buttons");
			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.optJSONObject(i);
				buttons.add(new ZensanexNotificationButton(obj, null));
			}
		}

		focusRangeList = new ArrayList<>();
		if (json.has("focus_range")) {
			JSONArray a = json.optJSONArray("focus_range");
			for (int i = 0 ; i < a.length(); i++) {
				focusRangeList.add(new ZensanexFocusRange(a.optJSONObject(i)));
			}
		}
	}

	public static final Creator<ZensanexNotificationParams> CREATOR = new
			Creator<ZensanexNotificationParams>() {
				@Override
				public ZensanexNotificationParams createFromParcel(Parcel in) {
					return new ZensanexNotificationParams(in);
				}

				@Override
				public ZensanexNotificationParams[] newArray(int size) {
					return new ZensanexNotificationParams[size];
				}
			};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each value is written in a fixed order that the Parcel constructor reads back one for one,
	 * so adding, removing or reordering a field here needs the same change there. Booleans travel
	 * as a byte, 1 for true.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getText());
		dest.writeString(getImg());
		dest.writeInt(getPoints());
		dest.writeInt(getLevel());
		dest.writeTypedList(getButtons());
		dest.writeTypedList(getFocusRangeList());
		// writeParcelable also records null, so an absent comment, callback or hub comes back as
		// null from readParcelable.
		dest.writeParcelable(getComment(), flags);
		dest.writeByte((byte) (isForMe() ? 0x01 : 0x00));
		dest.writeByte((byte) (isPrivate() ? 0x01 : 0x00));
		dest.writeParcelable(getGigyaCallback(), flags);
		// date is stored as its millisecond value and rebuilt with new Date, which keeps the same
		// instant.
		dest.writeLong(getDate().getTime());
		dest.writeString(getType());
		dest.writeString(getLocalId());
		dest.writeString(getRoom());
		dest.writeParcelable(getHub(), flags);
		// hubId and postId are written last through direct field access rather than getters, and
		// the Parcel constructor reads them last in the same way.
		dest.writeString(hubId);
		dest.writeString(postId);
	}

	public ZensanexNotificationParams(Parcel in) {
		setText(in.readString());
		setImg(in.readString());
		setPoints(in.readInt());
		setLevel(in.readInt());
		// Fresh lists are allocated because readTypedList fills the list it is given, using each
		// element type's CREATOR.
		buttons = new ArrayList<>();
		in.readTypedList(buttons, ZensanexNotificationButton.CREATOR);
		focusRangeList = new ArrayList<>();
		in.readTypedList(focusRangeList, ZensanexFocusRange.CREATOR);
		// Each nested parcelable is read with its own class's loader so that the platform can
		// rebuild that type.
		setComment((ZensanexPostComment) in.readParcelable(ZensanexPostComment.class.getClassLoader()));
		// Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
		setForMe(in.readByte() != 0x00);
		setPrivate(in.readByte() != 0x00);
		setGigyaCallback((ZensanexGigyaCallback) in.readParcelable(ZensanexGigyaCallback.class.getClassLoader()));
		setDate(new Date(in.readLong()));
		setType(in.readString());
		setLocalId(in.readString());
		setRoom(in.readString());
		setHub((ZensanexHub) in.readParcelable(ZensanexHub.class.getClassLoader()));
		hubId = in.readString();
		postId = in.readString();
	}



	public String getText() {
		return text;
	}

	public List<ZensanexNotificationButton> getButtons() {
		return buttons;
	}

	public List<ZensanexFocusRange> getFocusRangeList() {
		return focusRangeList;
	}

	public boolean isForMe() {
		return forMe;
	}

	public Date getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public ZensanexHub getHub() {
		return hub;
	}

	public String getLocalId() {
		return localId;
	}

	public String getRoom() {
		return room;
	}

	public ZensanexPostComment getComment() {
		return comment;
	}

	public String getImg() {
		return img;
	}

	public int getPoints() {
		return points;
	}

	public int getLevel() {
		return level;
	}

	public ZensanexGigyaCallback getGigyaCallback() {
		return gigyaCallback;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setButtons(List<ZensanexNotificationButton> buttons) {
		this.buttons = buttons;
	}

	public void setFocusRangeList(List<ZensanexFocusRange> focusRangeList) {
		this.focusRangeList = focusRangeList;
	}

	public void setComment(ZensanexPostComment comment) {
		this.comment = comment;
	}

	public void setForMe(boolean forMe) {
		this.forMe = forMe;
	}

	public void setPrivate(boolean aPrivate) {
		isPrivate = aPrivate;
	}

	public void setGigyaCallback(ZensanexGigyaCallback gigyaCallback) {
		this.gigyaCallback = gigyaCallback;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setHub(ZensanexHub hub) {
		this.hub = hub;
	}

	public String getHubId() {
		return hubId;
	}

	public String getPostId() {
		return postId;
	}

	public void setHubId(String hubId) {
		this.hubId = hubId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	/**
	 * Reports only the type, so a new_post notification prints as {type=new_post}; the
	 * LinkedHashMap keeps insertion order if more keys are added.
	 */
	@Override
	public String toString() {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("type", type);
		return params.toString();
	}
}
