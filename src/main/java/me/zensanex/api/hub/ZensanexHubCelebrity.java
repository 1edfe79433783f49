/*
 * Records that a user is a celebrity of a hub. The record is built from JSON, stored once per user
 * and hub pair, and passed between components as a Parcelable. The JSON constructor checks the
 * table for a row with the same user_id and hub_id and calls createOrUpdate() only when there is
 * none, matching the uniqueCombo on those two columns.
 */
package me.zensanex.api.hub;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import me.zensanex.core.database.DBTable;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

@DatabaseTable
public class ZensanexHubCelebrity extends DBTable implements Parcelable
{
	private static final String TAG = ZensanexHubCelebrity.class.getSimpleName();

	private static final String USER_ID = "user_id";
	private static final String USERNAME = "username";
	private static final String HUB_ID = "hub_id";

	public static final Parcelable.Creator<ZensanexHubCelebrity> CREATOR = new Parcelable.Creator<ZensanexHubCelebrity>()
	{
		public ZensanexHubCelebrity createFromParcel(Parcel in)
		{
			return new ZensanexHubCelebrity(in);
		}

		public ZensanexHubCelebrity[] newArray(int size)
		{
			return new ZensanexHubCelebrity[size];
		}
	};

	/**
	 * Generated by the database. It is not written to the Parcel, so an unparcelled instance keeps
	 * the default 0.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private long id;

	/**
	 * Together with hubId, forms a unique pair, so one user appears at most once per hub.
	 */
	@DatabaseField(columnName = USER_ID, uniqueCombo = true)
	private String userId;

	@DatabaseField
	private String username;

	@DatabaseField(columnName = HUB_ID, uniqueCombo = true)
	private String hubId;

	public ZensanexHubCelebrity(JSONObject jsonObject)
	{
		userId = Utils.optString(jsonObject, USER_ID);
		username = Utils.optString(jsonObject, USERNAME);
		hubId = Utils.optString(jsonObject, HUB_ID);

		try
		{
			// Runs a count query, where zero matching rows means the pair is new. A database error
			// is logged, and the object still holds the JSON values.
			QueryBuilder queryBuilder = getDao().queryBuilder();
			queryBuilder.setCountOf(true);
			Where where = queryBuilder.where();
			where.eq(USER_ID, userId).and().eq(HUB_ID, hubId);

			if ((getDao().countOf(queryBuilder.prepare())) == 0)
			{
				createOrUpdate();
			}
		}
		catch (SQLException ex)
		{
			Log.e(TAG, "Failed to store hub celebrity " + userId + " for hub " + hubId, ex);
		}
	}

	public ZensanexHubCelebrity()
	{

	}

	public ZensanexHubCelebrity(Parcel in)
	{
		userId = in.readString();
		username = in.readString();
		hubId = in.readString();
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUsername()
	{
		return username;
	}

	public String getHubId()
	{
		return hubId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes three strings in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(userId);
		dest.writeString(username);
		dest.writeString(hubId);
	}


}
