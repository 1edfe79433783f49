package me.zensanex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The session cookie read from a Set-Cookie header: Expires in both date forms, Max-Age, and the stored text. */
public class ZensanexCookieTest {

    @Test
    public void expiryDecidesWhetherTheStoredSessionStillCounts() {
        Date now = new Date();
        ZensanexCookie future = new ZensanexCookie("sessionid=abc; Domain=127.0.0.1; Path=/; Expires=Wed, 09 Jun 2100 10:18:14 GMT");
        ZensanexCookie past = new ZensanexCookie("sessionid=abc; Path=/; Expires=Thu, 01-Jan-2015 00:00:00 GMT");
        ZensanexCookie maxAge = new ZensanexCookie("sessionid=abc; Max-Age=0; Expires=Wed, 09 Jun 2100 10:18:14 GMT");

        assertFalse(future.isExpired(now));
        assertTrue(past.isExpired(now));
        assertTrue(maxAge.isExpired(new Date(now.getTime() + 1000)));
        assertEquals("sessionid", future.getName());
        assertEquals("abc", future.getValue());
        assertEquals("127.0.0.1", future.getDomain());
    }

    @Test
    public void theStoredTextMakesTheSameCookieAgain() {
        String header = "sessionid=abc; Path=/; Expires=Wed, 09 Jun 2100 10:18:14 GMT";
        ZensanexCookie again = new ZensanexCookie(new ZensanexCookie(header).toString());

        assertFalse(again.isExpired(new Date()));
    }
}
