/*
 * Carries a result read from a JSON object: a user id, badge and challenge texts, a level and
 * points. It also travels between Android components as a Parcelable. The JSON constructor fills
 * fields straight from keys, and the Parcel constructor and CREATOR rebuild an instance from what
 * writeToParcel wrote. The parcel code reads and writes through the getters and setters, which are
 * the only other access to the fields.
 */
package me.zensanex.api.gigya;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ZensanexGigyaCallback implements Parcelable
{

	private String uId;
	private String badgeDescription;
	private String badgeTitle;
	private String challengeDescription;
	private String challengeId;
	private String challengeTitle;
	private int level;
	private int points;

	/**
	 * Leaves every field at its default: null strings and zero level and points.
	 */
	public ZensanexGigyaCallback()
	{

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes six strings, then two ints. The Parcel constructor must read them in exactly this
	 * order and type, or every later field shifts.
	 */
	@Override
	public void writeToParcel(Parcel p_out, int p_flags)
	{

		p_out.writeString(this.getuId());
		p_out.writeString(this.getBadgeDescription());
		p_out.writeString(this.getBadgeTitle());
		p_out.writeString(this.getChallengeDescription());
		p_out.writeString(this.getChallengeId());
		p_out.writeString(this.getChallengeTitle());
		p_out.writeInt(this.getLevel());
		p_out.writeInt(this.getPoints());

	}

	/**
	 * Mirrors writeToParcel. Reading out of order would put, for example, the badge title into the
	 * badge description.
	 */
	public ZensanexGigyaCallback(Parcel p_in)
	{
		this.setuId(p_in.readString());
		this.setBadgeDescription(p_in.readString());
		this.setBadgeTitle(p_in.readString());
		this.setChallengeDescription(p_in.readString());
		this.setChallengeId(p_in.readString());
		this.setChallengeTitle(p_in.readString());
		this.setLevel(p_in.readInt());
		this.setPoints(p_in.readInt());

	}

	/**
	 * Android looks this field up by name when unparcelling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<ZensanexGigyaCallback> CREATOR = new Parcelable.Creator<ZensanexGigyaCallback>()
	{
		@Override
		public ZensanexGigyaCallback createFromParcel(Parcel p_in)
		{
			return new ZensanexGigyaCallback(p_in);
		}

		@Override
		public ZensanexGigyaCallback[] newArray(int p_size)
		{
			return new ZensanexGigyaCallback[p_size];
		}
	};

	/**
	 * Missing keys do not throw, because optString and optInt fall back to their defaults; a
	 * response without level or points leaves both at 0. The key casing differs by field: "UID"
	 * and "challengeID" against snake_case for the rest.
	 */
	public ZensanexGigyaCallback(JSONObject p_json)
	{
		this.uId = p_json.optString("UID");
		this.badgeDescription = p_json.optString("badge_description");
		this.badgeTitle = p_json.optString("badge_title");
		this.challengeDescription = p_json.optString("challenge_description");
		this.challengeId = p_json.optString("challengeID");
		this.challengeTitle = p_json.optString("challenge_title");
		this.level = p_json.optInt("level");
		this.points = p_json.optInt("points");

	}

	/**
	 * @return the uId
	 */
	public String getuId()
	{
		return uId;
	}

	/**
	 * @return the badgeDescription
	 */
	public String getBadgeDescription()
	{
		return badgeDescription;
	}

	/**
	 * @return the badgeTitle
	 */
	public String getBadgeTitle()
	{
		return badgeTitle;
	}

	/**
	 * @return the challengeDescription
	 */
	public String getChallengeDescription()
	{
		return challengeDescription;
	}

	/**
	 * @return the challengeId
	 */
	public String getChallengeId()
	{
		return challengeId;
	}

	/**
	 * @return the challengeTitle
	 */
	public String getChallengeTitle()
	{
		return challengeTitle;
	}

	/**
	 * @return the level
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * @return the points
	 */
	public int getPoints()
	{
		return points;
	}

	/**
	 * @param uId the uId to set
	 */
	public void setuId(String uId)
	{
		this.uId = uId;
	}

	/**
	 * @param badgeDescription the badgeDescription to set
	 */
	public void setBadgeDescription(String badgeDescription)
	{
		this.badgeDescription = badgeDescription;
	}

	/**
	 * @param badgeTitle the badgeTitle to set
	 */
	public void setBadgeTitle(String badgeTitle)
	{
		this.badgeTitle = badgeTitle;
	}

	/**
	 * @param challengeDescription the challengeDescription to set
	 */
	public void setChallengeDescription(String challengeDescription)
	{
		this.challengeDescription = challengeDescription;
	}

	/**
	 * @param challengeId the challengeId to set
	 */
	public void setChallengeId(String challengeId)
	{
		this.challengeId = challengeId;
	}

	/**
	 * @param challengeTitle the challengeTitle to set
	 */
	public void setChallengeTitle(String challengeTitle)
	{
		this.challengeTitle = challengeTitle;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level)
	{
		this.level = level;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points)
	{
		this.points = points;
	}

}
