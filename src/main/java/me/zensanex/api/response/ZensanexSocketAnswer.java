/*
 * Parses one socket message from JSON into a numeric code plus its payload, so receivers can
 * switch on getCode() instead of comparing strings. The constructor reads the action string and
 * maps it to an action code. For message, notification and callback actions it wraps the params
 * object in ZensanexNotificationParams, while error actions parse params through
 * ZensanexErrors.parseError instead. Notifications are further narrowed to a more specific code by
 * their params type, and instances are read-only after construction.
 */
package me.zensanex.api.response;

import java.util.LinkedHashMap;
import java.util.Map;

import me.zensanex.api.notifications.ZensanexNotificationParams;

import org.json.JSONObject;

public class ZensanexSocketAnswer {


	/**
	 * Action codes and notification codes share one numeric space, and getCode() returns one of
	 * these values: -1 when no action was recognized, 0 for errors, and the others for the
	 * matching action or notification.
	 */
	public static final int NULL_CODE				= -1;
	public static final int ERROR_CODE				= 0;
	public static final int MESSAGE_ACTION_CODE		= 1;
	public static final int NOTIFICATION_ACTION_CODE= 2;
	public static final int GIGYA_ACTION_CODE = 3;

	public static final String MESSAGE_ACTION		= "add_msg";
	public static final String ERROR_ACTION			= "error";
	public static final String NOTIFICATION_ACTION 	= "notification";
	public static final String GIGYA_CALLBACK_ACTION		= "gigya_action_callback";

	//Notifications codes
	public static final int GIGYA_CODE = 4;
	public static final int NEW_POST_CODE = 5;
	public static final int NEW_COMMENT_CODE = 6;
	public static final int ADD_MSG_CODE = 7;
	public static final int HUB_WAS_DISABLED = 8;
	public static final int BAN_NOTIFICATION = 9;
	public static final int DELETE_POST_CODE = 10;
	public static final int IN_APP_NOTIFICATION_CODE = 11;
	public static final String IN_APP_NOTIFICATION_ACTION = "app_notification";

	private int code;
	private String  action;
	private String guid;
	private String actionId;

	private ZensanexErrors error;
	private ZensanexNotificationParams params;


	/**
	 * code starts at NULL_CODE and stays there when src is null, has no action key, or names an
	 * unknown action. action is read with a null fallback so a missing key skips the switch, while
	 * actionId and guid fall back to empty strings.
	 */
	public ZensanexSocketAnswer(JSONObject src) {
		code = NULL_CODE;
		if (src != null) {
            actionId = src.optString("action_id");
			action = src.optString("action", null);
			guid = src.optString("guid");
			if (action != null) {
				switch (action) {
                    case MESSAGE_ACTION: {
                        code = MESSAGE_ACTION_CODE;
                        params = new ZensanexNotificationParams(src.optJSONObject("params"));
                        break;
                    }
                    case ERROR_ACTION: {
                        code = ERROR_CODE;
                        error = ZensanexErrors.parseError(src.optJSONObject("params"));
                        break;
                    }
                    case NOTIFICATION_ACTION: {
                        code = NOTIFICATION_ACTION_CODE;
                        params = new ZensanexNotificationParams(src.optJSONObject("params"));
                        if (params != null) {
                            int notifCode = NULL_CODE;
                            String type = params.getType();
                            // Maps the params type string to a notification code; an unrecognized
                            // type leaves notifCode at NULL_CODE.
                            switch (type) {
                                case "new_post":
                                    notifCode = NEW_POST_CODE;
                                    break;
                                case "gigya callback":
                                    notifCode = GIGYA_CODE;
                                    break;
                                case "new_post_comment":
                                    notifCode = NEW_COMMENT_CODE;
                                    break;
                                case "add_msg":
                                    notifCode = ADD_MSG_CODE;
                                    break;
                                case "hub_was_disabled":
                                    notifCode = HUB_WAS_DISABLED;
                                    break;
                                case "ban_user_notification":
                                    notifCode = BAN_NOTIFICATION;
                                    break;
                                case "delete_post":
                                    notifCode = DELETE_POST_CODE;
                                    break;
                            }
                            // new comments keep the plain notification code
                            switch (notifCode) {
                                case GIGYA_CODE:
                                    code = GIGYA_CODE;
                                    break;
                                // Only these types replace the code; NULL_CODE from an unknown
                                // type keeps code at NOTIFICATION_ACTION_CODE, so type
                                // "hub_was_disabled" ends as 8 while an unknown type ends as 2.
                                case NEW_POST_CODE:
                                case BAN_NOTIFICATION:
                                case DELETE_POST_CODE:
                                    code = notifCode;
                                    break;
                                case ADD_MSG_CODE:
                                    code = ADD_MSG_CODE;
                                    break;
                                case HUB_WAS_DISABLED:
                                    code = HUB_WAS_DISABLED;
                                    break;
                            }
                        }

                        break;
                    }
                    case GIGYA_CALLBACK_ACTION: {
                        code = GIGYA_ACTION_CODE;
                        params = new ZensanexNotificationParams(src.optJSONObject("params"));
                        break;
                    }
                    // No params are read here, so getParams() returns null for in-app
                    // notifications.
                    case IN_APP_NOTIFICATION_ACTION: {
                        code = IN_APP_NOTIFICATION_CODE;
                        break;
                    }
					default:
						break;
				}
			}
		}
	}

	/**
	 * Returns everything after the first underscore, or an empty string when there is none:
	 * "msg_12_a" gives "12_a", and "12" gives "".
	 */
	public String getActionIdWitoutPreffix(){
		int index = actionId.indexOf("_");
		String result = "";
		if (index >= 0)
			result = actionId.substring(index + 1);
		return result;
	}

	public int getCode() {
		return code;
	}

	/**
	 * True for every recognized non-error action or notification, including in-app notifications;
	 * false only for ERROR_CODE and NULL_CODE. Both operands are plain comparisons, so the
	 * non-short-circuit & gives the same result as &&.
	 */
	public boolean isSuccess() {
		return  ((code != ERROR_CODE) & (code != NULL_CODE));
	}

	public String getAction() {
		return action;
	}

	public String getGuid() {
		return guid;
	}

	public String getActionId() {
		return actionId;
	}

	public ZensanexNotificationParams getParams() {
		return params;
	}

	@Override
	public String toString() {
		// A LinkedHashMap keeps insertion order, so the output always lists guid, code, action,
		// actionId, error and params in that order; the parsed error has no getter and appears
		// only here.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("guid", guid);
		map.put("code", code);
		map.put("action", action);
		map.put("actionId", actionId);
		map.put("error", error);
		map.put("params", params);
		return map.toString();
	}
}
