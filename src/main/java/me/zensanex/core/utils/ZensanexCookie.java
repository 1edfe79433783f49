/*
 * Builds an HttpClient cookie from one Set-Cookie header. The first semicolon-separated part gives
 * the name and value, and each later attribute sets the domain, path, secure flag or expiry. The
 * raw header is kept and returned unchanged by toString.
 */
package me.zensanex.core.utils;

import org.apache.http.impl.cookie.BasicClientCookie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The session cookie, built from a Set-Cookie header such as
 * "sessionid=abc; Domain=example.com; Path=/; Expires=Wed, 09 Jun 2027 10:18:14 GMT".
 * toString gives the header back, so the stored text makes the same cookie again.
 */
public class ZensanexCookie extends BasicClientCookie {

    /**
     * The Expires forms are tried in this order, and the first one that parses wins.
     */
    private static final String[] EXPIRES_FORMATS = {"EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz"};

    private final String header;

    public ZensanexCookie(String header) {
        super(nameOf(header), valueOf(header));
        this.header = header;
        String[] parts = header.split(";");
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            String key = (eq < 0 ? part : part.substring(0, eq)).trim().toLowerCase(Locale.US);
            String value = eq < 0 ? "" : part.substring(eq + 1).trim();
            if (key.equals("domain")) {
                setDomain(value);
            } else if (key.equals("path")) {
                setPath(value);
            } else if (key.equals("secure")) {
                setSecure(true);
            } else if (key.equals("expires") && getExpiryDate() == null) {
                setExpiryDate(parseExpires(value));
            } else if (key.equals("max-age")) {
                try {
                    // Max-Age=3600 gives now plus 3,600,000 ms. A value that is not a number is
                    // logged and leaves the expiry as it was.
                    setExpiryDate(new Date(System.currentTimeMillis() + Long.parseLong(value) * 1000L));
                } catch (NumberFormatException e) {
                    Logger.e("ZensanexCookie", "bad Max-Age " + value);
                }
            }
        }
    }

    private static String nameOf(String header) {
        String pair = header.split(";")[0];
        // The pair is split at its first '=', so "a=b=c" gives name a and value b=c. With no '=',
        // the whole pair is the name and the value is empty.
        int eq = pair.indexOf('=');
        return (eq < 0 ? pair : pair.substring(0, eq)).trim();
    }

    private static String valueOf(String header) {
        String pair = header.split(";")[0];
        int eq = pair.indexOf('=');
        return eq < 0 ? "" : pair.substring(eq + 1).trim();
    }

    private static Date parseExpires(String value) {
        for (String format : EXPIRES_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException e) {
                // try the next form
            }
        }
        // When no form parses, the result is null and the cookie keeps no expiry.
        return null;
    }

    @Override
    public String toString() {
        return header;
    }
}
