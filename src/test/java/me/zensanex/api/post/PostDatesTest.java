/*
 * Robolectric tests of how a post built from stream JSON reads its publish_date. A date in the
 * server's pattern must come back as that exact UTC moment and be written back unchanged. Text
 * that does not match the pattern must give a time between just before and just after parsing.
 */
package me.zensanex.api.post;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zensanex.api.stream.ZensanexStreamPost;

/** A post's dates: the server's UTC "yyyy-MM-dd'T'HH:mm:ss" is read as that moment and written back the same way. */
@RunWith(RobolectricTestRunner.class)
public class PostDatesTest {

    @Test
    public void publishDateIsReadAsUtcAndSentBackUnchanged() throws Exception {
        ZensanexPost post = new ZensanexStreamPost(new JSONObject("{\"post_id\":\"p1\",\"publish_date\":\"2027-03-04T05:06:07\"}")).getInfo();

        // clear() zeroes every field, milliseconds included, so the compared instants match
        // exactly.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2027, Calendar.MARCH, 4, 5, 6, 7);
        assertEquals(utc.getTime(), post.getPublishDate());
        assertEquals("2027-03-04T05:06:07", post.getJSONObject().getString("publish_date"));
    }

    @Test
    public void anUnreadableDateFallsBackToNow() throws Exception {
        // Taken before the post is built. The fallback date must then lie between this and the
        // time read after parsing.
        long before = System.currentTimeMillis();
        // Slashes do not match the server's pattern, so parsing falls back.
        ZensanexPost post = new ZensanexStreamPost(new JSONObject("{\"post_id\":\"p1\",\"publish_date\":\"04/03/2027\"}")).getInfo();

        Date date = post.getPublishDate();
        assertEquals(true, date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
    }
}
