/*
 * Static helpers used across the app: input patterns and preset date and number formats, a
 * typeface cache filled from assets, keyboard and connectivity checks, dp and pixel conversion,
 * short duration and age strings, image URL resizing, HTML rendering whose links open an in-app
 * web screen, and a JSON summary of which profile fields are filled. Most methods stand alone.
 * Several read resources through ApplicationLoader's single instance, and the link handling chains
 * setTextViewHTML into makeLinkClickable. The typeface cache is shared state and is reached only
 * through the synchronized getTypeface.
 */
package me.zensanex.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import me.zensanex.activity.home.HomeActivity;
import me.zensanex.activity.web.WebFragment;
import me.zensanex.api.forms.Field;
import me.zensanex.api.forms.StartUpForm;
import me.zensanex.api.userProfile.ZensanexUserProfile;
import me.zensanex.core.controller.ProfileController;
import me.zensanex.core.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static final String EMPTY = "";

    public static final Pattern EMAIL = android.util.Patterns.EMAIL_ADDRESS;
    /**
     * Nested brackets form a union, so the class allows ASCII letters, digits, underscore,
     * apostrophe, dot and hyphen, one or more of them, for example "jo.ann_o'neil-2".
     */
    public static final Pattern USERNAME = Pattern.compile("[[A-Za-z][0-9]_'\\.-]+");
    /**
     * Accepts one or more characters in the 7-bit ASCII range, so with matches() any accented
     * letter or emoji fails the whole input.
     */
    public static final Pattern PASSWORD = Pattern.compile("[\\x00-\\x7F]+");

    public static final SimpleDateFormat TRIVIA_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static final SimpleDateFormat FACEBOOK_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a");
    public static final SimpleDateFormat POST_DATE_SETTINGS = new SimpleDateFormat("MMM' 'dd', 'yyyy", Locale.ENGLISH);
    /**
     * The pattern groups every three digits, and the static block below pins the separator to a
     * comma, so 1234567 gives "1,234,567" in any default locale.
     */
    public static final DecimalFormat COINS_FORMAT = new DecimalFormat(",###");
    public static final SimpleDateFormat CHALLENGES_DATE_FORMAT = new SimpleDateFormat("MMMM' 'dd' at 'h:mm a", Locale.ENGLISH);
    public static final SimpleDateFormat POST_DATE_FORMAT = new SimpleDateFormat("MMM' 'dd", Locale.ENGLISH);
    public static final SimpleDateFormat POST_DATE_YEAR_FORMAT = new SimpleDateFormat("MMM' 'dd' 'yyyy", Locale.ENGLISH);

    public static final SimpleDateFormat CHAT_DATE_FORMAT = new SimpleDateFormat(" EEE', 'MMM' 'dd', 'hh:mm aa", Locale.US);
    public static final SimpleDateFormat MANAGE_COMMUNITIES_DATE_FORMAT = new SimpleDateFormat(" MMMM' 'dd', 'yyyy", Locale.US);

    /**
     * Keyed by asset path. Only successful loads are stored.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>(2);

    static {
        // The grouping separator would otherwise come from the device locale, for example a dot or
        // a space. Replacing the symbols fixes it to a comma.
        DecimalFormatSymbols symbols = COINS_FORMAT.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        COINS_FORMAT.setDecimalFormatSymbols(symbols);
    }

    /**
     * Returns the cached Typeface for the path and loads it on first use. A failed load is logged
     * and returns null without caching, so the next call tries again. The method is synchronized
     * because containsKey and put must not interleave between threads.
     */
    public static synchronized Typeface getTypeface(String assetsPath) {
        if (!typefaceCache.containsKey(assetsPath)) {
            try {
                Typeface typeface = Typeface.createFromAsset(ApplicationLoader.getInstance().getAssets(), assetsPath);
                typefaceCache.put(assetsPath, typeface);
            } catch (Exception e) {
                Logger.e(TAG, "Couldn't load typeface '" + assetsPath + "'. Reason " + e.getMessage());
                return null;
            }
        }
        return typefaceCache.get(assetsPath);
    }


    /**
     * Does nothing for a null activity. It uses the decor view's window token, so it works
     * whichever view holds focus. HIDE_NOT_ALWAYS leaves a keyboard that the user opened
     * explicitly.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(activity
                            .getWindow()
                            .getDecorView()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        }
    }


    /**
     * Returns true if either the active network or the mobile network reports connected, and false
     * for a null context.
     */
    public static boolean isConnected(Context context) {
        boolean isConnected = false;

        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context
                            .getSystemService(context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((activeNetInfo != null && activeNetInfo.isConnected()) ||
                    (mobNetInfo != null && mobNetInfo.isConnected())) {
                isConnected = true;
            }
        }

        return isConnected;
    }


    public static float convertPixelsToDp(float px) {
        Resources resources = ApplicationLoader.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by 160 gives the scale factor. At 480 dpi the factor is 3, so 30 px
        // becomes 10 dp.
        float dp = px / (metrics.densityDpi / 160f);

        return dp;
    }


    public static int convertDpToPixel(float dp) {
        Resources resources = ApplicationLoader.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);

        // The cast truncates. At 420 dpi the factor is 2.625, so 10 dp is 26.25 px and returns 26.
        return (int) px;
    }


    /**
     * Shows only the largest unit. Days win first, then hours:minutes, then minutes:seconds, then
     * bare seconds. hours counts total hours, so the minute and second parts are what remains
     * after whole hours. For example, 3725 gives hours 1, minutes from 125 s as 2 and seconds 5,
     * so "01:02". 90000 gives "1d" and 45 gives "45s".
     */
    public static String getBitesTimer(long secs) {
        StringBuilder result = new StringBuilder();

        int totalDays = (int) TimeUnit.SECONDS.toDays(secs);
        int totalMonths = (int) (totalDays / 30.5f);

        int hours = (int) TimeUnit.SECONDS.toHours(secs);
        int minutes = (int) TimeUnit.SECONDS.toMinutes(secs - hours * 3600);
        int seconds = (int) (secs - hours * 3600 - minutes * 60);

        if (totalDays > 0) {
            result.append(totalDays).append("d");
        } else if (hours > 0) {
            result.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes));
        } else if (minutes > 0) {
            result.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
        } else {
            result.append(String.valueOf(seconds)).append('s');
        }

        return result.toString();
    }


    @Deprecated
    public static String getPromoDate(Date date) {
        String result;

        if (date == null) {
            result = null;
        } else {
            Calendar now = Calendar.getInstance();
            Calendar postDate = Calendar.getInstance();
            postDate.setTime(date);

            int diffYear = now.get(Calendar.YEAR) - postDate.get(Calendar.YEAR);
            // Approximates the day gap as 365 days per year plus the day-of-year difference. For 2
            // Jan this year against 30 Dec last year that is 365 + 2 − 364 = 3.
            int diff = diffYear * 365 + now.get(Calendar.DAY_OF_YEAR) - postDate.get(Calendar.DAY_OF_YEAR);

            // Returns null for a null date. A diff of 400 gives "1 y ago", 45 gives "1 m ago" and
            // 5 gives "5 d ago". A gap of 0 or 1 day shows only the clock time, for example "03:15
            // PM".
            if (diff > 365) {
                result = String.valueOf(diff / 365) + " y ago";
            } else if (diff > 30) {
                result = String.valueOf(diff / 30) + " m ago";
            } else if (diff > 1) {
                result = String.valueOf(diff) + " d ago";
            } else {
                result = Utils.TIME_FORMAT.format(date);
            }
        }

        return result;
    }


    public static int getPixelsSize(int dpiSize, Context context) {
        // Unlike convertDpToPixel, this uses the context's metrics and TypedValue's density
        // scaling, and the result is likewise truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpiSize, context.getResources().getDisplayMetrics());
    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics();
    }


    /**
     * Accepts any object and tests its toString(), so null, "" and "   " all count as empty.
     */
    public static boolean isEmpty(Object text) {
        return ((text == null) || text.toString().trim().isEmpty());
    }

    /**
     * Takes milliseconds and returns minutes:seconds with no hour field. 125000 gives "2:05" and
     * 3725000 gives "62:05".
     */
    public static String getTimeForMediaPlayer(long time){
        long minute = TimeUnit.MILLISECONDS.toMinutes(time);
        long second = TimeUnit.MILLISECONDS.toSeconds(time)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));

        return String.format("%d:%02d", minute, second);
    }

    public static String getUrlResized(final String linkUrl, int size) {
        return getUrlResized(linkUrl, size, size);
    }

    /**
     * Replaces the last "origin" in the URL with "width.height" and leaves URLs without it
     * unchanged. A width or height of zero or less falls back to the screen size. For example,
     * ".../origin/a.jpg" with 200 and 100 becomes ".../200.100/a.jpg".
     */
    public static String getUrlResized(final String linkUrl, int width, int height) {
        String oldSize = "origin";
        String resultUrl = linkUrl;

        if (!isEmpty(linkUrl) && linkUrl.contains(oldSize)) {
            String newSize = (width <= 0 ? ScreenUtils.getScreenWidth() : width) + "." + (height <= 0 ? ScreenUtils.getScreenHeight(ApplicationLoader.getInstance()) : height);
            StringBuilder buffer = new StringBuilder(linkUrl);
            buffer.replace(linkUrl.lastIndexOf(oldSize), linkUrl.lastIndexOf(oldSize) + oldSize.length(), newSize);
            resultUrl = buffer.toString();
            Logger.e(TAG, resultUrl);
        }

        return resultUrl;
    }


    /**
     * Swaps a URLSpan for a ClickableSpan over the same range and with the same flags, so tapping
     * pushes a WebFragment for that URL instead of opening a browser. The click casts the context
     * to HomeActivity, so any other context throws ClassCastException when the link is tapped.
     */
    protected static void makeLinkClickable(final Context context, SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                ((HomeActivity) context).pushFragment(WebFragment.newInstance(null, span.getURL()));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }


    public static void setTextViewHTML(final Context context, TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableString sp = SpannableString.valueOf(sequence);
        // Linkify adds URLSpans for bare web addresses, on top of the anchors that Html.fromHtml
        // already produced. It runs on a copy, since it drops existing URLSpans, and its spans are
        // copied over. Both kinds are then replaced below.
        SpannableString linked = new SpannableString(sequence);
        Linkify.addLinks(linked, Linkify.WEB_URLS);
        // Each span is set at its range in the Linkify copy, which matches sp because both come
        // from the same sequence.
        for (URLSpan found : linked.getSpans(0, linked.length(), URLSpan.class)) {
            sp.setSpan(found, linked.getSpanStart(found), linked.getSpanEnd(found), linked.getSpanFlags(found));
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sp);
        URLSpan[] urls = strBuilder.getSpans(0, sp.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            // The movement method is set only when at least one link exists. Without it,
            // ClickableSpans receive no taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            makeLinkClickable(context, strBuilder, span);
        }
        text.setText(strBuilder);
    }

    /**
     * Builds a map of field labels to "y" or "n" for set or unset. Without A/B testing it reads
     * the stored profile, and a null profile yields an empty object. With A/B testing it reads the
     * start-up form instead.
     */
    public static JSONObject calculateProfileCompletness(StartUpForm startUpForm, boolean isABTesting) {
        JSONObject profileCompletnessInfo = new JSONObject();
        if (!isABTesting) {
            ZensanexUserProfile profile = ProfileController.sharedInstance().getProfile();

            if (profile != null) {
                // All puts share one try, so a JSONException stops the remaining keys from being
                // added. Notifications is reported as "enabled" or "disabled" rather than "y" or
                // "n".
                try {
                    profileCompletnessInfo.put("$name is set", Utils.isEmpty(profile.getName()) ? "n" : "y");
                    profileCompletnessInfo.put("Full name is set", Utils.isEmpty(profile.fullname()) ? "n" : "y");
                    profileCompletnessInfo.put("$first_name is set", Utils.isEmpty(profile.getFirstName()) ? "n" : "y");
                    profileCompletnessInfo.put("$last_name is set", Utils.isEmpty(profile.getLastName()) ? "n" : "y");
                    profileCompletnessInfo.put("Gender is set", Utils.isEmpty(profile.getGender()) ? "n" : "y");
                    profileCompletnessInfo.put("Location is set", Utils.isEmpty(profile.getLocation()) ? "n" : "y");
                    profileCompletnessInfo.put("Birth date is set", Utils.isEmpty(profile.getBirthDate()) ? "n" : "y");
                    profileCompletnessInfo.put("$email is set", Utils.isEmpty(profile.getEmail()) ? "n" : "y");
                    profileCompletnessInfo.put("Bio is set", Utils.isEmpty(profile.getBio()) ? "n" : "y");
                    profileCompletnessInfo.put("Public profile is set", profile.isPublic() ? "y" : "n");
                    profileCompletnessInfo.put("Notifications is set", profile.isPushNotificationsEnabled() ? "enabled" : "disabled");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            if (startUpForm != null) {
                // Only five form field names map to labels. Any other name leaves parameterName
                // empty and is skipped. A repeated name overwrites the earlier entry, because
                // JSONObject.put replaces existing keys. A null field name would throw, since a
                // switch on a null String does.
                for (final Field field : startUpForm.getFields()) {
                    String parameterName = "";
                    switch (field.getName()) {
                        case "name":
                            parameterName = "Name is set";
                            break;
                        case "location":
                            parameterName = "Location is set";
                            break;
                        case "bio":
                            parameterName = "Bio is set";
                            break;
                        case "gender":
                            parameterName = "Gender is set";
                            break;
                        case "phone_number":
                            parameterName = "Phone Number is set";
                            break;
                    }
                    try {
                        if (!parameterName.equals(""))
                            profileCompletnessInfo.put(parameterName, Utils.isEmpty(field.getValue()) ? "n" : "y");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return profileCompletnessInfo;
    }

}
