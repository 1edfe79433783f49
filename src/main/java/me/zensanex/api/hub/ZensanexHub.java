/*
 * Represents a hub as a database row and a Parcelable, built from server JSON, from a stored id,
 * or from a Parcel. The JSON constructor sets the id, calls refresh(), then overlays only the keys
 * present in the JSON. It then fixes bad colors, parses the join date and badges, and finally
 * calls createOrUpdate(), so a partial JSON keeps the values already on the object for the other
 * fields. The badge lists are derived on demand from badgeList, which has no @DatabaseField and is
 * filled only from JSON or setBadges.
 */
package me.zensanex.api.hub;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zensanex.api.userProfile.ZensanexUserProfileBadge;
import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class ZensanexHub extends DBTable implements Parcelable
{
	private static final String TAG = ZensanexHub.class.getSimpleName();

	public static final String ID = "id";
	public static final String MAIN_HUB_COLOR = "main_hub_color";
	public static final String SECOND_HUB_COLOR = "second_hub_color";
	public static final String CATEGORY = "category";
	public static final String NAME = "name";
	public static final String ACTIVE = "active";
	public static final String BADGES_COUNT = "badges_count";
	public static final String UNREAD_POSTS_BADGE_COUNT = "unseen_count";
	public static final String COMMUNITY_TITLE = "community_title";
	public static final String STORE_TITLE = "magento_store_name";
	public static final String STORE_ACTIVE = "magento_store_active";
	public static final String STORE_URL = "magento_store_url";
	public static final String STORE_DEFAULT_CHECKOUT_ACTIVE = "magento_store_default_checkout_active";
	public static final String STORE_MECL_ACTIVE = "magento_store_mecl_active";
	public static final String THUMBNAIL_URL = "thumbnail_url";
	public static final String IMAGE_URL = "image_url";
	public static final String PROMO_IMAGE_URL = "promo_image_url";
	public static final String DATE_JOINED = "join_dt";
	public static final String DEMO_STATE = "demo";

	private static final String LEVELS = "levels";

	private static final String CELEBRITIES = "celebrities";
	private static final String BADGES = "badges";
	/**
	 * Used when a color is missing or fails isColorCorrect.
	 */
	private static final String DEFAULT_COLOR = "#05D5BF";

	public static final Parcelable.Creator<ZensanexHub> CREATOR = new Parcelable.Creator<ZensanexHub>()
	{
		public ZensanexHub createFromParcel(Parcel in)
		{
			return new ZensanexHub(in);
		}

		public ZensanexHub[] newArray(int size)
		{
			return new ZensanexHub[size];
		}
	};

	/**
	 * The server's hub id is also the primary key, and equals and hashCode use it alone.
	 */
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String color;

	@DatabaseField
	private String secondColor;

	@DatabaseField
	private String category;

	@DatabaseField
	private String name;

	@DatabaseField
	private boolean active;

	@DatabaseField
	private String thumbnailUrl;

	@DatabaseField
	private String communityTitle;

	@DatabaseField
	private String storeTitle;

	@DatabaseField
	private boolean storeActive;

	@DatabaseField
	private String imageUrl;

	@DatabaseField
	private String promoImageUrl;

	/**
	 * Stored as an ORMLite DATE column and carried in the Parcel as milliseconds.
	 */
	@DatabaseField(dataType = DataType.DATE)
	private Date joined_date;

	@DatabaseField
	private String storeUrl;

	@DatabaseField
	private boolean storeMeclActive;

	@DatabaseField
	private boolean storeDefaultCheckoutActive;

	@DatabaseField
	private int badgesCount;

	@DatabaseField
	private int unreadPostsBadgeCount;

	@DatabaseField
	private boolean isInDemoState;

	@DatabaseField
	private String externalStoreUrl;

	/**
	 * Not a database column. It is filled by the JSON constructor or setBadges and read by the
	 * badge filters below.
	 */
	private List<ZensanexUserProfileBadge> badgeList = new ArrayList<ZensanexUserProfileBadge>();

	public ZensanexHub()
	{

	}

	/**
	 * Reads fields in the order writeToParcel wrote them. Each boolean comes back from a single
	 * byte, where any non-zero byte is true, and the date comes back from its millisecond value.
	 */
	public ZensanexHub(Parcel in)
	{
		id = in.readString();
		color = in.readString();
		secondColor = in.readString();
		category = in.readString();
		name = in.readString();
		active = in.readByte() != 0;
		thumbnailUrl = in.readString();
		communityTitle = in.readString();
		storeTitle = in.readString();
		storeActive = in.readByte() != 0;
		imageUrl = in.readString();
		promoImageUrl = in.readString();
		joined_date = new Date(in.readLong());
		storeUrl = in.readString();
		storeMeclActive = in.readByte() != 0;
		storeDefaultCheckoutActive = in.readByte() != 0;
		badgesCount = in.readInt();
		unreadPostsBadgeCount = in.readInt();
		isInDemoState = in.readByte() != 0;
	}

	public ZensanexHub(String id)
	{
		this.id = id;
		refresh();
		// Set to the current time only when refresh() left no join date.
		if (joined_date == null)
		{
			joined_date = new Date();
		}
	}

	/**
	 * Takes "id" and falls back to "hub_id" when that is empty. The id is resolved first because
	 * refresh() is called right after with it set.
	 */
	public ZensanexHub(JSONObject jsonObject)
	{
		id = Utils.optString(jsonObject, ID);
		id = !Utils.isEmpty(id) ? id : Utils.optString(jsonObject, "hub_id");

		refresh();

		// Each field is overwritten only when its key is present, so values already on the object
		// after refresh() survive a JSON that omits them.
		if (jsonObject.has(MAIN_HUB_COLOR))
		{
			color = Utils.optString(jsonObject, MAIN_HUB_COLOR, DEFAULT_COLOR);
		}

		if (jsonObject.has(SECOND_HUB_COLOR))
		{
			secondColor = Utils.optString(jsonObject, SECOND_HUB_COLOR, DEFAULT_COLOR);
		}

		// Runs whether or not colors came in, so a null or malformed color from either source ends
		// up as DEFAULT_COLOR.
		normalizeColor();

		if (jsonObject.has(CATEGORY))
		{
			category = Utils.optString(jsonObject, CATEGORY);
		}

		if (jsonObject.has(NAME))
		{
			name = Utils.optString(jsonObject, NAME);
		}

		if (jsonObject.has(ACTIVE))
		{
			active = jsonObject.optBoolean(ACTIVE);
		}

		if (jsonObject.has(COMMUNITY_TITLE))
		{
			communityTitle = Utils.optString(jsonObject, COMMUNITY_TITLE);
		}

		if (jsonObject.has(STORE_TITLE))
		{
			storeTitle = Utils.optString(jsonObject, STORE_TITLE);
		}

		if (jsonObject.has(STORE_ACTIVE))
		{
			storeActive = jsonObject.optBoolean(STORE_ACTIVE);
		}

		if (jsonObject.has(STORE_URL))
		{
			storeUrl = jsonObject.optString(STORE_URL);
		}

		if (jsonObject.has(STORE_MECL_ACTIVE))
		{
			storeMeclActive = jsonObject.optBoolean(STORE_MECL_ACTIVE);
		}

		if (jsonObject.has(STORE_DEFAULT_CHECKOUT_ACTIVE))
		{
			storeDefaultCheckoutActive = jsonObject.optBoolean(STORE_DEFAULT_CHECKOUT_ACTIVE);
		}

		if (jsonObject.has("external_store_url"))
		{
			externalStoreUrl = jsonObject.optString("external_store_url");
		}

		// Image URLs sit one level down, under the "url" key of the nested "thumbnail", "image"
		// and "promo_image" objects.
		JSONObject image = jsonObject.optJSONObject("thumbnail");
		if (image != null)
		{
			thumbnailUrl = Utils.optString(image, "url");
		}

		image = jsonObject.optJSONObject("image");
		if (image != null)
		{
			imageUrl = Utils.optString(image, "url");
		}

		image = jsonObject.optJSONObject("promo_image");
		if (image != null)
		{
			promoImageUrl = Utils.optString(image, "url");
		}

		// An empty date keeps the current value. An unparsable date becomes the current time
		// instead of failing construction.
		String sJoinDate = Utils.optString(jsonObject, DATE_JOINED);
		if (!Utils.isEmpty(sJoinDate))
		{
			try
			{
				joined_date = Utils.DATE_FORMAT.parse(sJoinDate);
			}
			catch (ParseException ex)
			{
				joined_date = new Date();
				ex.printStackTrace();
			}
		}

		// Badges are appended, not replaced, with one ZensanexUserProfileBadge per array element.
		JSONArray jsonArray = jsonObject.optJSONArray(BADGES);
		if (jsonArray != null)
		{
			int size = jsonArray.length();
			for (int i = 0; i < size; i++)
			{
				badgeList.add(new ZensanexUserProfileBadge(jsonArray.optJSONObject(i)));
			}
		}

		if (jsonObject.has(BADGES_COUNT))
		{
			badgesCount = jsonObject.optInt(BADGES_COUNT);
		}

		if (jsonObject.has(UNREAD_POSTS_BADGE_COUNT))
		{
			unreadPostsBadgeCount = jsonObject.optInt(UNREAD_POSTS_BADGE_COUNT);
		}

		if (jsonObject.has(DEMO_STATE))
		{
			isInDemoState = jsonObject.optBoolean(DEMO_STATE);
		}

		// Runs last so the row holds every value set above.
		createOrUpdate();
	}

	/**
	 * The field order here is the contract with the Parcel constructor. A null join date is
	 * written as 0 and read back as a Date at the epoch.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{

		dest.writeString(id);
		dest.writeString(color);
		dest.writeString(secondColor);
		dest.writeString(category);
		dest.writeString(name);
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeString(thumbnailUrl);
		dest.writeString(communityTitle);
		dest.writeString(storeTitle);
		dest.writeByte((byte) (storeActive ? 1 : 0));
		dest.writeString(imageUrl);
		dest.writeString(promoImageUrl);
		dest.writeLong(joined_date != null ? joined_date.getTime() : 0);
		dest.writeString(storeUrl);
		dest.writeByte((byte) (storeMeclActive ? 1 : 0));
		dest.writeByte((byte) (storeDefaultCheckoutActive ? 1 : 0));
		dest.writeInt(badgesCount);
		dest.writeInt(unreadPostsBadgeCount);
		dest.writeByte((byte) (isInDemoState ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	private void normalizeColor()
	{
		if (!isColorCorrect(color))
		{
			color = DEFAULT_COLOR;
		}

		if (!isColorCorrect(secondColor))
		{
			secondColor = DEFAULT_COLOR;
		}
	}

	/**
	 * Accepts a # followed by exactly 3 or 6 hex digits: "#0af" and "#05D5BF" pass, while "#12345"
	 * and "05D5BF" fail. The pattern is compiled on each call.
	 */
	private boolean isColorCorrect(String color)
	{
		if (color == null)
		{
			return false;
		}
		Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
		Matcher matcher = pattern.matcher(color);
		return matcher.matches();
	}

	/**
	 * Filters badgeList on each call and returns a new list, so callers can change the result
	 * without touching badgeList.
	 */
	public List<ZensanexUserProfileBadge> getLockedBadges()
	{
		List<ZensanexUserProfileBadge> lockedBadges = new ArrayList<ZensanexUserProfileBadge>();

		for (ZensanexUserProfileBadge lBadge : getBadges())
		{
			if (lBadge.isLocked())
			{
				lockedBadges.add(lBadge);
			}
		}

		return lockedBadges;

	}

	/**
	 * Returns only unlocked badges with level 0. Unlocked badges with a positive level go to
	 * getStatusBadgesIds instead, and locked ones go to getLockedBadges.
	 */
	public List<ZensanexUserProfileBadge> getUnLockedBadges()
	{
		List<ZensanexUserProfileBadge> unLockedBadgeList = new ArrayList<ZensanexUserProfileBadge>();

		for (ZensanexUserProfileBadge lBadge : getBadges())
		{
			if (!lBadge.isLocked() && lBadge.getLevel() == 0)
			{
				unLockedBadgeList.add(lBadge);
			}
		}

		return unLockedBadgeList;
	}

	/**
	 * Uses the same filter as getUnLockedBadges but returns ids instead of badges.
	 */
	public List<String> getUnLockedBadgesIds()
	{
		List<String> unLockedBadgeListIds = new ArrayList<String>();
		for (ZensanexUserProfileBadge lBadge : getBadges())
		{
			if (!lBadge.isLocked() && lBadge.getLevel() == 0)
			{
				unLockedBadgeListIds.add(lBadge.getId());
			}
		}
		return unLockedBadgeListIds;
	}

	/**
	 * Returns ids of unlocked badges whose level is above 0. For example, badges (locked, 0),
	 * (unlocked, 0) and (unlocked, 2) give only the third.
	 */
	public List<String> getStatusBadgesIds()
	{
		List<String> statusBadgesIds = new ArrayList<String>();

		for (ZensanexUserProfileBadge lBadge : getBadges())
		{
			if (!lBadge.isLocked() && lBadge.getLevel() > 0)
			{
				statusBadgesIds.add(lBadge.getId());
			}
		}

		return statusBadgesIds;
	}

	public int getBadgesCount()
	{
		return badgesCount;
	}

	public void setBadgesCount(int badgesCount)
	{
		this.badgesCount = badgesCount;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public String getSecondColor()
	{
		return secondColor;
	}

	public void setSecondColor(String secondColor)
	{
		this.secondColor = secondColor;
	}

	public String getCategory()
	{
		return category;
	}

	public String getName()
	{
		return name;
	}

	public boolean isActive()
	{
		return active;
	}

	public String getThumbnailUrl()
	{
		return thumbnailUrl;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public Date getJoined_date()
	{
		return joined_date;
	}

	public void setJoined_date(Date joined_date)
	{
		this.joined_date = joined_date;
	}

	public String getPromoImageUrl()
	{
		return promoImageUrl;
	}

	public String getCommunityTitle()
	{
		return communityTitle;
	}

	public String getStoreUrl()
	{
		return storeUrl;
	}

	public boolean isStoreDefaultCheckoutActive()
	{
		return storeDefaultCheckoutActive;
	}

	public boolean isStoreMeclActive()
	{
		return storeMeclActive;
	}

	public String getExternalStoreUrl()
	{
		return externalStoreUrl;
	}

	/**
	 * Adds the hub id and name under the keys "Hub id" and "hub name" to the given object,
	 * creating one when it is null, and returns it. A put failure is printed, and the object is
	 * returned as far as it got.
	 */
	public JSONObject convertToMixpanelProperties(JSONObject obj)
	{
		if (obj == null)
		{
			obj = new JSONObject();
		}
		try
		{
			obj.put("Hub id", id);
			obj.put("hub name", name);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return obj;
	}

	public String getStoreTitle()
	{
		return storeTitle;
	}

	public boolean isStoreActive()
	{
		return storeActive;
	}

	/**
	 * Two hubs are equal when their ids match, whatever the other fields hold, which keeps equals
	 * consistent with hashCode below.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ZensanexHub zensanexHub = (ZensanexHub) o;

		return id.equals(zensanexHub.id);

	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	/**
	 * Returns the hub name, so string conversion of a hub shows its name.
	 */
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * Returns the live list itself, so changes made through it affect the filters above.
	 */
	public List<ZensanexUserProfileBadge> getBadges()
	{
		return badgeList;
	}

	/**
	 * Copies into the existing list rather than keeping the caller's, so later changes to the
	 * argument do not reach this hub.
	 */
	public void setBadges(List<ZensanexUserProfileBadge> badges)
	{
		badgeList.clear();
		badgeList.addAll(badges);
	}

	public int getUnreadPostsBadgeCount()
	{
		return unreadPostsBadgeCount;
	}

	public void setUnreadPostsBadgeCount(int unreadPostsBadgeCount)
	{
		this.unreadPostsBadgeCount = unreadPostsBadgeCount;
	}

	public boolean isInDemoState()
	{
		return isInDemoState;
	}
}
