package me.zensanex.core.utils;

import android.content.Context;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.FieldPosition;
import java.text.ParsePosition;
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

    public static final SimpleDateFormat DATE_FORMAT = utc(shared("yyyy-MM-dd'T'HH:mm:ss"));
    public static final SimpleDateFormat FULL_DATE_FORMAT = utc(shared("yyyy-MM-dd'T'HH:mm:ss"));
    public static final SimpleDateFormat BIRTH_DATE_FORMAT = shared("yyyy-MM-dd");
    /** The form of date4j's DateTime.toString() for a date and time to the minute. */
    public static final SimpleDateFormat DATE_FORMAT_ONLY = shared("yyyy-MM-dd HH:mm");

    /** A format that the threads sharing it (the pool's, parsing answers at once) use one at a time. */
    private static SimpleDateFormat shared(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US) {
            @Override
            public synchronized StringBuffer format(Date date, StringBuffer into, FieldPosition position) {
                return super.format(date, into, position);
            }

            @Override
            public synchronized Date parse(String text, ParsePosition position) {
                return super.parse(text, position);
            }
        };
    }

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
