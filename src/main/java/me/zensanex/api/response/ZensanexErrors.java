/*
 * Turns server replies and connectivity state into ZensanexErrors values that API callers receive
 * on failure. Static factories build an instance from an error JSON object, from a raw response
 * string, or from localized strings fetched through ZensanexProductionApi.getContext(), so that
 * context must be available before any fallback path runs. Two static checks recognize success,
 * each looking for a different reply shape.
 */
package me.zensanex.api.response;

import me.zensanex.api.ZensanexProductionApi;
import me.zensanex.api.R;
import me.zensanex.core.utils.Utils;

import org.json.JSONObject;

public class ZensanexErrors {

    public static final int ERROR_BANNED = 0x02;
    public static final int ERROR_CODE_PIN_CONFLICT = 0x0A;
    private String message;
    private String messageServer;
    private String titleOk;
    private String titleCancel;
    private int id;
    private int statusCode;

    private ZensanexErrors(String mess) {
        this.message = mess;
    }

    /**
     * Reads the inner error object; getMessage and getMessageServer both come from the same
     * message key, and absent keys give 0 or an empty string.
     */
    private ZensanexErrors(JSONObject jsonObject){
        this.id = jsonObject.optInt("code");
        this.message = jsonObject.optString("message");
        this.messageServer = jsonObject.optString("message");
        this.titleOk = jsonObject.optString("ok");
        this.titleCancel = jsonObject.optString("cancel");
        this.statusCode = jsonObject.optInt("status_code");
    }
    /**
     * A non-empty response becomes the message itself; otherwise the generic server error text is
     * used.
     */
    public static ZensanexErrors parseErrorString(String response) {
        if (!Utils.isEmpty(response)) {
            return new ZensanexErrors(response);
        }
        return new ZensanexErrors(ZensanexProductionApi.getContext().getString(R.string.server_error_msg));
    }
    /**
     * Only a reply holding an error object is parsed; a null reply or one without it yields the
     * generic server error text.
     */
    public static ZensanexErrors parseError(JSONObject json) {
        if (json != null && json.optJSONObject("error") != null)
            return new ZensanexErrors(json.optJSONObject("error"));
        return new ZensanexErrors(ZensanexProductionApi.getContext().getString(R.string.server_error_msg));
    }
    public static ZensanexErrors parseNoConnectionError() {
        if (Utils.isConnected(ZensanexProductionApi.getContext())) {
            return new ZensanexErrors(ZensanexProductionApi.getContext().getString(R.string.no_connection_error_msg));
        } else {
            return new ZensanexErrors(ZensanexProductionApi.getContext().getString(R.string.no_internet_connection_error_msg));
        }
    }

    /**
     * Two reply shapes count as success: isParsedSuccess wants a success object whose code is 1,
     * while isSuccess only needs a result object.
     */
    public static boolean isParsedSuccess(JSONObject json) {
        return ((json != null) && (json.optJSONObject("success") != null) && (json.optJSONObject("success").optInt("code") == 1));
    }
    public static boolean isSuccess(JSONObject response){
        return response!=null&&response.optJSONObject("result")!=null;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageServer() {
        return messageServer;
    }

    public String getTitleOk() {
        return titleOk;
    }

    public String getTitleCancel() {
        return titleCancel;
    }

    public int getId() {
        return id;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
