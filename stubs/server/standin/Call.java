package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in server: one request as a handler sees it: its query, form or multipart
 * parameters, its JSON body, its path parameters and the account its session cookie names.
 */
public class Call {

    public final StandInServer server;
    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, String> pathParams = new HashMap<String, String>();
    /** The JSON body, or an empty object. */
    public final JSONObject body;
    /** Multipart file parts by name. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final String cookieHeader;
    final String remote;

    /** Reads a request from its head (request line and headers) and the body that follows on the stream. */
    Call(StandInServer server, String head, InputStream in, String remote) throws IOException {
        this.server = server;
        this.remote = remote;
        String[] lines = head.split("\r\n");
        String[] request = lines[0].split(" ");
        this.method = request[0];
        String target = request.length > 1 ? request[1] : "/";
        int question = target.indexOf('?');
        this.path = (question < 0 ? target : target.substring(0, question)).replaceFirst("^/", "")
                .replaceFirst("^(front|api)/v1\\.13/", "$1/");
        if (question >= 0) {
            parseQuery(target.substring(question + 1), params);
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(java.util.Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
        this.cookieHeader = headers.get("cookie");
        byte[] raw = readBody(in, headers);
        String type = headers.get("content-type");
        JSONObject json = new JSONObject();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(raw, StandardCharsets.UTF_8), params);
        } else if (raw.length > 0) {
            try {
                json = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            } catch (Exception e) {
                json = new JSONObject();
            }
        }
        this.body = json;
    }

    /** A query, form or path parameter, else the body's key as text, else null. */
    public String param(String name) {
        if (params.containsKey(name)) {
            return params.get(name);
        }
        if (pathParams.containsKey(name)) {
            return pathParams.get(name);
        }
        return body.has(name) && !body.isNull(name) ? body.optString(name) : null;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    /** The signed-in account, or the 403 error object that logs the app out. */
    public JSONObject user() {
        JSONObject user = userOrNull();
        if (user == null) {
            throw Reply.fail(403, 403, "Your session has ended. Please log in again.");
        }
        return user;
    }

    public JSONObject userOrNull() {
        return server.store.userBySession(Store.sessionOf(cookieHeader));
    }

    /** Session token named by this request's cookie. */
    public String session() {
        return Store.sessionOf(cookieHeader);
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                into.put(decode(pair), "");
            } else {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private void parseMultipart(byte[] raw, String boundary) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The body: Content-Length bytes, or chunked. */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                copy(in, out, size);
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, out, Integer.parseInt(headers.get("content-length")));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        byte[] buffer = new byte[16384];
        while (count > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
