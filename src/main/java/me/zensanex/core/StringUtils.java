/*
 * Collects static text helpers. Words that begin with a marker string and run to the first space,
 * comma, period, exclamation or question mark are found by getTags and wrapped in HTML tags by
 * selectStrings, and both cut each word with getIndexEndOfTag. convertTextToHTMLWithTags picks
 * bold or italic tags and parses the result with Html.fromHtml. The other helpers merge lists
 * without duplicates, shorten text, format numbers with grouping or as k/M/b amounts, and read
 * redirect parameters from a URL into a map.
 */
package me.zensanex.core;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringUtils {

    public static Spanned convertTextToHTMLWithTags(String s, String tagChar, int tag) {
        String tagStart = "";
        String tagStop = "";
        // Any style other than BOLD or ITALIC leaves both tags empty, so marked words pass through
        // selectStrings unwrapped.
        switch (tag) {
            case Typeface.BOLD: {
                tagStart = "<b>";
                tagStop = "</b>";
                break;
            }
            case Typeface.ITALIC: {
                tagStart = "<i>";
                tagStop = "</i>";
                break;
            }
        }
        return Html.fromHtml(selectStrings(s, tagChar, tagStart, tagStop));
    }

    /**
     * Returns each marked word in order. For text "a #x #y." and marker "#" the list is [#x, #y],
     * because the space and the period end the words. A word with no separator after it runs to
     * the end of the text.
     */
    public static List<String> getTags(String text, String startWith){
        List<String> list = new ArrayList<String>();
        String buf = text;
        int k = text.indexOf(startWith);
        while(k >= 0) {
            buf = buf.substring(k);
            int indexEndTag = getIndexEndOfTag(buf, startWith);
            if (indexEndTag < 0) {
                list.add(buf);
                break;
            } else {
                list.add(buf.substring(0, indexEndTag));
                buf = buf.substring(indexEndTag);
            }
            k = buf.indexOf(startWith);
        }

        return list;
    }

    public static List<String> getUniqueList(List<String> list1, List<String> list2){
        List<String> newList = new ArrayList<String>();
        newList.addAll(list1);
        newList.addAll(list2);

        // Passing through a HashSet drops duplicates but leaves the order unspecified, so callers
        // cannot rely on list1 entries coming first.
        List <String> uniqueList = new ArrayList<String>(new HashSet<String>(newList));
        return uniqueList;
    }

    public static String getUniqueList(List<String> list1, List<String> list2, String newDevider){
        String uniqueString = "";
        List<String> uniqueList = getUniqueList(list1, list2);
        for (int i = 0; i < uniqueList.size(); i++) {
            uniqueString += uniqueList.get(i);
            // The divider goes only between items, so "a" and "b" with ", " give "a, b" or "b, a"
            // in set order. Empty lists give an empty string.
            if (i < uniqueList.size()-1)
                uniqueString += newDevider;
        }

        return uniqueString;
    }

    /**
     * Uses the same scan as the list form of getTags but joins the words into one string. The
     * divider is added only when another marker follows, so none trails the last word.
     */
    public static String getTags(String text, String startWith, String newDevider){
        String result = "";
        String buf = text;
        int k = text.indexOf(startWith);
        while (k >= 0) {
            buf = buf.substring(k);
            int indexEndTag = getIndexEndOfTag(buf, startWith);
            if (indexEndTag < 0) {
                result += buf;
                break;
            } else {
                result += buf.substring(0, indexEndTag);
                buf = buf.substring(indexEndTag);
                k = buf.indexOf(startWith);
                if (k >= 0) {
                    result += newDevider;
                }
            }
        }

        return result;
    }

    /**
     * Copies the text before each marked word and wraps the word in startTag and endTag. For
     * example, "hi #tag" with "#", "<b>" and "</b>" gives "hi <b>#tag</b>".
     */
    public static String selectStrings(String s, String startxt, String startTag, String endTag) {
        String res = "";
        String buf = s;
        int k = s.indexOf(startxt);
        while (k >= 0) {
            res += buf.substring(0, k);
            buf = buf.substring(k);
            int ind = getIndexEndOfTag(buf, startxt);
            if (ind < 0) {
                res += startTag + buf  + endTag;
                break;
            } else {
                res += startTag + buf.substring(0, ind)  + endTag;
                buf = buf.substring(ind);
            }
            k = buf.indexOf(startxt);
        }

        // When the marker never occurs nothing was appended, so the input is returned as it is.
        if (res.length()  == 0)
            res = s;

        return res;
    }

    /**
     * Returns the smallest index of any of the five separators in text, or -1 when none occurs.
     * Integer.MAX_VALUE serves only as a not-found marker while the minimum is taken.
     */
    private static int getIndexEndOfTag(String text, String startxt) {
        String separators = " ,.!?";
        int ind = Integer.MAX_VALUE;
        int k;
        for (int i = 0; i < separators.length(); i++) {
            k = text.indexOf(Character.toString(separators.charAt(i)));
            if (k >= 0 && ind > k)
                ind = k;
        }

        return ind == Integer.MAX_VALUE ? -1 : ind;
    }

    private static void findTagsInTags(String text, String tagChar, String tagsHTMLString, String newDevider){
        String[] tags = text.split(tagChar);
        if (tags.length > 0)
        for (String tag : tags) {
            tagsHTMLString += tagChar + tag  + newDevider;
        }
    }

    /**
     * Text longer than length keeps its first length - 1 characters plus "...", so "abcdef" with 4
     * gives "abc...". Length must be at least 1 whenever the text is longer, or substring throws.
     */
    public static String wrapText(String text, int length)
    {
        return text.length() > length ? text.substring(0,length-1)+"...":text;
    }

    public static SpannableString textBildWithImage(String string, int padding, Drawable drawable){
        SpannableString spannableString = new SpannableString(string);
        int firstLineShift = padding;
        // The span covers the whole string, and its second argument is the drawable's intrinsic
        // width plus 10.
        int width = drawable.getIntrinsicWidth() +10;
        spannableString.setSpan(new LeadingMarginSpan2(firstLineShift, width), 0, spannableString.length(), 0);
        return spannableString;
    }

    public static String formatDecimals(long number) {
        return formatDecimals(number, ',');
    }

    /**
     * Uses the US number format with only the grouping separator replaced, so 1234567 with '.'
     * gives "1.234.567".
     */
    public static String formatDecimals(long number, char separator) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

        symbols.setGroupingSeparator(separator);
        formatter.setDecimalFormatSymbols(symbols);

        return formatter.format(number);
    }

    public static String formatDecimalShort(long balance) {
        String formatedBalance;
        // Values up to 99999, including negatives, are printed in full. Larger ones are divided
        // into thousands, millions or billions.
        if (balance <= 99999) {
            formatedBalance = String.valueOf(balance);
        } else if (balance < 1000000) {
            double ninetyNineThousands = balance / 1000.0;
            //round to 2 digits ie cutting off the 3rd digit etc.
            ninetyNineThousands = (int) (ninetyNineThousands * 100) / 100.0;
            // Casting to int truncates instead of rounding: 123456 becomes 123.456, then 12345
            // hundredths, then "123.45k". The %.2f format uses the default locale, so the decimal
            // mark may differ.
            formatedBalance = String.format("%.2f", ninetyNineThousands) + "k";
        } else if (balance < 1000000000) {
            double ninetyNineMillions = balance / 1000000.0;
            //round to 2 digits ie cutting off the 3rd digit etc.
            ninetyNineMillions = (int) (ninetyNineMillions * 100) / 100.0;
            formatedBalance = String.format("%.2f", ninetyNineMillions) + "M";
        } else {
            double ninetyNineBillions = balance / 1000000000.0;
            //round to 2 digits ie cutting off the 3rd digit etc.
            ninetyNineBillions = (int) (ninetyNineBillions * 100) / 100.0;
            formatedBalance = String.format("%.2f", ninetyNineBillions) + "b";
        }

        return formatedBalance;
    }

    /**
     * Maps hub_id, post_id, user_id and token to hubId, postId, userId and token, skipping any
     * that are absent or empty. It adds target=community when the path contains "community". A URL
     * ending in /community?hub_id=5 yields {target=community, hubId=5}.
     */
    public static Map<String, String> getRedirectTokens(String url) {
        Map<String, String> tokens = new HashMap<String, String>();
        Uri test = Uri.parse(url);
        String hubId = test.getQueryParameter("hub_id");
        String postId = test.getQueryParameter("post_id");
        String userId = test.getQueryParameter("user_id");
        String userToken = test.getQueryParameter("token");
        if (test.getPath().contains("community")) {
            tokens.put("target", "community");
        }

        if (hubId != null && !hubId.isEmpty()) {
            tokens.put("hubId", hubId);
        }

        if (postId != null && !postId.isEmpty()) {
            tokens.put("postId", postId);
        }

        if (userId != null && !userId.isEmpty()) {
            tokens.put("userId", userId);
        }

        if (userToken != null && !userToken.isEmpty()) {
            tokens.put("token", userToken);
        }

        return tokens;
    }

}
