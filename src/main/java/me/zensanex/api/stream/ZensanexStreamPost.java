/*
 * Models one stream post as an ORMLite table row that can also be passed through an Android Parcel
 * and sorted. A JSON post object enters through configure, which builds the ZensanexPost info
 * record and the media, trivia, stat, store and repost parts and sets the post type; the JSON
 * constructors then call the inherited createOrUpdate. Photos are built against this post and read
 * back through imageCollection, which getImageList refreshes before use. getJSONObject turns the
 * post back into JSON, adding images or video, trivia and social publish settings. The two
 * Mixpanel methods copy selected info fields into an analytics property object.
 */
package me.zensanex.api.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.zensanex.api.community.ZensanexCommunityStat;
import me.zensanex.api.post.ZensanexPost;
import me.zensanex.api.post.ZensanexPostLive;
import me.zensanex.api.post.ZensanexPostMusic;
import me.zensanex.api.post.ZensanexPostPhoto;
import me.zensanex.api.post.ZensanexPostVideo;
import me.zensanex.api.social.ZensanexLinkedSocialAccount;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.database.DBFetcher;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Logger;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexStreamPost extends DBTable implements Parcelable, Comparable<ZensanexStreamPost> {

	/**
	 * Key of a JSON array on the top-level post object; when it is present, configure types the
	 * post as store updates.
	 */
	public static final String STORE_UPDATE = "store_updates";
	// general
	public static final String DATA = "data";
	public static final String MEDIA = "media";
	public static final String PROGRESS_BAR = "progress_bar";
	public static final String CENTER_LOAD_MORE = "center_load_more";
	// post type
	public static final String POLL = "poll";
	public static final String TRIVIA = "trivia";
	public static final String ZENSANEX_UPDATE = "zensanex_stat";
	public static final String VIDEO = "video";
	public static final String TEXT = "text";
	public static final String IMAGES = "images";
	public static final String COMMUNITY_UPDATE = "community_stat";
	public static final String PREDICTION = "prediction";
	/**
	 * GALLERY and PHOTO are not read as JSON keys here; configure uses them only as post types,
	 * chosen from the image count.
	 */
	public static final String GALLERY = "gallery";
	public static final String PHOTO = "photo";
	public static final String IMAGE = "image";
	public static final String MUSIC = "music";
	public static final String LIVE = "live";
	public static final String REPOST = "repost";
	public static final String QUESTION = "question";

	//boilerplate field
	public static final String IS_COMMUNITY = "isCommunityPost";
	/**
	 * These serve as explicit column names for the hubId, publishDate and isCommunityPost fields
	 * below.
	 */
	public static final String HUB_ID_FIELD = "hubId";
	public static final String PUBLISH_DATE_FIELD = "publishDate";

	//new fields for repost
	public static final String IS_REPOSTED = "is_reposted";
	/**
	 * These are JSON keys read by configure; the repost columns take their names from the field
	 * names, not from these strings.
	 */
	public static final String REPOST_COUNT = "repost_count";
	public static final String REPOSTED_BY_TEXT = "reposted_by_text";
	public static final String ORIGINAL_POST_ID = "original_post_id";
	
	private static final String TAG = ZensanexStreamPost.class.getSimpleName();
	/**
	 * Per-account publish delays kept only in memory: this field has no column annotation and is
	 * not parceled. getJSONObject turns each entry into one element of the social array.
	 */
	private HashMap<ZensanexLinkedSocialAccount, Integer> socialSettingsMap = new HashMap<>();
	/**
	 * Primary key, taken from post_id in configure, or copied from info.getId() in getImageList
	 * when it is empty.
	 */
	@DatabaseField(id = true, unique = true)
	private String id;
	/**
	 * Eager foreign collection of photos whose rows point back to this post; getImageList and
	 * getFirstImage read it.
	 */
	@ForeignCollectionField(eager = true)
	private ForeignCollection<ZensanexPostPhoto> imageCollection;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexUpdates zensanexUpdates;
	/**
	 * communityStat and storeUpdate have no column annotation, so they exist only in memory and in
	 * the parcel.
	 */
	private ZensanexCommunityStat communityStat;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexStreamPostTrivia trivia;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexPostVideo video;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexPostMusic music;
	/**
	 * Set only through setPublishType; configure does not read it from JSON.
	 */
	@DatabaseField
	private PUBLISH_TYPE publishType;

	
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexPost info;
	private ZensanexStreamStoreUpdate storeUpdate;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexUserProfile celebrityReplied;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexUserProfile repostedBy;
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private ZensanexPostLive live;
	
	//new fields for repost
	@DatabaseField
	private boolean isReposted;
	@DatabaseField
	private int repostCounts;
	@DatabaseField()
	private String repostedByText;
	@DatabaseField()
	private String originalPostId;
	
	//===============--------------=============
	// Boilerplate fields
	@DatabaseField(columnName = HUB_ID_FIELD)
	private String hubId;
	@DatabaseField(columnName = PUBLISH_DATE_FIELD)
	private Date publishDate;
	@DatabaseField(columnName = IS_COMMUNITY)
	private boolean isCommunityPost;
	/**
	 * Stored flag changed only by setTriviaHide; configure leaves it alone.
	 */
	@DatabaseField()
	private boolean isTriviaHide;

	public void setZensanexUpdates(ZensanexUpdates zensanexUpdates) {
		this.zensanexUpdates = zensanexUpdates;
	}

	public boolean isTriviaHide() {

		return isTriviaHide;
	}
	
	public void setTriviaHide(boolean isTriviaHide) {
		this.isTriviaHide = isTriviaHide;
	}
	
	/**
	 * toString gives the lowercase wire form; for example, SCHEDULE_APPROVAL prints as
	 * schedule_approval.
	 */
	public enum PUBLISH_TYPE {
		NOW("now"), SCHEDULE("schedule"), APPROVAL("approval"), SCHEDULE_APPROVAL("schedule_approval"), DRAFT("draft");
		private String type;

		private PUBLISH_TYPE(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}
	//===============--------------=============

	public ZensanexStreamPost() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or moving one read
	 * without the matching write shifts every later value. The photo collection goes through the
	 * inherited readParcelCollection with the photo CREATOR.
	 */
	public ZensanexStreamPost(Parcel in) {
		zensanexUpdates = (ZensanexUpdates) in.readParcelable(ZensanexUpdates.class.getClassLoader());
		communityStat = (ZensanexCommunityStat) in.readParcelable(ZensanexCommunityStat.class.getClassLoader());
		trivia = (ZensanexStreamPostTrivia) in.readParcelable(ZensanexStreamPostTrivia.class.getClassLoader());
		video = (ZensanexPostVideo) in.readParcelable(ZensanexPostVideo.class.getClassLoader());
		music = (ZensanexPostMusic) in.readParcelable(ZensanexPostMusic.class.getClassLoader());
		info = (ZensanexPost) in.readParcelable(ZensanexPost.class.getClassLoader());
		readParcelCollection(in, ZensanexPostPhoto.CREATOR);
		storeUpdate = (ZensanexStreamStoreUpdate) in.readSerializable();
		celebrityReplied = (ZensanexUserProfile) in.readParcelable(ZensanexUserProfile.class.getClassLoader());
		repostedBy = (ZensanexUserProfile) in.readParcelable(ZensanexUserProfile.class.getClassLoader());
		//read new repost fields.
		isReposted = in.readInt() == 1 ? true : false;
		repostedByText = in.readString();
		repostCounts = in.readInt();
		originalPostId = in.readString();
		live = (ZensanexPostLive) in.readParcelable(ZensanexPostLive.class.getClassLoader());
	}

	/**
	 * Wraps an existing post without configuring or saving it; id stays empty until getImageList
	 * copies it from info.
	 */
	public ZensanexStreamPost(ZensanexPost zensanexPost) {
		info = zensanexPost;
	}

	/**
	 * Parses the JSON and then hands the filled object to the inherited createOrUpdate.
	 */
	public ZensanexStreamPost(JSONObject object) {
		configure(object);
		createOrUpdate();
	}

	/**
	 * hubId and isCommunityPost are set before configure and createOrUpdate, so they are already
	 * in place when the object is configured and saved. publishDate is copied after configure
	 * because info only exists once configure has built it.
	 */
	public ZensanexStreamPost(JSONObject object, boolean isCommunityPost, String hubId) {
		this.hubId = hubId;
		this.isCommunityPost = isCommunityPost;
		configure(object);
		publishDate = getInfo().getPublishDate();
		createOrUpdate();
		Logger.d("", "");

	}

	/**
	 * Post type is decided by whichever block runs last. The order is video, live, music, images,
	 * zensanex_stat, community_stat, store_updates, then repost. For example, a post with both
	 * data.video and zensanex_stat ends up typed zensanex_stat.
	 */
	public void configure(JSONObject object) {

		// The primary key is taken from post_id before info or any child object receives this
		// post.
		id = Utils.optString(object, "post_id");

		info = new ZensanexPost(object, this);

		JSONObject dataObject = object.optJSONObject(DATA);
		if (dataObject != null) {
			// When post_type is video, data.video is read as a string together with data.image,
			// and the type is set unconditionally. Otherwise data.video must be an object and the
			// type changes only if isValidate passes, though video is assigned either way.
			if (dataObject.has(VIDEO)) {
				if (object.optString("post_type").equals(VIDEO)) {
					video = new ZensanexPostVideo(info.getId(), dataObject.optString(VIDEO), dataObject.optJSONObject(IMAGE), this);
					info.setPostType(VIDEO);
				}else{
					JSONObject videoJsonObject = dataObject.optJSONObject(VIDEO);
					if (videoJsonObject != null) {
						video = new ZensanexPostVideo(info.getId(), dataObject.optJSONObject(VIDEO), this);
						if (video.isValidate()) {
							info.setPostType(VIDEO);
						}
					}
				}
			}
			// Live and music set their types with no validity check, and music receives the whole
			// data object rather than a sub-object.
			if (dataObject.has(LIVE)) {
				live = new ZensanexPostLive(info.getId(), dataObject.optJSONObject(LIVE), this);
				info.setPostType(LIVE);
			}
			if(dataObject.has(MUSIC)){
				music = new ZensanexPostMusic(info.getId(), dataObject, this);
				info.setPostType(MUSIC);
			}
			// An images array types the post by its count: three entries give gallery, while one
			// or zero give photo. A non-array value is treated as a single image object.
			if (dataObject.has(IMAGES)) {
				JSONArray imageArray = dataObject.optJSONArray(IMAGES);
				if (imageArray != null) {
					int len = imageArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject imageObject = imageArray.optJSONObject(i);
						new ZensanexPostPhoto(this, imageObject);// for the time
																// being add it
																// to itself
					}
					info.setPostType(len > 1 ? GALLERY : PHOTO);
				} else {
					new ZensanexPostPhoto(this, dataObject.optJSONObject(IMAGES));
					info.setPostType(PHOTO);
				}
			}
			// A lone image object adds a photo but leaves the post type as it was, so it never
			// overrides video or music.
			if (dataObject.has(IMAGE)) {
				JSONObject imageObject = dataObject.optJSONObject(IMAGE);
				if (imageObject != null) {
					new ZensanexPostPhoto(this, imageObject);// for the time being
															// add it to itself
				}
			}
		}

		// Trivia is built only when the question object carries an options array; a question
		// without options is ignored.
		JSONObject questionObject = object.optJSONObject(QUESTION);
		if (questionObject != null) {
			JSONArray optionsArray = questionObject.optJSONArray("options");
			if (optionsArray != null) {
				info.setPostType(info.getType());
				trivia = new ZensanexStreamPostTrivia(questionObject, info.getId(), info.getType(), this);
			}
		}

		if (object.has(ZENSANEX_UPDATE)) {
			zensanexUpdates = new ZensanexUpdates(object.optJSONObject(ZENSANEX_UPDATE), this);
			info.setPostType(ZENSANEX_UPDATE);
		}
		if (object.has(COMMUNITY_UPDATE)) {
			communityStat = new ZensanexCommunityStat(object.optJSONObject(COMMUNITY_UPDATE));
			info.setPostType(COMMUNITY_UPDATE);
		}
		if (object.has(STORE_UPDATE)) {
			storeUpdate = new ZensanexStreamStoreUpdate(object.optJSONArray(STORE_UPDATE));
			info.setPostType(STORE_UPDATE);
		}
		// Both profiles go through the USER_PROFILE parser, and absent keys leave the previous
		// values in place.
		if (object.has("celebrity_replied")) {
			celebrityReplied = ZensanexUserProfile.EProfileParserType.USER_PROFILE.parser(object.optJSONObject("celebrity_replied"));
		}
		if (object.has("reposted_by")) {
			repostedBy = ZensanexUserProfile.EProfileParserType.USER_PROFILE.parser(object.optJSONObject("reposted_by"));
		}

		// Each repost field is overwritten only when its key is present, so configuring again with
		// a sparser object keeps the older values.
		if(object.has(IS_REPOSTED)){
			isReposted = object.optBoolean(IS_REPOSTED);
		}
		if(object.has(REPOSTED_BY_TEXT)){
			repostedByText = object.optString(REPOSTED_BY_TEXT);
		}
		if(object.has(REPOST_COUNT)){
			repostCounts = object.optInt(REPOST_COUNT);
		}
		// A repost needs both post_type repost and original_post_id; with only one of them, the
		// post keeps its earlier type and originalPostId is not changed.
		if(object.optString("post_type").equals(REPOST)){
			if(object.has(ORIGINAL_POST_ID)){
				originalPostId = object.optString(ORIGINAL_POST_ID);
				info.setPostType(REPOST);
			}
		}

		// Runs after every setPostType call above, so info sees the final type.
		info.update();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(zensanexUpdates, flags);
		dest.writeParcelable(communityStat, flags);
		dest.writeParcelable(trivia, flags);
		dest.writeParcelable(video, flags);
		dest.writeParcelable(music, flags);
		dest.writeParcelable(info, flags);
		writeParcelCollection(dest, imageCollection);
		dest.writeSerializable(storeUpdate);
		dest.writeParcelable(celebrityReplied, flags);
		dest.writeParcelable(repostedBy, flags);
		dest.writeInt(isReposted ? 1 : 0);
		dest.writeString(repostedByText);
		dest.writeInt(repostCounts);
		dest.writeString(originalPostId);
		dest.writeParcelable(live, flags);
	}

	/**
	 * Android's unparceling entry point; each post is rebuilt through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ZensanexStreamPost> CREATOR = new Parcelable.Creator<ZensanexStreamPost>() {
		public ZensanexStreamPost createFromParcel(Parcel pc) {
			return new ZensanexStreamPost(pc);
		}

		public ZensanexStreamPost[] newArray(int size) {
			return new ZensanexStreamPost[size];
		}
	};

	/**
	 * When info is null, lazily loads the post record by this post's id through
	 * DBFetcher.fetchOneSync, then keeps it for later calls.
	 */
	public ZensanexPost getInfo() {
		if (info == null) {
			info = DBFetcher.fetchOneSync(ZensanexPost.class, id);
		}
		return info;
	}

	public ZensanexPostVideo getVideo() {
		return video;
	}

	public ZensanexPostMusic getMusic() {
		return music;
	}
	public void setMusic(ZensanexPostMusic music) {
		this.music = music;
	}


	public ZensanexStreamPostTrivia getTrivia() {
		return trivia;
	}

	public List<ZensanexPostPhoto> getImageList() {
		// Posts built from a ZensanexPost alone have no id. They take the id and hub id from info so
		// that refresh and the image query have a key.
		if (Utils.isEmpty(id) && !Utils.isEmpty(getInfo().getId())) {
			id = getInfo().getId();
			hubId = getInfo().getZensanexHub().getId();
		}
		// The inherited refresh runs before the collection refresh. An SQLException is printed,
		// and the method still returns whatever imageCollection holds.
		try {
			refresh();
			if (imageCollection != null) {
				imageCollection.refreshCollection();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<ZensanexPostPhoto> list;
		if (imageCollection != null) {
			// The result is a new ArrayList, so callers can change it without touching the foreign
			// collection; a null collection yields an empty list.
			list = new ArrayList<ZensanexPostPhoto>(imageCollection);
		} else {
			list = new ArrayList<ZensanexPostPhoto>();
		}

		return list;
	}

	public ZensanexUpdates getZensanexUpdates() {
		return zensanexUpdates;
	}

	public void setVideo(ZensanexPostVideo video) {
		this.video = video;
	}

	public void setTrivia(ZensanexStreamPostTrivia trivia) {
		this.trivia = trivia;
	}

	public void setInfo(ZensanexPost info) {
		this.info = info;
	}

	public void clearImageList() {
		// Deletes every photo row whose streamPost column matches this post, then refreshes so the
		// in-memory state follows the database.
		DBFetcher.deleteAllSync(ZensanexPostPhoto.class, new String[] { "streamPost" }, new Object[] { this });
		refresh();
	}

	public void clearVideoAttachment() {
		DBFetcher.deleteAllSync(ZensanexPostVideo.class, new String[] { "streamPost" }, new Object[] { this });
		refresh();
	}

	/**
	 * Clears photo and video rows only; music and live attachments stay.
	 */
	public void clearAllMedia() {
		clearImageList();
		clearVideoAttachment();
	}

	public ZensanexCommunityStat getCommunityStat() {
		return communityStat;
	}

	public ZensanexStreamStoreUpdate getStoreUpdate() {
		return storeUpdate;
	}

	public void setStoreUpdate(ZensanexStreamStoreUpdate storeUpdate) {
		this.storeUpdate = storeUpdate;
	}

	public void addSocialSettings(ZensanexLinkedSocialAccount socialAccount, Integer socialPostDelay) {
		socialSettingsMap.put(socialAccount, socialPostDelay);
	}

	public HashMap<ZensanexLinkedSocialAccount, Integer> getSocialSettingsMap() {
		return socialSettingsMap;
	}

	@Override
	public int compareTo(ZensanexStreamPost another) {
		return -getInfo().getPublishDate().compareTo(another.getInfo().getPublishDate());
	}

	/**
	 * Starts from info's JSON and adds to it in place. Images take priority over video: when
	 * getImageList returns any photo, the video is not written.
	 */
	public JSONObject getJSONObject() {
		JSONObject object = info.getJSONObject();
		JSONObject data;
		JSONArray a;
		try {
			data = new JSONObject();
			if (!getImageList().isEmpty()) {
				a = new JSONArray();
				// Iterates imageCollection directly, relying on the getImageList call above to
				// have refreshed it.
				for (ZensanexPostPhoto photo : imageCollection) {
					a.put(photo.getJSONObject());
				}
				data.put(IMAGES, a);
				object.put(DATA, data);
			} else if (video != null) {
				data.put(VIDEO, video.getJSONObject());
				object.put(DATA, data);
			}

			if (trivia != null) {
				object.put(QUESTION, trivia.getJSONObject());
			}

			// Check if we have some social settings.
			if (socialSettingsMap != null && !socialSettingsMap.isEmpty()) {
				JSONArray socialDataArray = new JSONArray();
				for (ZensanexLinkedSocialAccount key : socialSettingsMap.keySet()) {
					JSONObject socialDataEntry = new JSONObject();
					socialDataEntry.put("social_guid", key.getSocialId());
					socialDataEntry.put("time_shift", socialSettingsMap.get(key));
					JSONObject additionSocialData = new JSONObject();
					JSONArray publishOptionsArray = new JSONArray();
					JSONObject entryObject = new JSONObject();
					if (!key.isSecondaryPlatformSelected()) {
						entryObject.put("to", "feed"); // If we have a feed
						// available probably we
						// need to put "feed" here.
					} else {
						entryObject.put("to", "page");
						entryObject.put("id", "" + key.getSecondaryPlatformId());
					}
					publishOptionsArray.put(entryObject);
					additionSocialData.put("publish", publishOptionsArray);
					socialDataEntry.put("data", additionSocialData);
					socialDataArray.put(socialDataEntry);
				}
				object.put("social", socialDataArray);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	/**
	 * Fills a Mixpanel property object, creating one when the argument is null. It reads the info
	 * field directly rather than through getInfo, so info must already be set.
	 */
	public JSONObject convertToMixpanelProperties(JSONObject properties) {
		if (properties == null) {
			properties = new JSONObject();
		}
		try {
			properties.put("Post id", info.getId());
			if (info.getAuthor() != null) {
				properties.put("Post author", info.getAuthor().getFullName());
			}
			properties.put("Post type", info.getPostType());
			properties.put("Premium post", info.isPremium());
			properties.put("Post description", info.getDescription());
			properties.put("Post Price", info.getCoins());
			if (info.getZensanexHub() != null) {
				properties.put("Post Hub Name", info.getZensanexHub().getName());
			}
			if(music!=null){
				properties.put("soundType", music.getType());
				// soundName is added only for mp3 music, using the music URL; other sound types
				// report only soundType.
				if("mp3".equals(music.getType())){
					properties.put("soundName", music.getUrl());
				}
			}
			
			if(video!=null){
				properties.put("videoType", video.getType());
			}
			properties.put("challenge", info.isChallenge());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return properties;
	}

	/**
	 * Follows the same pattern for community forum topics, using the description as the title and
	 * getType, not getPostType, as the topic type.
	 */
	public JSONObject convertToMixpanelCommunityProperties(JSONObject properties) {
		if (properties == null) {
			properties = new JSONObject();
		}
		try {
			properties.put("Forum Topic id", info.getId());
			if (info.getAuthor() != null) {
				properties.put("Forum Topic author", info.getAuthor().getFullName());
			}
			properties.put("Forum Topic Title", info.getDescription());
			properties.put("Forum Topic Type", info.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return properties;
	}

	public void setCommunityStat(ZensanexCommunityStat communityStat) {
		this.communityStat = communityStat;
	}

	public void setCommunityPost(boolean isCommunityPost) {
		this.isCommunityPost = isCommunityPost;
	}

	public boolean isCommunityPost() {
		return isCommunityPost;
	}

	public ZensanexUserProfile getCelebrityReplied() {
		return celebrityReplied;
	}

	public ZensanexUserProfile getRepostedBy() {
		return repostedBy;
	}
	
	public boolean isReposted() {
		return isReposted;
	}
	public void setReposted(boolean isReposted) {
		this.isReposted = isReposted;
	}
	
	public String getRepostedByText() {
		return repostedByText;
	}

	public void setPublishType(PUBLISH_TYPE type){
		this.publishType = type;
	}
	
	public PUBLISH_TYPE getPublishType() {
		return publishType;
	}
	
	
	/**
	 * Returns the first photo in collection order, or null when the collection is null or empty;
	 * unlike getImageList, it does not refresh first.
	 */
	public ZensanexPostPhoto getFirstImage(){
		if(imageCollection!=null && imageCollection.iterator().hasNext())
			return imageCollection.iterator().next();
		return null;
	}

	public int getRepostCounts() {
		return repostCounts;
	}
	public void setRepostCounts(int repostCounts) {
		this.repostCounts = repostCounts;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Set only by configure for repost posts or by the Parcel constructor.
	 */
	public String getOriginalPostId() {
		return originalPostId;
	}

	public ZensanexPostLive getLive() {
		return live;
	}

}
