package me.zensanex.core.utils;

import android.content.Context;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.zensanex.core.TimeUtil;

/**
 * The helpers of me.zensanex.core.Utils and TimeUtil, with the JSON and date helpers of the API models.
 * Dates the server sends and reads are UTC "yyyy-MM-dd'T'HH:mm:ss".
 */
public class Utils extends me.zensanex.core.Utils {

    public static final SimpleDateFormat DATE_FORMAT = utc(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US));
    public static final SimpleDateFormat FULL_DATE_FORMAT = utc(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US));
    public static final SimpleDateFormat BIRTH_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /** The form of date4j's DateTime.toString() for a date and time to the minute. */
    public static final SimpleDateFormat DATE_FORMAT_ONLY = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private static SimpleDateFormat utc(SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The string at key, or null when the key is missing or JSON null.
     */
    public static String optString(JSONObject json, String key) {
        return optString(json, key, null);
    }

    public static String optString(JSONObject json, String key, String fallback) {
        if (json == null || json.isNull(key)) {
            return fallback;
        }
        return json.optString(key, fallback);
    }

    public static void putToJSONObject(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.e("Utils", "putToJSONObject " + key + ": " + e.getMessage());
        }
    }

    public static StringEntity createStringEntity(JSONObject json, String contentType) {
        StringEntity entity = new StringEntity(json.toString(), "UTF-8");
        entity.setContentType(contentType);
        return entity;
    }

    /**
     * The URL resized to width x height, as me.zensanex.core.Utils.getUrlResized gives it.
     */
    public static String getUrlResized(Context context, String url, int width, int height, boolean isWatermark, boolean isAvatar) {
        return getUrlResized(url, width, height);
    }

    /**
     * The moment of a UTC timestamp in seconds.
     */
    public static Date getDateCurrentTimeZone(long utcSeconds) {
        return new Date(utcSeconds * 1000L);
    }

    public static Date convertToTimeStampDate(Date date) {
        return TimeUtil.convertToTimeStampDate(date);
    }

    public static int getDayFromDate(long date) {
        return TimeUtil.getDayFromDate(date);
    }
}
