/*
 * Gathers user actions for the current hub in a static map, merges repeats into one counted entry,
 * and drains them into an "actions" array when a caller builds a request object. All state is
 * static and shared. updateHubId must get a non-empty id before addAction records anything, and
 * putActionsToJSON empties the map after each drain. startTimer adds one time_spent action and a
 * ping every minute, on the Timer's own thread, until finishTimer cancels it.
 */
package me.zensanex.api.gigya;

import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import me.zensanex.api.ZensanexSocketApi;
import me.zensanex.core.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZensanexGigyaManager
{

	/**
	 * 60000 ms, used as both the first delay and the period of the timer task.
	 */
	private static final int TIME_REFRESH_ACTION = 1000 * 60;

	private static String gigyaActionPreffix = "";
	private static HashMap<String, ZensanexGigyaAction> actionList = new HashMap<String, ZensanexGigyaAction>();

	private static Timer timer = new Timer();

	private static String hubId;
	private static boolean isStartedTimer = false;

	/**
	 * Sets the prefix to the two initials, so "ann" and "lee" give "AL_". If either name is empty,
	 * the prefix is left as it was.
	 */
	public static void setGigyaActionPreffix(String firstName, String lastName)
	{
		if (firstName.length() > 0 & lastName.length() > 0)
		{
			gigyaActionPreffix = firstName.substring(0, 1).toUpperCase() + lastName.substring(0, 1).toUpperCase() + "_";
		}
	}

	public static void setGigyaActionPreffix(String userName)
	{
		int spaceIndex = userName.indexOf(" ");
		// Only used when a space has at least one character before and after it: "ann lee" gives
		// "AL_". Otherwise the prefix is unchanged.
		if (spaceIndex > 0 && spaceIndex < userName.length() - 1)
		{
			String first = userName.substring(0, 1).toUpperCase();
			String last = userName.substring(spaceIndex + 1, spaceIndex + 2).toUpperCase();
			gigyaActionPreffix = first + last + "_";
		}
	}

	public static void addAction(String action, int count)
	{
		addAction(action, count, null);
	}

	/**
	 * The first call for a key sets the count, and each later call with the same key adds exactly
	 * one. The post id is appended to the key so that different posts stay separate entries. With
	 * no hub id the action is only logged.
	 */
	public static void addAction(String action, int count, String postId)
	{
		Logger.i(ZensanexGigyaManager.class.getSimpleName(), "ACTION: " + action + " COUNT: " + count);
		if (hubId != null && hubId.length() > 0)
		{
			String key;
			if (postId == null)
			{
				key = action;
			}
			else
			{
				key = action + postId;
			}
			if (actionList.containsKey(key))
			{
				actionList.get(key).incActions();
			}
			else
			{
				ZensanexGigyaAction gigyaAction = new ZensanexGigyaAction(action, count, hubId, postId);
				actionList.put(key, gigyaAction);
			}
		}
	}

	/**
	 * The map is cleared even when building the array fails. When the map is empty, nothing is
	 * added to the object.
	 */
	public static void putActionsToJSON(JSONObject object)
	{
		if (!actionList.isEmpty())
		{
			try
			{
				JSONArray actions = new JSONArray();
				Set<String> keys = actionList.keySet();
				for (String key : keys)
				{
					actions.put(actionList.get(key).getJSONObject());
				}
				object.put("actions", actions);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			actionList.clear();
		}
	}

	public static void startTimer()
	{
		if (!isStartedTimer)
		{
			isStartedTimer = true;
			timer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					Logger.i("timer", " add action");
					addAction(ZensanexGigyaActions.TIME_SPENT.getValue(), 1);
					// also call PING api here
					ZensanexSocketApi.updatePing();

				}
			}, TIME_REFRESH_ACTION, TIME_REFRESH_ACTION);
		}
	}

	public static void updateHubId(String hubId)
	{
		ZensanexGigyaManager.hubId = hubId;
	}

	public static void finishTimer()
	{
		timer.cancel();
		// a cancelled Timer cannot schedule again
		timer = new Timer();
		isStartedTimer = false;
	}
}
