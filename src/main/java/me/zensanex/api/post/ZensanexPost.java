/*
 * A post record that is filled from a server JSON object, stored as an ORMLite table row through
 * its DBTable base, and passed between Android components as a Parcelable. The JSON constructor
 * reads each field with opt* defaults, builds the nested hub, comment, author and challenge
 * objects, and ends by calling the inherited createOrUpdate. getJSONObject goes the other way and
 * writes a smaller outgoing body built from a subset of fields. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order, and CREATOR exposes that
 * constructor to Android. The type predicates compare either type or postType against fixed
 * strings.
 */
package me.zensanex.api.post;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.zensanex.api.challenge.ZensanexChallenge;
import me.zensanex.api.hub.ZensanexHub;
import me.zensanex.api.stream.ZensanexPostComment;
import me.zensanex.api.stream.ZensanexPostUser;
import me.zensanex.api.stream.ZensanexStreamPost;
import me.zensanex.api.userProfile.UserRole;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexPost extends DBTable implements Parcelable {

	/**
	 * Keys for the incoming JSON. Some constant names differ from their key text: VIEWS_COUNT is
	 * content_views and USER_RATE_COUNT is user_rates_count.
	 */
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String POST_TYPE = "post_type";
	public static final String POST_TITLE = "post_title";
	public static final String POST_DESCRIPTION = "post_description";
	public static final String PUBLISH_DATE = "publish_date";
	public static final String LOCATION = "location";
	public static final String IS_ALLOW_PUBLISHED = "is_allow_published";
	public static final String RATE = "rate";
	public static final String ACTION_METADATA = "action_metadata";
	public static final String ACTION = "action";
	public static final String CURRENT = "current";
	public static final String IS_APPROVED = "is_approved";
	public static final String IS_PUBLISHED = "is_published";
	public static final String BUTTON_TEXT = "button_text";
	public static final String IS_PROMO = "is_promo";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String PREVIOUS_POST_ID = "previous_post_id";
	public static final String BACKGROUND_IMAGE_ID = "background_image_id";
	public static final String BACKGROUND_IMAGE_URL = "background_image_url";
	public static final String COINS = "coins";
	public static final String LIKE_COUNT = "like_count";
	public static final String BACKGROUND = "background";
	public static final String USER_RATE_COUNT = "user_rates_count";
	public static final String IS_DRAFT = "is_draft";
	public static final String IS_LIKE = "is_like";
	public static final String IS_PHOTO_RATING = "is_photo_rating";
	public static final String NOTIFY_MESSAGE = "notify_message";
	public static final String BITES_CHANNEL_ID = "bites_channel_id";
	public static final String BITES_ACTIVITY_ID = "bites_activity_id";
	public static final String IS_NOTIFY_PUSH_MSG = "is_notify_push_msg";
	public static final String MEDIA_TYPE = "media_type";
	public static final String ENTRY_LEVEL = "entry_level";
	public static final String IS_BOUGHT = "is_bought";
	public static final String IS_FREE = "is_free";
	public static final String IS_PINNED = "is_pinned";
	public static final String TAGS = "tags";
	public static final String IS_CHALLENGE = "is_challenge";
	public static final String VIEWS_COUNT = "content_views";
	/**
	 * Primary key of the ORMLite row, filled from the JSON key post_id rather than from ID.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String type;
	/**
	 * Defaults to "text", and the JSON constructor sets it to "text" again whatever the server
	 * sends. The server's post_type value goes into type instead.
	 */
	@DatabaseField
	private String postType = "text";
	@DatabaseField
	private String title;
	@DatabaseField
	private String description;
	@DatabaseField
	private int likeCount;
	@DatabaseField
	private boolean like;
	@DatabaseField
	private int commentCount;
	@DatabaseField
	private int coins;
	@DatabaseField
	private String location;
	@DatabaseField
	private boolean allowPublished;
	@DatabaseField
	private int rate;
	@DatabaseField
	private String actionMetadata;
	@DatabaseField
	private String action;
	@DatabaseField
	private String current;
	@DatabaseField
	private boolean approved;
	@DatabaseField
	private boolean published;
	@DatabaseField
	private String buttonText;
	@DatabaseField
	private boolean promo;
	@DatabaseField
	private Date publishDate;
	@DatabaseField
	private int userRateCount;
	@DatabaseField
	private boolean draft;
	@DatabaseField
	private boolean photoRating;
	@DatabaseField
	private String background;
	@DatabaseField
	private String backgroundImageId;
	@DatabaseField
	private String backgroundImageUrl;
	@DatabaseField
	private int mediaType;
	@DatabaseField
	private int entryLevel;
	@DatabaseField
	private boolean bought;
	@DatabaseField
	private int channelId;
	@DatabaseField
	private boolean free;
	@DatabaseField
	private boolean isPremium;
	@DatabaseField
	private boolean isPinned;
	@DatabaseField
	private boolean isChallenge;
	@DatabaseField
	private boolean notifyUsers;
	@DatabaseField
	private String pinExpirationDate;
	@DatabaseField
	private String notifyMessage;
	/**
	 * challenge and author are foreign without auto refresh, so ORMLite fills only their id when
	 * the post is loaded from the table. The hub has foreignAutoRefresh, so it is reloaded along
	 * with the post.
	 */
	@DatabaseField(foreign = true)
	private ZensanexChallenge challenge;
	@DatabaseField(foreign = true)
    private ZensanexPostAuthor author;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ZensanexHub zensanexHub;
	@DatabaseField
	private String bitesActivityId;
	@DatabaseField
	private boolean notifyPushMessage;
	@DatabaseField
	private String previousPostId;
	@DatabaseField
	private int viewsCount;
	@DatabaseField
	private boolean isCommunity;
	@DatabaseField
	private boolean isPreview;
	@DatabaseField
	private boolean isPinnedConfirm;

	/**
	 * The lists start empty and are never null. Parcel reading appends into these same instances.
	 */
	private List<String> tagList = new ArrayList<>();
	private List<ZensanexPostUser> userList = new ArrayList<>();
	private List<ZensanexPostComment> commentList = new ArrayList<>();
	private ZensanexPostFilters filters;

	public ZensanexPost() {
	}

	/**
	 * Parses one post from the server JSON. Missing keys become null strings, 0 or false through
	 * the opt* calls. streamPost must be non-null because its community flag is read at the end.
	 */
	public ZensanexPost(JSONObject jsonObject, ZensanexStreamPost streamPost) {
        setId(Utils.optString(jsonObject, "post_id"));
        previousPostId = Utils.optString(jsonObject, PREVIOUS_POST_ID);
        setNotifyMessage(Utils.optString(jsonObject, NOTIFY_MESSAGE));
        // type holds the server's post_type, and postType is then forced to "text". For a
        // JSON-built post, isTrivia, isPoll and the other postType checks stay false until
        // setPostType is called.
        setType(Utils.optString(jsonObject, POST_TYPE));
        setPostType("text");
        title = Utils.optString(jsonObject, POST_TITLE);
        setDescription(Utils.optString(jsonObject, POST_DESCRIPTION));
        setLocation(Utils.optString(jsonObject, LOCATION));
        allowPublished = jsonObject.optBoolean(IS_ALLOW_PUBLISHED);
        setRate(jsonObject.optInt(RATE));
        actionMetadata = Utils.optString(jsonObject, ACTION_METADATA);
        action = Utils.optString(jsonObject, ACTION);
        current = Utils.optString(jsonObject, CURRENT);
        approved = jsonObject.optBoolean(IS_APPROVED);
        published = jsonObject.optBoolean(IS_PUBLISHED);
        buttonText = Utils.optString(jsonObject, BUTTON_TEXT);
        promo = jsonObject.optBoolean(IS_PROMO);
        // If tags is absent the list stays empty. Each element is read with optString, so a number
        // such as 5 is stored as "5".
        JSONArray tags = jsonObject.optJSONArray(TAGS);
        if (tags != null) {
            int length = tags.length();
            for (int i = 0; i < length; i++) {
                tagList.add(tags.optString(i));
            }
        }
        setCommentCount(jsonObject.optInt(COMMENT_COUNT));
        // publishDate is never null after this block. An empty value or one that DATE_FORMAT
        // cannot parse falls back to the current time.
        String date = Utils.optString(jsonObject, PUBLISH_DATE);
        if (!Utils.isEmpty(date)) {
            try {
                setPublishDate(Utils.DATE_FORMAT.parse(date));
            } catch (ParseException e) {
                setPublishDate(new Date());
                e.printStackTrace();
            }

        } else {
            setPublishDate(new Date());
        }
        draft = jsonObject.optBoolean(IS_DRAFT);
        like = jsonObject.optBoolean(IS_LIKE);
        photoRating = jsonObject.optBoolean(IS_PHOTO_RATING);

        JSONObject backgroundImage = jsonObject.optJSONObject("background_image");
        // The image id and url are read only from a present, non-empty object. Otherwise both stay
        // null.
        if (backgroundImage != null && backgroundImage.length() > 0) {
            backgroundImageId = Utils.optString(backgroundImage, "guid");
            backgroundImageUrl = Utils.optString(backgroundImage, "url");
        }
        setCoins(jsonObject.optInt(COINS));
        notifyPushMessage = jsonObject.optBoolean(IS_NOTIFY_PUSH_MSG);
        setLikeCount(jsonObject.optInt(LIKE_COUNT));
        background = Utils.optString(jsonObject, BACKGROUND);
        channelId = jsonObject.optInt(BITES_CHANNEL_ID);
        bitesActivityId = Utils.optString(jsonObject, BITES_ACTIVITY_ID);
        setPinned(jsonObject.optBoolean(IS_PINNED));

        // The rate count is read only for promo posts. For all other posts it stays 0 even if the
        // key is present.
        if (promo) setUserRateCount(jsonObject.optInt(USER_RATE_COUNT));

        // HUB PARSING
        String hubId = Utils.optString(jsonObject, "hub_id");
        // Only the hub id is known here; the ZensanexHub is built from that id alone.
        if (!Utils.isEmpty(hubId)) zensanexHub = new ZensanexHub(hubId);

        // COMMENTS PARSING
        if((jsonObject.optJSONArray("comments"))!=null) {
            JSONArray comments = jsonObject.optJSONArray("comments");
            for (int i = 0; i < comments.length(); i++) {
                ZensanexPostComment zensanexPostComment = new ZensanexPostComment(comments.optJSONObject(i));
                commentList.add(zensanexPostComment);
            }
        }

        mediaType = jsonObject.optInt("media_type");
        entryLevel = jsonObject.optInt("entry_level");
        bought = jsonObject.optBoolean("is_bought");
        free = jsonObject.optBoolean("is_free");
		// author stays null when the key is missing. isCelebrity checks for that null, but
		// toString and the Parcel writer pass it on as is.
		JSONObject obj = jsonObject.optJSONObject("author");
		if(obj != null) {
			author = new ZensanexPostAuthor(obj);
		}

		// CHALLENGE PARSING
		isChallenge = jsonObject.optBoolean("is_challenge");

		if (!isChallenge) {
			// Fall back to the misspelled key
			isChallenge = jsonObject.optBoolean("is_challenage");
		}

		// challenge stays null when the key is absent. isJoined checks for null, while
		// isChallengeComplete and isChallengeLocked call getChallenge() directly.
		if (jsonObject.has("challenge")) {
			challenge = new ZensanexChallenge(jsonObject.optJSONObject("challenge"));
		}

		setViewsCount(jsonObject.optInt("content_views"));
		// A community post is also forced free. No JSON key can undo this, because setAsFree only
		// ever sets the flag to true.
		setCommunity(streamPost.isCommunityPost());

		if (streamPost.isCommunityPost()) setAsFree();

		// This call comes last so that every parsed field, including the hub and the author, is
		// set before the row is written.
		createOrUpdate();
    }

	public boolean isChallenge() {
		return isChallenge;
	}

	/**
	 * Compares the challenge finish time in milliseconds with the current time. It is true only
	 * once the finish is strictly in the past, for example finish 1000 and now 1001. It needs a
	 * non-null challenge.
	 */
	public boolean isChallengeComplete() {
		return getChallenge().getFinish_date().getTime() < Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Null-safe: a post with no challenge object counts as not joined.
	 */
	public boolean isJoined() {
		return challenge != null && challenge.isEntered();
	}

	public void setUserRateCount(int userRateCount) {
		this.userRateCount = userRateCount;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getLikeCount() {
		return likeCount;
	}

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
		return like;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public int getCoins() {
		return coins;
	}

	public String getLocation() {
		return location;
	}

	public boolean isAllowPublished() {
		return allowPublished;
	}

	public int getRate() {
		return rate;
	}

	public String getActionMetadata() {
		return actionMetadata;
	}

	public String getAction() {
		return action;
	}

	public String getCurrent() {
		return current;
	}

	public boolean isApproved() {
		return approved;
	}

	public boolean isPublished() {
		return published;
	}

	public String getButtonText() {
		return buttonText;
	}

	public boolean isPromo() {
		return promo;
	}

	public int getUserRateCount() {
		return userRateCount;
	}

	public boolean isDraft() {
		return draft;
	}

	public boolean isPhotoRating() {
		return photoRating;
	}

	public String getBackground() {
		return background;
	}

	public String getBackgroundImageId() {
		return backgroundImageId;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getEntryLevel() {
		return entryLevel;
	}

	public boolean isBought() {
		return bought;
	}

	public int getChannelId() {
		return channelId;
	}

	public boolean isFree() {
		return free;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public List<ZensanexPostUser> getUserList() {
		return userList;
	}

	public List<ZensanexPostComment> getCommentList() {
		return commentList;
	}

    public ZensanexPostAuthor getAuthor() {
        return author;
    }

	public String getPostType() {
		return postType;
	}

	public void setPostType(String postType) {
		this.postType = postType;
	}

	public ZensanexHub getZensanexHub() {
		return zensanexHub;
	}

	public void setZensanexHub(ZensanexHub zensanexHub) {
		this.zensanexHub = zensanexHub;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public ZensanexChallenge getChallenge() {
		return challenge;
	}

	public void setChallenge(ZensanexChallenge challenge) {
		this.challenge = challenge;
	}

	public boolean isPremium() {
		return isPremium;
	}

	public void setPremium(boolean premium) {
		isPremium = premium;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isNotifyUsers() {
		return notifyUsers;
	}

	public boolean isPinned() {
		return isPinned;
	}

	public void setPinned(boolean pinned) {
		isPinned = pinned;
	}

	public void setNotifyUsers(boolean notifyUsers) {
		this.notifyUsers = notifyUsers;
	}

	/**
	 * A one-way switch. Nothing here clears free except reading a Parcel.
	 */
	public void setAsFree() {
		free = true;
	}

	public String getNotifyMessage() {
		return notifyMessage;
	}

	public void setNotifyMessage(String notifyMessage) {
		this.notifyMessage = notifyMessage;
	}

	public String getBitesActivityId() {
		return bitesActivityId;
	}

	public boolean isNotifyPushMessage() {
		return notifyPushMessage;
	}

	public String getPinExpirationDate() {
		return pinExpirationDate;
	}

	public void setPinExpirationDate(String pinExpirationDate) {
		this.pinExpirationDate = pinExpirationDate;
	}

	/**
	 * Builds the outgoing body from a subset of fields. id, title, likes and similar fields are
	 * not sent.
	 */
	public JSONObject getJSONObject() {
		JSONObject json = new JSONObject();

		try {
			// Android's org.json removes a key when it is put with a null value, so neither
			// post_id nor post_title appears in the result.
			json.put("post_id", null);
			// Sends type, not postType, under post_type.
			json.put("post_type", type);
			// Outgoing dates use FULL_DATE_FORMAT, while the JSON constructor parses with
			// DATE_FORMAT. When Utils.isEmpty treats the date as empty, the current time is sent.
			if (Utils.isEmpty(publishDate)) {
				json.put("publish_date", Utils.FULL_DATE_FORMAT.format(new Date()));
			} else {
				json.put("publish_date", Utils.FULL_DATE_FORMAT.format(publishDate));
			}
			json.put("post_title", null);
			json.put("post_description", description);
			json.put("coins", coins);
			json.put("location", location);
			JSONArray tags = new JSONArray();
			for (String tag : tagList) {
				tags.put(tag);
			}
			json.put("tags", tags);
			// These flags are always sent as false, whatever the post holds.
			json.put("homepage_banner", false);
			json.put("exclusive_content", false);
			json.put("premium_content", isPremium);
			json.put("notify_users", notifyUsers);
			// notify_message is sent only when set, and pin_expire only when non-null and
			// non-empty.
			if (notifyMessage != null) {
				json.put("notify_message", notifyMessage);
			}
			json.put("is_pinned", isPinned);
			if (pinExpirationDate != null && !pinExpirationDate.isEmpty())
				json.put("pin_expire", pinExpirationDate);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return "ZensanexPost{" +
				"id='" + id + '\'' +
				", type='" + type + '\'' +
				", postType='" + postType + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", likeCount=" + likeCount +
				", like=" + like +
				", commentCount=" + commentCount +
				", coins=" + coins +
				", location='" + location + '\'' +
				", allowPublished=" + allowPublished +
				", rate=" + rate +
				", actionMetadata='" + actionMetadata + '\'' +
				", action='" + action + '\'' +
				", current='" + current + '\'' +
				", approved=" + approved +
				", published=" + published +
				", buttonText='" + buttonText + '\'' +
				", promo=" + promo +
				", publishDate=" + publishDate +
				", userRateCount=" + userRateCount +
				", draft=" + draft +
				", photoRating=" + photoRating +
				", background='" + background + '\'' +
				", backgroundImageId='" + backgroundImageId + '\'' +
				", backgroundImageUrl='" + backgroundImageUrl + '\'' +
				", mediaType=" + mediaType +
				", entryLevel=" + entryLevel +
				", bought=" + bought +
				", channelId=" + channelId +
				", free=" + free +
				", isPremium=" + isPremium +
				", isPinned=" + isPinned +
				", notifyUsers=" + notifyUsers +
				", challenge=" + challenge +
				", author=" + author +
				", zensanexHub=" + zensanexHub +
				", tagList=" + tagList +
				", userList=" + userList +
				", commentList=" + commentList +
				'}';
	}

	/**
	 * Checks type (the server's post_type), not postType, against seven names. type must be
	 * non-null, or equals throws.
	 */
	public boolean isSinglePost() {
		return type.equals("text") || type.equals("media") || type.equals("video") ||
                type.equals("image") || type.equals("poll") || type.equals("trivia") ||
                type.equals("prediction");
	}

	/**
	 * True if postType is trivia, prediction or poll. For a JSON-built post this requires a later
	 * setPostType call.
	 */
	public boolean isBitesPost() {
		return isTrivia() || isPrediction() || isPoll();
	}

	/**
	 * The checks from here to isStoreUpdates each call equals on getPostType(), so postType must
	 * be non-null.
	 */
	public boolean isTrivia(){
		return getPostType().equals("trivia");
	}

	public boolean isPoll(){
		return getPostType().equals("poll");
	}

	public boolean isPrediction(){
		return getPostType().equals("prediction");
	}

	public boolean isCommunityUpdates() {
		return getPostType().equals("community_stat");
	}

	public boolean isZensanexUpdates() {
		return getPostType().equals("zensanex_stat");
	}

	public boolean isStoreUpdates() {
		return getPostType().equals("store_updates");
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getPreviousPostId() {
		return previousPostId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the Parcel constructor exactly, or every later value is read
	 * into the wrong field. pinExpirationDate, isPreview and filters are not written, so they come
	 * back as null or false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(previousPostId);
		dest.writeString(notifyMessage);
		dest.writeString(type);
		dest.writeString(postType);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeInt(likeCount);
		// Booleans travel as one byte, 1 or 0. The reader treats any non-zero byte as true.
		dest.writeByte(like ? (byte) 1 : (byte) 0);
		dest.writeInt(commentCount);
		dest.writeInt(coins);
		dest.writeString(bitesActivityId);
		dest.writeByte(notifyPushMessage ? (byte) 1 : (byte) 0);
		dest.writeString(location);
		dest.writeByte(allowPublished ? (byte) 1 : (byte) 0);
		dest.writeInt(rate);
		dest.writeString(actionMetadata);
		dest.writeString(action);
		dest.writeString(current);
		dest.writeByte(approved ? (byte) 1 : (byte) 0);
		dest.writeByte(published ? (byte) 1 : (byte) 0);
		dest.writeString(buttonText);
		dest.writeByte(promo ? (byte) 1 : (byte) 0);
		// A null date is written as -1. A real date at -1 ms would also read back as null.
		dest.writeLong(publishDate != null ? publishDate.getTime() : -1);
		dest.writeInt(userRateCount);
		dest.writeByte(draft ? (byte) 1 : (byte) 0);
		dest.writeByte(photoRating ? (byte) 1 : (byte) 0);
		dest.writeString(background);
		dest.writeString(backgroundImageId);
		dest.writeString(backgroundImageUrl);
		dest.writeInt(mediaType);
		dest.writeInt(entryLevel);
		dest.writeByte(bought ? (byte) 1 : (byte) 0);
		dest.writeInt(channelId);
		dest.writeByte(free ? (byte) 1 : (byte) 0);
		dest.writeByte(isPremium ? (byte) 1 : (byte) 0);
		dest.writeByte(isPinned ? (byte) 1 : (byte) 0);
		dest.writeByte(isChallenge ? (byte) 1 : (byte) 0);
		dest.writeByte(notifyUsers ? (byte) 1 : (byte) 0);
		dest.writeByte(isCommunity ? (byte) 1 : (byte) 0);
		dest.writeByte(isPinnedConfirm ? (byte) 1 : (byte) 0);
		// Nested objects are written with flags 0. The reader supplies each class's own loader in
		// the same order: challenge, author, hub.
		dest.writeParcelable(challenge, 0);
		dest.writeParcelable(author, 0);
		dest.writeParcelable(zensanexHub, 0);
		// String list, then users and comments as typed lists. The reader needs
		// ZensanexPostUser.CREATOR and ZensanexPostComment.CREATOR for these.
		dest.writeStringList(tagList);
		dest.writeTypedList(userList);
		dest.writeTypedList(commentList);
		// viewsCount is written last, so the reader reads it last.
		dest.writeInt(viewsCount);
	}

	public void setAsBought() {
		bought = true;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	/**
	 * Mirror of writeToParcel. It is private and reached through CREATOR.
	 */
	private ZensanexPost(Parcel in) {
		id = in.readString();
		previousPostId = in.readString();
		notifyMessage = in.readString();
		type = in.readString();
		postType = in.readString();
		title = in.readString();
		description = in.readString();
		likeCount = in.readInt();
		like = in.readByte() != 0;
		commentCount = in.readInt();
		coins = in.readInt();
		bitesActivityId = in.readString();
		notifyPushMessage = in.readByte() != 0;
		location = in.readString();
		allowPublished = in.readByte() != 0;
		rate = in.readInt();
		actionMetadata = in.readString();
		action = in.readString();
		current = in.readString();
		approved = in.readByte() != 0;
		published = in.readByte() != 0;
		buttonText = in.readString();
		promo = in.readByte() != 0;
		long tmpPublishDate = in.readLong();
		// Turns the -1 marker back into a null publishDate.
		publishDate = tmpPublishDate == -1 ? null : new Date(tmpPublishDate);
		userRateCount = in.readInt();
		draft = in.readByte() != 0;
		photoRating = in.readByte() != 0;
		background = in.readString();
		backgroundImageId = in.readString();
		backgroundImageUrl = in.readString();
		mediaType = in.readInt();
		entryLevel = in.readInt();
		bought = in.readByte() != 0;
		channelId = in.readInt();
		free = in.readByte() != 0;
		isPremium = in.readByte() != 0;
		isPinned = in.readByte() != 0;
		isChallenge = in.readByte() != 0;
		notifyUsers = in.readByte() != 0;
		isCommunity = in.readByte() != 0;
		isPinnedConfirm = in.readByte() != 0;
		challenge = in.readParcelable(ZensanexChallenge.class.getClassLoader());
		author = in.readParcelable(ZensanexPostAuthor.class.getClassLoader());
		zensanexHub = in.readParcelable(ZensanexHub.class.getClassLoader());
		// readStringList fills the tagList created by its field initializer, which runs before
		// this body.
		in.readStringList(tagList);
		in.readTypedList(userList, ZensanexPostUser.CREATOR);
		in.readTypedList(commentList, ZensanexPostComment.CREATOR);
		viewsCount = in.readInt();
	}

	/**
	 * Android finds the Parcelable factory through this public static field named CREATOR.
	 */
	public static Parcelable.Creator<ZensanexPost> CREATOR = new Parcelable.Creator<ZensanexPost>() {
		@Override
		public ZensanexPost createFromParcel(Parcel source) {
			return new ZensanexPost(source);
		}

		@Override
		public ZensanexPost[] newArray(int size) {
			return new ZensanexPost[size];
		}
	};

	/**
	 * False when there is no author. Otherwise it checks the author's role list for CELEBRITY.
	 */
	public boolean isCelebrity() {
		return getAuthor() != null && getAuthor().getUserRole().contains(UserRole.ERoleType.CELEBRITY);
	}

	/**
	 * Locked means a challenge post that is not entered and whose finish is still ahead. Because
	 * && short-circuits, getChallenge() is not called for non-challenge posts. A challenge post
	 * with the flag set but a null challenge object would fail on getChallenge().isEntered().
	 */
	public boolean isChallengeLocked() {
		return isChallenge() && !getChallenge().isEntered() && !isChallengeComplete();
	}

	public boolean isCommunity() {
		return isCommunity;
	}

	public void setCommunity(boolean community) {
		isCommunity = community;
	}

	public ZensanexPostFilters getFilters() {
		return filters;
	}

	public void setFilters(ZensanexPostFilters filters) {
		this.filters = filters;
	}

	public void setAuthor(ZensanexPostAuthor author) {
		this.author = author;
	}

	public void setPreview(boolean preview) {
		this.isPreview = preview;
	}

	public boolean isPreview() {
		return isPreview;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	public boolean isPinnedConfirm() {
		return isPinnedConfirm;
	}

	public void setPinnedConfirm(boolean isPinnedConfirm) {
		this.isPinnedConfirm = isPinnedConfirm;
	}

	public int getViewsCount() {
		return viewsCount;
	}

	public void setViewsCount(int viewsCount) {
		this.viewsCount = viewsCount;
	}

	public void setId(String id) {
		this.id = id;
	}
}
