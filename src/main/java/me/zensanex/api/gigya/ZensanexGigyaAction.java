/*
 * Holds one tracked action for a hub, with a running count and an optional post id, and turns it
 * into the JSON entry that the manager collects into an "actions" array.
 */
package me.zensanex.api.gigya;

import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexGigyaAction
{
	private int count;
	private String action;
	private String hubId;
	private String postId;

	public ZensanexGigyaAction(String action, String hubId)
	{
		this.count = 1;
		this.action = action;
		this.hubId = hubId;
	}

	public ZensanexGigyaAction(String action, int count, String hubId, String postId)
	{
		this.count = count;
		this.action = action;
		this.hubId = hubId;
		this.postId = postId;
	}

	/**
	 * The action value is prefixed with the hub id, so hubId "h1" and action "time_spent" give
	 * "h1_time_spent". content_id appears only when a post id was set.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("cnt", count);
			o.put("action", this.hubId + "_" + action);
			o.put("hub_id", hubId);
			if (this.postId != null)
				o.put("content_id", this.postId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return o;
	}

	public void incActions()
	{
		this.count++;
	}

	/**
	 * Builds the same entry as the instance method, never with content_id, for callers that have
	 * no instance.
	 */
	public static JSONObject getJSONObject(String action, int count, String hubId)
	{
		JSONObject o = new JSONObject();
		try
		{
			o.put("cnt", count);
			o.put("action", hubId + "_" + action);
			o.put("hub_id", hubId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return o;
	}

	public int getCount()
	{
		return count;
	}

	public String getAction()
	{
		return action;
	}

	public String getHubId()
	{
		return hubId;
	}
}
